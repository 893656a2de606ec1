/*
 * Presents a graph as a two-level Swing tree: a single root object whose children are the graph's
 * nodes, each a leaf. getChild walks a node cursor forward from the first node, while
 * getIndexOfChild returns the node's own index, so the two agree only when cursor order follows
 * node indices. Registered listeners hear of changes only when fireTreeStructureChanged is called,
 * which sends one whole-tree event to each listener.
 */
package graph.view;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import y.slotmap.CandidateList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.BendCursor;

/**
 * Tree model that shows the nodes of a graph as the children
 * of a single root.
 */
public class GraphTreeModel implements TreeModel {

  private Graph2 graph;
  /**
   * A fresh String instance; parent checks compare by identity, so only this object is treated as
   * the root.
   */
  private Object root = new String("ROOT");
  private CandidateList listeners;

  public GraphTreeModel(Graph2 g) {
    graph = g;
    listeners = new CandidateList();
  }

  public Object getChild(Object parent, int index) {
    if (parent == root) {
      NodeCursor nc = graph.nodes();
      for (int i = 0; i < index; i++) {
        nc.next();
      }
      return nc.node();
    }
    return null;
  }

  public int getChildCount(Object parent) {
    if (parent == root) {
      return graph.nodeCount();
    }
    return 0;
  }

  public int getIndexOfChild(Object parent, Object child) {
    if (parent == root) {
      return ((Node) child).index();
    }
    return 0;
  }

  public Object getRoot() {
    return root;
  }

  public boolean isLeaf(Object node) {
    if (node != root) {
      return true;
    }
    return false;
  }

  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  /**
   * Notifies all registered listeners that the tree structure has changed.
   */
  public void fireTreeStructureChanged() {
    BendCursor bc = listeners.cursor();
    while (bc.ok()) {
      ((TreeModelListener) bc.current()).treeStructureChanged(
          new TreeModelEvent(root, new TreePath(root)));
      bc.next();
    }
  }
}
