/*
 * Delegates all tree cell rendering but shows a configurable label, "Root" by default, in place of
 * any value that is a Graph2.
 */
package graph.view.hierarchy;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import y.slotmap.Graph2;

public class HierarchyCellRenderer implements TreeCellRenderer {
  private TreeCellRenderer delegate;
  private Object rootLabel;

  public HierarchyCellRenderer() {
    this(new DefaultTreeCellRenderer());
  }

  public HierarchyCellRenderer(TreeCellRenderer delegate) {
    this.delegate = delegate;
    rootLabel = "Root";
  }

  public Object getRootLabel() {
    return rootLabel;
  }

  public void setRootLabel(Object label) {
    this.rootLabel = label;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                          boolean selected, boolean expanded,
                                          boolean leaf, int row,
                                          boolean hasFocus) {


    // Only the value is replaced; the selection, expansion, leaf and focus arguments pass through
    // unchanged.
    if (value instanceof Graph2) {
      value = rootLabel;
    }

    return delegate.getTreeCellRendererComponent(tree, value, selected,
        expanded, leaf, row, hasFocus);
  }
}
