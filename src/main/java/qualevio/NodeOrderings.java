/*
 * Computes linear orders of a directed graph's nodes in two forms: an int array indexed by node
 * index, or a NodeList2. Topological numbering counts down in-degrees with a queue and reports
 * cycles. Completion numbering runs an iterative depth first search and numbers each node once all
 * its out edges are done. Build numbering takes the positions in the list that DfsTreeBuilder
 * returns. numberByList and listByNumbers convert between the two forms, so every array needs one
 * slot per node index, from 0 to nodeCount - 1.
 */
package qualevio;

import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import java.util.ArrayDeque;

public class NodeOrderings {

	// Stores a topological number for every node (by node index). Returns false
	// if the graph has a cycle.
	public static boolean topologicalNumbering(Graph2 g, int[] numbers) {
		return computeTopological(g, numbers);
	}

	public static NodeList2 topologicalOrder(Graph2 g) {
		int[] numbers = new int[g.nodeCount()];
		// The check must come before listByNumbers, because nodes on or behind a cycle keep the
		// number -1, which cannot be used as a list position.
		if (!topologicalNumbering(g, numbers)) {
			throw new IllegalArgumentException("Graph is not acyclic");
		}
		return listByNumbers(g, numbers);
	}

	public static void completionNumbering(Graph2 g, int[] numbers) {
		new CompletionOrder().number(g, numbers);
	}

	public static NodeList2 completionOrder(Graph2 g) {
		return new CompletionOrder().order(g);
	}

	public static void buildNumbering(Graph2 g, int[] numbers) {
		// Node number i is the node's position in the built list, with the first node getting 0.
		numberByList(new DfsTreeBuilder(g).buildDfsTree(), numbers);
	}

	public static NodeList2 buildOrder(Graph2 g) {
		return new DfsTreeBuilder(g).buildDfsTree();
	}

	// Lists the nodes so that each node stands at the position given by its number.
	public static NodeList2 listByNumbers(Graph2 g, int[] numbers) {
		Node[] nodes = new Node[g.nodeCount()];
		int count = 0;
		NodeCursor cursor = g.nodes();
		while (cursor.ok()) {
			Node v = cursor.node();
			// numbers must hold each value from 0 to nodeCount - 1 exactly once; a duplicate
			// number overwrites the node stored earlier in that slot.
			nodes[numbers[v.index()]] = v;
			cursor.next();
		}
		return new NodeList2(nodes);
	}

	private static void numberByList(NodeList2 order, int[] numbers) {
		int number = 0;
		NodeCursor nodes = order.nodes();
		while (nodes.ok()) {
			numbers[nodes.node().index()] = number;
			nodes.next();
			number++;
		}
	}

	/**
	 * For example, edges a->b, a->c and b->c give in-degrees 0, 1 and 2. a gets 0 and frees b, b
	 * gets 1 and frees c, and c gets 2. count reaches 3, so the result is true.
	 */
	private static boolean computeTopological(Graph2 g, int[] numbers) {
		int[] remainingIn = new int[g.nodeCount()];
		ArrayDeque ready = new ArrayDeque(g.nodeCount());
		int count = 0;
		NodeCursor nodes = g.nodes();
		while (nodes.ok()) {
			Node v = nodes.node();
			int index = v.index();
			if ((remainingIn[index] = v.inDegree()) == 0) {
				ready.add(v);
			}
			// Nodes that never become ready keep -1, which marks them as unnumbered for callers.
			numbers[index] = -1;
			nodes.next();
		}
		while (!ready.isEmpty()) {
			Node v = (Node) ready.poll();
			numbers[v.index()] = count++;
			for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				if (--remainingIn[e.target().index()] == 0) {
					ready.add(e.target());
				}
			}
		}
		// every node got a number only if there is no cycle
		return count == g.nodeCount();
	}

	// Orders the nodes by the time their depth first search finishes, starting
	// from the first node without incoming edges.
	private static class CompletionOrder {
		private static final byte UNVISITED = 0;
		private static final byte VISITING = -1;
		private static final byte FINISHED = -2;
		private static final int UNNUMBERED = -1;
		private static final int IN_PROGRESS = -2;
		private static final int EXTRA_MARK = -3;
		private int counter;

		/**
		 * Starts from the first source the cursor finds, then restarts from every node still at
		 * -1, so all nodes are numbered even with cycles or with no source at all.
		 */
		private void number(Graph2 g, int[] numbers) {
			for (int i = g.nodeCount() - 1; i >= 0; i--) {
				numbers[i] = -1;
			}
			Edge[] stack = new Edge[g.nodeCount()];
			counter = 0;
			NodeCursor nodes = g.nodes();
			while (nodes.ok()) {
				Node v = nodes.node();
				if (v.inDegree() == 0) {
					numberFrom(v, stack, numbers);
					break;
				}
				nodes.next();
			}
			nodes = g.nodes();
			while (nodes.ok()) {
				Node v = nodes.node();
				if (numbers[v.index()] == -1) {
					numberFrom(v, stack, numbers);
				}
				nodes.next();
			}
		}

		/**
		 * Mirrors number(), with states 0 (unvisited), -1 (on the path) and -2 (finished).
		 * Finished nodes are appended to result, so a node's list position equals the number that
		 * number() would give it.
		 */
		private NodeList2 order(Graph2 g) {
			NodeList2 result = new NodeList2();
			byte[] states = new byte[g.nodeCount()];
			Edge[] stack = new Edge[g.nodeCount()];
			int unused = 0;
			NodeCursor nodes = g.nodes();
			while (nodes.ok()) {
				Node v = nodes.node();
				if (v.inDegree() == 0) {
					collectFrom(v, stack, states, result);
					break;
				}
				nodes.next();
			}
			nodes = g.nodes();
			while (nodes.ok()) {
				Node v = nodes.node();
				if (states[v.index()] == 0) {
					collectFrom(v, stack, states, result);
				}
				nodes.next();
			}
			return result;
		}

		// Iterative depth first search; stack holds the current out edge of
		// every node on the search path.
		private final void numberFrom(Node start, Edge[] stack, int[] numbers) {
			// A node without out edges finishes at once and needs no stack slot.
			if (start.outDegree() == 0) {
				numbers[start.index()] = counter++;
			} else {
				int depth = 0;
				// -2 keeps path nodes out of the -1 test, so an edge back to one is simply skipped
				// and cycles cannot loop forever. Each node is pushed at most once, so depth stays
				// below nodeCount and the stack array is large enough.
				numbers[start.index()] = -2;
				stack[depth] = start.firstOutEdge();
				while (depth >= 0) {
					Edge e = stack[depth];
					Node w = e.target();
					int index = w.index();
					if (numbers[index] == -1) {
						if (w.outDegree() == 0) {
							numbers[index] = counter++;
							// The edge is not advanced here; the next pass finds the target
							// numbered and moves on.
							continue;
						}
						numbers[index] = -2;
						depth++;
						stack[depth] = w.firstOutEdge();
						continue;
					}
					Edge next = e.nextOutEdge();
					if (next == null) {
						// The node at this depth has run out of out edges, so it finishes after
						// all its successors. For a->b->c the numbers are c 0, b 1, a 2.
						numbers[e.source().index()] = counter++;
						depth--;
						continue;
					}
					stack[depth] = next;
				}
			}
		}

		private final void collectFrom(Node start, Edge[] stack, byte[] states, NodeList2 result) {
			if (start.outDegree() == 0) {
				states[start.index()] = -2;
				result.add(start);
			} else {
				int depth = 0;
				states[start.index()] = -1;
				stack[depth] = start.firstOutEdge();
				while (depth >= 0) {
					Edge e = stack[depth];
					Node w = e.target();
					int index = w.index();
					if (states[index] == 0) {
						if (w.outDegree() == 0) {
							states[index] = -2;
							result.add(w);
							continue;
						}
						states[index] = -1;
						depth++;
						stack[depth] = w.firstOutEdge();
						continue;
					}
					Edge next = e.nextOutEdge();
					if (next == null) {
						states[e.source().index()] = -2;
						result.add(e.source());
						depth--;
						continue;
					}
					stack[depth] = next;
				}
			}
		}
	}
}
