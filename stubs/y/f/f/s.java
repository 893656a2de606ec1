// Stand-in for the layering stage y.f.f.s (the tree's LayerAssigner does not compile): reverses
// the edges that close a cycle (depth-first search) and puts every node one layer below its
// lowest predecessor (longest path from the sources).
package y.f.f;

import java.util.ArrayList;

import app.layout.LayoutGraphAdapter;
import layout.hierarchic.sequencing.Sequencer;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class s implements Sequencer {

	private static final int ON_PATH = 1;
	private static final int DONE = 2;

	/**
	 * Fills layers (0 is the top layer) and reversedEdges (the edges it reversed, still reversed);
	 * returns the number of layers.
	 */
	public int applySequence(LayoutGraphAdapter graph, NodeMap layers, EdgeList reversedEdges) {
		NodeMap state = graph.createNodeMap();
		ArrayList finished = new ArrayList();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (state.getInt(nc.node()) == 0) {
				visit(nc.node(), state, finished, reversedEdges);
			}
		}
		graph.disposeNodeMap(state);
		for (EdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
			graph.reverseEdge(ec.edge());
		}
		// every edge now leads from a later finished node to an earlier one
		int count = 0;
		for (int i = finished.size() - 1; i >= 0; i--) {
			Node v = (Node) finished.get(i);
			int layer = 0;
			for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
				if (!ec.edge().isSelfLoop()) {
					layer = Math.max(layer, layers.getInt(ec.edge().source()) + 1);
				}
			}
			layers.setInt(v, layer);
			count = Math.max(count, layer + 1);
		}
		return count;
	}

	private void visit(Node v, NodeMap state, ArrayList finished, EdgeList backEdges) {
		state.setInt(v, ON_PATH);
		for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			if (e.isSelfLoop()) {
				continue;
			}
			int targetState = state.getInt(e.target());
			if (targetState == ON_PATH) {
				backEdges.add(e);
			} else if (targetState == 0) {
				visit(e.target(), state, finished, backEdges);
			}
		}
		state.setInt(v, DONE);
		finished.add(v);
	}
}
