package graph.view.hierarchy;

import app.path.Point2;
import graph.view.EdgeRealizer;
import graph.view.Graph2D;
import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;

/**
 * Adjusts an edge after its source or target node changed.
 */
public class NodeStateUpdater implements NodePlacementListener
{

	/**
	 * Identity comparisons against the old endpoints decide which side's port gets reset; an
	 * unchanged side is left alone.
	 */
	public void visit( Edge edge, boolean reroute, Node oldSource, Node oldTarget)
	{
		Graph2 graph = edge.getGraph( );
		if (graph != null && graph instanceof Graph2D)
		{			
			HierarchyManager hm = HierarchyManager.findManager(graph);

			// Checked before the realizer is touched, so the full reset below applies only to
			// edges the manager does not report as registered.
			boolean registered = hm.isRegisteredEdge(edge);
			
	        // Identity comparison: the node object must be the same one, not merely an equal one.
	        boolean srcChanged = (oldSource != edge.source( ));
	        // When both ends changed, both ports are reset to the origin.
	        boolean tgtChanged = (oldTarget != edge.target( ));
            
            Graph2D view = (Graph2D)graph;
			EdgeRealizer real = view.getRealizer(edge);
            
			// Taken before bends or ports change, so the backup holds the edge as it was before
			// this call.
			view.backupRealizers(new EdgeList(edge).edges( ));									
			
			// For an unregistered edge, a reroute between two distinct old endpoints clears the
			// bends; a self-loop keeps them.
			if (!registered)
			{
				// an edge that was not registered yet is reset when it is
				// rerouted between two different nodes
				if (reroute && oldSource != oldTarget)                          
					real.clearBends( );
			}			
			
			// source changed?
			if (srcChanged)
				real.setSourcePoint(Point2.origin);

			// target changed?
			if (tgtChanged)
				real.setTargetPoint(Point2.origin);
			
		}
		
	}
}
