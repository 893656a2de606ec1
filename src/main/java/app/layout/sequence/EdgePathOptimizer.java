package app.layout.sequence;

import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.layout.LayoutGraphAdapter;
import app.layout.PathLayoutData;
import app.path.Point2;

final class EdgePathOptimizer {

	public void routeEdges( final LayoutGraphAdapter graph, 
	                           final LayerGrid layers, 
	                           final LayoutDataProvider layoutData,
	                           final GraphOperations edgeLayouter ) {
		
		Edge currentEdge;
		EdgeInfo sourceInfo, targetInfo;
		Node sourceNode, targetNode;

		
		final Edge[] edges = graph.getEdgeArray();

		for( int edgeCnt = 0; edgeCnt < edges.length; edgeCnt++ ) {
			/** Retrieve the next edge. */
			currentEdge = edges[edgeCnt];
			
			/** Retrieve layer data for source and target of the current edge. */
			sourceNode = currentEdge.source();
			// Only edges whose target depth is more than one greater than the source depth are
			// split; all other edges stay unchanged.
			sourceInfo = layoutData.getNodeInfo( sourceNode );
			
			targetNode = currentEdge.target();
			targetInfo = layoutData.getNodeInfo( targetNode );

			/** Check whether the edge spans more than one layer. If so, the edge
			 *  must be split into the respective parts.
			 */
 			if( (targetInfo.getDepth() - sourceInfo.getDepth()) > 1 ) {
 				/** The edge is split into a chain of segments. */
 				splitEdge( graph, currentEdge, layers, layoutData, edgeLayouter, false );	
 			}
		}		
	}
	
	public void mergeEdgeSegments( final LayoutGraphAdapter graph, final LayoutDataProvider layoutData ) {
		EdgeInfo currentNodeData, sourceNodeData;
		Node currentNode, sourceNode;
		Edge segmentEdge;
		CandidateList collapsedEdgePoints;
		
		
		final NodeCursor nc = graph.nodes();	
		
		/** Traverse all nodes to find the chains of dummy nodes (kind 1). */
		while( nc.ok() ) {
			currentNode = nc.node();
			currentNodeData = layoutData.getNodeInfo( currentNode );
			
			/** If the current node is not a dummy node, check the next node. */
			if( currentNodeData.kind() != 1 ) {
				nc.next();
				continue;
			}
			
			/** Skip edges with a fixed path. */
			if( graph.contains( currentNodeData.getEdge() ) ) {
				nc.next();
				continue;
			}
			
			/** Trace the current node back to the first dummy node of its chain. */
			sourceNode = currentNode.firstInEdge().source();
			sourceNodeData = layoutData.getNodeInfo( sourceNode );
			while( sourceNodeData.kind() == 1 ) { 
				currentNode = sourceNode;
				sourceNode = currentNode.firstInEdge().source();
				sourceNodeData = layoutData.getNodeInfo( sourceNode );
			}
			
			/** Empty info for the merged edge. */
			graph.reInsertEdge( currentNodeData.getEdge() );
			
			/** Traverse the chain from its start and collect the points of all segments. */
			segmentEdge = currentNode.firstInEdge();
			collapsedEdgePoints = new CandidateList();
			
			while( layoutData.getNodeInfo( segmentEdge.target() ).kind() == 1 ) {
				/** Get the source point of the current segment. */
				Point2 previous = graph.getSourcePort( segmentEdge );
				collapsedEdgePoints.add( previous );
				collapsedEdgePoints.addAll( graph.getEdgePathAsCollection(segmentEdge) );
				
				/** Get the target point of the current segment. */
				final Point2 next = graph.getTargetPort( segmentEdge );				
				// A target port equal to the source port is skipped, so no duplicate points are
				// added.
				if( !next.equals( previous ) )
					collapsedEdgePoints.add( next );
				
				/** Go to the next edge that forms part of the current chain. */
				segmentEdge = segmentEdge.target().firstOutEdge();
			}
			
			/** Add the points of the last segment. */
			Point2 previous = graph.getSourcePort( segmentEdge );
			collapsedEdgePoints.add( previous );
			collapsedEdgePoints.addAll( graph.getEdgePathAsCollection(segmentEdge) );
			
			/** Get the target point of the last segment. */
			final Point2 next = graph.getTargetPort( segmentEdge );				
			if( !next.equals( previous ) )
				collapsedEdgePoints.add( next );
			
			graph.setPathFromCollection( currentNodeData.getEdge(), collapsedEdgePoints );
			
			/** Check the next node. */
			nc.next();
		}
		
		/** Now, remove dummy nodes from the graph. */
		final NodeCursor nc2 = graph.nodes(); 
		
		while( nc2.ok() ) {
			currentNode = nc2.node();
			currentNodeData = layoutData.getNodeInfo( currentNode );
			
			if( currentNodeData.kind() == 1 ) {		
				graph.removeNode( nc2.node() );
			}
			
			nc2.next();
		}
	}
	
	public void joinEdges( final LayoutGraphAdapter graph, 
			                   final LayerGrid layers, 
			                   final Node tailNode, 
	                           final LayoutDataProvider layoutData,
			                   final GraphOperations edgeLayouter ) {
		Point2 previous;

		
		/** First, rebind all endpoints of the participating edges. */		
		final Edge edge1 = tailNode.firstInEdge();
		final Edge edge2 = tailNode.firstOutEdge();
		
		PathLayoutData path1 = graph.edgePathOf( edge1 );
		PathLayoutData path2 = graph.edgePathOf( edge2 );
		
		/** Get the target port of the first edge and add it to the path as a key point. */
		previous = graph.getTargetPort( edge1 );
		path1.addPoint( previous.xCoord, previous.yCoord );
		
		/** Add the source port of the second edge too, unless it equals the previous point. */
		final Point2 sourcePort = graph.getSourcePort( edge2 );
		// This avoids a duplicate point when both ports coincide.
		if( (sourcePort.xCoord != previous.xCoord) || (sourcePort.yCoord != previous.yCoord) )
			path1.addPoint( sourcePort.xCoord, sourcePort.yCoord );
		
		for( int i=0; i<path2.getPointCount(); i++ ) {
			final Point2 pp = path2.getPoint( i );
			
			path1.addPoint( pp.xCoord, pp.yCoord );
		}
		
		/** Store the target point of the second edge. */
		path1.setTargetPoint( path2.getTargetPoint() );
		
		graph.changeEdge( edge1, edge1.source(), edge2.target() );
		graph.removeEdge( edge2 );
		graph.removeNode( tailNode );
	}
	
	public EdgeList splitEdge( final LayoutGraphAdapter graph, 
			                       final Edge overlongEdge, 
			                       final LayerGrid layers, 
                                   final LayoutDataProvider layoutData,
			                       final GraphOperations edgeLayouter,
			                       final boolean collectSegments  ) {
		
		Node newNode, predecessor;		
		Edge createdEdge;
		
		
		/** Retrieve layer data for the source of the edge. */
		final EdgeInfo sourceInfo = layoutData.getNodeInfo( overlongEdge.source() );	
		
		/** Retrieve layer data for the target of the edge. */
		final EdgeInfo targetInfo = layoutData.getNodeInfo( overlongEdge.target() );
		
		/** Nothing to split if the edge does not skip a layer. */
		if( sourceInfo.getDepth() + 1 >= targetInfo.getDepth() )
			return null;

		/** Optional list to receive the split edges. */
		EdgeList result = null;
		
		// When collectSegments is false the method returns null even after a split.
		if( collectSegments ) {
			result = new EdgeList();
		}
		
		/** Beginning from the source node, add a dummy node for each skipped layer
		 *  and connect the chain with new edges.
		 */
		predecessor = overlongEdge.source();
		for( int i=sourceInfo.getDepth() + 1; i<targetInfo.getDepth(); i++ ) {
			final Layer layer = layers.getLayer( i );
			/** create a dummy node at the current layer. */
			newNode = edgeLayouter.createDummy( layer, overlongEdge );
			
			/** connect the predecessor to the new dummy node. */
			createdEdge = edgeLayouter.createSegment( predecessor, newNode, overlongEdge, (predecessor == overlongEdge.source()), false );
						
			/** If requested, add the current edge to the result. */
			if( result != null )
				result.add( createdEdge );
				
			predecessor = newNode;
		}
		
		/** The final edge segment connects the last dummy to the targeted node. */
		createdEdge = edgeLayouter.createSegment( predecessor, overlongEdge.target(), overlongEdge, false, true );
		
		/** If requested, add the current edge to the result. */
		if( result != null )
			result.add( createdEdge );
				
		/** If the split edge has a fixed path, unfix it. */
		if( graph.contains(overlongEdge) )
			graph.removeEdge( overlongEdge );
		
		return result;
	}
}
