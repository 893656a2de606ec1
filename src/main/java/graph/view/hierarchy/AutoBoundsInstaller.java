package graph.view.hierarchy;

import java.awt.Insets;

import graph.view.Graph2D;
import app.graph.util.AbstractMapper;
import y.layout.grouping.GroupingKeys;
import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Helper class that temporarily installs the grouping data providers of a
 * hierarchy into a view and disables the auto bounds of its nodes.
 */
public class AutoBoundsInstaller {
  /**
   * The view to install the data providers into.
   */
  private Graph2D view;
  /**
   * The hierarchy of the view, or null if there is none.
   */
  private HierarchyManager support;
  /**
   * The previously registered provider for the group key.
   */
  private DataMap savedState;
  /**
   * The previously registered provider for the node id key.
   */
  private DataMap savedLabelState;
  /**
   * The previously registered provider for the parent node id key.
   */
  private DataMap savedSelectionState;
  /**
   * The previously registered insets provider.
   */
  private DataMap savedInsetsProvider;

  /**
   * Creates a new installer for the given view.
   */
  public AutoBoundsInstaller(Graph2D view) {
    this.view = view;
    this.support = HierarchyManager.findManager(view);
  }

  /**
   * Memorizes the currently registered grouping providers and replaces them
   * with the ones of the hierarchy.
   */
  public void saveAndApplyStates() {
    // Without a hierarchy every method of this installer does nothing, so install and uninstall
    // may be called on any view.
    if (support != null) {
      // backup any registered providers
      savedState = view.getDataProvider(GroupingKeys.groupKey);
      savedLabelState = view.getDataProvider(GroupingKeys.nodeIdKey);
      savedSelectionState = view.getDataProvider(GroupingKeys.parentNodeIdKey);

      // Existing providers are removed before the hierarchy's are set, so each key ends up holding
      // only the hierarchy's provider.
      if (savedState != null) {
        view.removeDataProvider(GroupingKeys.groupKey);
      }
      if (savedLabelState != null) {
        view.removeDataProvider(GroupingKeys.nodeIdKey);
      }
      if (savedSelectionState != null) {
        view.removeDataProvider(GroupingKeys.parentNodeIdKey);
      }
      // install the providers of the hierarchy
      view.addDataProvider(GroupingKeys.groupKey, support.getGroupFilter());
      view.addDataProvider(GroupingKeys.parentNodeIdKey, support.getNextMapper());
      view.addDataProvider(GroupingKeys.nodeIdKey, support.getIdentityMapper());
    }
  }

  /**
   * Installs an insets provider that returns the auto bounds insets of
   * group nodes and default insets for all other nodes.
   */
  public void installInsetsProvider() {
    if (support != null) {
      this.savedInsetsProvider = view.getDataProvider( GroupingKeys.groupNodeInsetsKey );
      view.addDataProvider( GroupingKeys.groupNodeInsetsKey, new AbstractMapper() {
        // Nodes whose view lacks AutoBoundsFeature get a fixed margin of 15 on every side.
        private Insets defaultInsets = new Insets(15, 15, 15, 15);

        public Object getObject(Object o) {
          if (AutoBoundsInstaller.this.view.getRealizer((Node) o) instanceof
            AutoBoundsFeature) {
            return ((AutoBoundsFeature) AutoBoundsInstaller.this.view.getRealizer((Node) o)).
              getAutoBoundsInsets();
          } else {
            return defaultInsets;
          }
        }
      });
    }
  }

  /**
   * Reinstalls the previous providers.
   */
  public void restoreStates() {
    if (support != null) {
      // A key that had no provider before is removed instead of being left with the hierarchy's
      // provider.
      if (savedState == null) {
        view.removeDataProvider(GroupingKeys.groupKey);
      } else {
        view.addDataProvider(GroupingKeys.groupKey, savedState);
      }
      if (savedSelectionState == null) {
        view.removeDataProvider(GroupingKeys.parentNodeIdKey);
      } else {
        view.addDataProvider(GroupingKeys.parentNodeIdKey, savedSelectionState);
      }
      if (savedLabelState == null) {
        view.removeDataProvider(GroupingKeys.nodeIdKey);
      } else {
        view.addDataProvider(GroupingKeys.nodeIdKey, savedLabelState);
      }
      // Clearing the saved providers means a second restore without a new save removes all three
      // keys.
      savedState = null;
      savedLabelState = null;
      savedSelectionState = null;
    }
  }

  /**
   * Disables the auto bounds.
   */
  public void disableAutoBounds() {
    if (support != null) {
      setAutoBoundsForNodes(true);
    }
  }

  /**
   * Deinstalls the custom insets provider.
   */
  public void restoreInsetsProvider() {
    if (support != null) {
      // The insets key is restored only here; restoreStates leaves it untouched, so uninstall must
      // call both.
      if (savedInsetsProvider != null) {
        view.addDataProvider(GroupingKeys.groupNodeInsetsKey, savedInsetsProvider);
      } else {
        view.removeDataProvider(GroupingKeys.groupNodeInsetsKey);
      }
    }
  }

  /**
   * Reenables the auto bounds.
   */
  public void enableAutoBounds() {
    if (support != null) {
      setAutoBoundsForNodes(false);
    }
  }

  /**
   * Enables or disables the auto bounds; true disables them.
   */
  private void setAutoBoundsForNodes(boolean enabled) {
    NodeCursor nodeCursor = view.nodes();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      // Only node objects implementing AutoBoundsFeature are changed; all other nodes keep their
      // current setting.
      if (view.getRealizer(node) instanceof AutoBoundsFeature) {
        ((AutoBoundsFeature) view.getRealizer(node)).setAutoBoundsEnabled(!enabled);
      }
      nodeCursor.next();
    }
  }

  /**
   * Installs the grouping providers and the insets provider and disables the auto bounds.
   */
  public void install() {
    if (support != null) {
      // Providers are installed before auto bounds are disabled, and uninstall undoes the steps in
      // reverse order.
      saveAndApplyStates();
      installInsetsProvider();
      disableAutoBounds();
    }
  }

  /**
   * Reverts what {@link #install()} did.
   */
  public void uninstall() {
    if (support != null) {
      enableAutoBounds();
      restoreInsetsProvider();
      restoreStates();
    }
  }
}
