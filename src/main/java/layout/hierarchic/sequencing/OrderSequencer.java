package layout.hierarchic.sequencing;

import qualevio.NodeOrderings;
import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Layers the nodes along a topological order, once the back edges are reversed. Mode 0 puts each
 * node one layer below its lowest predecessor, so the sources share the top layer; mode 1 one
 * layer above its highest successor, so the sinks share the bottom layer; mode 2 puts each node
 * one layer below its highest predecessor, at its least distance from a source.
 */
public class OrderSequencer extends LayerAssigner {
	private byte mode;

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * Returns the number of layers, 0 for an empty graph; modes other than 1 and 2 act as mode 0.
	 */
	public int computeLayering(Graph2 graph, NodeMap layers) {
		NodeList2 order = NodeOrderings.topologicalOrder(graph);
		if (mode == 1) {
			order.reverse();
		}
		int count = 0;
		for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			// In mode 2 the minimum over predecessors decides: predecessors in layers 1 and 3 give
			// 2, where mode 0 gives 4.
			int layer = mode == 2 && n.inDegree() > 0 ? Integer.MAX_VALUE : 0;
			for (Edge e = mode == 1 ? n.firstOutEdge() : n.firstInEdge(); e != null; e = mode == 1 ? e.nextOutEdge() : e.nextInEdge()) {
				int next = layers.getInt(e.opposite(n)) + 1;
				layer = mode == 2 ? Math.min(layer, next) : Math.max(layer, next);
			}
			layers.setInt(n, layer);
			count = Math.max(count, layer + 1);
		}
		if (mode == 1) {
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				// Turns the layers over so sinks end at the bottom: with 4 layers, layer 0 becomes
				// 3.
				layers.setInt(nc.node(), count - 1 - layers.getInt(nc.node()));
			}
		}
		return count;
	}
}
