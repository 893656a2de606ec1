package qualevio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Comparator;
import java.util.StringTokenizer;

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
	     * Merge depth of this subtree. mergeTrees reads it to pick the shallower side, which keeps
	     * the tree roughly balanced.
	     */
	    int depth;   // used to choose the subtree to merge into
	    /**
	     * Cheapest sidetrack at this tree node. Along every tree path, util of this arc never
	     * decreases from root to leaf.
	     */
	    y.slotmap.Edge arc;                    // corresponding original arc
	    /**
	     * Holds this node's remaining sidetracks ordered by util. It is null when there are none.
	     */
	    BinaryHeap heap;       // other out-neighbors
	    /**
	     * Count of arcs in heap. This is the number of positive-util arcs out of the node, minus
	     * the one kept in arc.
	     */
	    int heapSize;
	    int index;        // index in pathGraph (for debugging)
	
	
		// Methods.
		public Object clone() {
			try {
				// Shallow copy: the children, heap and arc are shared with the copy.
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// Unreachable, because the class implements Cloneable.
				throw new InternalError("Bogus");
			}
		}
	};
	
	// "path" within a candidate list
	// equivalent to a path in the heap
	static class PathEntry implements Cloneable {
	    PathEntry() { };
	    SidetrackNode node;  // node in the sidetrack tree
	    /**
	     * When not -1, this is the slot in node.heap whose arc the entry stands for.
	     */
	    int heapPos;                         // -1 means on tree, else on a heap
	    /**
	     * The entry this one was derived from. Following the chain rebuilds the set of sidetracks
	     * in the path.
	     */
	    PathEntry parent;
	    /**
	     * Extra cost of the path over the shortest path, as the sum of util over its sidetracks.
	     */
	    double weight;
		
		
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
	private y.slotmap.EdgeMap util;  // set by kShortestPaths; Arc data -> double
	private static boolean DEBUG = false;
	
	/**
	 * Takes args: start index, target index, k and a graph file. Prints each path's arcs and then
	 * its total length.
	 */
	public static void main(String args[]) {
	    // cmdline tests.
	    if (args.length != 4) {
		System.err.println("usage: java KShortestPath <startID> <targetID> <k> <graphfile>");
		System.exit(1);
	    }

		y.slotmap.Graph2 graph = new y.slotmap.Graph2();
		y.slotmap.EdgeMap weights = graph.V();
		KShortestPath ksp = new KShortestPath();
		try {
			ksp.loadGraph(graph, weights, args[3]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		y.slotmap.Node nodes[] = graph.T();
		y.slotmap.CandidateList pathList = ksp.kShortestPaths(graph, weights, nodes[Integer.parseInt(args[0])], nodes[Integer.parseInt(args[1])], Integer.parseInt(args[2]));
		y.slotmap.BendCursor cursor = pathList.a();
		while(cursor.do_()) {
			double len = 0;
			y.slotmap.EdgeCursor edges = ((y.slotmap.EdgeList) cursor.for_()).aH();
			while (edges.do_()) {
				y.slotmap.Edge e = edges.else_();
				len += weights.do_(e);
				y.d.o.if__2("("+e.j().d()+" "+e.h().d()+" "+((int)weights.do_(e))+") ");
				edges.if_();
			}
			y.d.o.int_(""+((int)len));
			cursor.if_();
		}
		
	}
	
	  void loadGraph(y.slotmap.Graph2 graph, y.slotmap.EdgeMap weights, String filename)
	    throws IOException {
	    StringTokenizer st;
	    BufferedReader rd;
		rd = new BufferedReader(new FileReader(filename));
		String buf;

		// The first line holds the node count n. Node IDs in later lines must lie in 0..n-1.
		y.slotmap.Node nodes[] = new y.slotmap.Node[Integer.parseInt(rd.readLine())];
		for (int i = 0; i < nodes.length; i++)
		    nodes[i] = graph.y();

		while ((buf = rd.readLine()) != null) {
		    // Any of '(', ',', ' ', ')' separate tokens, so "(0, 3, 2.5)" reads as arc 0->3 with
		    // weight 2.5. Tokens after the weight are ignored.
		    st = new StringTokenizer(buf, "(, )");      
		    int from = Integer.parseInt(st.nextToken());
		    int to = Integer.parseInt(st.nextToken());
		    double weight = Double.parseDouble(st.nextToken());
		    weights.a(graph.a(nodes[from], nodes[to]), weight);
		}
	  }
	  
	  public y.slotmap.CandidateList kShortestPaths (y.slotmap.Graph2 graph, y.slotmap.DataMap weights, y.slotmap.Node start, y.slotmap.Node finish, int k) {    
	    y.slotmap.NodeMap shortestPathTree;// tree of shortest paths from all nodes to finish (NULL means same vertex)
	    y.slotmap.NodeMap distance;              // d(v) for all v

	    shortestPathTree = y.d.y_2.a(new y.slotmap.Edge[graph.R()]);
	    distance = y.d.y_2.a(new double[graph.R()]);

	    for (y.slotmap.EdgeCursor i = graph.w(); i.do_(); (i).if_()  ) {
			graph.int_(i.else_());
		}
	    PathUtils.storeDijkstraPaths(graph, finish, true, weights, distance, shortestPathTree);
	    for (y.slotmap.EdgeCursor i = graph.w(); i.do_(); (i).if_()  ) {
			graph.int_(i.else_());
		}
	    // we now have shortestPathTree and distance available

	    y.slotmap.CandidateList candidatePaths = new y.slotmap.CandidateList ();
	    y.slotmap.EdgeList p = new y.slotmap.EdgeList();

	    // If start cannot reach finish, the list is returned empty.
	    if (shortestPathTree.for_(start) != null || start == finish) {
			// add the shortest path to the list
			appendPath (start, finish, shortestPathTree, p);
	
			candidatePaths.add(p);
	
			// For k <= 1 only the shortest path is returned.
			if (k>1){
				treeNodes = graph.T();
			    sidetracks = new SidetrackNode[graph.R()];
			    util = y.d.y_2.if__3(new double[graph.N()]);
			    for (y.slotmap.NodeCursor nc = graph.F(); nc.do_(); nc.if_()) {
					y.slotmap.Node node = nc.case_();
					y.slotmap.Edge pathEdge = (y.slotmap.Edge)shortestPathTree.for_(node);
					for (y.slotmap.Edge it =  node.else_(); it != null; it = it.i()) {
						// if not on shortest path and the next node has a finite distance
						if (it != pathEdge && distance.do_(it.h()) < Double.MAX_VALUE) {
							// Sidetrack cost = w(u,v) - (d(u) - d(v)). With w=5, d(u)=7, d(v)=4
							// the cost is 5 - 3 = 2, the extra length paid for leaving the tree
							// here.
							util.a(it,
										   weights.do_(it) - (distance.do_(node) - distance.do_(it.h())));
							if (DEBUG)
							y.d.o.int_("sidetrack: " + arcToString(it, util));
						} else {
							if (DEBUG)
							y.d.o.int_("shortpath: " + arcToString(it, weights));
						}
					}
			    }

			    // Runs BFS from finish down the tree. Each node's tree toward finish is built
			    // before its children's, so buildSidetrackHeap can read sidetracks[prevIndex].
			    y.d.j queue = new y.d.j(graph.R());
			    // BFS on shortestPathTree from root, merging trees as we descend
			    queue.a(finish);
			    while (!queue.if_()) {
					y.slotmap.Node u = (y.slotmap.Node)queue.new_();
					y.slotmap.Edge pathEdge = (y.slotmap.Edge)shortestPathTree.for_(u);
					buildSidetrackHeap(u.d(), pathEdge == null ? -1 : pathEdge.h().d());
					for (y.slotmap.Edge uv = u.c(); uv != null; uv = uv.f()) {
						y.slotmap.Node v = uv.j();
						if (shortestPathTree.for_(v) == uv)
							queue.a(v);
					}
			    }
			    
			    // With no sidetrack reachable from start, only the shortest path exists.
			    if (sidetracks[start.d()] != null) {
			
				    for (int i = 0; i < sidetracks.length; ++i) {
						if (DEBUG)
							y.d.o.int_("tree for  node " + i);
						// Prints only when DEBUG is set.
						printTree(sidetracks[i], 0);
				    }
	
					// insert PathEntry onto the top of the heap
					Comparator comp = new Comparator() {
							public int compare(Object a, Object b) {
							    PathEntry ea = (PathEntry) a, eb = (PathEntry) b;
							    double diff = ea.weight - eb.weight;
							    // Returns the sign of the weight difference. A NaN difference
							    // compares equal.
							    return (diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0);
							}
			    	};
					PathEntry[] paths = new PathEntry[k+1];
					int paths_count = 0;
	
					PathEntry pathEntry = new PathEntry();
					pathEntry.weight = util.do_(sidetracks[start.d()].arc);
					pathEntry.heapPos = -1;
					pathEntry.node = sidetracks[start.d()];
					pathEntry.parent = null;
					
					// The first entry plus at most 4 pushes per pop fit, since the loop pops at
					// most k-1 times.
					BinaryHeap pathEltHeap = new BinaryHeap(4*(k+1), comp);
					// pathEntry serves as a scratch record, so every push stores a clone.
					pathEltHeap.push(pathEntry.clone());
					
					
					if (DEBUG)
					    y.d.o.int_("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
	
					// The shortest path is already listed, so at most k-1 more are produced.
					while (!pathEltHeap.isEmpty() && --k > 0) {
	
					    PathEntry top = (PathEntry) pathEltHeap.get(0);
					
					    y.slotmap.EdgeList cutSet = new y.slotmap.EdgeList();
					
					    if (DEBUG)
					    	y.d.o.int_("---------------------------------");
					
					    if (DEBUG)
					    	y.d.o.if__2("top->weight=" + ((int)top.weight));
					    y.slotmap.Edge cutArc;
					    
					    if (top.heapPos == -1)
							cutArc = top.node.arc;
					    else
							cutArc = (y.slotmap.Edge) top.node.heap.get(top.heapPos);
					    // The loop below needs cutSet to list arcs in order from start toward
					    // finish.
					    cutSet.do_(cutArc);
					    if (DEBUG)
					    	y.d.o.if__2("  cutArc=" + arcToString(cutArc, util));
					
					    // collect the sidetrack arcs along the chain of parent entries
					    PathEntry parent = top.parent;
					    // A parent's arc stays only when the step to its child entry was a jump to
					    // the tree at the arc's head. A step to a tree child, or into the node's
					    // own heap, replaces the parent's arc.
					    while (parent != null) {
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
								
								cutSet.do_(cutArcToAdd);
								
								if (DEBUG) {
									if (DEBUG)
										y.d.o.int_("  cutArc=" + arcToString(cutArcToAdd, weights));
								}
							}
			
							top = parent;
							parent = top.parent;
			    	}
					    if (DEBUG) { y.d.o.int_(""); }
				
					    y.slotmap.EdgeList newPath = new y.slotmap.EdgeList();
					    y.slotmap.Node last = start;
					    // Tree arcs fill the gap between sidetracks: from the previous sidetrack's
					    // head to the next one's tail.
					    for (y.slotmap.EdgeCursor it = cutSet.aH(); it.do_(); it.if_()) {
							y.slotmap.Edge cut = it.else_();
							appendPath (last, cut.j(), shortestPathTree, newPath);
							last = cut.h();
							newPath.add(cut);
					    }
		
					    appendPath (last, finish, shortestPathTree, newPath);
					    candidatePaths.add(newPath);
			
					    // Every entry pushed below carries this popped entry as its parent.
					    paths[paths_count++] = pathEntry.parent = (PathEntry) pathEltHeap.pop();

					    if (DEBUG)
					    	y.d.o.int_("HEAPPOP   count=" + pathEltHeap.size());
			
					    int	lastHeapPos = pathEntry.parent.heapPos;
					    SidetrackNode lastTreeNode = pathEntry.parent.node;
					    double lastWeight = pathEntry.parent.weight;
					    y.slotmap.Edge spawnEdge;
					    
					    if (DEBUG)
					    	y.d.o.int_("lastWeight = " + ( (int)lastWeight) + " lastHeapPos=" + lastHeapPos);
	
					    if (lastHeapPos == -1) {
							spawnEdge = lastTreeNode.arc;
							if (DEBUG)
								y.d.o.int_("spawnVertex=" + arcToString(spawnEdge, util));

							pathEntry.heapPos = -1;
							if (lastTreeNode.left != null) {
								if (DEBUG)
									y.d.o.int_("from->left->arc=" + arcToString(lastTreeNode.left.arc, util));
								pathEntry.node = lastTreeNode.left;
								// Replacing the spawn arc by the child's arc changes the weight by
								// their util difference. With lastWeight 5, spawn 3 and child 4
								// the new weight is 6.
								pathEntry.weight = lastWeight
								+ util.do_(pathEntry.node.arc)
								- util.do_(spawnEdge);
								if (DEBUG)
									y.d.o.int_("newPath.weight=" + ((int)pathEntry.weight));
								
								pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									y.d.o.int_("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
							}
							if (lastTreeNode.right != null) {
								if (DEBUG)
									y.d.o.int_("from->right->arc=" + arcToString(lastTreeNode.right.arc, util));
								pathEntry.node = lastTreeNode.right;
								pathEntry.weight = lastWeight
								+ util.do_(pathEntry.node.arc)
								- util.do_(spawnEdge);
								if (DEBUG)
									y.d.o.int_("newPath.weight=" + ((int)pathEntry.weight));
								
								pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									y.d.o.int_("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
							}
							if (lastTreeNode.heapSize > 0) {
								if (DEBUG)
									y.d.o.int_("from->arcHeapSize=" + lastTreeNode.heapSize);
								// The root of this node's own heap replaces the tree arc in the
								// same way.
								pathEntry.heapPos = 0;
								pathEntry.node = lastTreeNode;
								pathEntry.weight = lastWeight
								+ util.do_(pathEntry.node.heap.get(0))
								- util.do_(spawnEdge);
								
								pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									y.d.o.int_("HEAPADD " + arcToString((y.slotmap.Edge)pathEntry.node.heap.get(0), util) + " count=" + pathEltHeap.size());
							}
						} else {
							spawnEdge = (y.slotmap.Edge)lastTreeNode.heap.get(lastHeapPos);
							if (DEBUG)
							y.d.o.int_("spawnVertex=" + arcToString(spawnEdge, util));
							pathEntry.node = lastTreeNode;
				
							// The children of heap slot i are at 2i+1 and 2i+2.
							int	iChild = 2 * lastHeapPos + 1;
							if (lastTreeNode.heapSize > iChild) {
								pathEntry.heapPos = iChild;
								pathEntry.weight = lastWeight
								+ util.do_(pathEntry.node.heap.get(iChild))
								- util.do_(spawnEdge);
								if (DEBUG)
									y.d.o.int_("newPath.heapPos=" + pathEntry.heapPos + "  from->arcHeap[iChild]=" + arcToString((y.slotmap.Edge)lastTreeNode.heap.get(iChild), util));
							pathEltHeap.push(pathEntry.clone());
								if (DEBUG)
									y.d.o.int_("HEAPADD " + arcToString((y.slotmap.Edge)pathEntry.node.heap.get(iChild), util) + " count=" + pathEltHeap.size());
								if (lastTreeNode.heapSize > iChild+1) {
									pathEntry.heapPos = iChild+1;
								pathEntry.weight = lastWeight
										+ util.do_(pathEntry.node.heap.get(iChild+1))
										- util.do_(spawnEdge);
									if (DEBUG)
										y.d.o.int_("newPath.heapPos=" + pathEntry.heapPos + "  from->arcHeap[iChild]=" + arcToString((y.slotmap.Edge)lastTreeNode.heap.get(iChild+1), util));
									pathEltHeap.push(pathEntry.clone());
									if (DEBUG)
										y.d.o.int_("HEAPADD " +  arcToString((y.slotmap.Edge)pathEntry.node.heap.get(iChild+1), util) + " count=" + pathEltHeap.size());
								}
							}
					    }
				
	
					    // This one keeps the spawn arc and adds the cheapest sidetrack reachable
					    // after its head, so util is added and nothing is subtracted.
					    if (sidetracks[spawnEdge.h().d()] != null) {
							pathEntry.heapPos = -1;
							pathEntry.node=sidetracks[spawnEdge.h().d()];
							pathEntry.weight = lastWeight
							+ util.do_(pathEntry.node.arc);
							if (DEBUG)
								y.d.o.int_("pathGraph[spawnVertex->dest]->arc"
								+ arcToString(pathEntry.node.arc, util)
								+ " newPath.weight=" + ((int)pathEntry.weight));
							pathEltHeap.push(pathEntry.clone());
							if (DEBUG)
								y.d.o.int_("HEAPADD " + arcToString(pathEntry.node.arc, util) + " count=" + pathEltHeap.size());
					    }
			
			    	}
				}
			}
	    }
	    // Cleared so the per-call state is null between calls.
	    sidetracks = null;
	    treeNodes = null;
	    util = null;
	
	    return candidatePaths;
	  }
	
	/**
	 * Builds the sidetrack tree for node idx. It inserts idx's cheapest sidetrack into a
	 * path-copied version of the tree of prevIndex, the next node toward finish (-1 at finish).
	 */
	void buildSidetrackHeap (int idx, int prevIndex) {
	    if (DEBUG)
	    	y.d.o.int_("buildSidetracksHeap(" + idx + ',' + prevIndex + ")");

		SidetrackNode path = prevIndex != -1 ? sidetracks[prevIndex] : null;
	
	    int heapSize = 0;
	    y.slotmap.Edge min = null;
	    for (y.slotmap.Edge ei = treeNodes[idx].else_(); ei != null; ei = ei.i()) {
		double uweight = util.do_(ei);
		// Only arcs with positive util count as sidetracks.
		if (uweight > 0.0) {
		    if (min == null)
				min = ei;
		    else {
				if (uweight < util.do_(min))
				    min = ei;
			heapSize++;
		    }
		}
	    }
	    // Nodes without sidetracks share the tree of the next node unchanged.
	    if (min != null) {
		if (DEBUG)
			y.d.o.int_("heapSize=" + heapSize + "  min=" + arcToString(min, util));
		int index = idx;
		sidetracks[idx] = new SidetrackNode();
		sidetracks[index].arc = min;
		sidetracks[index].heapSize = heapSize;
		sidetracks[index].index = index;

		if (heapSize > 0) {
		    y.slotmap.Edge [] edgeHeap = new y.slotmap.Edge [heapSize];
		    heapSize = 0;
		    for (y.slotmap.Edge ei = treeNodes[idx].else_(); ei != null; ei = ei.i()) {
			if (util.do_(ei) > 0.0
					&& ei != min)
			    edgeHeap[heapSize++] = ei;
		    }

		    Comparator comp = new Comparator() {
			    public int compare(Object a, Object b) {
				double diff = util.do_(a) - util.do_(b);
				return (diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0);
			    }
			};
		   
		    sidetracks[index].heap = new BinaryHeap(edgeHeap, comp);
		} else {
		    	sidetracks[index].heap = null;
		}

		if (DEBUG)
			y.d.o.int_("preTreeHeapAdd");
		printTree(sidetracks[index], 0);
		sidetracks[index] = mergeTrees(path, sidetracks[index]);
		if (DEBUG)
			y.d.o.int_("postTreeHeapAdd");
		printTree(sidetracks[index], 0);
	    } else {
			sidetracks[idx] = path;

		if (DEBUG)
			y.d.o.int_("no sidetracks. propagating prev");
	    }
	  };
	  
    	/**
    	 * Appends tree arcs from 'from' until 'to'. 'to' must lie on the tree path from 'from',
    	 * since otherwise the lookup yields null and the loop fails. from == to appends nothing.
    	 */
    	void appendPath (y.slotmap.Node from, y.slotmap.Node to, y.slotmap.DataMap shortestPathTree, y.slotmap.EdgeList p) {
			y.slotmap.Node actual = from;
			
			// follow the tree edges from 'from' until 'to' is reached
			for (;actual != to;) {
				y.slotmap.Edge e = ((y.slotmap.Edge)shortestPathTree.for_(actual));
				actual = e.h();
				p.add(e);
			}
		};

		void printTree(SidetrackNode node, int indent) {
		    for (int i = 0; i < indent; ++i)
				if (DEBUG)
					y.d.o.if__2(" ");
		    if (node == null) {
				if (DEBUG)
					y.d.o.int_("-");
				return;
			}
		    if (DEBUG)
				y.d.o.if__2(arcToString(node.arc, util) + " nDescent=" + node.depth);
			
			if (DEBUG)
				y.d.o.if__2(" [");
			if (node.heap != null) {
			    for (int i = 0; i < node.heapSize; ++i) {
				if (DEBUG)
					y.d.o.if__2(arcToString((y.slotmap.Edge)node.heap.get(i), util));
			    }
			}
			if (DEBUG)
				y.d.o.int_("]");
		    if (node.left != null || node.right != null) {
				printTree(node.left, indent+1);
				printTree(node.right, indent+1);
		    }
		};


		String arcToString(y.slotmap.Edge e, y.slotmap.DataMap weights) {
			return "("+e.j().d()+" "+e.h().d()+" "+((int)weights.do_(e))+")";
		}

		/**
		 * Inserts tree2, a fresh single node, into tree1 and returns the new root. Nodes on the
		 * descent are cloned, so other nodes' trees that share tree1 are left unchanged.
		 */
		SidetrackNode mergeTrees(SidetrackNode tree1, SidetrackNode tree2) {
		  if (tree1 == null) {
			// Clears the children and depth so a reused node is inserted as a leaf.
			tree2.right = tree2.left = null;
			tree2.depth = 0;
		
			return tree2;
		  }
		  if (DEBUG)
			y.d.o.int_("newTreeHeapAdd(" + tree1.index + "," + tree2.index + ")");
		  tree1 = (SidetrackNode)tree1.clone();
		  int side = 0;
		  tree1.depth++;
		  // merge into the left subtree if it is missing or shallower than the right one
		  if (tree1.left == null || (tree1.right != null && tree1.right.depth > tree1.left.depth))
			  side=1;

		  // The smaller util stays on top. tree2 takes over tree1's children and pushes the copy
		  // of tree1 down into them.
		  if (util.do_(tree1.arc) > util.do_(tree2.arc)) {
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
			 * Heapifies the given array in place and keeps it as storage.
			 */
			BinaryHeap(Object items[], Comparator comp) {
			    this.items = items;
			    this.comp = comp;
			    this.size = items.length;
			    for (int i = items.length/2 - 1; i >= 0; --i)
				throwDown(i);
			}

			void throwDown (int index) {
				Object d=items[index];
				int curs = index;
				Object array[] = items;
				int tmpItem = 2*curs;
				
				int sizeopt = size - 1;
				for (; tmpItem <sizeopt; tmpItem *= 2) {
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

		  /**
		   * Capacity is fixed at expectedSize and never grows. Pushing past it throws.
		   */
		  BinaryHeap(int expectedSize, Comparator comp) {
			items = new Object[expectedSize];
			this.comp = comp;
		  }
		
		  void push(Object x) {
			int curs = size;
		
			if (curs > 0) {
				for (int tmpItem= curs/2;; tmpItem/=2) {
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
		   * Must not be called on an empty heap.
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
