/*
 * Sorts a graph's nodes in ascending order of an int key per node; sortByDegree supplies each
 * node's degree as the key through an AbstractMapper.
 */
package qualevio;

import y.slotmap.Graph2;
import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.graph.util.AbstractMapper;

public final class NodeSorting {
	private NodeSorting() {
	}

	public static Node[] sortByDegree(Graph2 g) {
		return sortByKey(g, new AbstractMapper() {
			public int getInt(Object o) {
				return ((Node) o).degree();
			}
		});
	}

	// Counting sort of the nodes by their int keys, which must not be negative.
	public static Node[] sortByKey(Graph2 g, DataMap key) {
		int maxKey = 0;
		Node[] sorted = new Node[g.nodeCount()];
		NodeCursor nodes = g.nodes();
		while (nodes.ok()) {
			int value = key.getInt(nodes.node());
			if (value > maxKey) {
				maxKey = value;
			}
			nodes.next();
		}
		int[] start = new int[maxKey + 1];
		nodes = g.nodes();
		while (nodes.ok()) {
			start[key.getInt(nodes.node())]++;
			nodes.next();
		}
		// Turns counts into start positions. For example, keys 2, 0, 2, 1 give counts [1,1,2],
		// prefix sums [1,2,4], and after the shift the starts [0,1,2].
		for (int i = 1; i < start.length; i++) {
			start[i] += start[i - 1];
		}
		for (int i = start.length - 1; i > 0; i--) {
			start[i] = start[i - 1];
		}
		start[0] = 0;
		nodes = g.nodes();
		while (nodes.ok()) {
			Node v = nodes.node();
			// Each key's start slot moves up as nodes are placed there, so nodes with equal keys
			// keep their cursor order.
			sorted[start[key.getInt(v)]++] = v;
			nodes.next();
		}
		return sorted;
	}
}
