package graph.view.hierarchy;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

import graph.view.Graph2D;

/**
 * A tree that reflects a {@link graph.view.hierarchy.HierarchyManager}.
 */
public class HierarchyTree extends JTree {

  /**
   * Creates a new instance of the tree.
   *
   * @param manager the model to be reflected.
   */
  public HierarchyTree( HierarchyManager manager ) {
    this( manager, new HierarchyTreeModel( manager ) );
  }

  /**
   * Creates a new instance of the tree.
   *
   * @param manager the model to be reflected.
   */
  public HierarchyTree( HierarchyManager manager, TreeModel treeModel ) {
    super( treeModel );
    // Large model mode is switched on here and again at the end of the constructor, so it holds
    // whatever the calls in between change.
    setLargeModel( true );
    // install a selection model bound to the hierarchy
    setSelectionModel( new HierarchySelectionModel( manager ) );
    // install a renderer for the hierarchy entries
    setCellRenderer( new HierarchyCellRenderer() );

    // activate cell editing only for the hierarchy of a GraphView
    if (manager.getRootGraph() instanceof Graph2D) {
      setEditable( true );
      setCellEditor(new DefaultTreeCellEditor(this, new DefaultTreeCellRenderer()));
    }
    setLargeModel( true );
  }
}
