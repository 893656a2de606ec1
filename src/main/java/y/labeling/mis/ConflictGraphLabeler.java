package y.labeling.mis;

import app.path.LabelInfo;
import app.path.Boundable;
import app.path.SweepLine;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.AbstractGraphMapper;
import app.layout.BendBase;
import app.layout.GraphLayoutInterface;
import app.layout.LayoutGraphAdapter;
import app.graph.util.Log;
import app.graph.util.Stopwatch;

/**
 * Common base class for Labeling with MIS
 */
public abstract class ConflictGraphLabeler extends LabelLayouter {
	/**
	 * One node per candidate position; an edge joins two candidates found as a pair by the pair
	 * sorter.
	 */
	protected Graph2 conflictGraph;
	protected NodeMap labelMap; // Map Node to BendBase (label)
	protected NodeMap nodeIndex;   // Map ConflictNode to model index
	
	protected static boolean debugMode = false;

	/** Creates a new Instance of the independent sets base class */
	public ConflictGraphLabeler() {}

	/**
	 * This method labels a list of nodes by building a conflict graph
	 * and finding an mis
	 */
	protected void runAlgorithm(LayoutGraphAdapter graph, LabelPlacementBase[] models) {
		Log.debug(this,"Labeling with MIS !");

		// The graph must be built before selection, since selectMis reads conflictGraph, labelMap
		// and nodeIndex.
		buildConflictGraph(models);
		Log.debug(this,"Conflict Graph has "+ conflictGraph.nodeCount() + " nodes !");
		Log.debug(this,"Conflict Graph has "+ conflictGraph.edgeCount() + " edges !");
		
		// compute mis of conflict graph
		NodeList2 nl = selectMis(models);
		applySelection(models,nl);
		// Cleared after each run so the next call starts from an empty graph.
		conflictGraph.clear();
	}

	/**
	 * Build the conflict graph for the given positions.
	 * The process is divided into two substeps. First, we create one node in the conflict graph
	 * for each pos. These nodes are the basis of the MIS computation.
	 * Then we have to create edges between the nodes.
	 */
	public void buildConflictGraph(LabelPlacementBase[] models) {
		// In debug mode the graph is an AbstractGraphMapper so nodes can be given shapes for
		// display.
		if (debugMode) {
			conflictGraph = new AbstractGraphMapper();
		} else {
		    conflictGraph = new Graph2();
		}
        labelMap = conflictGraph.createNodeMap();
        nodeIndex = conflictGraph.createNodeMap();

        // Nodes come first; edges are found by wrapping every existing node.
        createConflictNodes(models);
		createConflictEdges();

		if (debugMode) {
			// create visual representation of the conflict graph
			GraphLayoutInterface gl = (GraphLayoutInterface) conflictGraph;
			NodeCursor nc = conflictGraph.nodes();
			for (;nc.ok();nc.next()) {
				Node n = nc.node();
				BendBase bb = (BendBase) labelMap.getObject(n);
				// Each conflict node is drawn as a small square at its candidate's center.
				gl.nodeLayoutOf(n).setSize(3.0,3.0);
				gl.nodeLayoutOf(n).setCenter(bb.getX() + bb.getWidth() / 2, bb.getY() + bb.getHeight() / 2);
			}
		}
	}

	/**
	 * Selects a maximal independent set on the conflict graph.
	 */
	protected abstract NodeList2 selectMis(LabelPlacementBase[] models);

	/**
	 * Select positions for the lps in the mis.
	 * @param models The models.
	 * @param mis The set of nodes in the mis.
	 */
	public void applySelection(LabelPlacementBase[] models,NodeList2 mis) {
		NodeCursor nc = mis.nodes();
		for (;nc.ok();nc.next()) {
			// Several mis nodes could point at one label; each marks its candidate and the label
			// selected.
			LabelPlacementBase lp = models[nodeIndex.getInt(nc.node())];
			BendBase selectedCandidate = (BendBase) labelMap.getObject(nc.node());
			selectedCandidate.markSelected();
			lp.setSelected(true);
		}

		// reset the position of those lps which are not in MIS
		for (int i = 0; i < models.length; i++) {
			if (!models[i].isSelected()) {
				models[i].reset();
			}
		}
	}

	/**
	 * Create the nodes in the conflict graph.
	 */
	protected void createConflictNodes(LabelPlacementBase[] models) {
		// create one node in the conflict graph for each position
		for (int i = 0;i < models.length;i++) {
			LabelPlacementBase lp = models[i];
			CandidateList candidates = models[i].getLabels();

			// A label with no candidate list gets no conflict node and can never be selected.
			if (candidates != null) {
				for (BendCursor bc = candidates.cursor();bc.ok();bc.next()) {
					BendBase ceb = (BendBase) bc.current();
					Node conflictNode = conflictGraph.createNode();
					labelMap.setObject(conflictNode, ceb);
					// Stores the label's index in models, used later to find the label and its
					// coverage flag.
					nodeIndex.setInt(conflictNode,i);
				}
			}
		}
	}

	/** Create the edges of the conflict graph */
	protected void createConflictEdges() {
		Stopwatch sw = new Stopwatch();
		Log.debug(this,"create edges in conflict graph");

		// now determine the edges of the conflict graph
		addConflictEdges();

		Log.debug(this,"Time: "+sw);
	}

	protected void addConflictEdges() {
		CandidateList wrappers = new CandidateList();
	    NodeCursor c = conflictGraph.nodes();
		for (;c.ok();c.next()) {
		    wrappers.add(new ConflictNodeWrapper(c.node()));
		}
		// The pair sorter reports pairs of wrappers by their label info; each pair becomes one
		// conflict edge.
		SweepLine.sweep(wrappers, new ConflictEdgeCreator());
	}

	protected NodeMap computePriorities() {
		NodeMap result = conflictGraph.createNodeMap();

		for (NodeCursor nc = conflictGraph.nodes();nc.ok();nc.next()) {
			Node n = nc.node();
			BendBase cv = (BendBase) labelMap.getObject(n);			// current value
			double maxV = getMaxValue(cv);
			// Shortfall of this candidate from the best value for its label; e.g. max 10 and value
			// 7 give 3.
			double missV = maxV - labelCost(cv);
			result.setDouble(n,missV);
		}

		return result;
	}

	/**
	 * The best value, by labelCost, among the candidates of the label the given candidate is for.
	 */
	protected double getMaxValue(BendBase candidate) {
		double max = labelCost(candidate);
		for (NodeCursor nc = conflictGraph.nodes();nc.ok();nc.next()) {
			BendBase other = (BendBase) labelMap.getObject(nc.node());
			if (other.getOwner() == candidate.getOwner()) {
				max = Math.max(max, labelCost(other));
			}
		}
		return max;
	}


	/** Handler class, needed by Pair sorter */
	class ConflictEdgeCreator implements SweepLine.PairVisitor {
		public void visit(Object a, Object b) {
			Node na = ((ConflictNodeWrapper) a).getNode();
			Node nb = ((ConflictNodeWrapper) b).getNode();

			conflictGraph.createEdge(na,nb);
		}
	}

	/**
	 * Exposes a conflict node's candidate label info to the pair sorter.
	 */
	class ConflictNodeWrapper implements Boundable {
		Node node;

		ConflictNodeWrapper(Node node) {
			this.node = node;
		}

		public LabelInfo getBounds() {
			return ((BendBase) labelMap.getObject(node)).getLabelInfo();
		}

		Node getNode() {
			return node;
		}
	}

}
