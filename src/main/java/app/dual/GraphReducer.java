/*
 * Shrinks the routing graph before a planar layout, then copies the redundancy that layout finds
 * into the RoutingContext. compute first removes marked edges, then every extra edge between the
 * same two nodes, and records each removal. It then runs the inherited layout with a FaceTraverser
 * as layerer and finally appends the hidden edges. removedEdges is cleared at the start of
 * compute, so getEdges reflects only the latest run.
 */
package app.dual;

import taldelin.LayoutContext;
import taldelin.PlanarLayouter;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class GraphReducer extends PlanarLayouter implements SubgraphStep
{
	private EdgeList removedEdges;
	
	private Graph2 graph2;
	
	public GraphReducer()
	{
		removedEdges = new EdgeList();
	}
	
	public EdgeList getEdges()
	{
		return removedEdges;
	}
	
	public void compute(RoutingContext routSettings)
	{
		this.graph2 = routSettings.getGraph();
		LayoutContext state2 = new LayoutContext(this.graph2);
		
		removedEdges.clear();

		//Remove marked edges
		removeMarkedEdges();
		
		//Remove multiple edges, store removed for reference
		mergeNodes();
		
		//Compute layout
		this.layerer = new FaceTraverser(
				routSettings.getGraph(), routSettings.getSettings());
		
		this.layout(state2);

		//Store layout info for redundant edges in edgedata
		EdgeCursor edges = graph2.edges();
		// Redundant marks and representatives move from the local layout context into the routing
		// context's state, and the local mark is cleared.
		while(edges.ok())
		{
			Edge e = edges.current();
			if(state2.isRedundant(e))
			{
				routSettings.setFlagged(e, true);
				state2.setRedundant(e, false);
				
				routSettings.setRepresentative(e, state2.getRepresentative(e));
			}
			edges.next();
		}

		//Save all hidden edges
		removedEdges.addAll(getHiddenEdges());
		
		//Cleanup
		state2.release();
	}
	
	private void removeMarkedEdges()
	{
		EdgeCursor edges = graph2.edges(); 
		while(edges.ok())
		{
			if(edges.current().isMarked())
			{
				removedEdges.addEdge(edges.current());
				graph2.removeEdge(edges.current());
			}
			edges.next();
		}
		
	}
	
	private void mergeNodes()
	{
		NodeMap nodemap = graph2.nodeMap();
		
		NodeCursor nodes = graph2.nodes(); 
		while(nodes.ok())
		{
			Node n = nodes.current();
			EdgeCursor edges = n.edges();
			while(edges.ok())
			{
				Edge e = edges.current();
				Node neighbor = e.opposite(n);
				// nodemap holds, per neighbor of n, the first edge seen towards it; a later,
				// different edge to that neighbor is parallel and removed, so with edges a then b
				// from n to m, a stays and b goes into removedEdges.
				Edge e2 = (Edge)nodemap.get(neighbor); 
				
				if(e2 != e)
				{
					if(e2 == null)
						nodemap.set(neighbor, e);
					else
					{
						removedEdges.addEdge(e);
						graph2.removeEdge(e);
					}
						
				}
				edges.next();
			}

			// Resetting the entry of every remaining neighbor empties the map again before the
			// next node is scanned.
			edges = n.edges();
			while(edges.ok())
			{
				nodemap.set(edges.current().opposite(n), null);
				edges.next();
			}
			
			nodes.next();
		}
		
		graph2.registerNodeMap(nodemap);
	}

}
