/*
 * Keeps a Swing tree selection and the node selection in the graphs in step, in both directions.
 * SelectionSynchronizer listens on the root graph for edit-state and change events and turns node
 * selection into tree paths, queuing them while a batch of changes (types 12 to 13) is open and
 * applying them when the batch closes. SelectionListener pushes tree selection changes back into
 * each node's own graph. It changes only nodes whose selection actually differs, and refreshes
 * each affected graph's views once.
 */
package graph.view.hierarchy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import y.slotmap.ChangeEvent2;
import y.slotmap.ChangeListener2;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.HitEvent;
import graph.view.EditStateListener;

public class HierarchySelectionModel extends DefaultTreeSelectionModel {
  HierarchyManager manager;

  public HierarchySelectionModel(HierarchyManager manager) {
    this.manager = manager;

    Graph2D rootGraph = (Graph2D) manager.getRootGraph();
    SelectionSynchronizer sync = new SelectionSynchronizer();
    rootGraph.addEditStateListener((EditStateListener) sync);
    rootGraph.addGraphListener((ChangeListener2) sync);

    this.addTreeSelectionListener(new SelectionListener());
  }

  /**
   * Removes every path in which the last component of the path, or of any of its parent paths, is
   * a Node whose graph is null, meaning the node left its graph before the batch closed.
   */
  void pruneDetachedPaths(Collection paths) {
    for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
      TreePath path = (TreePath) iter.next();

      for (TreePath path2 = path; path2 != null;
           path2 = path2.getParentPath()) {
        Object comp = path2.getLastPathComponent();

        if (comp instanceof Node &&
            ((Node) comp).getGraph() == null) {
          iter.remove();
          break;
        }
      }
    }
  }

  private class SelectionSynchronizer implements EditStateListener, ChangeListener2 {
    /**
     * Counts open batches; while it is above zero, changes are queued rather than applied.
     */
    int depth = 0;
    Collection pendingAdds = new HashSet();
    Collection pendingRemoves = new HashSet();

    public void stateChanged(HitEvent event) {
      if (event.getItem() instanceof Node) {
        Node n = (Node) event.getItem();
        // The path starts with whatever manager.getChildren(n) returns and ends with the node
        // itself.
        TreePath path = new TreePath(manager.getChildren(n)).pathByAddingChild(n);

        if (event.getView().isSelected((Node) event.getItem())) {
          if (depth > 0) {
            // Adding to one set removes the path from the other, so the last change in a batch
            // wins. Example: selected and then deselected inside one batch leaves the path only in
            // pendingRemoves.
            pendingAdds.add(path);
            pendingRemoves.remove(path);
          } else {
            addSelectionPath(path);
          }
        } else {
          if (depth > 0) {
            pendingRemoves.add(path);
            pendingAdds.remove(path);
          } else {
            removeSelectionPath(path);
          }
        }
      }
    }

    public void onEvent(ChangeEvent2 ev) {

      // type 12 opens a batch of changes, 13 closes it
      if (ev.getType() == 12) {

        depth++;

      } else if (ev.getType() == 13) {

        // The queues are applied on every close event, whatever the remaining depth.
        depth--;
        pruneDetachedPaths(pendingAdds);
        if (!pendingAdds.isEmpty()) {
          addSelectionPaths((TreePath[]) pendingAdds.
                            toArray(new TreePath[pendingAdds.size()]));
          pendingAdds.clear();
        }

        pruneDetachedPaths(pendingRemoves);
        if (!pendingRemoves.isEmpty()) {
          removeSelectionPaths((TreePath[]) pendingRemoves.
                               toArray(new TreePath[pendingRemoves.size()]));
          pendingRemoves.clear();
        }

      } else if (ev.getType() == 6) {

        // Type 6 events carry a node in getData and are handled like stateChanged, but selection
        // is read from the node's own graph.
        Node node = (Node) ev.getData();
        Graph2D graph = (Graph2D) node.getGraph();
        TreePath path = new TreePath(manager.getChildren(node))
                        .pathByAddingChild(node);

        if (graph.isSelected(node)) {
          if (depth > 0) {
            pendingAdds.add(path);
            pendingRemoves.remove(path);
          } else {
            addSelectionPath(path);
          }
        } else {
          if (depth > 0) {
            pendingRemoves.add(path);
            pendingAdds.remove(path);
          } else {
            removeSelectionPath(path);
          }
        }
      }
    }
  }

  private class SelectionListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent event) {
      TreePath[] paths = event.getPaths();

      // A set, so that each graph's views are refreshed once however many of its nodes changed.
      Set graphsAffected = new HashSet();

      for (int i = 0; i < paths.length; i++) {
        TreePath path = paths[i];
        Object comp = path.getLastPathComponent();

        if (comp instanceof Node) {
          Node n = (Node) comp;
          Graph2D graph = (Graph2D) n.getGraph();
          // Nodes already removed from their graph are skipped.
          if (graph == null) {
            continue;
          }

          if (event.isAddedPath(path)) {
            if (!graph.isSelected(n)) {
              graph.setSelected(n, true);
              graphsAffected.add(graph);
            }
          } else {
            if (graph.isSelected(n)) {
              graph.setSelected(n, false);
              graphsAffected.add(graph);
            }
          }
        }
      }

      if (graphsAffected.size() > 0) {
        for (Iterator iter = graphsAffected.iterator(); iter.hasNext(); ) {
          Graph2D graph = (Graph2D) iter.next();
          graph.updateViews();
        }
      }

    }
  }
}
