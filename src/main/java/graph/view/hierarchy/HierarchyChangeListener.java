package graph.view.hierarchy;

import java.util.EventListener;

/**
 * A listener interface used to observe changes in the structure of the
 * hierarchically organized graph by the {@link graph.view.hierarchy.HierarchyManager}.
 */
public interface HierarchyChangeListener extends EventListener {

  /**
   * Informs the listener about a change in the hierarchy.
   */
  void onHierarchyChanged(HierarchyEvent evt);
}
