package y.f.organic;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import y.slotmap.CandidateList;
import app.layout.ChainableLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import app.path.Point2;
import app.graph.util.AbstractMapper;

/**
 *  This <code>Layouter</code> implementation splits long edges into several
 *  segments by inserting dummy nodes along their paths. The core layouter is
 *  applied to the resulting graph. Afterwards the segments are joined into the
 *  original edges again and the segment paths become the paths of the original
 *  edges.
 */
public class EdgeSplitter implements ChainableLayouter
{
	/**
	 * the layouter used after splitting the edges
	 */
	private Layouter coreLayouter;

	/**
	 * length of a segment
	 */
	private double segmentLength = 100;

	/**
	 * Sets the segment length to be used for new edge segments
	 *
	 * @param segLen - desired segment length
	 */
	public void setSegmentLength(double segLen) {
		this.segmentLength = segLen;
	}

	/**
	 * Returns the segment length which will be used for new edge segments
	 *
	 * @return segment length
	 */
	public double getSegmentLength() {
		return segmentLength;
	}

	/**
	 * This Layouter will always work.
	 */
	public boolean canLayout(LayoutGraphAdapter graph) {
		return true;
	}

	/**
	 * First, splits some edges into several segments. Then, starts the coreLayouter and after
	 * it is finished joins the split edges into the original edges again.
	 */
	public void doLayout(LayoutGraphAdapter graph) {
		if (coreLayouter != null) {
			final NodeMap splitNodes = graph.createNodeMap();
			final EdgeMap origEdges = graph.createEdgeMap();

			splitEdges(graph,splitNodes,origEdges,getSegmentLength());

			// The original providers are read before they are replaced, so they can be restored
			// after the core layout.
			final DataMap origSelectedEdges = graph.getDataProvider(Layouter.SELECTED_EDGES);
			final DataMap origSelectedNodes = graph.getDataProvider(Layouter.SELECTED_NODES);
			// a dummy node is selected if its original edge is selected
			final AbstractMapper nodeSelection = new AbstractMapper() {
				public boolean getBoolean(Object node) {

					Object orig = splitNodes.getObject(node);
					if (orig != null) {
						if (origSelectedEdges != null){
							return origSelectedEdges.getBoolean(orig);
						} else {
							return false;
						}
					} else {
						return origSelectedNodes != null && origSelectedNodes.getBoolean(node);
					}
				}
			};
			graph.addDataProvider(Layouter.SELECTED_NODES,nodeSelection);

			coreLayouter.doLayout(graph);
			// The original node selection is restored before the dummy nodes are removed, so no
			// later step sees the wrapping mapper.
			graph.addDataProvider(Layouter.SELECTED_NODES,origSelectedNodes);

			// The bends must be rebuilt while the dummy nodes still exist, since their positions
			// and segments become the path of the original edge.
			restoreBends(graph,splitNodes);

			graph.disposeNodeMap(splitNodes);
			graph.disposeEdgeMap(origEdges);
		}
	}


	// additional helper methods

	/**
	 * Splits each edge in the graph into segments which are at least segmentLength long.
	 * For each edge, calls {@link #splitEdge}
	 *
	 * @param  graph          The graph on which the operation is performed
	 * @param  splitNodes     NodeMap to save the dummy nodes which are used to split the edges.
	 * @param  origEdges      Is a Edge map to keep track of the new edge segments, and the original edge corresponding to it.
	 * @param  segmentLength  Given parameter. Is used as lower bound for the edge segments.
	 */
	private void splitEdges(LayoutGraphAdapter graph, NodeMap splitNodes, EdgeMap origEdges, double segmentLength) {
		Edge[] edges = graph.getEdgeArray();

		for (int i = 0; i < edges.length; i++) {
			splitEdge(graph,edges[i],splitNodes,origEdges,segmentLength);
		}
	}

	/**
	 * Splits a specific edge <code>origEdge</code> in the graph <code>graph</code> into segments of equal length
	 * along its path. The number of segments is the path length divided by <code>segmentLength</code>, rounded down;
	 * edges with at most one segment are left unchanged. New dummy Nodes are created and saved in
	 * <code>splitNodes</code> together with the original edge. <code>origEdges</code> maps the new segments to the
	 * original edge. The split edge is removed from the graph.
	 *
	 * @param  graph          The graph on which the operation is performed
	 * @param  origEdge       The edge which is to be split
	 * @param  splitNodes     NodeMap to save the dummy nodes which are used to split the edges.
	 * @param  origEdges      Is a Edge map to keep track of the new edge segments, and the original edge corresponding to it.
	 * @param  segmentLength  Given parameter. Is used as lower bound for the length of the edge segments.
	 */
	private void splitEdge(LayoutGraphAdapter graph,
											   Edge origEdge,
											   NodeMap splitNodes,
											   EdgeMap origEdges,
											   double segmentLength) {
		double pathLen = EdgeLayoutUtils.edgePathLength(graph,origEdge);

		// Truncation rounds down, so a path of 250 with a segment length of 100 gives 2 segments;
		// paths shorter than twice the segment length stay unsplit.
		int segCount = (int)(pathLen / segmentLength);

		if (segCount <= 1) {
			return;
		}

		int splitCount = segCount - 1;
		// The path is cut into equal pieces rather than pieces of exactly segmentLength: a path of
		// 250 with 2 segments gets one dummy node at 125.
		double splitLen = pathLen / segCount;

		CandidateList path = graph.getPathWithEndsCollection(origEdge);

		// The path includes both end points, so the first point popped is the source end and the
		// walk runs from source to target.
		Point2 pointA = (Point2)path.pop();
		Point2 pointB = null;

		Node lastNode = origEdge.source();
		// A segment produced by an earlier split maps back to its original edge, so dummy nodes
		// always refer to the edge that existed before splitting.
		Edge orig = (Edge)origEdges.getObject(origEdge);
		if (orig == null) {
			orig = origEdge;
		}

		// distance covered since the last split point
		double restDist = 0;
		while (!path.isEmpty()) {
			pointB = pointA;
			pointA = (Point2)path.pop();
			double segDist = Point2.distance(pointB,pointA);
			// The unit direction of the current path piece; two consecutive identical points would
			// make segDist zero here.
			double dx = (pointA.xCoord - pointB.xCoord) / segDist;
			double dy = (pointA.yCoord - pointB.yCoord) / segDist;
			// How far into this piece the next split point lies, after subtracting the distance
			// already covered since the previous split.
			double splitDist = splitLen - restDist;
			if (splitDist < segDist) {
				for (; splitDist < segDist; splitDist += splitLen) {
					double x = pointB.xCoord + splitDist * dx;
					double y = pointB.yCoord + splitDist * dy;

					Node splitNode = graph.createNode();
					graph.setCenterAt(splitNode,x,y);
					splitNodes.setObject(splitNode,orig);

					Edge newSegment = graph.createEdge(lastNode,splitNode);
					origEdges.setObject(newSegment,orig);

					lastNode = splitNode;
				}
				// When the loop ends, splitDist - splitLen is the offset of the last split placed,
				// so the rest of this piece carries over to the next one.
				restDist = segDist - (splitDist - splitLen);
				continue;
			}
			// No split point falls on this piece, so its whole length counts toward the next
			// split.
			restDist += segDist;
		}

		// The last segment always ends at the original target, so the chain of segments joins
		// source and target without gaps.
		Edge lastSegment = graph.createEdge(lastNode,origEdge.target());
		origEdges.setObject(lastSegment,orig);

		// The original edge is removed here and put back in restoreBends, which only rebuilds
		// chains whose original edge is no longer in the graph.
		graph.removeEdge(origEdge);
	}

	/**
	 * Smoothes the edges by calling {@link #averageEdgeBends} a given number
	 * <code>steps</code> of times for each edge.
	 * Has no return value.
	 *
	 * @param  graph  Pointer to the used graph structure for the averaging step.
	 * @param  steps  Number of the averaging steps. May be positive or zero.
	 */
	private void smoothEdges(LayoutGraphAdapter graph, int steps) {
		EdgeCursor edges = graph.edges();
		while (edges.ok()) {
			Edge edge = edges.edge();
			for (int i=0;i<steps;i++) {
				averageEdgeBends(graph,edge);
			}
			edges.next();
		}
	}

	/**
	 * Can be used to smooth the edges. Replaces the path of the edge by the midpoints
	 * of each two consecutive points of its path. Edges without bends are left unchanged.
	 *
	 * @param  graph  Pointer to the used graph structure for the averaging step.
	 * @param  edge   Edge over which to average its bend points.
	 */
	private void averageEdgeBends(LayoutGraphAdapter graph, Edge edge) {
		// Only the inner points are checked; with no bends, averaging would replace the path by a
		// single midpoint.
		if (graph.getEdgePath(edge).getPointCount() == 0) {
			return;
		}

		CandidateList path = graph.getPathWithEndsCollection(edge);
		CandidateList res = new CandidateList();
		// n path points give n-1 midpoints, so the path shrinks toward its middle with each step.
		Point2 last = (Point2)path.pop();
		while (!path.isEmpty()) {
			Point2 next = (Point2)path.pop();
			res.add(Point2.midpoint(last,next));
			last = next;
		}

		graph.setPathPointsFromCollection(edge,res);
	}

	/**
	 * Restores the edges, which have been split into several segments.
	 *
	 * @param  graph       Graphstructure on which the layout is applied.
	 * @param  splitNodes  Data map which contains the info about the dummy nodes
	 */
	private void restoreBends(LayoutGraphAdapter graph,
														NodeMap splitNodes) {
		NodeCursor nodes = graph.nodes();
		while (nodes.ok()) {
			Node node = nodes.node();

			Edge orig = (Edge)splitNodes.getObject(node);
			// The containsEdge check stops the same chain from being rebuilt once for each of its
			// dummy nodes.
			if (orig != null && !graph.contains(orig)) {
				// walk back to the first dummy node of the chain
				Node srcNode = node;
				// Each dummy node has exactly one incoming segment, so following in-edges leads
				// back to the first dummy after the real source node.
				node = node.inEdges().edge().source();
				while (splitNodes.getObject(node) != null) {
					srcNode = node;
					node = node.inEdges().edge().source();
				}
				graph.reInsertEdge(orig);

				// srcNode is the first dummy of the chain; its incoming segment starts at the real
				// source node.
				Edge edge = srcNode.firstInEdge();
				CandidateList res = new CandidateList();
				Point2 lastPoint = null;
				Point2 point;
				while (splitNodes.getObject(edge.target()) != null) {
					point = graph.getSourcePort(edge);
					// Shared end points of consecutive segments are added once, so the dummy
					// positions are not duplicated in the path.
					if (!point.equals(lastPoint)) {
						res.add(point);
					}
					res.addAll(graph.getEdgePathAsCollection(edge));
					lastPoint = graph.getTargetPort(edge);
					if (!lastPoint.equals(point)) {
						res.add(lastPoint);
					}
					edge = edge.target().firstOutEdge();
				}
				// The loop stops at the segment whose target is not a dummy node; that last
				// segment into the real target is added here.
				point = graph.getSourcePort(edge);
				if (!point.equals(lastPoint)) {
					res.add(point);
				}
				res.addAll(graph.getEdgePathAsCollection(edge));
				lastPoint = graph.getTargetPort(edge);
				if (!lastPoint.equals(point)) {
					res.add(lastPoint);
				}
				graph.setPathFromCollection(orig,res);
			}
			nodes.next();
		}
		// Dummy nodes are removed in a second pass so that the first pass can follow segment
		// chains without the graph changing under it.
		nodes = graph.nodes();
		while (nodes.ok()) {
			if (splitNodes.getObject(nodes.node()) != null) {
				graph.removeNode(nodes.node());
			}
			nodes.next();
		}
	}

	/**
	 * Returns the average edge length of the given graph.
	 *
	 * @param  graph  Graphstructure for which to compute the average edge length.
	 * @return        Average edge length of the graph <code>graph</code>.
	 */
	double averageEdgeLength(LayoutGraphAdapter graph) {
		double averageLength = 0;
		EdgeCursor edges = graph.edges();
		while (edges.ok()) {
			averageLength += edgeLength(graph,edges.edge());
			edges.next();
		}
		// An empty graph divides 0 by 0 and gives NaN.
		return averageLength / graph.edgeCount();
	}

	/**
	 * Returns the euclidean length of the edge the distance between the two incident nodes.
	 *
	 * @param  graph  Graphstructure as reference
	 * @param  edge   Edge of which the length gets calculated.
	 * @return        Length of the edge <code>edge</code> in the graph <code>graph</code>
	 */
	double edgeLength(LayoutGraphAdapter graph, Edge edge) {
		// The distance between the two end nodes, without the bends of the edge.
		return EdgeLayoutUtils.distanceBetweenNodes(graph, edge.source(), edge.target());
	}


	// basic layouter methods


	public Layouter getNext() {
		return coreLayouter;
	}

	public void setNext(Layouter nextLayouter) {
		coreLayouter = nextLayouter;
	}

}
