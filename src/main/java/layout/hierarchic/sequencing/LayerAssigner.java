package layout.hierarchic.sequencing;

import qualevio.NodeOrderings;
import qualevio.QualeVioSolver;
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
import app.layout.LayoutGraphAdapter;
import app.graph.util.DataMaps;
import app.graph.util.Log;

/**
 * Assign the nodes of a graph to layers.
 * The cost model is looked up with the cost key in the graph's data maps.
 */
public class LayerAssigner implements Sequencer {
    protected DataMap costModel;

    protected Object costKey = null;  // key for the cost Provider
    
    public LayerAssigner() {

    }

    public LayerAssigner(Object costKey) {
        this.costKey = costKey;
    }

    // SEQUENCER METHODS

    
    public int applySequence(LayoutGraphAdapter graph, NodeMap layers, EdgeList reversedEdges) {
    	// find cost model
    	if (costKey != null) {
    		return assignLayersWithCost(graph, layers, reversedEdges, graph.getDataProvider(costKey));
    	} else {
    		return assignLayersWithCost(graph, layers, reversedEdges, null);
    	}
    }
    
    /**
     * Takes a directed graph and reverses its back edges, then assigns the layers.
     * @param graph directed graph
     * @param layers NodeMap that receives the layer of each node
     * @param reversedEdges list to save reversed edges since the graph needs to be acyclic for further processing
     */
    public int assignLayersWithCost(LayoutGraphAdapter graph,
                                    NodeMap layers,
                                    EdgeList reversedEdges,
                                    DataMap costModel) {
        // record edge costs
        this.costModel = costModel;
        Log.debug(this, "Make acyclic");
        makeAcyclic(graph, reversedEdges);
        Log.debug(this, "Assign layers");
        int numberOfLayers = computeLayering(graph, layers);
        Log.debug(this, "done");
        return numberOfLayers;
    }

    /**
	 * Reverses the back edges of the given graph to eliminate all cycles.
	 * @param graph The graph to process. The instance will be modified!
     * @param reversedEdges receives the reversed edges.
	 */
	public void makeAcyclic(LayoutGraphAdapter graph, EdgeList reversedEdges) {
		// A back edge of a depth first search leads to a node that finishes later than its source.
		int[] finish = new int[graph.nodeCount()];
		NodeOrderings.completionNumbering(graph, finish);

		// in this implementation we're using a very primitive approach.
		// we just reverse every back edge
		EdgeCursor ec = graph.edges();
		for (;ec.ok();ec.next()) {
			Edge e = ec.edge();
			if (finish[e.source().index()] < finish[e.target().index()]) {
				// Reversed in place; callers need reversedEdges to restore directions later.
				graph.reverseEdge(e);
                reversedEdges.add(e);
			}
		}
	}

	/**
	 * The main layering method.
	 * @param graph the directed graph that is layered.
	 */
	public int computeLayering(Graph2 graph, NodeMap layers) {
		// Reads costModel, which assignLayersWithCost must set first; it may be null.
		return QualeVioSolver.rank(graph,layers, costModel, null);
	}

	/**
	 * Layering according to the longest path.
	 */
	public int assignLongestPathLayers(Graph2 graph, NodeMap layers) {
		// compute order of the nodes
		NodeList2 nodes = NodeOrderings.completionOrder(graph);
		// reverse
		nodes.reverse();

		int maxLayer = 0;
		// start all nodes in layer 0
		NodeCursor nc = nodes.nodes();
		for(;nc.ok();nc.next()) {
			layers.setInt(nc.node(),0);
		}

		// find layers
		nc = nodes.nodes();
		for(;nc.ok();nc.next()) {
			Node nextNode = nc.node();
			int l = layers.getInt(nextNode);
			maxLayer = (l > maxLayer)?(l):(maxLayer);
			// set all layers of the targets appropriately
			EdgeCursor oe = nextNode.outEdges();
			while (oe.ok()) {
				Edge outEdge = oe.edge();
				// Each edge's cost is its minimum layer span; costModel must be non-null here.
				int k = costModel.getInt(outEdge);
				if (l + k > layers.getInt(outEdge.target())) {
					layers.setInt(outEdge.target(),l+k);
				}
				oe.next();
			}
		}

		// Layers are 0-based, so the count is the highest layer plus one.
		return maxLayer + 1;
	}

	/**
	 * Compacts the layers to avoid dangling nodes.
	 */
	protected void compactLayers(Graph2 graph, NodeMap layers, int upperBound) {
		// One bucket per layer 0 to upperBound; every layer value must lie in that range.
		CandidateList[] lists = new CandidateList[upperBound+1];
		for (int i = 0;i<=upperBound;i++) {
			lists[i]=new CandidateList();
		}

		NodeCursor nc = graph.nodes();
		for(;nc.ok();nc.next()) {
			lists[layers.getInt(nc.node())].addLast(nc.node());
		}

		// Walks from the second-highest layer down, so targets in higher layers are already final.
		for (int c = upperBound-1;c>=0;c--) {
			for (BendCursor bc = lists[c].cursor();bc.ok();bc.next()) {
				Node node = (Node)bc.current();
				if (node.outDegree()>0) {
					int lowerBound = upperBound;

					EdgeCursor ec = node.outEdges();
					while (ec.ok()) {
						// The highest layer this node can take while each out-edge keeps its cost
						// span.
						lowerBound = Math.min(lowerBound,layers.getInt(ec.edge().target())-costModel.getInt(ec.edge()));
						ec.next();
					}
					if (lowerBound > layers.getInt(node)) {
						// Only nodes with at least as many out-edges as in-edges move, which
						// shortens more edges than it lengthens.
						if (node.outDegree()>=node.inDegree()) {
							layers.setInt(node,lowerBound);
						}
					}
				}
			}
		}
	}
}
