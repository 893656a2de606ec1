package qualevio;

import app.graph.queue.NodeIntQueue;
import app.graph.queue.LevelQueue;
import app.graph.util.Stopwatch;
import app.graph.util.DataMaps;

/** 
*  <b> An O(|V|^2|E|log|V|) min-cost-flow algorithm</b>
*	based on the paper: <em>An EfficientImplementation of a Scaling Minimum-Cost Flow
*	 Algorithm</em>, by A. V. Goldberg.
*	This implementation uses <b>lower and upper edge weight constraints.</b>.
*
*  possible improvement: 
*			- use dynamic trees
*			- process scaling phases for edge lists
*			- dynamic updates of node excesses and flow bounds
*/
public class QualeVioSolver
{
private y.slotmap.Graph2 graph;
private int lowerCap[], upperCap[], cost[], supply[], infiniteCap;
// used for Dijkstra
private int distance[], potential[], flow[]; 
private int nodeCount, edgeCount;
private Statistics statistics = new Statistics();
private boolean checkNegativeCycles = false; 
private NodeIntQueue queue;
// indicates whether the queue should be created
private boolean createQueue = true;

/**
 * Create a solver.
 */
public QualeVioSolver() { }

/**
 * Returns the statistics of the last computation.
 */
public String getStatistics() { return statistics.toString(); }

/**
 * Determines whether the flow is checked for negative cycles after the computation. 
 */
public void setCheckNegativeCycles(boolean checkNegativeCycles) 
{
	this.checkNegativeCycles = checkNegativeCycles;	
}

/**
 * Sets the priority queue to be used in the computations.
 */
public void setQueue(NodeIntQueue queue)
{
	createQueue = false;
	this.queue = queue; 
}

/**
 * Solves the min cost flow problem on graph G with (lower) upper bound edge constraint
 * and supply[] node values. 
 * The node potentials are returned in outPotential. If
 * outPotential is null, then no potentials values returned.
 * @param g The graph
 * @param lCapMap The map describing the lower capacities of the edges.
 * @param uCapMap The map describing the upper capacities of the edges.
 * @param costMap The map describing the costs of the edges.
 * @param supplyMap The map describing the supply values of the nodes.
 * @param outFlow The resulting edge flow.
 * @param outPotential The dual node values (LP Solution, control)
  * @return minimal cost flow value.
 */
public int solve(y.slotmap.Graph2 g, y.slotmap.DataMap lCapMap, y.slotmap.DataMap uCapMap,
		y.slotmap.DataMap costMap, y.slotmap.DataMap supplyMap, 
		y.slotmap.EdgeMap outFlow, y.slotmap.NodeMap outPotential)
{
	statistics.reset();
	initialize(g, lCapMap, uCapMap, costMap, supplyMap);
	// the cost of arcs on the maxPathCost may serve as infinite cap edges
	int maxCost = 0, maxCap = 0;		
	{
		for(y.slotmap.EdgeCursor ecEdge = g.edges(); ecEdge.ok(); ecEdge.next())
		{
			int eid = ecEdge.edge().index();
			if (Math.abs(cost[eid]) > maxCost) maxCost = Math.abs(cost[eid]);
			if (upperCap[eid] > maxCap) maxCap = upperCap[eid];  
		}
	}
	// Rejects inputs where maxCost times nodeCount would exceed int range, e.g. maxCost 1000 with
	// more than about 2.1 million nodes.
	if (Integer.MAX_VALUE/nodeCount < maxCost)
		throw new RuntimeException("QualeVio Error: maxPathCost overflow!");
	int maxPathCost = maxCost*nodeCount; // upper bound of max. path cost
	 
	// add edges from super node to other nodes (to ensure connectivity)
	y.slotmap.EdgeList el = new y.slotmap.EdgeList();
	// Super node with edges both ways to every node, priced at maxPathCost, keeps every node
	// reachable so each excess can find a deficit; any flow left on them afterwards means no
	// feasible flow.
	y.slotmap.Node root = g.createNode(); 
	y.slotmap.NodeCursor nCursor = g.nodes();
	while(nCursor.ok())
	{
		final y.slotmap.Node n = nCursor.node();
		if (n != root)
		{
			el.add(g.createEdge(n,root));
			el.add(g.createEdge(root,n));
		}
		nCursor.next();
	}

	edgeCount = g.edgeCount();
	nodeCount = g.nodeCount();
	supply = java.util.Arrays.copyOf(supply, nodeCount);
	distance = new int[nodeCount];
	{
		flow = new int[edgeCount];
		potential = new int[nodeCount];
		int excess[] = new int[nodeCount];
		y.slotmap.Edge parent[] = new y.slotmap.Edge[nodeCount];
		int resArc[] = new int[edgeCount];
		int fwdArc[] = new int[edgeCount];
		int resArcOrg[] = new int[edgeCount];
		 
		// init
		nCursor = g.nodes();
		while(nCursor.ok())
		{
			int i = nCursor.node().index();
			int sSupply = supply[i];
			if (Math.abs(sSupply) > maxCap) maxCap = Math.abs(sSupply);
			excess[i] = sSupply; // init excess with node supply
			nCursor.next();
		}
		// Marks super node edges with MAX_VALUE so the next loop can tell them from input edges
		// and leave their unbounded capacity in place.
		for(y.slotmap.EdgeCursor ecEdge = el.edges(); ecEdge.ok(); ecEdge.next())
		{
			int eid = ecEdge.edge().index();
			resArc[eid] = Integer.MAX_VALUE;
			resArcOrg[eid] = maxPathCost;
			fwdArc[eid] = Integer.MAX_VALUE;
		}
		y.slotmap.EdgeList reversedEdges = new y.slotmap.EdgeList();
		for(y.slotmap.EdgeCursor ecEdge = g.edges(); ecEdge.ok(); ecEdge.next())
		{
			final y.slotmap.Edge e = ecEdge.edge();
			int eid = e.index();
			int sid = e.source().index();
			int tid = e.target().index();
			
			if (resArc[eid] != Integer.MAX_VALUE) 
			{
				resArc[eid] = upperCap[eid];
				resArcOrg[eid] = cost[eid];
				// Lower bound l is sent up front: source excess drops by l, target excess rises by
				// l, and only upper minus lower capacity remains, e.g. bounds 2..5 leave residual
				// 3.
				if (lowerCap[eid] != 0) // replace bounded flow 
				{
					excess[sid] -= lowerCap[eid];
					excess[tid] += lowerCap[eid];
					resArc[eid] -= lowerCap[eid];
				}
				fwdArc[eid] = resArc[eid]; // copy forward arc residual bound
				// A negative cost edge is saturated in advance and reversed with cost negated, so
				// all residual costs are nonnegative as Dijkstra requires; its flow is mapped back
				// after the phases.
				if (resArcOrg[eid] < 0) // ensure a nonnegative arc cost
				{
					reversedEdges.add(e);
					excess[sid] -= resArc[eid];
					excess[tid] += resArc[eid];
					resArcOrg[eid] = -resArcOrg[eid];
					g.reverseEdge(e); // change to the opposite orientation
				}
			}
		}
		// process phases
		int S, delta=1, minB=maxCap*edgeCount/(nodeCount*nodeCount);
		for(;delta <= minB;delta *= 2);
		for(; delta > 0; delta /= 2)
		{
			statistics.scalings++;
			// saturate arcs with negative reduced cost, drain arcs with positive reduced cost
			for(y.slotmap.EdgeCursor ecEdge = g.edges(); ecEdge.ok(); ecEdge.next())
			{
				final y.slotmap.Edge e = ecEdge.edge();
				int eid = e.index();
				int sid = e.source().index();
				int tid = e.target().index(); 
				// Reduced cost under current potentials; at the end of a phase no delta-sized
				// residual arc may have negative reduced cost.
				int cpij = resArcOrg[eid]+potential[sid]-potential[tid]; // red cost
				if (fwdArc[eid] >= delta && cpij < 0) //saturate
				{
					excess[tid] += fwdArc[eid];
					excess[sid] -= fwdArc[eid];
					flow[eid] = resArc[eid];
					fwdArc[eid] = 0;
				}
				else
				{
					if (flow[eid] >= delta && cpij > 0)
					{
						excess[sid] += flow[eid];
						excess[tid] -= flow[eid];
						flow[eid] = 0;
						fwdArc[eid] = resArc[eid];
					}
				}
			}

			// search for augmenting path out of large excess nodes
			for(nCursor = g.nodes();nCursor.ok(); nCursor.next())
			{
				final y.slotmap.Node iNode = nCursor.node();
				final int iId = iNode.index();
				while (excess[iId] >= delta)
				{
					statistics.augmentations++;
					// Dijkstra
					y.slotmap.Node jNode = findAugmentingPath(iNode, delta, resArcOrg, fwdArc, flow, excess, parent);
					// augment flow and decrease excess 
					if (jNode == null) break; // no augmenting path have found
					
					final int jId = jNode.index(); 
					S = excess[iId]; 
					// Walks parent edges back from the deficit node; S becomes the smallest
					// residual on the path, capped by the source excess and then by the deficit.
					for (y.slotmap.Node node = jNode; node != iNode;)
					{
						final y.slotmap.Edge pc = parent[node.index()];
						final int pcId = pc.index();  
						int cap;
						// Arrived via the edge forward, so forward residual limits the amount and
						// the walk continues at its source.
						if (node == pc.target()) // opposite residual orientation
						{
							cap = fwdArc[pcId];
							node = pc.source(); // follow parent 
						}
						else // aligned residual orientation
						{
							cap = flow[pcId];
							node = pc.target();
						}
						if (cap < S) S = cap;
					}
					if (S > -excess[jId]) S = -excess[jId];
					
					for (y.slotmap.Node node = jNode; node != iNode;)
					{
						final y.slotmap.Edge pc = parent[node.index()];
						final int pcId = pc.index();
						if (node == pc.target())
						{ 
							flow[pcId] += S; 
							fwdArc[pcId] -= S;
							node = pc.source(); // follow parent
						}
						else 
						{ 
							flow[pcId] -= S; 
							fwdArc[pcId] += S;
							node = pc.target();
						} 
					}
					excess[iId] -= S; 
					excess[jId] += S;
				}
			}
		}

		// transform flow back -> save it. flow:edges
		for(y.slotmap.EdgeCursor ecEdge = reversedEdges.edges(); ecEdge.ok(); ecEdge.next())
		{
			final y.slotmap.Edge e = ecEdge.edge();
			// first restore the original graph
			int eid = e.index();
			// For reversed edges the flow on the reversed arc is the amount taken back from the
			// pre-saturated capacity.
			flow[eid] = resArc[eid]-flow[eid];
			g.reverseEdge(e);
		}
		boolean flowExists = true;
		// Any flow still on a super node edge means supplies could not be routed through real
		// edges alone.
		for(y.slotmap.EdgeCursor ecEdge = el.edges(); ecEdge.ok(); ecEdge.next()) 
		{
			int flow2 = flow[ecEdge.edge().index()];
			// check if we send all required flow
			if (flow2 != 0) flowExists = false;
		}
		for(y.slotmap.EdgeCursor ecEdge = el.edges(); ecEdge.ok(); ecEdge.next())
			g.removeEdge(ecEdge.edge());
		g.removeNode(root);
		nodeCount = g.nodeCount();
			
		if(!flowExists)
		{
			throw new RuntimeException("QualeVio Error: no feasible flow found!");
		}
		else
		{
			int costFlow = 0;
			// set flow and compute cost
			for(y.slotmap.EdgeCursor ecEdge = g.edges(); ecEdge.ok(); ecEdge.next())
			{
				final y.slotmap.Edge e = ecEdge.edge();
				int eid = e.index();
				// Restores the lower bound removed before solving, so outFlow and the cost use
				// real edge flow.
				flow[eid] += lowerCap[eid]; // add the lower flow bound
				costFlow += flow[eid]*cost[eid];
				outFlow.setInt(e, flow[eid]);
			}
			//now set the potentials
			int minP = Integer.MAX_VALUE;
			// Potentials are shifted so the smallest one output is 0.
			for (int i = 0; i < nodeCount; i++) if (potential[i] < minP) minP = potential[i];
			if (outPotential != null)
			{
				for(nCursor = g.nodes();nCursor.ok();nCursor.next())
				{
					final y.slotmap.Node n = nCursor.node();
					outPotential.setInt(n, potential[n.index()]-minP); 
				}			
			}
		
			if (checkNegativeCycles)
			{ 
				// search residual graph for negative cycles
				boolean negCycleFound = false;
				int onCycle[] = new int[nodeCount]; // init with zeros
				for (int i = 0; i < nodeCount; i++)
				{
					// Nodes already touched by an earlier search are skipped, since their
					// reachable part has been checked.
					if (onCycle[i] == 0 && !isFreeOfNegativeCycle(i, onCycle))
					{
						negCycleFound=true;
						break;
					}
				}
				if (negCycleFound) throw new RuntimeException("QualeVio check Error: found negative cost cycle!");
			}
			statistics.stopTimer();
			return costFlow;
		}
	}
}

/**
 * Solves the min cost flow problem without lower capacities.
 */
public int solve(y.slotmap.Graph2 g, y.slotmap.DataMap uCapMap, y.slotmap.DataMap costMap,
		y.slotmap.DataMap supplyMap, y.slotmap.EdgeMap outFlow, y.slotmap.NodeMap outPotential)
{
	return solve(g, DataMaps.edgeInts(new int[g.edgeCount()]), uCapMap, costMap, supplyMap, outFlow, outPotential);
}

/**
 * Computes a maximum flow from source to sink and then a min cost flow
 * that sends this amount of flow.
 */
public int solve(y.slotmap.Graph2 g, y.slotmap.Node source, y.slotmap.Node sink, y.slotmap.DataMap uCapMap,
		y.slotmap.DataMap costMap, y.slotmap.EdgeMap outFlow, y.slotmap.NodeMap outPotential)
{
	int maxFlow = new PushRelabel().maxFlow(g, source, sink, uCapMap, outFlow);
	y.slotmap.NodeMap supplyMap = g.createNodeMap();
	supplyMap.setInt(source, maxFlow);
	supplyMap.setInt(sink, -maxFlow);
	return solve(g, uCapMap, costMap, supplyMap, outFlow, outPotential);
}

private void initialize(y.slotmap.Graph2 g, y.slotmap.DataMap lCapMap, y.slotmap.DataMap uCapMap, y.slotmap.DataMap costMap, y.slotmap.DataMap supplyMap)
{
	graph = g; // save graph

	edgeCount = graph.edgeCount();
	nodeCount = graph.nodeCount();

	lowerCap = new int[edgeCount];
	upperCap = new int[edgeCount];
	cost = new int[edgeCount];
	supply = new int[nodeCount];
	distance = new int[nodeCount];
	if (createQueue) queue = new LevelQueue(graph);

	int sumSupply = 0;
	infiniteCap = 1;
	for(y.slotmap.NodeCursor nCursor = graph.nodes();nCursor.ok();nCursor.next())
	{
		final y.slotmap.Node n = nCursor.node();
		int eId = n.index();
		supply[eId] = supplyMap.getInt(n);
		sumSupply += supply[eId];
		if (supply[eId] > 0) infiniteCap += supply[eId];
	}
	// Unbalanced supply only warns here; the super node then cannot drain all flow and the
	// feasibility check fails.
	if (sumSupply != 0)	System.err.println("Warning: supply constraint broken!");
	
	for(y.slotmap.EdgeCursor ecEdge = graph.edges(); ecEdge.ok(); ecEdge.next())
	{
		final y.slotmap.Edge e = ecEdge.edge();
		int eId = e.index();
		cost[eId] = costMap.getInt(e);
		if (lCapMap != null) lowerCap[eId] = lCapMap.getInt(e);
		upperCap[eId] = uCapMap.getInt(e);
		
		if (lowerCap[eId] < 0 || upperCap[eId] < 0) throw new y.slotmap.ArgumentError("found negative capacity");
		if (lowerCap[eId] > upperCap[eId]) throw new y.slotmap.ArgumentError("found lCap > uCap");
		
		// MAX_VALUE upper capacity means unbounded and is replaced by 1 plus the total positive
		// supply, more than any flow can use.
		if (upperCap[eId] == Integer.MAX_VALUE)
		{
			upperCap[eId] = infiniteCap;
			if (lowerCap[eId] == Integer.MAX_VALUE) throw new y.slotmap.ArgumentError("found infinite lCap");
		}
	}
}

private y.slotmap.Node findAugmentingPath(y.slotmap.Node root, int delta, int ra[], int fa[], int flow[], int excess[], y.slotmap.Edge parent[])
{
	queue.clear2();

	// for all nodes: distance = infinite distance (Integer.MAX_VALUE)
	for (int i = 0; i < nodeCount; i++) distance[i] = Integer.MAX_VALUE;

	y.slotmap.Node jNode = null;
	y.slotmap.NodeList2 removed = new y.slotmap.NodeList2();
	int d=0;				
	distance[root.index()] = d;
	queue.insert(root, d);
	while (!queue.isEmpty2())
	{
		statistics.extractMins++;
		final y.slotmap.Node iNode = queue.poll();
		final int iId = iNode.index();
		removed.add(iNode);
		// Stops at the first deficit of at least delta polled; its distance is final, so the path
		// to it is shortest.
		if (excess[iId] <= -delta)
		{
			jNode = iNode;
			break; // shortest path to a deficit node found
		}
		
		// process forward arcs
		d = distance[iId]+potential[iId];
		for(y.slotmap.EdgeCursor outEdges = iNode.outEdges(); outEdges.ok(); outEdges.next())
		{
			final y.slotmap.Edge e = outEdges.edge();
			final int eId = e.index();
			if (fa[eId] >= delta)
			{
				final y.slotmap.Node jNode2 = e.target(); 
				final int jId = jNode2.index();
				// Distances are in reduced costs: d plus the source potential minus the target
				// potential plus arc cost.
				int nd = d-potential[jId]+ra[eId];
				if (nd < distance[jId])
				{
					// A node still at infinite distance is not yet in the queue, so it is inserted
					// rather than decreased.
					if (distance[jId]==Integer.MAX_VALUE)
						queue.insert(jNode2, nd);
					else
						queue.decreaseKey(jNode2, nd);
					distance[jId] = nd;
					parent[jId] = e;		
				}
			}
		}

		// process backward arcs
		for(y.slotmap.EdgeCursor inEdges = iNode.inEdges(); inEdges.ok(); inEdges.next())
		{
			final y.slotmap.Edge e = inEdges.edge();
			int eId = e.index();
			if (flow[eId] >= delta) // currently e has flow
			{
				final y.slotmap.Node jNode2 = e.source(); // source
				final int jId2 = jNode2.index();
				// Backward arcs cancel flow, so their cost counts negative.
				int nd = d-potential[jId2]-ra[eId];
				if (nd < distance[jId2])
				{
					if (distance[jId2] == Integer.MAX_VALUE)
						queue.insert(jNode2, nd);
					else
						queue.decreaseKey(jNode2, nd);
					distance[jId2] = nd;
					parent[jId2] = e;
				}
			}
		}
	}

	// update potentials
	if (jNode != null)
	{
		// Only nodes taken from the queue get new potentials, each lowered by how much closer it
		// is than the deficit node; this keeps reduced costs of delta arcs nonnegative.
		d = distance[jNode.index()];
		for (y.slotmap.NodeCursor nCursor = removed.nodes(); nCursor.ok(); nCursor.next())
		{
			final int fId = nCursor.node().index();
			potential[fId] += distance[fId]-d;
		}
	}
	
	return jNode;
}

/**
 * Seach for negative cycles reachable from node startN
 */
private boolean isFreeOfNegativeCycle(int startN, int onCycle[])
{
	for (int i = 0; i < nodeCount; i++) distance[i] = Integer.MAX_VALUE;
	distance[startN] = 0;
	onCycle[startN] = 1; 
	
	// Bellman-Ford over the residual graph with nodeCount-1 relaxation rounds; any edge still
	// relaxable afterwards lies on or leads from a negative cycle.
	for (int i = 0; i <= graph.nodeCount()-1; i++)
	{
		for(y.slotmap.EdgeCursor ecEdge = graph.edges();ecEdge.ok();ecEdge.next())
		{
			final y.slotmap.Edge e = ecEdge.edge();
			int eId = e.index();
			int iId = e.source().index();
			int jId = e.target().index();
			// Forward residual exists while flow is below upper capacity; backward residual while
			// flow is above lower capacity, at negated cost.
			if (flow[eId] < upperCap[eId] && distance[iId] != Integer.MAX_VALUE)
			{
				int nd = distance[iId]+cost[eId]; 
				if (distance[jId] > nd) 
				{
					distance[jId] = nd;
					onCycle[jId] = 1;
				}	
			}

			if (flow[eId] > lowerCap[eId] && distance[jId] != Integer.MAX_VALUE)
			{
				int nd = distance[jId]-cost[eId]; 
				if (distance[iId] > nd) 
				{
					distance[iId] = nd; 
					onCycle[iId] = 1;
				}
			}
		}
	}	

	for(y.slotmap.EdgeCursor ecEdge = graph.edges();ecEdge.ok();ecEdge.next())
	{
		final y.slotmap.Edge e = ecEdge.edge();
		int eId = e.index();
		int iId = e.source().index();
		int jId = e.target().index();
		if (distance[iId] != Integer.MAX_VALUE && flow[eId] < upperCap[eId] && 
			distance[jId] > distance[iId] + cost[eId]) 
		{ 
			return false; 
		}

		if (distance[jId] != Integer.MAX_VALUE && flow[eId] > lowerCap[eId] &&
			distance[iId] > distance[jId] - cost[eId]) 
		{ 
			return false; 			
		}
	}	
	return true;
}

/**
 * Represents statistic data from the computation.
 */
private class Statistics 
{
	private String time;
	private Stopwatch timer = new Stopwatch();
	int scalings, augmentations, extractMins;
	
	public Statistics() { }
	
	public void reset()
	{
		scalings = 0;
		augmentations = 0;
		extractMins = 0;
		time = "0";
		timer.start();
		timer.reset();
	}
	
	public void stopTimer()
	{
		time = timer.toString(); 
	}

	public String toString()
	{ 
		return "\nQualeVio-Statistics:" +
			"\n   Time: " + time + 
			"\n   Scalings: " + scalings +
			"\n   Augmentations : " + augmentations + 
			"\n   ExtractMins: " + extractMins; 
	}
}


/**
 * Ranks the nodes by network simplex: every edge spans at least its minimum length (1 without a
 * map) while the sum of the spans times the edge weights (1 without a map) is least. The ranks of
 * each connected component start at 0; returns the number of ranks. The graph must be acyclic.
 */
public static int rank(y.slotmap.Graph2 g, y.slotmap.NodeMap ranks, y.slotmap.DataMap weights, y.slotmap.DataMap minLengths)
{
	// network simplex needs a connected graph, so each component is ranked in a copy of its own
	y.slotmap.NodeList2[] components = NodePartitions.partitionNodes(g);
	if (components.length < 2) {
		return new NetworkSimplexRanker().rank(g, ranks, weights, minLengths);
	}
	int count = 0;
	y.slotmap.Node[] copies = new y.slotmap.Node[g.nodeCount()];
	for (int i = 0; i < components.length; i++) {
		y.slotmap.Graph2 part = new y.slotmap.Graph2();
		java.util.List<y.slotmap.Edge> originals = new java.util.ArrayList<y.slotmap.Edge>();
		for (y.slotmap.NodeCursor nc = components[i].nodes(); nc.ok(); nc.next()) {
			copies[nc.node().index()] = part.createNode();
		}
		for (y.slotmap.NodeCursor nc = components[i].nodes(); nc.ok(); nc.next()) {
			for (y.slotmap.Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
				part.createEdge(copies[e.source().index()], copies[e.target().index()]);
				originals.add(e);
			}
		}
		int[] partWeights = new int[originals.size()];
		int[] partLengths = new int[originals.size()];
		for (int k = 0; k < originals.size(); k++) {
			partWeights[k] = weights == null ? 1 : weights.getInt(originals.get(k));
			partLengths[k] = minLengths == null ? 1 : minLengths.getInt(originals.get(k));
		}
		y.slotmap.NodeMap partRanks = DataMaps.fromInts(new int[part.nodeCount()]);
		count = Math.max(count, new NetworkSimplexRanker().rank(part, partRanks,
				DataMaps.edgeInts(partWeights), DataMaps.edgeInts(partLengths)));
		for (y.slotmap.NodeCursor nc = components[i].nodes(); nc.ok(); nc.next()) {
			ranks.setInt(nc.node(), partRanks.getInt(copies[nc.node().index()]));
		}
	}
	return count;
}

/**
 * Ranks as above, starting from the given tight tree edges and root, or from the ranks already in
 * the map if useGivenRanks is set.
 */
public static int rank(y.slotmap.Graph2 g, y.slotmap.NodeMap ranks, y.slotmap.DataMap weights, y.slotmap.DataMap minLengths,
		y.slotmap.DataMap treeEdges, y.slotmap.Node root, boolean useGivenRanks)
{ return new NetworkSimplexRanker().rankWithRoot(g, ranks, weights, minLengths, treeEdges, root, useGivenRanks); }
}
