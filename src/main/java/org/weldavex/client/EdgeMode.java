package org.weldavex.client;

public class EdgeMode extends y.view.hierarchy.n
{
	private EditorView editor;

  public EdgeMode( EditorView editor)
  {
  	this.editor = editor;
  }

  /**
   * The super call runs first. The first node from aB() then gets its rectangle stored under
   * "Graphics" and its label re-broken.
   */
  public void byte__2( double x, double y )
  {
    super.byte__2( x, y );

    y.view.f 	view = editor.getCurrentGraph();
	y.a.x lastNode = view.aB().case_();

	if (view.ak() 
		&& lastNode != null ) {
	  y.view.a5 realizer = view.m( lastNode );
	  AttributeStore inohAttr = (AttributeStore)view.byte_("Graphics");
      GraphUtil.setupRectangleToInohAttr( lastNode, realizer, inohAttr );
	  GraphUtil.lineBreakLabel( 
							   view, 
							   lastNode, 
							   realizer.f(), 
							   realizer, 
							   GraphUtil.getDisplayName(view, lastNode) );
	}
	// Ancestor labels are re-broken whenever a node exists, even if ak() is false.
	if (lastNode != null) {
	    y.view.hierarchy.a_2 hierarchy =  editor.getCurrentGraphHierarchy();
        y.a.x paramNode = hierarchy.a( lastNode );
        GraphUtil.lineBreakLabelAncestor( 
	                view, 
                    hierarchy,
	                paramNode);
	}
	  
	view.aA();

	DocumentHolder documentHolder = editor.getDocumentModel();
	// The document is marked dirty only when a document holder exists.
	if (documentHolder != null) {
	  documentHolder.setDirty( true );
	}
	  
  }
}
