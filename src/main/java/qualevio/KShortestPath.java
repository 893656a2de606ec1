/*
 * Finds up to k shortest start-to-finish paths. A Dijkstra run on the reversed graph gives each
 * node its tree edge and distance toward finish, and every other arc gets a sidetrack cost. Each
 * node then gets a heap-ordered tree of reachable sidetracks, built by sharing its successor's
 * tree. A best-first search over PathEntry records pops candidates in order of total sidetrack
 * cost, and each one is turned back into an edge list by following tree edges between its
 * sidetrack arcs. The sidetracks, treeNodes and util fields hold data only during a kShortestPaths
 * call.
 */
package qualevio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.StringTokenizer;

import app.graph.util.DataMaps;
import app.graph.util.Log;

// k shortest path algorithm
// Computes the k shortest paths from a start node to a target node by
// combining heaps of sidetrack edges along the shortest path tree.
class KShortestPath {
	

	// note: these are all null unless kShortestPaths is running
	
	// binary tree node consisting of pointers to "leaves" in shortest path graph
	static class SidetrackNode implements Cloneable {
		// Member variables.
	    SidetrackNode left, right;         // left and right subtrees
	    /**
	     * mergeTrees adds one to this on every node an insertion passes, so it counts the nodes
	     * below this one and steers insertions toward the smaller subtree.
	     */
	    int depth;   // used to choose the subtree to merge into
	    /**
	     * The cheapest sidetrack of the node this record was made for; mergeTrees keeps the tree
	     * heap-ordered on util, so a parent's arc never costs more than its children's.
	     */
	    y.slotmap.Edge arc;                    // corresponding original arc
	    /**
	     * The node's remaining sidetracks as an array min-heap keyed by util; null when heapSize
	     * is 0.
	     */
	    BinaryHeap heap;       // other out-neighbors
	    /**
	     * Count of arcs in heap. This is the number of sidetracks out of the node, minus
	     * the one kept in arc.
	     */
	    int heapSize;
	    int index;        // index in pathGraph (for debugging)
	
	
		// Methods.
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError("Bogus");
			}
		}
	};
	
	// "path" within a candidate list
	// equivalent to a path in the heap
	static class PathEntry implements Cloneable {
	    PathEntry() { };
	    SidetrackNode node;  // node in the sidetrack tree
	    int heapPos;                         // -1 means on tree, else on a heap
	    PathEntry parent;
	    /**
	     * Total sidetrack cost, that is the path's extra length over the shortest path; the
	     * candidate heap orders entries by it.
	     */
	    double weight;
		
		
		/**
		 * pathEntry is reused as a scratch record, so each push stores a shallow clone that later
		 * edits do not change.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError("Bogus");
			}
		}
	}

	private SidetrackNode sidetracks[]; // set by kShortestPaths; array of SidetrackNode
	private y.slotmap.Node treeNodes[];  // set by kShortestPaths; array of Node
	/**
	 * For sidetracks, the extra length of taking the arc; -1 for tree arcs and for arcs whose
	 * target's distance is not below Double.MAX_VALUE.
	 */
	private y.slotmap.EdgeMap util;  // set by kShortestPaths; Arc data -> double
	private static boolean DEBUG = false;
	
	/**
	 * Arguments are node indices into getNodeArray(), the path count and the graph file; each path
	 * is printed as (source target weight) triples followed by its total length truncated to int.
	 */
	public static void main(String args[]) {
	    // cmdline tests.
	    if (args.length != 4) {
		System.err.println("usage: java KShortestPath <startID> <targetID> <k> <graphfile>");
		System.exit(1);
	    }

		y.slotmap.Graph2 graph = new y.slotmap.Graph2();
		y.slotmap.EdgeMap weights = graph.createEdgeMap();
		KShortestPath ksp = new KShortestPath();
		try {
			ksp.loadGraph(graph, weights, args[3]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		y.slotmap.Node nodes[] = graph.getNodeArray();
		y.slotmap.CandidateList pathList = ksp.kShortestPaths(graph, weights, nodes[Integer.parseInt(args[0])], nodes[Integer.parseInt(args[1])], Integer.parseInt(args[2]));
		y.slotmap.BendCursor cursor = pathList.cursor();
		while(cursor.ok()) {
			double len = 0;
			y.slotmap.EdgeCursor edges = ((y.slotmap.EdgeList) cursor.current()).edges();
			while (edges.ok()) {
				y.slotmap.Edge e = edges.edge();
				len += weights.getDouble(e);
				Log.print("("+e.source().index()+" "+e.target().index()+" "+((int)weights.getDouble(e))+") ");
				edges.next();
			}
			Log.debug(""+((int)len));
			cursor.next();
		}
		
	}
	
	  /**
	   * Reads the node count from the first line, then one arc per line as source index, target
	   * index and weight, with '(', ',', ' ' and ')' all separators, so "(0, 3, 2.5)" gives an arc
	   * from node 0 to node 3 of weight 2.5. A line with fewer than three tokens makes nextToken
	   * throw NoSuchElementException.
	   */
	  void loadGraph(y.slotmap.Graph2 graph, y.slotmap.EdgeMap weights, String filename)
	    throws IOException {
	    StringTokenizer st;
	    BufferedReader rd;
		rd = new BufferedReader(new FileReader(filename));
		String buf;

		y.slotmap.Node nodes[] = new y.slotmap.Node[Integer.parseInt(rd.readLine())];
		for (int i = 0; i < nodes.length; i++)
		    nodes[i] = graph.createNode();

		while ((buf = rd.readLine()) != null) {
		    st = new StringTokenizer(buf, "(, )");      
		    int from = Integer.parseInt(st.nextToken());
		    int to = Integer.parseInt(st.nextToken());
		    double weight = Double.parseDouble(st.nextToken());
		    weights.setDouble(graph.createEdge(nodes[from], nodes[to]), weight);
		}
	  }
	  
	  /**
	   * Returns at most k edge lists, the shortest path first and the rest in the order the
	   * candidate heap pops them, cheapest sidetrack cost first. Only one path comes back when k
	   * is at most 1 or start's sidetrack tree is null, and the list is empty when start has no
	   * tree edge and is not finish.
	   */
	  public y.slotmap.CandidateList kShortestPaths (y.slotmap.Graph2 graph, y.slotmap.DataMap weights, y.slotmap.Node start, y.slotmap.Node finish, int k) {    
	    y.slotmap.NodeMap shortestPathTree;// tree of shortest paths from all nodes to finish (NULL means same vertex)
	    y.slotmap.NodeMap distance;              // d(v) for all v

	    shortestPathTree = DataMaps.fromObjects(new y.slotmap.Edge[graph.nodeCount()]);
	    distance = DataMaps.fromDoubles(new double[graph.nodeCount()]);

	    // Reversing every arc lets one Dijkstra run from finish compute distances to finish; the
	    // second loop restores the arcs, and since the stored tree edges are the same Edge
	    // objects, each then points from its node toward finish.
	    for (y.slotmap.EdgeCursor i = graph.edges(); i.ok(); (i).next()  ) {
			graph.reverseEdge(i.edge());
		}
	    PathUtils.storeDijkstraPaths(graph, finish, true, weights, distance, shortestPathTree);
	    for (y.slotmap.EdgeCursor i = graph.edges(); i.ok(); (i).next()  ) {
			graph.reverseEdge(i.edge());
		}
	    // we now have shortestPathTree and distance available

	    y.slotmap.CandidateList candidatePaths = new y.slotmap.CandidateList ();
	    y.slotmap.EdgeList p = new y.slotmap.EdgeList();

	    // start == finish is accepted separately because finish has no tree edge; appendPath then
	    // adds nothing and the first path is empty.
	    if (shortestPathTree.getObject(start) != null || start == finish) {
			// add the shortest path to the list
			appendPath (start, finish, shortestPathTree, p);
	
			candidatePaths.add(p);
	
			if (k>1){
				treeNodes = graph.getNodeArray();
			    sidetracks = new SidetrackNode[graph.nodeCount()];
			    util = DataMaps.edgeDoubles(new double[graph.edgeCount()]);
			    for (y.slotmap.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
					y.slotmap.Node node = nc.node();
					y.slotmap.Edge pathEdge = (y.slotmap.Edge)shortestPathTree.getObject(node);
					for (y.slotmap.Edge it =  node.firstOutEdge(); it != null; it = it.nextOutEdge()) {
						// if not on shortest path and the next node has a finite distance
						if (it != pathEdge && distance.getDouble(it.target()) < Double.MAX_VALUE) {
							// The cost is the detour's extra length: weight 5 from a node at
							// distance 10 to one at distance 7 gives 5 - (10 - 7) = 2. On a tree
							// arc it would be 0, which is why tree arcs get -1 instead.
							util.setDouble(it,
										   weights.getDouble(it) - (distance.getDouble(node) - distance.getDouble(it.target())));
							if (DEBUG)
							Log.debug("sidetrack: " + arcToString(it, util));
						} else {
							util.setDouble(it, -1);
							if (DEBUG)
							Log.debug("shortpath: " + arcToString(it, weights));
						}
					}
			    }

			    // Tree children are found through in-edges whose source's tree edge is that very
			    // edge, so a node is queued only after its successor toward finish, whose tree
			    // buildSidetrackHeap then reuses.
			    java.util.ArrayDeque queue = new java.util.ArrayDeque(graph.nodeCount());
			    // BFS on shortestPathTree from root, merging trees as we descend
			    queue.add(finish);
			    while (!queue.isEmpty()) {
					y.slotmap.Node u = (y.slotmap.Node)queue.poll();
					y.slotmap.Edge pathEdge = (y.slotmap.Edge)shortestPathTree.getObject(u);
					buildSidetrackHeap(u.index(), pathEdge == null ? -1 : pathEdge.target().index());
					for (y.slotmap.Edge uv = u.firstInEdge(); uv != null; uv = uv.nextInEdge()) {
						y.slotmap.Node v = uv.source();
						if (shortestPathTree.getObject(v) == uv)
							queue.add(v);
					}
			    }
			    
			    // A null tree here means no node on start's tree path to finish has a sidetrack,
			    // so only the shortest path is returned.
			    if (sidetracks[start.index()] != null) {
			
				    for (int i = 0; i < sidetracks.length; ++i) {
						if (DEBUG)
							Log.debug("tree for  node " + i);
						printTree(sidetracks[i], 0);
				    }
	
					// insert PathEntry onto the top of the heap
					Comparator comp = new Comparator() {
							public int compare(Object a, Object b) {
							    PathEntry ea = (PathEntry) a, eb = (PathEntry) b;
							    double diff = ea.weight - eb.weight;
							    return (diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0);
							}
			    	};
					PathEntry[] paths = new PathEntry[k+1];
					int paths_count = 0;
	
					// The root entry stands for taking start's cheapest reachable sidetrack, so
					// its weight is that arc's util.
					PathEntry pathEntry = new PathEntry();
					pathEntry.weight = util.getDouble(sidetracks[start.index()].arc);
					pathEntry.heapPos = -1;
					pathEntry.node = sidetracks[start.index()];
					pathEntry.parent = null;
					
					// Capacity 4*(k+1) suffices: each pass pops one entry and pushes at most four,
					// so after k-1 passes at most 1 + 3(k-1) entries are held, and push never
					// grows the array.
					BinaryHeap pathEltHeap = new BinaryHeap(4*(k+1), comp);
					pathEltHeap.push(pathEntry.clone());
					
					
					if (DEBUG)
					    Log.debug("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
	
					// The pre-decrement runs the body at most k-1 times, to go with the one path
					// already in the list.
					while (!pathEltHeap.isEmpty() && --k > 0) {
	
					    PathEntry top = (PathEntry) pathEltHeap.get(0);
					
					    y.slotmap.EdgeList cutSet = new y.slotmap.EdgeList();
					
					    if (DEBUG)
					    	Log.debug("---------------------------------");
					
					    if (DEBUG)
					    	Log.print("top->weight=" + ((int)top.weight));
					    y.slotmap.Edge cutArc;
					    
					    if (top.heapPos == -1)
							cutArc = top.node.arc;
					    else
							cutArc = (y.slotmap.Edge) top.node.heap.get(top.heapPos);
					    cutSet.addFirst(cutArc);
					    if (DEBUG)
					    	Log.print("  cutArc=" + arcToString(cutArc, util));
					
					    // collect the sidetrack arcs along the chain of parent entries
					    PathEntry parent = top.parent;
					    while (parent != null) {
							// A parent's arc is kept only when the step to top jumped to another
							// node's tree. Steps that stay inside one tree or one arc heap (to a
							// child tree node, to the same node's heap root, or to deeper heap
							// slots) replace the parent's arc instead. Prepending while walking
							// back leaves the arcs in start-to-finish order.
							if ((parent.heapPos != -1
									|| (top.heapPos != 0
										&& top.node != parent.node.left
										&& top.node != parent.node.right))
								   && (parent.heapPos < 0 || top.heapPos == -1)) {
			
								y.slotmap.Edge cutArcToAdd;
								
								if (parent.heapPos == -1)
									cutArcToAdd = parent.node.arc;
								else
									cutArcToAdd = (y.slotmap.Edge) parent.node.heap.get(parent.heapPos);
								
								cutSet.addFirst(cutArcToAdd);
								
								if (DEBUG) {
									if (DEBUG)
										Log.debug("  cutArc=" + arcToString(cutArcToAdd, weights));
								}
							}
			
							top = parent;
							parent = top.parent;
			    	}
					    if (DEBUG) { Log.debug(""); }
				
					    // Tree edges bridge start to the first sidetrack, each sidetrack's target
					    // to the next one's source, and the last target to finish.
					    y.slotmap.EdgeList newPath = new y.slotmap.EdgeList();
					    y.slotmap.Node last = start;
					    for (y.slotmap.EdgeCursor it = cutSet.edges(); it.ok(); it.next()) {
							y.slotmap.Edge cut = it.edge();
							appendPath (last, cut.source(), shortestPathTree, newPath);
							last = cut.target();
							newPath.add(cut);
					    }
		
					    appendPath (last, finish, shortestPathTree, newPath);
					    candidatePaths.add(newPath);
			
					    // The entry just turned into a path is popped and becomes the parent of
					    // every entry spawned below.
					    paths[paths_count++] = pathEntry.parent = (PathEntry) pathEltHeap.pop();

					    if (DEBUG)
					    	Log.debug("HEAPPOP   count=" + pathEltHeap.size());
			
					    int	lastHeapPos = pathEntry.parent.heapPos;
					    SidetrackNode lastTreeNode = pathEntry.parent.node;
					    double lastWeight = pathEntry.parent.weight;
					    y.slotmap.Edge spawnEdge;
					    
					    if (DEBUG)
					    	Log.debug("lastWeight = " + ( (int)lastWeight) + " lastHeapPos=" + lastHeapPos);
	
					    // A tree entry may move to either child tree node or to its node's heap
					    // root. Each new weight swaps the spawn arc's util for the new arc's:
					    // lastWeight 3, new util 4 and spawn util 2 give 3 + 4 - 2 = 5.
					    if (lastHeapPos == -1) {
							spawnEdge = lastTreeNode.arc;
							if (DEBUG)
								Log.debug("spawnVertex=" + arcToString(spawnEdge, util));

							pathEntry.heapPos = -1;
							if (lastTreeNode.left != null) {
								if (DEBUG)
									Log.debug("from->left->arc=" + arcToString(lastTreeNode.left.arc, util));
								pathEntry.node = lastTreeNode.left;
								pathEntry.weight = lastWeight
								+ util.getDouble(pathEntry.node.arc)
								- util.getDouble(spawnEdge);
								if (DEBUG)
									Log.debug("newPath.weight=" + ((int)pathEntry.weight));
								
								pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									Log.debug("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
							}
							if (lastTreeNode.right != null) {
								if (DEBUG)
									Log.debug("from->right->arc=" + arcToString(lastTreeNode.right.arc, util));
								pathEntry.node = lastTreeNode.right;
								pathEntry.weight = lastWeight
								+ util.getDouble(pathEntry.node.arc)
								- util.getDouble(spawnEdge);
								if (DEBUG)
									Log.debug("newPath.weight=" + ((int)pathEntry.weight));
								
								pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									Log.debug("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
							}
							if (lastTreeNode.heapSize > 0) {
								if (DEBUG)
									Log.debug("from->arcHeapSize=" + lastTreeNode.heapSize);
								pathEntry.heapPos = 0;
								pathEntry.node = lastTreeNode;
								pathEntry.weight = lastWeight
								+ util.getDouble(pathEntry.node.heap.get(0))
								- util.getDouble(spawnEdge);
								
								pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									Log.debug("HEAPADD " + arcToString((y.slotmap.Edge)pathEntry.node.heap.get(0), util) + " count=" + pathEltHeap.size());
							}
						} else {
							spawnEdge = (y.slotmap.Edge)lastTreeNode.heap.get(lastHeapPos);
							if (DEBUG)
							Log.debug("spawnVertex=" + arcToString(spawnEdge, util));
							pathEntry.node = lastTreeNode;
				
							// Heap entries move to array-heap children 2i+1 and 2i+2, so slot 1
							// spawns slots 3 and 4, each only if it is below heapSize.
							int	iChild = 2 * lastHeapPos + 1;
							if (lastTreeNode.heapSize > iChild) {
								pathEntry.heapPos = iChild;
								pathEntry.weight = lastWeight
								+ util.getDouble(pathEntry.node.heap.get(iChild))
								- util.getDouble(spawnEdge);
								if (DEBUG)
									Log.debug("newPath.heapPos=" + pathEntry.heapPos + "  from->arcHeap[iChild]=" + arcToString((y.slotmap.Edge)lastTreeNode.heap.get(iChild), util));
							pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									Log.debug("HEAPADD " + arcToString((y.slotmap.Edge)pathEntry.node.heap.get(iChild), util) + " count=" + pathEltHeap.size());
								if (lastTreeNode.heapSize > iChild+1) {
									pathEntry.heapPos = iChild+1;
								pathEntry.weight = lastWeight
										+ util.getDouble(pathEntry.node.heap.get(iChild+1))
										- util.getDouble(spawnEdge);
									if (DEBUG)
										Log.debug("newPath.heapPos=" + pathEntry.heapPos + "  from->arcHeap[iChild]=" + arcToString((y.slotmap.Edge)lastTreeNode.heap.get(iChild+1), util));
									pathEltHeap.push(pathEntry.clone());
									if (DEBUG)
										Log.debug("HEAPADD " +  arcToString((y.slotmap.Edge)pathEntry.node.heap.get(iChild+1), util) + " count=" + pathEltHeap.size());
								}
							}
					    }
				
	
					    // Whatever kind the entry is, the path may also continue after the spawn
					    // arc with the cheapest sidetrack reachable from its target; the weight
					    // then grows by that arc's util and no arc is removed.
					    if (sidetracks[spawnEdge.target().index()] != null) {
							pathEntry.heapPos = -1;
							pathEntry.node=sidetracks[spawnEdge.target().index()];
							pathEntry.weight = lastWeight
							+ util.getDouble(pathEntry.node.arc);
							if (DEBUG)
								Log.debug("pathGraph[spawnVertex->dest]->arc"
								+ arcToString(pathEntry.node.arc, util)
								+ " newPath.weight=" + ((int)pathEntry.weight));
							pathEltHeap.push(pathEntry.clone());
							if (DEBUG)
								Log.debug("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
					    }
			
			    	}
				}
			}
	    }
	    // buildSidetrackHeap, mergeTrees and printTree read these fields, so they work only during
	    // a run.
	    sidetracks = null;
	    treeNodes = null;
	    util = null;
	
	    return candidatePaths;
	  }
	
	/**
	 * Gives node idx a sidetrack tree. Its cheapest sidetrack becomes a new SidetrackNode, the
	 * others go into an array heap on it, and that node is inserted into a copy of the tree built
	 * for prevIndex, the node's successor toward finish. prevIndex -1 marks finish, whose tree
	 * starts empty.
	 */
	void buildSidetrackHeap (int idx, int prevIndex) {
	    if (DEBUG)
	    	Log.debug("buildSidetracksHeap(" + idx + ',' + prevIndex + ")");

		SidetrackNode path = prevIndex != -1 ? sidetracks[prevIndex] : null;
	
	    int heapSize = 0;
	    y.slotmap.Edge min = null;
	    for (y.slotmap.Edge ei = treeNodes[idx].firstOutEdge(); ei != null; ei = ei.nextOutEdge()) {
		double uweight = util.getDouble(ei);
		// Tree arcs and arcs toward nodes that cannot reach finish have util -1; any other arc,
		// util 0 included, is a sidetrack.
		if (uweight >= 0.0) {
		    // heapSize counts each sidetrack after the first, which is every one except the arc
		    // that ends up as min.
		    if (min == null)
				min = ei;
		    else {
				if (uweight < util.getDouble(min))
				    min = ei;
			heapSize++;
		    }
		}
	    }
	    if (min != null) {
		if (DEBUG)
			Log.debug("heapSize=" + heapSize + "  min=" + arcToString(min, util));
		int index = idx;
		sidetracks[idx] = new SidetrackNode();
		sidetracks[index].arc = min;
		sidetracks[index].heapSize = heapSize;
		sidetracks[index].index = index;

		if (heapSize > 0) {
		    y.slotmap.Edge [] edgeHeap = new y.slotmap.Edge [heapSize];
		    heapSize = 0;
		    for (y.slotmap.Edge ei = treeNodes[idx].firstOutEdge(); ei != null; ei = ei.nextOutEdge()) {
			// Comparing identity with min leaves out exactly one arc even when others have equal
			// util.
			if (util.getDouble(ei) >= 0.0
					&& ei != min)
			    edgeHeap[heapSize++] = ei;
		    }

		    Comparator comp = new Comparator() {
			    public int compare(Object a, Object b) {
				double diff = util.getDouble(a) - util.getDouble(b);
				return (diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0);
			    }
			};
		   
		    // The array is heapified in place and only read afterwards, so heap positions stored
		    // in PathEntry stay valid.
		    sidetracks[index].heap = new BinaryHeap(edgeHeap, comp);
		} else {
		    	sidetracks[index].heap = null;
		}

		if (DEBUG)
			Log.debug("preTreeHeapAdd");
		printTree(sidetracks[index], 0);
		sidetracks[index] = mergeTrees(path, sidetracks[index]);
		if (DEBUG)
			Log.debug("postTreeHeapAdd");
		printTree(sidetracks[index], 0);
	    } else {
			// With no sidetracks of its own, the node shares its successor's tree unchanged.
			sidetracks[idx] = path;

		if (DEBUG)
			Log.debug("no sidetracks. propagating prev");
	    }
	  };
	  
    	/**
    	 * 'to' must lie on from's tree path; otherwise getObject returns null at a node without a
    	 * tree edge, and e.target() throws NullPointerException.
    	 */
    	void appendPath (y.slotmap.Node from, y.slotmap.Node to, y.slotmap.DataMap shortestPathTree, y.slotmap.EdgeList p) {
			y.slotmap.Node actual = from;
			
			// follow the tree edges from 'from' until 'to' is reached
			for (;actual != to;) {
				y.slotmap.Edge e = ((y.slotmap.Edge)shortestPathTree.getObject(actual));
				actual = e.target();
				p.add(e);
			}
		};

		/**
		 * Every output is guarded by DEBUG, so with DEBUG off the call only walks the tree.
		 */
		void printTree(SidetrackNode node, int indent) {
		    for (int i = 0; i < indent; ++i)
				if (DEBUG)
					Log.print(" ");
		    if (node == null) {
				if (DEBUG)
					Log.debug("-");
				return;
			}
		    if (DEBUG)
				Log.print(arcToString(node.arc, util) + " nDescent=" + node.depth);
			
			if (DEBUG)
				Log.print(" [");
			if (node.heap != null) {
			    for (int i = 0; i < node.heapSize; ++i) {
				if (DEBUG)
					Log.print(arcToString((y.slotmap.Edge)node.heap.get(i), util));
			    }
			}
			if (DEBUG)
				Log.debug("]");
		    if (node.left != null || node.right != null) {
				printTree(node.left, indent+1);
				printTree(node.right, indent+1);
		    }
		};


		String arcToString(y.slotmap.Edge e, y.slotmap.DataMap weights) {
			return "("+e.source().index()+" "+e.target().index()+" "+((int)weights.getDouble(e))+")";
		}

		/**
		 * Inserts node tree2, whose children are overwritten, into tree1 as a min-heap on util and
		 * returns the new root. tree1's nodes on the insertion path are cloned, so the tree still
		 * held for the successor node is left unchanged while untouched subtrees are shared.
		 */
		SidetrackNode mergeTrees(SidetrackNode tree1, SidetrackNode tree2) {
		  if (tree1 == null) {
			tree2.right = tree2.left = null;
			tree2.depth = 0;
		
			return tree2;
		  }
		  if (DEBUG)
			Log.debug("newTreeHeapAdd(" + tree1.index + "," + tree2.index + ")");
		  tree1 = (SidetrackNode)tree1.clone();
		  int side = 0;
		  tree1.depth++;
		  // merge into the left subtree if it is missing or shallower than the right one
		  if (tree1.left == null || (tree1.right != null && tree1.right.depth > tree1.left.depth))
			  side=1;

		  // When tree2 is cheaper it takes over tree1's children and count as the new root, and
		  // the displaced tree1 copy is pushed down one side instead.
		  if (util.getDouble(tree1.arc) > util.getDouble(tree2.arc)) {
			tree2.left = (tree1.left);
			tree2.right = tree1.right;
			tree2.depth = tree1.depth;
		
			if (side != 0)
				tree2.left = mergeTrees(tree2.left, tree1);
			else
				tree2.right = mergeTrees(tree2.right, tree1);
			return tree2;
		  } else {
			if (side != 0)
				tree1.left = mergeTrees(tree1.left, tree2);
			else
				tree1.right = mergeTrees(tree1.right, tree2);

			return tree1;
		  }
		};

		// Implements MinHeap with duplicates.
		static class BinaryHeap {
			Object items[];
			int size = 0;
			Comparator comp;
			
			/**
			 * Uses the given array as storage and heapifies it bottom-up from the last parent, for
			 * example slots 1 then 0 for five items.
			 */
			BinaryHeap(Object items[], Comparator comp) {
			    this.items = items;
			    this.comp = comp;
			    this.size = items.length;
			    for (int i = items.length/2 - 1; i >= 0; --i)
				throwDown(i);
			}

			/**
			 * While a node has two children the smaller one is followed; a lone last child
			 * (tmpItem == size-1) gets one final comparison.
			 */
			void throwDown (int index) {
				Object d=items[index];
				int curs = index;
				Object array[] = items;
				int tmpItem = 2*curs + 1;
				
				int sizeopt = size - 1;
				for (; tmpItem <sizeopt; tmpItem = 2*tmpItem + 1) {
					if (this.comp.compare(array[tmpItem], array[tmpItem+1]) > 0)
						tmpItem++;
					if (this.comp.compare(d, array[tmpItem]) > 0) {
						array[curs] = array[tmpItem];
						curs = tmpItem;
				} else
					break;
				}
				if (tmpItem == sizeopt) {
					if (this.comp.compare(d, array[tmpItem]) > 0) {
						array[curs] = array[tmpItem];
						curs = tmpItem;
					}
				}
				array[curs] = d;
			}

		  BinaryHeap(int expectedSize, Comparator comp) {
			items = new Object[expectedSize];
			this.comp = comp;
		  }
		
		  /**
		   * Sifts x up from slot size. The explicit break at tmpItem 0 is needed because (0-1)/2
		   * is 0 in Java integer division. The array never grows, so pushing past its length
		   * throws ArrayIndexOutOfBoundsException.
		   */
		  void push(Object x) {
			int curs = size;
		
			if (curs > 0) {
				for (int tmpItem= (curs-1)/2;; tmpItem = (tmpItem-1)/2) {
					if (this.comp.compare (items[tmpItem], x) > 0) {
						items[curs] = items[tmpItem];
						curs = tmpItem;
					} else
						break;
					if(tmpItem<=0) break;
				}
			}
			items[curs] = x;
			size++;
		  }
		
		  /**
		   * The heap must not be empty, since size would drop to -1 and the array access would
		   * fail.
		   */
		  Object pop() {
			Object top = items[0];
			items[0] = items[--size];
			throwDown (0);
			return top;
		  };
	  
		  boolean isEmpty() {
			return size == 0;
		  }

		  int size() {
			return size;
		  }

		  Object get(int i) {
			return items[i];
		  }
		};

	  
} // end of class KShortestPath
