package qualevio;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.DataMaps;
import java.util.ArrayDeque;

public class NodePartitions {

	// Splits the nodes of g into its connected components, one node list per
	// component. Edges of g are treated as undirected.
	public static NodeList2[] partitionNodes(Graph2 g) {
		// The map is backed by an int array with one slot per node. numberNodes overwrites every
		// entry, so the array's starting values do not matter.
		y.slotmap.NodeMap partition = DataMaps.fromInts(new int[g.nodeCount()]);
		int sliceCount = numberNodes(g, partition);
		return groupNodes(g, partition, sliceCount);
	}

	// Numbers the nodes of g by connected component. Each connected component of
	// g will get a different index, ranging from 0 to the number of connected
	// components of g - 1. The ID's are stored in the 'partition'
	// parameter. Returns the number of connected components. Isolated nodes get a
	// number in any case.
	public static int numberNodes(Graph2 g, y.slotmap.NodeMap partition) {
		y.slotmap.NodeCursor nodes;
		nodes = g.nodes();
		while (nodes.ok()) {
			// -1 marks a node as not yet labelled. labelComponent relies on this mark, so every
			// node must be reset before any labelling starts.
			partition.setInt(nodes.node(), -1);
			nodes.next();
		}
		int index = 0;
		ArrayDeque q = new ArrayDeque(g.nodeCount());
		nodes = g.nodes();
		while (nodes.ok()) {
			y.slotmap.Node v = nodes.node();
			// An unlabelled node here has no path to any component labelled so far, so it opens a
			// new component. Because of this, indices come out in order 0, 1, 2 and so on.
			if (partition.getInt(v) == -1) {
				labelComponent(v, q, partition, index++);
			}
			nodes.next();
		}
		return index;
	}

	// Joins the connected components into one by adding an edge from the last
	// node of each component to the first node of the next one. Returns the
	// added edges.
	public static EdgeList connectComponents(Graph2 g) {
		EdgeList added = new EdgeList();
		NodeList2[] components = partitionNodes(g);
		// k components get k - 1 joining edges. With zero or one component nothing is added.
		for (int i = 0; i < components.length - 1; i++) {
			added.add(g.createEdge(components[i].lastNode(), components[i + 1].firstNode()));
		}
		return added;
	}

	/**
	 * Every value in partInd must lie in 0..sliceCount - 1. Nodes appear in each list in the
	 * graph's node order.
	 */
	public static NodeList2[] groupNodes(Graph2 g, NodeMap partInd, int sliceCount) {
		NodeList2[] result = new NodeList2[sliceCount];
		for (int i = 0; i < sliceCount; i++) {
			result[i] = new NodeList2();
		}
		NodeCursor nodes = g.nodes();
		while (nodes.ok()) {
			result[partInd.getInt(nodes.node())].addLast(nodes.node());
			nodes.next();
		}
		return result;
	}

	// Checks whether the graph is connected. An empty graph counts as connected,
	// a graph with fewer than nodeCount - 1 edges never is.
	public static boolean isLinear(Graph2 g) {
		if (g.isEmpty())
			return true;
		// n nodes need at least n - 1 edges to be connected. For example, 4 nodes with 2 edges
		// return false without running a search.
		if (g.edgeCount() < g.nodeCount() - 1)
			return false;
		y.slotmap.NodeMap nm = DataMaps.fromInts(new int[g.nodeCount()]);
		int comps = numberNodes(g, nm);
		return comps <= 1;
	}

	private static void labelComponent(y.slotmap.Node v, ArrayDeque q, y.slotmap.NodeMap partInd, int nr) {
		// A node is labelled when it is pushed, not when it is popped, so it enters the deque at
		// most once. That keeps the deque within its capacity of nodeCount.
		q.push(v);
		partInd.setInt(v, nr);
		while (!q.isEmpty()) {
			v = (y.slotmap.Node) q.pop();
			// Out edges and, below, in edges are both followed. This ignores edge direction, so
			// the labels describe undirected components.
			y.slotmap.Edge e = v.firstOutEdge();
			while (e != null) {
				y.slotmap.Node t = e.target();
				if (partInd.getInt(t) == -1) {
					partInd.setInt(t, nr);
					q.push(t);
				}
				e = e.nextOutEdge();
			}
			e = v.firstInEdge();
			while (e != null) {
				y.slotmap.Node t = e.source();
				if (partInd.getInt(t) == -1) {
					partInd.setInt(t, nr);
					q.push(t);
				}
				e = e.nextInEdge();
			}
		}
	}

	// Splits the edges of g into its biconnected components, one edge list per
	// component.
	public static EdgeList[] partitionEdges(Graph2 g) {
		EdgeMap blockIndex = DataMaps.edgeInts(new int[g.edgeCount()]);
		return groupEdges(g, blockIndex, numberBlocks(g, blockIndex));
	}

	public static int numberBlocks(Graph2 g, EdgeMap blockIndex) {
		return numberBlocksAndCuts(g, blockIndex, DataMaps.fromBooleans(new boolean[g.nodeCount()]));
	}

	// Stores the index of the biconnected component of every edge in blockIndex,
	// marks the cut vertices in isCut and returns the number of components.
	public static int numberBlocksAndCuts(Graph2 g, EdgeMap blockIndex, NodeMap isCut) {
		BlockFinder finder = new BlockFinder(blockIndex, isCut);
		finder.start(g);
		return finder.blockCount;
	}

	public static EdgeList[] groupEdges(Graph2 g, EdgeMap blockIndex, int blockCount) {
		EdgeList[] result = new EdgeList[blockCount];
		for (int i = 0; i < blockCount; i++) {
			result[i] = new EdgeList();
		}
		EdgeCursor edges = g.edges();
		while (edges.ok()) {
			result[blockIndex.getInt(edges.edge())].add(edges.edge());
			edges.next();
		}
		return result;
	}

	// Chains the biconnected components that hold just one cut vertex together
	// by new edges between their other nodes. Returns the added edges.
	public static EdgeList connectLeafBlocks(Graph2 g) {
		EdgeList added = new EdgeList();
		NodeMap isCut = DataMaps.fromBooleans(new boolean[g.nodeCount()]);
		EdgeMap blockIndex = DataMaps.edgeInts(new int[g.edgeCount()]);
		EdgeList[] blocks = groupEdges(g, blockIndex, numberBlocksAndCuts(g, blockIndex, isCut));
		// With a single block there is nothing to chain, and no edge is added.
		if (blocks.length > 1) {
			NodeList2 ends = new NodeList2();
			for (int i = 0; i < blocks.length; i++) {
				EdgeList block = blocks[i];
				Node end = null;
				// Scanning stops at the second distinct cut vertex found. Blocks with two or more
				// cut vertices keep end == null and are not chained.
				if (block.size() != 1) {
					// find the cut vertex of the block, if it has exactly one
					EdgeCursor ec = block.edges();
					while (ec.ok()) {
						Edge e = ec.edge();
						if (isCut.getBoolean(e.source())) {
							if (end == null) {
								end = e.source();
							} else if (end != e.source()) {
								end = null;
								break;
							}
						}
						if (isCut.getBoolean(e.target())) {
							if (end == null) {
								end = e.target();
							} else if (end != e.target()) {
								end = null;
								break;
							}
						}
						ec.next();
					}
					if (end != null) {
						// take the endpoint of the first edge that is not the cut vertex
						Edge first = block.firstEdge();
						if (first.source() != end) {
							end = first.source();
						} else {
							end = first.target();
						}
					}
				} else {
					// A one-edge block is a bridge. It only counts as a leaf if one of its
					// endpoints has degree 1, and that endpoint becomes the connection point.
					Edge bridge = block.firstEdge();
					if (bridge.source().degree() == 1) {
						end = bridge.source();
					} else if (bridge.target().degree() == 1) {
						end = bridge.target();
					}
				}
				if (end != null) {
					ends.add(end);
				}
			}
			// Consecutive ends are joined in the order they are popped, so n ends give n - 1 new
			// edges.
			Node previous = ends.popNode();
			while (!ends.isEmpty()) {
				Node next = ends.popNode();
				added.addLast(g.createEdge(previous, next));
				previous = next;
			}
		}
		return added;
	}

	public static boolean isBiconnected(Graph2 g) {
		return numberBlocks(g, DataMaps.edgeInts(new int[g.edgeCount()])) <= 1;
	}

	// Marks in 'reached' (by node index) every node reachable from start. If
	// directed is set, edges are only followed in their direction.
	public static void markReachable(Graph2 g, Node start, boolean directed, boolean[] reached) {
		// The array is cleared first so it can be reused between calls. Its length must cover
		// every node index.
		for (int i = 0; i < reached.length; i++) {
			reached[i] = false;
		}
		visitReachable(start, directed, reached);
	}

	// Like markReachable, but edges whose index is set in skippedEdges are not
	// followed.
	public static void markReachableSkipping(Graph2 g, Node start, boolean directed, boolean[] skippedEdges,
			boolean[] reached) {
		for (int i = 0; i < reached.length; i++) {
			reached[i] = false;
		}
		visitReachableSkipping(start, directed, skippedEdges, reached);
	}

	private static void visitReachableSkipping(Node v, boolean directed, boolean[] skippedEdges, boolean[] reached) {
		reached[v.index()] = true;
		EdgeCursor edges = directed ? v.outEdges() : v.edges();
		while (edges.ok()) {
			Edge e = edges.edge();
			// skippedEdges is indexed by edge index. A skipped edge is ignored in both directions.
			if (!skippedEdges[e.index()]) {
				Node w = e.opposite(v);
				if (!reached[w.index()]) {
					visitReachableSkipping(w, directed, skippedEdges, reached);
				}
			}
			edges.next();
		}
	}

	private static void visitReachable(Node v, boolean directed, boolean[] reached) {
		reached[v.index()] = true;
		NodeCursor nodes = directed ? v.successors() : v.neighbors();
		while (nodes.ok()) {
			Node w = nodes.node();
			if (!reached[w.index()]) {
				visitReachable(w, directed, reached);
			}
			nodes.next();
		}
	}

	// Depth first search that numbers the biconnected components by lowpoints
	// and marks the cut vertices.
	static class BlockFinder extends Port {
		int[] lowpoint;
		int[] dfsNumber;
		ArrayDeque edgeStack;
		EdgeMap blockIndex;
		NodeMap isCut;
		// set once the current DFS root has closed its first block
		boolean rootHasChild;
		int blockCount;

		BlockFinder(EdgeMap blockIndex, NodeMap isCut) {
			this.isCut = isCut;
			this.blockIndex = blockIndex;
			rootHasChild = false;
		}

		public void start(Graph2 g) {
			lowpoint = new int[g.nodeCount()];
			dfsNumber = new int[g.nodeCount()];
			edgeStack = new ArrayDeque(g.edgeCount());
			super.start(g);
		}

		protected void visitNode(Node v, int number) {
			// A node's lowpoint starts at its own DFS number and can only decrease from there.
			lowpoint[v.index()] = number;
			dfsNumber[v.index()] = number;
		}

		protected void traverseEdge(Edge e, Node node, boolean treeEdge) {
			// Every traversed edge is pushed onto the stack. It stays there until the block
			// containing it is closed.
			edgeStack.push(e);
			if (!treeEdge) {
				Node other = e.opposite(node);
				// A non-tree edge lowers the other endpoint's lowpoint to this node's DFS number,
				// if that number is smaller.
				lowpoint[other.index()] = Math.min(lowpoint[other.index()], dfsNumber[node.index()]);
			}
		}

		protected void searchFurther(Node v) {
			// The flag is reset when the search moves to a new DFS root, so the root rule applies
			// separately in each component.
			rootHasChild = false;
		}

		protected void postTraverse(Edge e, Node node) {
			Node other = e.opposite(node);
			// The child cannot reach above other, so the edges stacked since e, including e
			// itself, form one block and all receive the same index.
			if (lowpoint[node.index()] >= dfsNumber[other.index()]) {
				while (edgeStack.peek() != e) {
					blockIndex.setInt(edgeStack.pop(), blockCount);
				}
				blockIndex.setInt(edgeStack.pop(), blockCount);
				blockCount++;
				// An empty stack means other is the DFS root. The root is a cut vertex only when a
				// second block closes at it.
				if (edgeStack.isEmpty()) {
					if (rootHasChild) {
						isCut.setBoolean(other, true);
					} else {
						rootHasChild = true;
					}
				} else {
					isCut.setBoolean(other, true);
				}
			}
			// The child's lowpoint passes up to its parent once the tree edge has been finished.
			lowpoint[other.index()] = Math.min(lowpoint[other.index()], lowpoint[node.index()]);
		}
	}
}
