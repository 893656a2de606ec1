package qualevio;

import java.util.ArrayDeque;

import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Two-colouring of a graph, edge directions ignored.
 */
public class ConflictCheck {

	/**
	 * Whether the nodes split into two sides with every edge between the sides; a self loop
	 * or an odd cycle makes this false.
	 */
	public static boolean isBipartite(Graph2 g) {
		// 0 means not coloured yet, 1 and -1 are the two sides.
		int[] side = new int[g.nodeCount()];
		// One queue serves all components; it is empty whenever a new start node is taken.
		ArrayDeque queue = new ArrayDeque();
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			// Each uncoloured node starts a new component, so a disconnected graph is checked in
			// full.
			if (side[nc.node().index()] != 0) {
				continue;
			}
			// Node indices must lie in 0..nodeCount()-1 to fit the side array.
			side[nc.node().index()] = 1;
			queue.add(nc.node());
			while (!queue.isEmpty()) {
				Node v = (Node) queue.poll();
				for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
					Node w = ec.edge().opposite(v);
					// This also catches a self loop, whose opposite end is v itself.
					if (side[w.index()] == side[v.index()]) {
						return false;
					}
					if (side[w.index()] == 0) {
						side[w.index()] = -side[v.index()];
						queue.add(w);
					}
				}
			}
		}
		return true;
	}
}
