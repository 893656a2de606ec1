package y.layout.grouping;

import y.slotmap.DataMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.layout.DelegatingLayouter;
import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;
import app.graph.util.GraphRemover;

/**
 * Runs the next layouter without the group nodes.
 * Group nodes are the nodes for which the data provider registered under
 * {@link GroupingKeys#groupKey} returns <code>true</code>.
 * They are hidden, and the grouping data providers are removed, while the
 * next layouter runs. Afterwards the data providers are restored, the group
 * nodes are reinserted and laid out by an internal {@link GroupLayouter}.
 */
public class GroupingLayouter extends DelegatingLayouter {
  private GraphRemover groupTracker;
  private DataMap savedParentKey;
  private DataMap savedNodeIdKey;
  private DataMap savedGroupKey;
  private GroupLayouter groupLayouter = new GroupLayouter();

  public GroupingLayouter() {
    super();
  }
  
  public GroupingLayouter(Layouter subl) {
    this();
    setNext(subl);
  }

  /**
   * Hides every node the group-key provider marks; without that provider no tracker is made and
   * finishGroups does nothing.
   */
  void prepareGroups(final Graph2 graph) {

    // remove all group nodes
    final DataMap groupNodeDP = graph
        .getDataProvider(GroupingKeys.groupKey);
    if (groupNodeDP != null) {
      groupTracker = new GraphRemover(graph);
      Node node;
      for (NodeCursor cursor = graph.nodes(); cursor
          .ok(); cursor.next()) {
        node = cursor.node();
        if (groupNodeDP.getBoolean(node)) {
          groupTracker.removeNode(node);
        }
      }
    }
  }

  /**
   * Reinserts the group nodes and lays them out; doing this after restoreKeys lets the group
   * layouter see the grouping providers again.
   */
  void finishGroups() {
    if (groupTracker != null) {
      groupTracker.flushPending();
      groupLayouter.doLayout((LayoutGraphAdapter) groupTracker.getGraph());
      groupTracker = null;
    }
  }

  public void setBoundsProvider(GroupBoundsProvider boundsProvider) {
    groupLayouter.setBoundsProvider(boundsProvider);
  }
  
  public GroupBoundsProvider getBoundsProvider() {
    return groupLayouter.getBoundsProvider();
  }
  
  /**
   * Removes the grouping providers so the next layouter sees a flat graph; only providers that
   * were present are removed and later restored.
   */
  void installKeys(final Graph2 graph) {
    // save the grouping data providers
    savedGroupKey = graph.getDataProvider(GroupingKeys.groupKey);
    savedNodeIdKey = graph.getDataProvider(GroupingKeys.nodeIdKey);
    savedParentKey = graph.getDataProvider(GroupingKeys.parentNodeIdKey);
    // and remove them from the graph while the next layouter runs
    if (savedGroupKey != null) {
      graph.removeDataProvider(GroupingKeys.groupKey);
    }
    if (savedNodeIdKey != null) {
      graph.removeDataProvider(GroupingKeys.nodeIdKey);
    }
    if (savedParentKey != null) {
      graph.removeDataProvider(GroupingKeys.parentNodeIdKey);
    }
  }

  void restoreKeys(Graph2 graph) {
    if (savedGroupKey != null) {
      graph.addDataProvider(GroupingKeys.groupKey,
          savedGroupKey);
    }
    if (savedNodeIdKey != null) {
      graph.addDataProvider(GroupingKeys.nodeIdKey,
          savedNodeIdKey);
    }
    if (savedParentKey != null) {
      graph.addDataProvider(GroupingKeys.parentNodeIdKey,
          savedParentKey);
    }

    savedGroupKey = null;
    savedNodeIdKey = null;
    savedParentKey = null;
  }

  public boolean canLayout(LayoutGraphAdapter graph) {
    // we can layout iff there is no next layouter or it can handle
    // the graph without the group nodes
    boolean success = true;
    if (getNext() != null) {
      // Hiding comes before removing the keys, because prepareGroups reads the group key.
      prepareGroups(graph);
      installKeys(graph);
      success = getNext().canLayout(graph);
      restoreKeys(graph);
      // Only reinserts the group nodes; the group layout is not run for this check.
      if (groupTracker != null) {
        groupTracker.flushPending();
        groupTracker = null;
      }
    }
    return success;
  }

  public void doLayout(LayoutGraphAdapter graph) {
    if (getNext() == null) {
      return; // pass-through
    }
    prepareGroups(graph);
    installKeys(graph);
    // With no try/finally here, an exception leaves the providers removed and the group nodes
    // hidden.
    getNext().doLayout(graph);
    restoreKeys(graph);
    finishGroups();
  }
}
