package orthogonal.faces;

import y.qualevio.MaxFlow;
import y.slotmap.ArgumentError;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.graph.util.Stopwatch;
import app.graph.queue.NodeIntQueue;
import java.util.Arrays;

/**
 * A standalone minimum cost flow solver using capacity scaling and
 * Dijkstra based augmentations with integer costs.
 * While solving, a temporary super node is connected in both directions
 * to every other node.
 */
class QualeVioSolver {
	private Graph2 graph; // reference to the current graph
	private int[] lowerCap; // old lower capacity array (saved)
	private int[] upperCap; // old upper capacity array (saved)
	private int[] cost; // old cost array (saved)
	private int[] supply; // temporary supply array (balance)
	private int[] distance; // temporary cost array
	private int[] potential; // potential array
	private int[] flow; // temporary flow array (extended graph)
	
	private int edgeCount; // number of edges (original graph)
	private int nodeCount; // number of nodes (original graph)
	private int totalSupply;
	
	private Statistics statistics = new Statistics(); // scaling, dijkstra and time
	private boolean checkNegativeCycles = false; // can be set optionally
	private boolean initialFlowEnabled = true; // can be set optionally
	
	private PriorityHeap heap; // current graph distance heap
	private HeapNode[] heapNodes; // nodes for temporary heap usage
	private int[] visited; // temporary visit marks of the nodes
	private int visitedCount; // temporary counter of the visited nodes

	
	public QualeVioSolver() { }
	
	public String getStatistics() {
	    return statistics.toString();
	}
	public void setCheckNegativeCycles(boolean value) {
	    checkNegativeCycles = value;
	}
	public void disableInitialFlow(NodeIntQueue queue) {
	    initialFlowEnabled = false;
	}
	
/**
* Computes a minimum cost flow using the graph's default lower capacities.
*/
public int solve(Graph2 graph, DataMap upperCapMap, DataMap costMap, DataMap supplyMap,
	              EdgeMap flowMap, NodeMap potentialMap) {
	  return solve(graph, graph.defaultDataMap(), upperCapMap, costMap, supplyMap, flowMap, potentialMap);
}
	
/**
* Computes a minimum cost flow using capacity scaling.
*/
public int solve(Graph2 graph, DataMap lowerCapMap, DataMap upperCapMap, DataMap costMap,
                   DataMap supplyMap, EdgeMap flowMap, NodeMap potentialMap) {
	statistics.reset();
	int dCap = 1;
	int maxPathCost = 0;
	int maxCapacity = 0;
	int maxPathCap;


	// check and save parameters
	initialize(graph, lowerCapMap, upperCapMap, costMap, supplyMap);

	// 1. compute maxPathCost
	EdgeCursor ec = this.graph.edges();
	while(ec.hasCurrent()) {
		int edgeIdx = ec.edge().index();
		int absCost = Math.abs(cost[edgeIdx]);
		if(absCost > maxPathCost) {
			maxPathCost = absCost;
		}
		if (upperCap[edgeIdx] > maxCapacity) maxCapacity=upperCap[edgeIdx];
		ec.next();
	}
	
	// extended costs for auxiliary arcs and potential realization
	if((Integer.MAX_VALUE/nodeCount) < maxPathCost) {
		throw new RuntimeException("Internal error: maxPathCost overflow!");
	}
	// Auxiliary arcs cost maxPathCost times nodeCount, which is at least the cost of any simple
	// path of original arcs, so flow uses them only when no path of original arcs remains. For
	// example, a largest absolute cost of 7 with 10 nodes gives 70. The check above keeps this
	// product within int range.
	int maxBackCost = maxPathCost * nodeCount;

	// create temporary edge list for our super graph, 
	// but remember each second added edge (the back connections)
	EdgeList epz = new EdgeList();
	// One node serves as both super source and super sink. Each original node gets an arc to it
	// and an arc from it, so any excess can always be routed.
	Node super_sink = this.graph.createNode();
	nodeCount = this.graph.nodeCount();
	supply = Arrays.copyOf(supply, nodeCount);
	distance = new int[nodeCount];
	visited = new int[nodeCount];
	heap = new PriorityHeap(nodeCount);
	heapNodes = Arrays.copyOf(heapNodes, nodeCount);
	heapNodes[super_sink.index()] = new HeapNode(super_sink, super_sink.index());
	NodeCursor nc = this.graph.nodes();
	while(nc.hasCurrent()) {
		Node source = nc.node();
		// consider supersource and supersink back connections:
		if(source != super_sink) {			
			epz.add(this.graph.createEdge(source,super_sink));
			epz.add(this.graph.createEdge(super_sink,source));			
		}
		nc.next();
	}
	
	// we have to resize flow array for super graph (but not potential array)
	edgeCount = this.graph.edgeCount(); // get new higher edge count!
	potential = new int[nodeCount]; // but not here!
	flow = new int[edgeCount]; // here we resize!
	
	// create excess, parent, extended capacity, extended cost and extended residual capacity arrays ...
	
	int excess[] = new int[nodeCount]; // internal use for excess nodes
	Edge parent[] = new Edge[nodeCount]; // internal use for paths
	int caps[] = new int[edgeCount]; // internal use for graph
	int costz[] = new int[edgeCount]; // internal use for graph
	int resi[] = new int[edgeCount]; // internal use for graph

	// initialize node excesses with the supplies and track the maximal capacity
	nc = this.graph.nodes();
	while(nc.hasCurrent()) {
		Node nd = nc.node(); // node cursor
		int id = nd.index();     // node index
		int nodeSupply = supply[id];
		int ns = Math.abs(nodeSupply);
		
		if (ns > maxCapacity) maxCapacity = ns;		
		excess[id] = (nodeSupply); // store supply/demand as excess
		nc.next();
	}		
	
	// initialize the new edges (super source/sink connections)
	EdgeCursor ecz = epz.edges();
	while(ecz.hasCurrent()) {
		int edgeIndex = ecz.edge().index();
		caps[edgeIndex] = Integer.MAX_VALUE;
		costz[edgeIndex] = maxBackCost;
		resi[edgeIndex] = Integer.MAX_VALUE;
		ecz.next();
	}
	
	EdgeList reve = new EdgeList();
	
	// initialize normal edges (org. caps, org. costs, org. resids)
	EdgeCursor edca1 = this.graph.edges();
	while(edca1.hasCurrent()) {
		Edge edge = edca1.edge();
		int edgeIndex = edge.index();
		int sourceId = edge.source().index();
		int targetId = edge.target().index();
		
		// The Integer.MAX_VALUE capacity set above marks the auxiliary arcs. Every other arc is
		// still 0 at this point.
		if (caps[edgeIndex] != Integer.MAX_VALUE) { // skip the super source/sink edges
			caps[edgeIndex] = upperCap[edgeIndex];
			costz[edgeIndex] = cost[edgeIndex];
			// handle lower bounds
			int DeltaAij = lowerCap[edgeIndex];
			if (DeltaAij != 0){
				excess[sourceId] -= DeltaAij;
				excess[targetId] += DeltaAij;
				caps[edgeIndex] -= DeltaAij;
			}
			resi[edgeIndex] = caps[edgeIndex]; // we have flow=0 initially
			
			// A negative-cost arc is treated as fully saturated, and its reverse, with positive
			// cost, carries the residual. Its flow then counts capacity left unused and is
			// converted back after scaling. Reversal keeps all Dijkstra costs nonnegative.
			if (costz[edgeIndex] < 0) {
				// replace cost by its absolute value and replace the edge by the 
				// reverse edge in the graph to guarantee nonnegative costs
				reve.add(edge); 
				excess[sourceId] -= caps[edgeIndex]; 
				excess[targetId] += caps[edgeIndex]; 
				costz[edgeIndex] = -costz[edgeIndex];
				this.graph.reverseEdge(edge);
			}
		}
		edca1.next();
	}
	// here we should have nonnegative flow and capacities!
	
	// search the smallest dCap = 2^x > maxPathCap:
	maxPathCap = maxCapacity*edgeCount/(nodeCount*nodeCount);
	while (maxPathCap >= dCap) dCap *= 2;
	
	// loop scaling...
	while (dCap > 0) {
		statistics.scalings++;
		
		// in the dCap-residual graph saturate arcs with negative reduced cost
		// and clear the flow of arcs with positive reduced cost
		EdgeCursor edca = this.graph.edges();
		while(edca.hasCurrent()) {
			Edge edge = edca.edge();
			int edgeIndex = edge.index();
			int sourceId = edge.source().index();
			int targetId = edge.target().index();
			
			// Reduced cost: cost + p(source) - p(target). Saturating negative arcs and emptying
			// positive ones with at least dCap room keeps every dCap-residual arc at nonnegative
			// reduced cost, which Dijkstra requires.
			int reduced = costz[edgeIndex] + (potential[sourceId]- potential[targetId]);
			if(resi[edgeIndex] >= dCap && (reduced < 0)) {
				excess[targetId] += resi[edgeIndex];
				excess[sourceId] -= resi[edgeIndex];
				flow[edgeIndex] = caps[edgeIndex];
				resi[edgeIndex] = 0;
			} else if (flow[edgeIndex] >= dCap && (reduced > 0)) {
				excess[sourceId] += flow[edgeIndex];
				excess[targetId] -= flow[edgeIndex];
				flow[edgeIndex] = 0;
				resi[edgeIndex] = caps[edgeIndex];
			}
			edca.next();
		}
		Node excess_node;
		
		NodeCursor nc3 = this.graph.nodes();
		while(nc3.hasCurrent()) {
			Node nd = nc3.node();
			int id = nd.index();           // node index
			// for each node with excess_node(id) >= dCap
			while(excess[id] >= dCap) {
				statistics.augmentations++;
				
				// compute shortest distances to complementary slackness
				excess_node = findAugmentingPath(nd, dCap, costz, resi, flow, excess, parent);
				if(excess_node == null) break;
				
				// get augment value and reduce excess
				int target = excess_node.index();
				// The amount starts at the node's whole excess and is cut to the smallest residual
				// along the path, then to the target's deficit.
				int DeltaAij = excess[id];                                     
				Node u = excess_node;
				Node v;
				while(u != nd) {
					Edge ed = parent[u.index()];
					int edgeIdx = ed.index();
					int edgeCap;
					// If the path reached u at the edge's target, the edge was used forward and
					// its residual limits the amount. Otherwise it was used backward, and its flow
					// limits it.
					if(u == ed.target()) {
						edgeCap = resi[edgeIdx];
						v = ed.source();
					} else {						
						edgeCap = flow[edgeIdx];
						v = ed.target();
					}
					if(edgeCap < DeltaAij) DeltaAij = edgeCap;
					u = v;
				}
				// The excess at the target is negative here, so -excess[target] is the deficit
				// that may still be filled.
				if(DeltaAij >-excess[target]) DeltaAij=-excess[target];
				
				// augment flow in selected direction
				u = excess_node;
				while(u != nd) {
					Edge ed = parent[u.index()];
					int edgeIdx = ed.index();
					if(u == ed.target()) {    
						flow[edgeIdx] += DeltaAij;
						resi[edgeIdx] -= DeltaAij;
						v = ed.source();
					} else {
						flow[edgeIdx]-=DeltaAij;
						resi[edgeIdx]+=DeltaAij;
						v = ed.target();
					}
					u = v;
				}
				
				excess[id] -= DeltaAij;
				excess[target] += DeltaAij;
			}
			nc3.next();
	    } 
		// Integer halving ends the loop after the dCap = 1 phase, which leaves the flow integral
		// and optimal.
		dCap /=2;
	}
	
	// adapt reversed cost edges
	EdgeCursor ednes = reve.edges();
	while(ednes.hasCurrent()) {
		Edge ed = ednes.edge();
		int idx = ed.index();
		// For a reversed arc, the stored flow counted unused capacity, so the real flow is caps
		// minus that flow.
		flow[idx] = caps[idx] - flow[idx];                              
		this.graph.reverseEdge(ed);
		ednes.next();
	}
	
	// check, whether a feasible flow has been found (no flow on super source / sink edges)
	boolean feasibleFlowFound = true;
	// Any flow left on an auxiliary arc means the supplies could not be met with original arcs
	// alone.
	EdgeCursor edgesystart = epz.edges();
	while(edgesystart.hasCurrent()) {
		Edge e = edgesystart.edge();
		if(flow[e.index()] != 0) feasibleFlowFound = false;
		edgesystart.next();
	}
	
	// remove super source / sink edges
	EdgeCursor edgesubo = epz.edges();
	while(edgesubo.hasCurrent()) {
		Edge element = edgesubo.edge();
		this.graph.removeEdge(element);
		edgesubo.next();
	}
	this.graph.removeNode(super_sink);
	nodeCount = this.graph.nodeCount();
	
	if(!feasibleFlowFound) {
		throw new RuntimeException("Internal error: no feasible flow found!");
	}
		
	// adapt flows to lower capacities again (delta is still the same!)
	// and save new flows
	int mcf_cost = 0;
	EdgeCursor ee = this.graph.edges();
	while(ee.hasCurrent()) {
		Edge e = ee.edge();
		int idx = e.index();
		// The lower bound moved out at setup is added back. Cost is computed with the original
		// signed costs.
		flow[idx] += lowerCap[idx];
		mcf_cost += flow[idx] * cost[idx];
		flowMap.setInt(e, flow[idx]);
		ee.next();
	}
	
	// normalize potential array to min(p) = 0
	int minPotential = Integer.MAX_VALUE;
	for(int i=0; i < nodeCount; i++) {
		if(potential[i] < minPotential) {
			minPotential = potential[i];
		}
	}

	// save normalized potential array
	if(potentialMap != null) {
		NodeCursor nct = this.graph.nodes();
		while(nct.hasCurrent()) {
			Node node = nct.node();
			potentialMap.setInt(node,potential[node.index()] - minPotential);
			nct.next();
		}
	}
	
	// perform optional negative cycle checking
	if(checkNegativeCycles) {
		// marked records nodes reached by an earlier Bellman-Ford run. Those nodes are not used as
		// new starts.
		int[] marked = new int[nodeCount];
		for(int i=0; i < nodeCount; i++) {
			if(marked[i] != 0) continue; // skip marked regions
			if(!computePotentials(i,marked)) throw new RuntimeException("Internal error: negative cost cycle found!");
		}
	}
	
    statistics.recordTime();
    
	// return total costs
	return mcf_cost;	
}
	
/**
 * Sends the maximum source-to-target flow at least cost. Supplies are +capacity at the source and
 * -capacity at the target, and the default lower capacities are used.
 */
public int solveBetween(Graph2 graph, Node source, Node target,
                           DataMap capacityMap, DataMap weightMap,
                           EdgeMap flowMap, NodeMap potentialMap) {

	// first compute the maximal capacity between source and target
	int capacity = MaxFlow.calcMaxFlow(graph, source, target, capacityMap, flowMap);

	// create new node map for supply containing the maximum possible flow amount
	NodeMap nodeMap = graph.createNodeMap();
	// set supply at source node to +capacity 
	nodeMap.setInt(source,capacity);
	// set supply at target node to -capacity
	nodeMap.setInt(target,-capacity);
	
	// compute min cost flow with the computed maximal capacities
	int cost = solve(graph, capacityMap, weightMap, nodeMap, flowMap, potentialMap);

    // return total cost
	return cost;
}

private void initialize(Graph2 graph, DataMap lowerCapMap, DataMap upperCapMap,
		DataMap costMap, DataMap supplyMap) {

	this.graph = graph;
	edgeCount = this.graph.edgeCount();
	nodeCount = this.graph.nodeCount();
	lowerCap = new int[edgeCount];
	upperCap = new int[edgeCount];
	cost = new int[edgeCount] ;
	supply = new int[nodeCount];
	distance = new int[nodeCount];
	
	// internal used temporary structures for dijkstra:
	heap = new PriorityHeap(nodeCount);
	heapNodes = new HeapNode[nodeCount];
	visited = new int[nodeCount];
	
	// copy supply and query lower and upper capacity and cost
	int supplySum = 0;
	// Starting at 1 makes the replacement for infinite capacity exceed the total positive supply.
	// For example, supplies 3 and 5 give 9.
	totalSupply = 1;
	
	NodeCursor nc = this.graph.nodes();
	while(nc.hasCurrent()) {
		Node nd = nc.node();
		int idx = nd.index();
		heapNodes[idx] = new HeapNode(nd,idx);
		supply[idx] = supplyMap.getInt(nd);
		supplySum += supply[idx];
		if(supply[idx] > 0) totalSupply += supply[idx];
	    nc.next();
	}
	// An unbalanced supply only prints a warning. It then shows up as flow on auxiliary arcs and
	// makes the result infeasible.
	if(supplySum != 0)	
		System.err.println("Warning: supply constraint broken!");
	
	EdgeCursor ed = this.graph.edges();
	while(ed.hasCurrent()) {
		Edge e = ed.edge();
		int idx = e.index();
		cost[idx] = costMap.getInt(e);		
		// With no lower-capacity map, every lower bound stays 0.
		if(lowerCapMap != null) lowerCap[idx] = lowerCapMap.getInt(e);
		upperCap[idx] = upperCapMap.getInt(e);
		// test lower and upper capacities
		if((lowerCap[idx] < 0) || (upperCap[idx] < 0)) {
			throw new ArgumentError("found negative capacity"); // negative capacities!
		}
		if((lowerCap[idx] > upperCap[idx])) {
			throw new ArgumentError("found lCap > uCap"); // lower capacity higher than upper
		}
		
		// Integer.MAX_VALUE marks an infinite capacity
		if((upperCap[idx] == Integer.MAX_VALUE)) {
			upperCap[idx] = totalSupply;
			if((lowerCap[idx] == Integer.MAX_VALUE)) {
				throw new ArgumentError("found infinite lCap"); // lower capacity is infinite!
			}
		}
		ed.next();
	}
	
}

private Node findAugmentingPath(Node nd, int path_cost, int[] costs, 
		int[] residuals, int[] flow, int[] excess_nodes, Edge[] parent) {
	Edge e;	          //Current edge in adjacency list	  
	Node excess_node; //The excess node
	int node_id;      //The ID of nd
	int i;          //Index
	i = 0;
	
	// reset memory for dijkstra from the class
	for(i = 0; i < nodeCount; i++) distance[i] = Integer.MAX_VALUE; 
	
	excess_node = null;
	node_id = nd.index();
    distance[node_id] = 0; // we use this distance values
	
	PriorityHeap minHeap = heap;
	minHeap.clear();
	minHeap.insert(0,heapNodes[node_id]);

	// list of visited nodes
	visitedCount = 0;

	// Dijkstra loop
	while (!minHeap.isEmpty()) {
		statistics.extractMins++;
		HeapNode top = minHeap.peek();
		minHeap.remove(top);
		Node x = top.node;
		int x_id = top.index;
		visited[visitedCount++] = x_id;

	    // Stops at the first settled node whose deficit is at least path_cost (dCap). Only settled
	    // nodes count.
	    if(excess_nodes[x_id] <= -path_cost) {
			excess_node = x;
			break; //break if found excess node
		}
		// Distances are kept in reduced-cost terms, so adding the potential back and subtracting
		// the next node's potential gives the reduced cost of the arc.
		int distX = distance[x_id]+potential[x_id];
		// traverse forward edges
		for(e=x.firstOutEdge(); e != null; e = e.nextOutEdge()) {
			int j = e.index();
			
			// Only arcs with at least dCap residual belong to the dCap-residual graph.
			if(residuals[j] < path_cost) continue;
	
			Node y = e.target();
			int y_id = y.index();
			int dist = distX - potential[y_id] + costs[j];
			if(dist < distance[y_id]) {
				if(distance[y_id] == Integer.MAX_VALUE) {	    
					minHeap.insert(dist,  heapNodes[y_id]);
				}
				else {
					minHeap.decreaseKey(heapNodes[y_id], dist);
				}
				distance[y_id] = dist; // set new tent distance
				parent[y_id] = e;
			}
	    }
	    // traverse backward edges
		for(e=x.firstInEdge(); e != null; e = e.nextInEdge()) {
			int j = e.index();

			// A backward arc can return only flow of at least dCap, and its cost is negated.
			if(flow[j] < path_cost)  continue;
			
			Node y = e.source();
			int y_id = y.index();

			int dist = distX- potential[y_id] - costs[j];           
			if(dist < distance[y_id]) {
				if(distance[y_id] == Integer.MAX_VALUE) {	    
					minHeap.insert(dist, heapNodes[y_id]);
				}
				else {
					minHeap.decreaseKey(heapNodes[y_id], dist);
				}
				distance[y_id] = dist;
				parent[y_id] = e;
			}
		}
    }
	
	//Rescale potentials if augmenting path found
	if(excess_node != null) {
		int excess_distance = distance[excess_node.index()];

		// Only settled nodes are updated: p += d - d(target). This keeps reduced costs of residual
		// arcs nonnegative for the next search, while nodes not reached keep their potential.
		for(i = visitedCount - 1; i >= 0; i--) {
			int n = visited[i];
			potential[n] += (distance[n] - excess_distance);
		}
	}
      
	return excess_node;
}

// returns true if graph contains no negative cycles
private boolean computePotentials(int s, int[] marked) {
	int n = nodeCount;
	int i;
	//Step 0: Reset memory for bellman-ford 
	for(i = 0; i < n; i++) distance[i] = Integer.MAX_VALUE;

	distance[s] = 0;
	marked[s] = 1;

	//Step 1: Start bellman-ford
	for(i = 0; i <= this.graph.nodeCount() - 1; i++) {
		EdgeCursor ec = this.graph.edges();
		while(ec.hasCurrent()) {
			Edge e = ec.edge();
			int ei = e.index();
			int u = e.source().index();
			int v = e.target().index();
			// Relax forward and backward edge 
			// if edge was not saturated and 
			// tentative distance is finite
			if((flow[ei] < upperCap[ei]) && (distance[u] != Integer.MAX_VALUE)) {
				int nDist = distance[u] + cost[ei];
				if(distance[v] > nDist) { 
					distance[v] = nDist;
					marked[v] = 1;
				}
			}
			if(flow[ei] > lowerCap[ei] && (distance[v] != Integer.MAX_VALUE)) {
				int nDist = distance[v] - cost[ei];
				if(distance[u] > nDist) {
					distance[u] = nDist;
					marked[u] = 1;
				}
			}
			ec.next();
		}
	}
    
	//Step 2: Check for Negative cycles 
	EdgeCursor ec = this.graph.edges();
	while(ec.hasCurrent()) {
		Edge e = ec.edge();
		int ei = e.index();
		int u = e.source().index();
		int v = e.target().index();
		// Check forward edge
		if((distance[u] != Integer.MAX_VALUE) &&
		(flow[ei] < upperCap[ei]) &&
		(distance[v] > (distance[u] + cost[ei]))) {
			return false;
		}
		// Check backward edge
		if((distance[v] != Integer.MAX_VALUE) &&
		(flow[ei] > lowerCap[ei]) &&
		(distance[u] > (distance[v] - cost[ei]))) {
			return false;
		}
		ec.next();
	}
	return true;
}

/**
 * Optional statistics.
 */
private class Statistics {
	private String time; // elapsed time
    private Stopwatch timer = new Stopwatch();
    int scalings; // scalings counter
    int augmentations; // path augmentations counter
    int extractMins; // min distance heap extraction counter
    
	public void reset() {
		scalings=0;
		augmentations=0;
		extractMins=0;
		time = "0";
		timer.start();
		timer.reset();
	}
	
	public void recordTime() {
		time = timer.toString();
	}
	
	public String toString() {
		return ("\nQualeVio-Statistics:" 
		+ "\n   Time: " + time 
		+ "\n   Scalings: " + scalings 
		+ "\n   Augmentations : " + augmentations 
        + "\n   ExtractMins: " + extractMins
        );
	}
    
    
}

/**
 * A fast and very simple heap implementation.
 * Do not insert nodes twice.
 */
class PriorityHeap {
	
	private HeapNode[] nodes;
	private int size;
	
	
	public PriorityHeap(int maxSize) {
		// Slot 0 holds a sentinel for siftUp and slot size+1 a copy for siftDown, so the array has
		// two spare slots. Indices 1..size form the heap.
		nodes = new HeapNode[maxSize + 2]; // upper Id. = size, 0. = size+1
		size   = 0;
	}
	
	public void insert(int cost, HeapNode node) {
		size++;
		node.distance = cost;
		node.heapIndex = size;
		siftUp(size,node);
	}
	
	public void clear() {
		for(int i=1; i <= size; i++) {
			nodes[i] = null;
		}
		size = 0;
	}
	
	public void siftUp(int position, HeapNode node) {
		// The node itself sits in slot 0 as a sentinel. The loop stops at the root because a
		// distance is never greater than itself.
		nodes[0] = node;
		int parent = position/2;
		HeapNode parentNode = nodes[parent];
		  
		while(parentNode.distance > node.distance) {
			nodes[position] = parentNode;
			parentNode.heapIndex = position;
			  
			position = parent;
			parent >>= 1;
		  
			parentNode = nodes[parent];
		}
		  
		nodes[position] = node;
		node.heapIndex = position;
	}
	
	public void siftDown(int position, HeapNode node) {
		int child = position<<1;
		// Copies the last entry one slot further, so reads just past size stay defined.
		nodes[size+1] = nodes[size];
		HeapNode childNode = null;
		  
		while(child <= size) {
			childNode = nodes[child];
			if(child < size && nodes[child+1].distance < childNode.distance) {
				childNode = nodes[++child];
			}  
			  
			if(node.distance <= childNode.distance) break;
		  
			nodes[position] = childNode;
			childNode.heapIndex = position;
		  
			position = child;
			child <<= 1;
		}
		  
		nodes[position] = node;
		node.heapIndex = position;
	}
	
	public void remove(HeapNode node) {
		HeapNode lastNode = nodes[size];
		nodes[size] = null;
		size--;
		
		// Removing the last entry needs no re-sift. Otherwise the last entry moves into the freed
		// slot and goes down or up, depending on its key.
		if(node == lastNode) return;
		if(lastNode.distance > node.distance)
			siftDown(node.heapIndex,lastNode);
		else
			siftUp(node.heapIndex,lastNode);
	}
	
	/**
	 * Only lowering keys is supported, since the entry is only moved upward.
	 */
	public void decreaseKey(HeapNode node, int cost) {
		node.distance = cost;
		siftUp(node.heapIndex,node);
	}
	
	public HeapNode peek() {
		return nodes[1];
	}
	
	public boolean isEmpty() {
		return size == 0;
	}
	
	public int getSize() {
		return size;
	}
}

/**
 * Node structure of the PriorityHeap.
 */
static class HeapNode {
	
	int distance; // weight of this node
	Node node; // reference to the original node
	int index; // original nodeID
	int heapIndex; // current heap position (Index)
	
	HeapNode(Node node, int index) {
		this.node = node;
		this.index = index;
	}
}
}
