package graph.view.hierarchy;

import y.slotmap.Node;
import graph.view.EdgeCreationMode;
import graph.view.AbstractNodeView;
import graph.view.Label;

/**
 * An edit mode that also reports a hit for points well inside nodes
 * selected by the hierarchy manager.
 */
public class HierarchyEdgeCreationMode extends EdgeCreationMode
{
	/**
	 * Margin kept clear inside each border by the extra test; a negative value also accepts points
	 * just outside the node bounds.
	 */
	private int tolerance = 10;
	
	private boolean nodeHitTest = true;
	
	/**
	 * Besides the usual hit test, a point inside a node for which the
	 * hierarchy manager's isGrouped() holds counts as a hit if it is not near the
	 * node's border and not on the node's first label.
	 */
	protected boolean isUnconnectedTarget( Node start, Node n, double x, double y)
	{
		// The extra test runs only when the usual hit test misses.
		boolean caught = super.isUnconnectedTarget(start, n, x, y);

		if (!caught)
		{
			graph.view.hierarchy.HierarchyManager manager = HierarchyManager.findManager(getModel( ));
			
			// With no hierarchy manager for the model, the usual test alone decides.
			if (manager == null)
				return caught;
			
			AbstractNodeView nr = getModel( ).getRealizer(n);
			
			// Only nodes for which the manager's isGrouped() holds get the wider hit area.
			if (!manager.isGrouped(n))
				return caught;
		
			// This label check is on by default; while it is on, a point on the node's first label
			// is never a hit.
			if (isNodeHitTest( ))
			{
				y.slotmap.BendCursor it = getModel( ).getHitInfo(x, y, false).nodeLabelCursor( );
				// A label of another node, or any label but label 0 of this node, does not block
				// the hit.
				while (it.ok( ))
				{
					Label label = (Label)it.current( );
					
					// is it part of the node hit?
					if (label.getNode( ) == n && nr.getLabelAt(0) == label)
						return false; // a hit on the node's first label
					it.next( );
				}
			}

            // mouse press inside the node, but not near its border?
            if(!((x < nr.getX() + tolerance) || (x > nr.getX() + nr.getWidth() - tolerance) || (y < nr.getY() + tolerance) || (y > nr.getY() + nr.getHeight() - tolerance)))
			{
				// The margin is the tolerance on each side, so with tolerance 10, x=0 and width 100 accept x from 10
				// to 90. A node twice the tolerance or less wide or high never qualifies.
				caught = true;			
			}

		}
		return caught;
	}
	
	/**
	 * Read on each call, so a new value applies from the next hit test.
	 */
	public void setTolerance( int tol)
	{
		tolerance = tol;
	}
	
	public int getTolerance( )
	{
		return tolerance;
	}
	
	public boolean isNodeHitTest( )
	{
		return nodeHitTest;
	}
	
	public void setNodeHitTest( boolean flag)
	{
		nodeHitTest = flag;
	}
}
