package app.path;

import java.util.Comparator;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.Log;

/**
 * Triangulates point sets whose points are assigned to the nodes of a graph.
 */
public class Triangulator
{

	/**
	 * Removes all edges of the given graph, sorts its nodes by their points
	 * and inserts edges, so the faces formed by these edges define
	 * a triangulation of the point set.
	 *
	 * @param graphDelaunayTriangulation		the graph whose nodes are triangulated
	 * @param pointLookup	map lookups for nodes to points
	 * @param neighborMap	 map from every edge to its reverse edge,
	 * 						 created temporarily if null
	 * @return              the first edge of the graph, or null if there is none
	 */
	public static Edge sortAndTriangulate( final Graph2 graphDelaunayTriangulation, final DataMap pointLookup, final EdgeMap neighborMap){
		EdgeCursor edges = graphDelaunayTriangulation.edges();
		while(edges.ok()){
			graphDelaunayTriangulation.removeEdge(edges.edge());
			edges.next();
		}
		final DataMap _pointLookupLocal = pointLookup;
		NodeList2 nodes = new NodeList2(graphDelaunayTriangulation.nodes());
		nodes.sort( new Comparator(){
			public int compare(Object o1, Object o2){
				return ((Point2)_pointLookupLocal.getObject(o1)).compareTo(_pointLookupLocal.getObject(o2));
			}
		});
		return triangulatePoints(graphDelaunayTriangulation, nodes, pointLookup, neighborMap);

	}//sortAndTriangulate

	/**
	 * Clears the graph, creates a node for every point of the sorted list
	 * and triangulates these nodes.
	 */
	public static Edge triangulateList( final CandidateList param_nodesToTriangulate, final Graph2 graphDelaunayTriangulation, final NodeMap pointLookup, final EdgeMap neighborMap){
		//===init===
		graphDelaunayTriangulation.clear();
		//===sort Points===
		CandidateList sortedList = new CandidateList(param_nodesToTriangulate.cursor());
		sortedList.sort();
		BendCursor nodes = sortedList.cursor();
		while(nodes.ok()){
			pointLookup.setObject(graphDelaunayTriangulation.createNode(), nodes.current());
			nodes.next();
		}
		return triangulatePoints(graphDelaunayTriangulation, new NodeList2(graphDelaunayTriangulation.nodes()), pointLookup, neighborMap);
	}//triangulateList

	/**
	 * Triangulate the given graph, whose nodes must be mapped
	 * to their corresponding points, and flip the edges that fail the
	 * circle test.
	 *
	 * @param	graphDelaunayTriangulation 	the given graph
	 * @param	pointLookup	a mapping of nodes to their geometric location
	 * @param	neighborMap a map from every edge to its reverse edge, created temporarily if null
	 * @return	the first edge of the graph, or null if there is none
	 */
	public static Edge triangulate( Graph2 graphDelaunayTriangulation, DataMap pointLookup, EdgeMap neighborMap) {
		boolean neighborLookupLocal = false;
		if(neighborMap == null){
			neighborMap = graphDelaunayTriangulation.createEdgeMap();
			neighborLookupLocal = true;
		}

		Edge sourceIn = sortAndTriangulate(graphDelaunayTriangulation, pointLookup, neighborMap);
		if(sourceIn != null){//flip only if a triangulation was created
			flipEdges(graphDelaunayTriangulation, pointLookup, neighborMap, sourceIn);
		}
		if(neighborLookupLocal){
			graphDelaunayTriangulation.disposeEdgeMap(neighborMap);
		}
		return sourceIn;
	}//triangulate

	/**
	 * Returns the number of flips done. The edges of the face of sourceIn are marked first and
	 * never flipped, nor are their mates.
	 */
	private static int flipEdges(Graph2 graphDelaunayTriangulation, DataMap pointLookup, EdgeMap neighborMap, Edge sourceIn){
		// With three or fewer nodes no edge has a quadrilateral around it, so nothing can flip.
		if(graphDelaunayTriangulation.nodeCount() <= 3){ return 0;/*no possible flips*/ }
		final DataMap m_pointLookup = pointLookup;
		final Graph2 m_graph = graphDelaunayTriangulation;
		final EdgeMap m_neighborLookup = neighborMap;
		//mark the edges of the face of sourceIn, they are never flipped
		boolean[] visitedFaces = new boolean[m_graph.edgeCount()];
		Edge source = sourceIn;
		// Walks the face of sourceIn until it returns to sourceIn; this loop only ends if that
		// face is a closed cycle.
		do{
			visitedFaces[ source.index() ] = true;
			source = nextOuterEdge(source, neighborMap);
		}while(sourceIn != source);
		// Every edge starts in the queue; both directions of an edge are queued and both are
		// tested.
		EdgeList flipQueue = new EdgeList(m_graph.edges());

		int flipCounter = 0;
		Edge currentEdge;
		while( !flipQueue.isEmpty() ){
			currentEdge = flipQueue.popEdge();
			Edge mate = (Edge)m_neighborLookup.getObject( currentEdge );
			//=== tests ===
			if(
			!visitedFaces[currentEdge.index()] && !visitedFaces[mate.index()]) {
				Edge mateSucc = nextOuterEdge( mate , neighborMap);
				Edge succ = nextOuterEdge( currentEdge, neighborMap);
				Point2 a = (Point2) m_pointLookup.getObject(mateSucc.source());
				Point2 b = (Point2) m_pointLookup.getObject(mateSucc.target());
				Point2 c = (Point2) m_pointLookup.getObject(succ.source());
				Point2 d = (Point2) m_pointLookup.getObject(succ.target());
				// Flips only when both triangles form a convex quadrilateral (the two orientation
				// tests) and the circle test fails; otherwise the new diagonal would cross the
				// hull.
				if( Geometry.isCounterClockwise(d, a, b) && Geometry.isCounterClockwise(b, c, d) && Geometry.inCircle(a,b,c,d)>0){
					Edge succSuccMate = nextOuterEdge( mateSucc, neighborMap);
					Edge succSuccCurrent = nextOuterEdge( succ, neighborMap);

					// The four outer edges of the quadrilateral may now fail their own tests, so
					// they are queued again.
					flipQueue.addLast(mateSucc);
					flipQueue.addLast(succSuccMate);
					flipQueue.addLast(succ);
					flipQueue.addLast(succSuccCurrent);
					//flip the current edge
					m_graph.changeEdge(currentEdge, succSuccMate, succ, 0, 0);
					//flip the mate
					m_graph.changeEdge(mate, succSuccCurrent, mateSucc, 0, 0);
					//increment the counter
					++flipCounter;
				}//if
			} // if
		} // while
		return flipCounter;
	}//flipEdges

	/**
	 * Inserts the nodes one after another in the given order and connects
	 * each new node to the edges of the current hull that it lies left of.
	 *
	 * @param	g the Graph containing the mentioned nodes.
	 * @param	nodes the nodes to triangulate, ordered by their points
	 * @param pointLookup	mapping between the nodes and their points
	 * @param neighborMap map from every edge to its reverse edge, created temporarily if null
	 * @return the first edge of the graph, or null if there is none
	 */
	private static Edge triangulatePoints( Graph2 g, NodeList2 nodes, DataMap pointLookup, EdgeMap neighborMap) {
		// A graph without nodes gives no triangulation and null is returned.
		if( g.isEmpty() ){ return null; }

		boolean neighborLookupLocal = false;
		if(neighborMap == null){
			neighborMap = g.createEdgeMap();
			neighborLookupLocal = true;
		}

		// Nodes must be in sorted point order, so each new point lies outside the current hull.
		Node target = nodes.popNode(), source;
		//the point of the last inserted node
		Point2 targetPoint, sourcePoint = (Point2) pointLookup.getObject( target );

		//skip nodes located at the same point as the first node
		while( !nodes.isEmpty() && sourcePoint.equals( pointLookup.getObject(nodes.firstNode()))){
			nodes.pop();
		}

		// The first two distinct points are joined by an edge and its mate, which gives the
		// starting hull.
		if( ! nodes.isEmpty() ){
			source = nodes.popNode();
			Edge edge = g.createEdge(target, source),
				mate = g.createEdge(source, target);
			neighborMap.setObject(edge, mate);
			neighborMap.setObject(mate, edge);
			target = source;
			sourcePoint = (Point2) pointLookup.getObject( target );
		}
		Edge next = null;

		//go through all remaining points
		for( NodeCursor ncursor = nodes.nodes(); ncursor.ok(); ncursor.next() ) {
			//start at the first edge of the previous node
			next = target.firstOutEdge();
			targetPoint = (Point2) pointLookup.getObject(ncursor.node());
			//protect against identical points
			if(targetPoint.equals(sourcePoint)){
				Log.error( "PRECONDITION VIOLATED! Identical points given to Triangulator!" );
				continue;
			}
			target = ncursor.node();
			sourcePoint = targetPoint;
			//advance along the hull while the new point lies left of the edge
			do{
				next = neighborVertex(next, neighborMap);
			} while( isPointLeftOfEdge( targetPoint, next, pointLookup ) );
			//connect the new node to the hull edges it lies left of
			do{
				Edge hullEdge = nextOuterEdge(next, neighborMap);
				Edge curr = g.createEdge(hullEdge.source(), hullEdge, target, null, 0, 0);
				//the reverse edge, both are registered as mates
				Edge mate = g.createEdge(target, hullEdge.source());
				neighborMap.setObject(curr, mate);
				neighborMap.setObject(mate, curr);
				next = hullEdge;
			}while( isPointLeftOfEdge( targetPoint, next, pointLookup ) );
		}//for

		if(neighborLookupLocal){
			g.disposeEdgeMap(neighborMap);
		}
		return g.edgeCount() == 0 ? null : g.firstEdge();
	}//triangulatePoints

	/**
	 * Returns the mate of the edge preceding the given edge at its source,
	 * taken cyclically.
	 *
	 * @param	e	 the edge to start from
	 * @param	neighborLookup map from every edge to its reverse edge
	 *
	 * @return	the mate of the preceding edge
	 */
	private static Edge neighborVertex( Edge e, DataMap neighborLookup){
		// At the first out-edge of a node it wraps to the last one, so the cyclic order at each
		// node is used.
		Edge edge = e.prevOutEdge();
		if(edge == null) edge = (e.source()).lastOutEdge();
		return (Edge) neighborLookup.getObject( edge );
	}//neighborVertex

	/**
	 * Determine the next edge of the face of the given edge: the edge
	 * following the mate of the given edge at its source, taken cyclically.
	 *
	 * @param	source		 the edge of the face
	 * @param	neighborLookup map from every edge to its reverse edge
	 * @return	the next edge in the face
	 *  */
	private static Edge nextOuterEdge( Edge source, DataMap neighborLookup){
		// Goes to the mate first, then takes its cyclic successor at the mate's source.
		source = (Edge) neighborLookup.getObject( source );
		Edge found = source.nextOutEdge();
		return found == null ? source.source().firstOutEdge() : found;
	}//nextOuterEdge

	/**
	 * Geometric Test
	 * @param	p the point to be checked
	 * @param	e the edge for the check
	 * @param	pointLookup containing the geometric representation of edge nodes
	 * @return true if the orientation of p relative to the edge is positive
	 */
	private static boolean isPointLeftOfEdge( Point2 p, Edge e, DataMap pointLookup){
		// Collinear points give orientation 0, which counts as not left.
		return Geometry.orientationOf( p, (Point2) pointLookup.getObject( e.source() ), (Point2) pointLookup.getObject( e.target() ) ) > 0;
	}//isPointLeftOfEdge
}//Triangulator
