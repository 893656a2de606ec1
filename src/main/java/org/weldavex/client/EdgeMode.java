/*
 * After the hierarchy mode handles a mouse release, re-derives layout data for the edited node. It
 * updates the node's rectangle attributes and line-broken label, re-breaks the labels of its
 * ancestors, repaints the views and marks the document dirty.
 */
package org.weldavex.client;

public class EdgeMode extends graph.view.hierarchy.AutoBoundsMode
{
	private EditorView editor;

  public EdgeMode( EditorView editor)
  {
  	this.editor = editor;
  }

  public void onLeftRelease( double x, double y )
  {
    super.onLeftRelease( x, y );

    graph.view.Graph2D 	view = editor.getGraphView();
	y.slotmap.Node lastNode = view.selectedNodes().node();

	// lastNode is the first node from the selection cursor. Its rectangle and label are updated
	// only when it is the single selected node, with attributes read from the Graphics data
	// provider.
	if (GraphUtil.isSingleNodeSelected(view) 
		&& lastNode != null ) {
	  graph.view.AbstractNodeView realizer = view.getRealizer( lastNode );
	  AttributeStore inohAttr = (AttributeStore)view.getDataProvider("Graphics");
      GraphUtil.setupRectangleToInohAttr( lastNode, realizer, inohAttr );
	  GraphUtil.lineBreakLabel( 
							   view, 
							   lastNode, 
							   realizer.getFirstLabel(), 
							   realizer, 
							   GraphUtil.getDisplayName(view, lastNode) );
	}
	// Ancestor labels are re-broken whenever a node exists, even if more nodes are selected.
	if (lastNode != null) {
	    graph.view.hierarchy.HierarchyManager hierarchy =  editor.getHierarchyManager();
        y.slotmap.Node paramNode = hierarchy.getParentNode( lastNode );
        GraphUtil.lineBreakLabelAncestor( 
	                view, 
                    hierarchy,
	                paramNode);
	}
	  
	view.updateViews();

	// Flags unsaved changes. This is skipped when the editor has no document model.
	DocumentHolder documentHolder = editor.getDocumentModel();
	if (documentHolder != null) {
	  documentHolder.setDirty( true );
	}
	  
  }
}
