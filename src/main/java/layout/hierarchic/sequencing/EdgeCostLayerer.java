/*
 * Computes x coordinates for nodes that are already split into layers, by turning the layout into
 * an integer constraint graph and handing it to QualeVioSolver.rank. Each layer becomes a chain of
 * flow nodes held apart by minimum distances, and each costed edge adds a helper node whose two
 * weighted edges pull its end nodes toward their port offsets. Positions are scaled by UNIT_SCALE
 * into integers before solving. The resulting potentials are divided back out and written as node
 * centers, with y left unchanged.
 */
package layout.hierarchic.sequencing;

import qualevio.QualeVioSolver;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.graph.util.DataMaps;

/**
 * Assign coordinates based on edge costs.
 */
public class EdgeCostLayerer extends AbstractDrawer {
	/**
	 * Cost given to an edge whose two end nodes both pass isSimpleNode, unless the edge is marked
	 * in the reversed map.
	 */
	private int maxPenalty;
	/**
	 * Base weight of every costed edge; the middle-edge bonus is four times this value.
	 */
	private int edgeBaseCost;
	// Unit to scale positions.
	private static final int UNIT_SCALE = 2520;

	/**
	 * Create a new instance of this class.
	 */
	public EdgeCostLayerer() {
		maxPenalty = 32*1000;
		edgeBaseCost = 10 * 4;
	}

	public int getMaxPenalty() {
		return this.maxPenalty;
	}

	public void setMaxPenalty(int maxPenalty) {
		this.maxPenalty = maxPenalty;
	}

	/**
	 * When true, straight chains of simple nodes share one flow node, the per-layer shift step is
	 * skipped, and the solver is called without the tight map.
	 */
	private boolean simpleMode = false;

	/**
	 * Assign geometry based on edge costs.
	 */
	protected void drawLayers(NodeList2[] layers, DataMap costModel) {

		prepareLayers(graphData,layers);

		// Each node's zero-based position within its own layer, which markConflicts needs
		// alongside the layers.
		int[] rowIndices = new int[graphData.nodeCount()];
		int currentIndex;

		for (int r = 0; r < layers.length;r++) {
			currentIndex = 0;
			for (NodeCursor nc = layers[r].nodes();nc.ok(); nc.next()) {
				Node n = nc.node();
				rowIndices[n.index()] = currentIndex++;
			}
		}

		//do orderings
		EdgeMap reversed = DataMaps.edgeBooleans(new boolean [graphData.edgeCount()]);
		// The reversed map filled by this call is later read for the simple-node reuse check, the
		// penalty and the halving of costs.
		CoordinateAssigner.markConflicts(layers, reversed, nodeMap, rowIndices);


		// Auxiliary graph for the solver: its potentials are scaled x positions, and each edge
		// carries a weight, a minimum distance and a tight flag.
		Graph2 flow = new Graph2();
		EdgeMap weights = flow.createEdgeMap();
		EdgeMap minDist = flow.createEdgeMap();
		EdgeMap tight = flow.createEdgeMap();
		NodeMap potential = flow.createNodeMap();
		// Holds one out-edge from each layer except the last, which is used to align that layer
		// with the next one.
		Edge[] dummyEdges = new Edge[layers.length - 1];
		// Maps a graph edge index to its helper node in the flow graph; it stays null for edges
		// with zero cost.
		Node[] edgeNodes = new Node[graphData.edgeCount()];
		// Maps a graph node index to its flow node; several graph nodes can share one entry in
		// simple mode.
		Node[] nodeRegistry = new Node[graphData.nodeCount()];

		/*
		 * Create graph structure.
		 * This includes creation of model nodes, if possible.
		 */
		for (int r = 0; r < layers.length;r++) {
			Node lastFlowNode = null;
			Node lastGraphNode = null;
			int xLastEnd = 0;
			for (NodeCursor nc = layers[r].nodes();nc.ok(); nc.next()) {
				Node graphNode = nc.node();
				int nodeIndex = graphNode.index();
				// In simple mode, a node reuses its predecessor's flow node only when it, its
				// in-source and its out-target are all simple and its first in-edge is not
				// reversed; edges inside such a shared chain later get no cost.
				if (!simpleMode || !isSimpleNode(graphData, graphNode) || !isSimpleNode(graphData, graphNode.firstInEdge().source()) || !isSimpleNode(graphData, graphNode.firstOutEdge().target()) || reversed.getBoolean(graphNode.firstInEdge())) {
					nodeRegistry[nodeIndex] = flow.createNode();
					
				} else {
					//This is an L-Node. Reuse existing dummy node.
					nodeRegistry[nodeIndex] = nodeRegistry[graphNode.firstInEdge().source().index()];
				}

				Node flowNode = nodeRegistry[nodeIndex];
				if (lastFlowNode != null) {
					// Chain edge from the left neighbour, marked tight and weighted 0, so it only
					// enforces spacing.
					Edge e = flow.createEdge(lastFlowNode, flowNode);
					tight.setBoolean(e, true);
					weights.setInt(e, 0);
					// Minimum distance in unscaled space is the spacing plus half of both node widths.
					double unscaledD = getNodeSpacing(lastGraphNode);
					unscaledD += (graphData.getWidth(lastGraphNode)+graphData.getWidth(graphNode))  * 0.5;
					// For example, spacing 10 with widths 30 and 20 gives 10 + 25 = 35, which
					// scales to d = 88200.
					int d = (int) (UNIT_SCALE * unscaledD);
					minDist.setInt(e, d);
					xLastEnd += d;
				}
				// Initial potential is the running sum of minimum distances, so each layer starts
				// out packed tightly from 0.
				potential.setInt(nodeRegistry[nodeIndex], xLastEnd);
				lastFlowNode = flowNode;
				lastGraphNode = graphNode;

				// Obtain the dummy edges
				if (r < dummyEdges.length) {
					// Keeps the first non-null out-edge met in layer r.
					if (dummyEdges[r] == null) {
						Edge le = graphNode.firstOutEdge();
						if (le != null) {
							dummyEdges[r] = le;
						}
					}
				}
			}
		}

		if (!simpleMode) {
			// Works from the top down, so each shift builds on the layer above, which has already
			// been shifted.
			for (int r = 0; r < layers.length -1; r++) {
				Edge dummyEdge = dummyEdges[r];
				double absMin = graphData.getRelativeSourcePort(dummyEdge).getXCoord();
				double absMax = graphData.getRelativeTargetPort(dummyEdge).getXCoord();
				// After shifting layer r+1 by delta, the target's absolute port x, that is its
				// potential plus the scaled port offset, equals the source's.
				int delta = potential.getInt(nodeRegistry[dummyEdge.source().index()])
						- potential.getInt(nodeRegistry[dummyEdge.target().index()])
						+ (int) (UNIT_SCALE * (absMin - absMax));

				for (NodeCursor nc = layers[r + 1].nodes();nc.ok(); nc.next()) {
					shiftNode(nodeRegistry[nc.node().index()], potential, delta);
				}
			}

		}

		int[] edgeCosts = new int[graphData.edgeCount()];

		boolean isOdd;
		int layerPos;

		for (NodeCursor nc = graphData.nodes(); nc.ok(); nc.next()) {
			// Middle-edge detection: with outDegree 3, layerPos runs -1, 0, 1, so the second
			// out-edge gets the bonus; even degrees never do.
			isOdd = (nc.node().outDegree() & 1) == 1;
			layerPos = - nc.node().outDegree()/2;
			for (Edge oe = nc.node().firstOutEdge(); oe != null; oe = oe.nextOutEdge()) {
				int id = oe.index();
				if (nodeRegistry[oe.source().index()] != nodeRegistry[oe.target().index()]) {
					int cost = edgeBaseCost;
					//  See if both nodes are sl nodes.
					if (!reversed.getBoolean(oe)) {
						boolean srcIsSl = isSimpleNode(graphData, oe.source());
						boolean tgtIsSl = isSimpleNode(graphData, oe.target());
						if (srcIsSl && tgtIsSl) {
							// Overwrites the base cost rather than adding to it, so the middle
							// bonus is added on top of maxPenalty.
							cost = maxPenalty;
						}
					}
					// middle edge of an odd number of outgoing edges
					if (isOdd && layerPos == 0) {
						cost = cost + edgeBaseCost * 4;
					}
					edgeCosts[id] = cost;
				}
				layerPos += 1;
			}
		}

		for (NodeCursor nc = graphData.nodes(); nc.ok(); nc.next()) {

			isOdd = (nc.node().inDegree() & 1) == 1;
			// Only odd in-degrees have a single middle in-edge, and that edge's cost is raised by
			// the same bonus.
			if (isOdd) {
				layerPos = - nc.node().inDegree()/2;
				for (Edge ie = nc.node().firstInEdge(); ie != null; ie = ie.nextInEdge()) {
					if (nodeRegistry[ie.source().index()] != nodeRegistry[ie.target().index()]) {
						// middle edge of an odd number of incoming edges
						if (layerPos == 0 ) {
							edgeCosts[ie.index()] = edgeCosts[ie.index()] + edgeBaseCost * 4;
						}
					}
					layerPos += 1;
				}
			}
		}

		 // Scale costs by dangling edge value, direction importance
		 EdgeCursor ec = graphData.edges();
		 while (ec.ok()) {
		 	Edge e = ec.edge();
		 	int id = e.index();
		 	// Calculate number of dangling edges
		 	int danglingCount = e.source().outDegree() + e.target().inDegree() - 2;
		 	danglingCount = Math.min(8, danglingCount);

		 	// The compound assignment truncates to int; for example, cost 200 with 2 dangling
		 	// edges becomes 160, and the cap of 8 keeps the factor at 0.2 or above.
		 	edgeCosts[id] *= (1 - 0.1 * danglingCount);
		 	if (reversed.getBoolean(e)) {
		 		edgeCosts[id] *= 0.5;
		 	}

		 	ec.next();
		 }

		for (NodeCursor nc = graphData.nodes(); nc.ok(); nc.next()) {
			for (Edge oe = nc.node().firstOutEdge(); oe != null; oe = oe.nextOutEdge()) {
				int cost = edgeCosts[oe.index()];
				// Zero cost marks either a shared flow node or an edge that was never costed, so
				// no helper node is created.
				if (cost > 0) {
					Node src = nodeRegistry[oe.source().index()];
					Node tgt = nodeRegistry[oe.target().index()];

					// The helper node has edges to both ends; the solver pays cost per unit of
					// slack on each edge, which pulls the ends toward the port offset.
					Node rNode = flow.createNode();
					edgeNodes[oe.index()] = rNode;
					Edge se = flow.createEdge(rNode, src);
					Edge te = flow.createEdge(rNode, tgt);
					weights.setInt(se, cost);
					weights.setInt(te, cost);

					double absMin = UNIT_SCALE
							* graphData.getRelativeSourcePort(oe).getXCoord();

					double absMax = UNIT_SCALE
							* graphData.getRelativeTargetPort(oe).getXCoord();

					// The larger port offset goes onto the opposite end's minimum distance, so the
					// constraints hold when src + srcPort = tgt + tgtPort.
					if (absMin > absMax) {
						int nodeDist = (int)
								Math.rint(absMin - absMax);
						minDist.setInt(se, 0);
						minDist.setInt(te, nodeDist);
						// Starts the helper node at the largest potential that still keeps both of
						// its edges at their minimum length or above.
						potential.setInt(rNode, Math.min(
								potential.getInt(src),
								potential.getInt(tgt) - nodeDist));
					} else {
						int nodeDist = (int)
								Math.rint(absMax - absMin);
						minDist.setInt(se, nodeDist);
						minDist.setInt(te, 0);
						potential.setInt(rNode, Math.min(
								potential.getInt(src) - nodeDist,
								potential.getInt(tgt)));
					}
					// Marks as tight the helper edge that is already exactly at its minimum
					// length; the other edge keeps its slack.
					if (
							potential.getInt(src) -
								potential.getInt(rNode)
							== minDist.getInt(se)
					) {
						tight.setBoolean(se, true);
					} else {
						tight.setBoolean(te, true);
					}
				}
			}
		}

		EdgeCursor nec = null;
		if (!simpleMode) {
			/* Enforce structure of dummy edges. */
			for (int r = 0; r < layers.length - 1;r++) {
				// Both edges of each alignment edge's helper node are forced tight, so the
				// layer-to-layer alignment chosen above is preserved.
				Node rNode = edgeNodes[dummyEdges[r].index()];
				nec = rNode.outEdges();
				while (nec.ok()) {
					tight.setBoolean(nec.edge(), true);
					nec.next();
				}
			}
		}



		if (simpleMode) {
		    // Simple mode ignores the tight map; the full call also passes the tight flags.
		    QualeVioSolver.rank(flow, potential, weights, minDist);
		} else {
		    QualeVioSolver.rank(flow, potential, weights, minDist, tight, null, true);
		}

		/* Copy assigned x coordinates to nodes. */
		for (NodeCursor nc = graphData.nodes(); nc.ok(); nc.next()) {
			Node graphNode = nc.node();
			// Dividing by UNIT_SCALE undoes the integer scaling; shared flow nodes give equal x to
			// their whole chain.
			graphData.setCenterAt(graphNode, potential.getInt(nodeRegistry[graphNode.index()])/(double) UNIT_SCALE, graphData.getCenterY(graphNode));
		}
	}

	/**
	 * Sum over all flow edges of the slack beyond the minimum distance, multiplied by the edge
	 * weight.
	 */
	protected int computeCost(Graph2 graph, NodeMap potential, EdgeMap weights, EdgeMap minDist) {
		int c = 0;

		EdgeCursor ic = graph.edges();
		for (;ic.ok();ic.next()) {
			Edge e = ic.edge();
			c += (potential.getInt(e.target()) - potential.getInt(e.source()) -  minDist.getInt(e)) * weights.getInt(e);
		}
		return c;
	}

	/**
	 * Moves a single potential by delta in place.
	 */
	private static void shiftNode(Node node, NodeMap potential, int delta) {
		potential.setInt(node,potential.getInt(node) + delta);
	}

	/* Test if a node is of simple type: it is at most one unit wide
	 * and has exactly one incoming and one outgoing edge.
	 */
	protected static boolean isSimpleNode(LayoutGraphAdapter graph, Node n) {
		// The width test runs first, so a wide node is never simple whatever its degree.
		if (graph.getWidth(n) > 1.0) {
			return false;
		}
		if ((n.inDegree() == 1) && (n.outDegree() == 1)) {
			return true;
		}
		return false;
	}

}
