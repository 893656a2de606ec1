package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import graph.view.hierarchy.HierarchyManager;

/**
 * Paints the nodes and edges of a GraphView.
 */
public class GraphPainter2 implements GraphPainter {

	private boolean edgesFirst = false;
	private int priority = 1;

	private int margin = 10;

	private boolean hierarchyEnabled = true;

	private static Rectangle2D scratchRect = new Rectangle2D.Double();

	public void setEdgesFirst(boolean value) 
	{
		this.edgesFirst = value;
	}

	public boolean isEdgesFirst() 
	{
		return edgesFirst;
	}

	/**
	 * This is the margin for the clip rect 
	 * to determine whether to paint the Nodes and Edges
	 */
	public void setMargin(int value) 
	{
		this.margin = value;
	}

	/**
	 * @see #setMargin
	 */
	public int getMargin() 
	{
		return margin;
	}

	/**
	 * Enables painting the nodes in hierarchy order in the foreground pass.
	 */
	public void setHierarchyEnabled(boolean hierarchyEnabled) 
	{
		this.hierarchyEnabled = hierarchyEnabled;
	}

	/**
	 * @see #setHierarchyEnabled
	 */
	public boolean isHierarchyEnabled() 
	{
		return this.hierarchyEnabled;
	}

	/**
	 * Paints the edges and the nodes in the first pass.
	 */
	public void paintBackground(final Graphics2D gfx, final Graph2D graph) 
	{
		Rectangle clip = gfx.getClipBounds();

		// Enlarges the clip by margin on every side. With clip 0,0,100,100 and margin 10, the
		// result is -10,-10,120,120.
		clip.x  -= margin;
		clip.y  -= margin;
		clip.width  += 2*margin;
		clip.height += 2*margin;

		NodeCursor ncur = graph.nodes();
		EdgeCursor ecur = null;
		double cx = clip.x;
		double cy = clip.y;
		double cw = clip.width;
		double ch = clip.height;
		HierarchyManager.NodeVisitor nv = null;

		HierarchyManager hm = HierarchyManager.findManager(graph);
		if(hm != null) {
			// Filters hierarchy-ordered nodes against the padded clip, the same as the plain node
			// loop below.
			nv = new HierarchyManager.NodeVisitor() {
				public void visitNode(Node node) {
					final AbstractNodeView r = graph.getRealizer(node);
					if (intersectsClip(r, cx, cy, cw, ch)) {
						paintEdge(gfx, r);
					}
				}
			};
		}

		// The order decides what is on top: whatever is painted later covers what was painted
		// earlier.
		if (edgesFirst) {
			// Paint Edges first
			ecur = graph.edges();
			for(; ecur.ok(); ecur.next()) {
				EdgeRealizer r = graph.getRealizer(ecur.edge());
				if( r.intersectsRect(clip) ) paintNode(gfx, r);
			}

			if(hm != null) {
				//paint the nodes in hierarchy order
				hm.visitDescendants(hm.getRootNodeOf(graph), nv);
			} else {
				//paint the bodies of the nodes
				for (; ncur.ok(); ncur.next() ) {
					final AbstractNodeView r = graph.getRealizer(ncur.node());
					if (intersectsClip(r, cx, cy, cw, ch)) {
						paintEdge(gfx, r);
					}
				}
			}
		} else {
			//here edges last!!

			if(hm != null) {
				//paint the nodes in hierarchy order
				hm.visitDescendants(hm.getRootNodeOf(graph), nv);
			} else {
				//paint the bodies of the nodes
				for (;ncur.ok();ncur.next()) {
					final AbstractNodeView r = graph.getRealizer(ncur.node());
					if (intersectsClip(r, cx, cy, cw, ch)) {
						paintEdge(gfx, r);
					}
				}
			}

			ecur = graph.edges();
			for (;ecur.ok();ecur.next()) {
				EdgeRealizer r = graph.getRealizer(ecur.edge());
				// Edges are checked for intersection with the clip
				if( r.intersectsRect(clip) ) paintNode(gfx, r);
			}
		}
	}

	static Rectangle2D.Double tempBounds = new Rectangle2D.Double();

	/**
	 * Width and height of -1 mark an empty rectangle, so unionBounds starts from the view's own
	 * bounds rather than including the origin. tempBounds is static and shared, so this is not
	 * reentrant across threads.
	 */
	boolean intersectsClip(AbstractNodeView r, double cx, double cy, double cw, double ch)
	{
		tempBounds.width = -1;
		tempBounds.height = -1;
		r.unionBounds(tempBounds);
		return tempBounds.intersects(cx,cy,cw,ch);
	}

	/**
	 * Paints the edges and the nodes in the second pass.
	 */
	public void paintForeground(final Graphics2D gfx, final Graph2D graph) 
	{
		Rectangle clip = gfx.getClipBounds();
		clip.x  -= margin;
		clip.y  -= margin;
		clip.width  += 2*margin;
		clip.height += 2*margin;

		final double cx = clip.x;
		final double cy = clip.y;
		final double cw = clip.width;
		final double ch = clip.height;

		EdgeCursor ec = graph.edges();	
		for (; ec.ok(); ec.next()) {
			EdgeRealizer r = graph.getRealizer(ec.edge());
			if( r.intersectsRect(clip) ) paintNodeOnly(gfx, r);
		}

		HierarchyManager hm = HierarchyManager.findManager(graph);
		// The hierarchy order is used only when it is enabled; otherwise nodes are painted in
		// cursor order.
		if(hm != null && hierarchyEnabled) {
			HierarchyManager.NodeVisitor nv = new HierarchyManager.NodeVisitor() {
				public void visitNode(Node node) 
				{
					final AbstractNodeView r = graph.getRealizer(node);
					if (r.intersects(cx, cy, cw, ch)) {
						paintEdgeOnly(gfx, r);
					}
				}
			};
			hm.visitDescendants(hm.getRootNodeOf(graph), nv);
		} else {
			NodeCursor nc = graph.nodes();
			for (; nc.ok(); nc.next()) {
				final AbstractNodeView r = graph.getRealizer(nc.node());
				if (r.intersects(cx, cy, cw, ch)) {
					paintEdgeOnly(gfx, r);
				}
			}
		}
	}

	protected void paintEdge(Graphics2D g, graph.view.AbstractNodeView r) 
	{
		r.paintShapeKeepingState(g);
	}

	protected void paintNode(Graphics2D g, EdgeRealizer r) 
	{
		r.paint(g);
	}

	//for the foreground
  protected void paintEdgeOnly(Graphics2D g, graph.view.AbstractNodeView r) 
	{
		r.paintBody(g);
	}

	protected void paintNodeOnly(Graphics2D g, EdgeRealizer r) 
	{
		r.paintDirect(g);
	}
}
