/*
 * Answers yes/no questions about a Graph2. Most methods pass the graph to a static test of another
 * class and return its answer unchanged. The three has-no methods instead scan the edges or
 * adjacency lists themselves.
 */
package qualevio;

import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class GraphChecks
{
/**
 * True when NodeOrderings.topologicalNumbering succeeds; the filled numbering array is discarded.
 */
public static boolean isAcyclic(Graph2 G)
{ return NodeOrderings.topologicalNumbering(G, new int[G.nodeCount()]); }
public static boolean isCyclic(Graph2 G)
{ return !isAcyclic(G); }
public static boolean isPlanar(Graph2 G)
{ return (new PlanarityTester()).isPlanar(G); }
public static boolean isBiconnected(Graph2 G)
{ return NodePartitions.isLinear(G); }
public static boolean isChordal(Graph2 G)
{ return NodePartitions.isBiconnected(G); }
public static boolean isOrdered(Graph2 G)
{ return ConflictCheck.isBipartite(G); }
public static boolean isKConnected(Graph2 G, int k)
{ return PlanarDecomposition.isBoundedBy(G, k); }
public static boolean isSeriesParallelPath(Graph2 G)
{ return PlanarDecomposition.isTree(G); }
public static boolean isEulerian(Graph2 G)
{ return PlanarDecomposition.isSeriesParallel(G); }
public static boolean isSimpleFlow(Graph2 G)
{ return PlanarDecomposition.isForest(G); }

/**
 * Returns false at the first self-loop found; a graph without edges yields true.
 */
public static boolean hasNoSelfLoops(Graph2 G)
{
	for (EdgeCursor ec = G.edges(); ec.ok(); ec.next())
	{
		if (ec.getData().isSelfLoop()) return false;
	}
	return true;
}


public static boolean hasNoParallelEdgesOut(Graph2 G)
{
	// cnt stamps each node with index+1 of the node whose successors are being scanned. The +1
	// keeps the array's initial zeros from matching node 0, and the per-node stamp means the array
	// never needs clearing. Finding a stamp already equal to q means the same successor appeared
	// twice.
	int[] cnt = new int[G.nodeCount()];
	for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
	{
		Node n = nc.current();
		int q = n.index()+1;
		for (NodeCursor nnc = n.successors(); nnc.ok(); nnc.next()) {
			Node nn = nnc.current();
			int m = nn.index();
			if (cnt[m] == q) return false;
			cnt[m] = q;
		}
	}
	return true;
}

public static boolean hasNoParallelEdgesIn(Graph2 G)
{
	// Uses the same stamping as the outgoing check, applied to predecessors.
	int[] cnt = new int[G.nodeCount()];
	for (NodeCursor nc = G.nodes(); nc.ok(); nc.next()) {
		Node n = nc.current();
		int q = n.index()+1;
		for (NodeCursor nnc = n.predecessors(); nnc.ok(); nnc.next()) {
			Node nn = nnc.current();
			int m = nn.index();
			if (cnt[m] == q) return false;
			cnt[m] = q;
		}
	}
	return true;
}

}
