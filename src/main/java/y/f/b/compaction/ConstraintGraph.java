/*
 * Builds a constraint graph for one axis of a layout. Its nodes are segments, which are chains of
 * source-graph nodes, and its edges require a minimum distance from one segment to another.
 * Construction first groups source nodes into segments. It then turns spaced source edges and
 * paths into weighted constraint edges, each with a cost. It also records one MinDistEdge per
 * segment for compactors to read. After computeAllPairsLongestPath, matrix mode takes distances
 * from a longest-path matrix instead of edge weights. That matrix is needed by separate,
 * areSeparated, getMinDist and transitiveReduction. Rebuilding the constraints leaves matrix mode
 * again.
 */
package y.f.b.compaction;

import java.util.Comparator;
import java.util.Iterator;

import layout.edgeports.Direction;
import y.layout.orthogonal.edgeports.GraphSource;
import layout.edgeports.PathInfo;
import qualevio.TopologicalSort;
import app.graph.util.Log;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/** Represents the geometry in a layout */
public class ConstraintGraph {
  /**
   * Values for kind. A HORIZONTAL graph forms segments along UP/DOWN edges and spaces them with
   * RIGHT/LEFT edges; a VERTICAL graph does the reverse.
   */
  public static final short HORIZONTAL = 0;
  public static final short VERTICAL = 1;

  /**
   * Marks a pair with no known distance. Because it is the largest int, code that replaces a
   * distance must test for it explicitly.
   */
  private static final int INFINITE = Integer.MAX_VALUE;

  private int kind;
  private GraphSource spec;
  /**
   * Holds one node per segment; each edge requires a minimum distance from its source segment to
   * its target segment.
   */
  private Graph2 graph;
  /**
   * Required distance per constraint edge, used outside matrix mode.
   */
  private EdgeMap edgeWeights;
  /**
   * Cost per constraint edge as set by setWeight; newly created edges start at 0.
   */
  private EdgeMap edgeValues;
  /**
   * Maps constraint-graph nodes to their segments.
   */
  private NodeMap nodesByVertex;
  /**
   * Maps constraint-graph nodes to the MinDistEdge recorded for their segment.
   */
  private NodeMap distanceEdges; 
  /**
   * Maps nodes of the source graph to the segment holding them; the map is created on the source
   * graph.
   */
  private NodeMap nodesByEdge; 

  /**
   * Longest distances between segments, indexed by segment index; only read in matrix mode.
   */
  private IntMatrix minDist;
  private int nodeCount;
  private CandidateList nodeList;
  /**
   * Segments by index, so a matrix row can be turned back into a segment.
   */
  private Segment[] nodeArray;
  /**
   * True after computeAllPairsLongestPath; reset by addConstraints.
   */
  private boolean matrixMode;

  public ConstraintGraph (int kind, GraphSource spec) {
    this.matrixMode = false; 
    this.kind = kind;  
    this.spec = spec; 
    // Segments must exist before buildGraph runs, because every constraint looks its segments up
    // through nodesByEdge.
    buildNodes (kind, spec);
    buildGraph ();
  }

  /**
   * Adds constraint edges first, then records distance edges; both read the segments made by
   * buildNodes.
   */
  public void buildGraph () {
    addConstraints (kind, spec);
    buildDistanceGraph (kind, spec);

  }

  /**
   * Rebuilds the edges from the source and leaves matrix mode, so matrix-only methods throw until
   * computeAllPairsLongestPath runs again.
   */
  public void reapplyConstraints () {    
    addConstraints (kind, spec);
  }

  public void dispose () {
    // This map belongs to the source graph, so it is disposed there. The graph, matrix and segment
    // references are then dropped, so methods that use them cannot be called afterwards.
    spec.getGraph().disposeNodeMap(nodesByEdge);     
    graph = null;
    minDist = null;
    nodeList = null;
    nodeArray = null;
  }

  public Iterator nodeIterator () {
    return nodeList.iterator();
  }

  public BendCursor getSegments () {
    return nodeList.cursor();
  }

  public int getNodeCount () {
    return nodeCount;
  }

  /** returns the segment that contains the given node of the source graph */
  public Segment findNode (Node corner) {
    // Keyed by source-graph nodes, not constraint-graph nodes; every node of a chain maps to the
    // same segment.
    return (Segment)nodesByEdge.getObject (corner);
  }

  public Segment getSourceNode (Edge edge) {
    // The edge belongs to the source graph, and its source node picks the segment.
    return findNode (edge.source());
  }

  /** returns an EdgeCursor over the edges in this graph */
  public EdgeCursor edges () {
    return this.graph.edges();
  }

  /** gets the weight associated with this edge */
  public double getWeight (Edge e) {
    // In matrix mode this is the longest-path distance between the endpoints, which can exceed the
    // edge's own weight.
    if (matrixMode == true) 
      return getDistance (e.source(), e.target());
    else
      return edgeWeights.getDouble(e); 
  }

  /** Compute the distance between two nodes.
   *  In matrix mode the distance is taken from the distance matrix,
   *  otherwise it is the weight of the edge connecting the nodes,
   *  or INFINITE if there is no such edge.
   */
  public double getDistance (Node p1, Node p2) {
    if (matrixMode == true) {
      // Both nodes must be constraint-graph nodes, since they are mapped to segments to get matrix
      // indices.
      return minDist.getCell (getNode(p1).getIndex(), getNode(p2).getIndex()); 
    }
    else {
      // Only a direct edge counts; segments joined solely through other segments give INFINITE.
      Edge e = p1.getEdgeTo(p2);
      if (e == null) 
        return INFINITE; 
      else
        return edgeWeights.getDouble(e);
    }
  }

  public int getMinDist (Segment from, Segment to) {
    // Both segments must be of this graph's kind and matrix mode must be on; otherwise a
    // RuntimeException is thrown.
    if ((from.getType() == kind) && (to.getType() == kind)) {
      if (matrixMode != true) throw new RuntimeException("getMinDist not permitted in nonmatrix mode");    
      else return minDist.getCell(from.getIndex(), to.getIndex());
    }
    else 
      throw new RuntimeException("Invalid call to get min-dist !");
  }

  /** returns the segment that belongs to a node of this graph */
  public Segment getNode (Node n) {
    return (Segment)nodesByVertex.getObject(n);
  }

  /** 
   * Add an edge to enforce the constraint that two segments must be at
   * least a given length apart.
   *
   * X_n + b_n + d_n_{n+1} <= X_{n+1}
   **/
  public Edge addMinDistEdge (Segment fromSeg, Segment toSeg, int dA) {
    if ((fromSeg.getType() == kind) && (toSeg.getType() == kind)) {
      Node from = fromSeg.getNode();
      Node to = toSeg.getNode();
      // The required gap adds the from segment's upper bound and the to segment's lower bound to
      // the spacing; for example, spacing 10, upper bound 3 and lower bound 2 give 15.
      int dist = dA + (fromSeg.getUpperBound() + toSeg.getLowerBound()); 
      // An existing edge keeps the larger of its weight and the new distance, so repeated
      // constraints never shrink a gap.
      if (!matrixMode) {
        Edge edge = from.getEdgeTo(to);
        if (edge == null) {
          edge = graph.createEdge (from, to);
          edgeWeights.setDouble ((Object)edge, dist);
          // A new edge starts with cost 0; callers may raise it afterwards.
          setWeight (edge, 0);
        }
        else if (edgeWeights.getDouble(edge) < dist) {
          edgeWeights.setDouble ((Object)edge, dist);
        }
        return edge;
      }
      else { 
        // In matrix mode the distance lives in minDist, and an edge is created only for a pair
        // that has no distance yet.
        if (minDist.getCell(fromSeg.getIndex(), toSeg.getIndex()) == INFINITE) {
          minDist.setCell (fromSeg.getIndex(), toSeg.getIndex(), dist);
          Edge edge = graph.createEdge (from, to);
          setWeight (edge, 0);
          return edge;
        }
        else if (minDist.getCell(fromSeg.getIndex(), toSeg.getIndex()) < dist)
          minDist.setCell (fromSeg.getIndex(), toSeg.getIndex(), dist);
        // Returns null whenever the pair already had a distance, even if that distance was just
        // raised.
        return null;
      }
    }
    else 
      throw new RuntimeException("Invalid call to set min-dist !");
  }

  public MinDistEdge getDistanceEdge (Segment s) {
    // Reads the MinDistEdge that buildDistanceGraph stored under the segment's node.
    Node n = s.getNode();
    return (MinDistEdge)distanceEdges.getObject (n);
  }

  /** sets the cost of this edge to x */
  public void setWeight (Edge e, int x) {
    edgeValues.setInt (e, x);
  }

  /** gets the cost associated with this edge */
  public int getEdgeValue (Edge e) {
    // An edge with no stored object counts as cost 0.
    if (edgeValues.getObject(e) == null) return 0;
    else return edgeValues.getInt(e);
  }

  public boolean areSeparated (Segment i, Segment j) {
    // Only the direction from i to j is checked; a segment always counts as separated from itself,
    // since the diagonal holds 0.
    if (matrixMode) 
      return minDist.getCell(i.getIndex(), j.getIndex()) != INFINITE;
    else
      throw new RuntimeException("areSeparated in non-matrix mode");
  }

  /*!
   * separate
   * 
   *  Separates segment i from segment j: the distances from i and its
   *  direct predecessors to j and its direct successors are created or
   *  lengthened so that they pass over the new separation.
   *
   */

  public void separate (Segment i, Segment j) {
    // The outer loop takes i first and then the source of each in-edge of i. The inner loop takes
    // j first and then the target of each out-edge of j, so every such pair is visited.
    if (matrixMode) {
      Segment from = i;
      Segment to = j;
      EdgeCursor from_list = from.getNode().inEdges();
      while (true) {        
        EdgeCursor to_list = j.getNode().outEdges();
        to = j;
        while (true) {

          // Each pair needs its distance to i, plus j's distance to the target, plus the one unit
          // between i and j. For example, 5 to reach i and 7 from j give 13; the pair i, j itself
          // gets 0 + 0 + 1 = 1.
          int minFrom = from.getIndex();
          int minTo = to.getIndex();
          int current = minDist.getCell (minFrom, minTo); 
          if (current == INFINITE) {
            Edge edge = graph.createEdge (from.getNode(), to.getNode());
            // A new pair is set to the path length through i and j.
            minDist.setCell (minFrom, minTo, minDist.getCell(minFrom, i.getIndex()) + minDist.getCell(j.getIndex(), minTo) + 1);
            setWeight (edge, 0);         
          }
          else {         
            // An existing distance is only raised, never lowered.
            int minWeight = minDist.getCell(minFrom, i.getIndex()) + minDist.getCell(j.getIndex(), minTo) + 1;
            if (minWeight > current)
              minDist.setCell (minFrom, minTo, minWeight);
          } 

          // The cursor is checked after the pair's update, so the starting segment is handled
          // before any successor.
          if (!to_list.ok()) break;
          to = getNode(to_list.getData().target());
          to_list.next();          
        }
        if (!from_list.ok()) break;
        from = getNode(from_list.getData().source());
        from_list.next();
      }
    }
    else throw new RuntimeException("separate in non-matrix mode");
   }

  /**
   * builds nodes from specifications
   *
   */
  private void buildNodes (int kind, GraphSource spec) {    
    Graph2 specGraph = spec.getGraph();
    Direction rdir; 
    Direction fdir; 
    int segType;
    
    // A HORIZONTAL graph builds segments along DOWN edges, starting from nodes with no UP edge; a
    // VERTICAL graph follows RIGHT edges from nodes with no LEFT edge.
    switch (kind) {
    case HORIZONTAL: 
      rdir = Direction.DOWN;
      fdir = Direction.UP;
      segType = 0;
      break;
    case VERTICAL:
      rdir = Direction.RIGHT;
      fdir = Direction.LEFT;
      segType = 1;
      break;
    default:
      // An unknown kind logs an error and returns before the graph or any map is built.
      Log.error("Constraint Graph Constructor: Unknown type:" + kind);
      return;
    }

    graph = new Graph2();
    nodesByVertex = graph.createNodeMap();
    nodesByEdge = specGraph.createNodeMap(); 
    nodeList = new CandidateList ();
    nodeCount = 0;
    
    NodeCursor nodes = specGraph.nodes();
    while (nodes.ok()) {      
      Node tnode = nodes.node();
      // Only a node without an outgoing fdir edge starts a segment; its chain of rdir edges
      // supplies the remaining nodes.
      if ((findEdgeOfType(tnode, fdir, spec)) == null) {
        Node node = graph.createNode();

        Segment current = new Segment(node, nodeCount, (short)segType);
        nodeList.add (current);
        ++nodeCount;
        nodesByVertex.setObject (node, current);
        nodesByEdge.setObject (tnode, current);
        // Each node on the chain is mapped to this segment, so findNode works for any of them.
        current.addNode(tnode);
        Edge nextEdge = findEdgeOfType (tnode, rdir, spec);
        while (nextEdge != null) {
          Node nextNode = nextEdge.target();
          current.addNode(nextNode);
          nodesByEdge.setObject (nextNode, current);
          // the bounds of the segment cover all of its edges
          current.setLowerBound (Math.max(spec.getLowerBound(nextEdge), current.getLowerBound())); 
          current.setUpperBound (Math.max(spec.getUpperBound(nextEdge), current.getUpperBound())); 
          nextEdge = findEdgeOfType (nextNode, rdir, spec);
        } 
      }
      nodes.next();
    } 

    // convert nodes into an array
    nodeArray = new Segment[nodeCount];
    // Indices run from 0 to nodeCount-1 in creation order, so every array slot gets filled.
    for (Iterator sniter = nodeList.iterator(); sniter.hasNext(); ) {
      Segment sni = (Segment)sniter.next();
      nodeArray[sni.getIndex()] = sni;
    }
    
    // create edge values and weighting functions
    edgeWeights = graph.createEdgeMap();
    edgeValues  = graph.createEdgeMap();
  }

  /** returns the first outgoing edge of n with the given direction, or null */
  private Edge findEdgeOfType (Node n, Direction dir, GraphSource spec) {
    // Only outgoing edges are tested, in cursor order, and the first match wins.
    EdgeCursor edges = n.outEdges();
    Edge e;
    while (edges.ok()) {
      e = edges.getData();
      if (spec.getDirection(e).sameAs(dir) == true) 
          return e;
      edges.next();
    } 
    return null;
  }


  /**
   * builds constraint graph from specifications
   *
   */
  private void addConstraints (int kind, GraphSource spec) {    
    // Leaving matrix mode makes addMinDistEdge write edge weights rather than the matrix.
    matrixMode =false;
    
    Graph2 specGraph = spec.getGraph();

    // All earlier constraint edges are removed, so the constraints are rebuilt from scratch.
    EdgeCursor edges = graph.edges();
    while (edges.ok()) {
      graph.removeEdge (edges.getData());
      edges.next();
    }

    Direction rdir;
    Direction fdir; 
    switch (kind) {
    case HORIZONTAL: 
      rdir = Direction.RIGHT;
      fdir = Direction.LEFT;
      break;
    case VERTICAL:
      rdir = Direction.DOWN;
      fdir = Direction.UP;
      break;
    default:
      Log.log(this, 1, 
            "Constraint Graph Constructor: Unknown type:" + kind);
      return;
    }

    // add static spacing constraints to constraint graph
    EdgeCursor eli = specGraph.edges();
    while (eli.ok()) {
      Edge edge = eli.getData();
      if (spec.hasSpacing(edge) == true) {
        Segment from = null;
        Segment to  = null;
        if (spec.getDirection(edge).sameAs (rdir) == true) {
          from  = findNode(edge.source());
          to = findNode(edge.target());
        }
        if (spec.getDirection(edge).sameAs (fdir) == true) {
          from = findNode(edge.target());
          to = findNode(edge.source());
        }
        if (from != null && to != null) {
          // When several source edges map onto one constraint edge, the edge keeps the largest of
          // their costs.
          Edge minEdge = addMinDistEdge (from, to, spec.getSpacing(edge));
          int edgeCost = (int)spec.getCost(edge);
          // this edge has not been set before, or this edge has been set but with a lower cost
          if (getEdgeValue(minEdge) < edgeCost) {
            setWeight (minEdge, edgeCost);
          }
        }
      }
      eli.next();
    } 


    for (BendCursor bli = spec.paths(); bli.ok(); bli.next()) {
      PathInfo pinfo = (PathInfo)bli.current();
      // Type 2 paths add no constraint here, while buildDistanceGraph skips type 1 paths, so paths
      // of any other type feed both.
      if (pinfo.getType() == 2) continue;
      Segment from = null;
      Segment to  = null;
      if (pinfo.getDirection().sameAs (rdir) == true) {
        from  = findNode(pinfo.getSource());
        to = findNode(pinfo.getTarget());
      }
      if (pinfo.getDirection().sameAs (fdir) == true) {
        from = findNode(pinfo.getTarget());
        to = findNode(pinfo.getSource());
      }

      if (from != null && to != null) {
        // Path constraints leave an existing edge's cost unchanged; a new edge gets cost 0.
        addMinDistEdge (from, to, pinfo.getDistance());
      }
    }
  }


/*!
 * computeAllPairsLongestPath
 * 
 *  Uses topological order to determine the all pairs longest path.
 *
 */
  public void computeAllPairsLongestPath () {  
    Log.log(this, 3, "-----> All Pair Longest Path:");
    // From here on, distances come from the matrix, and the edges this method adds record pairs
    // that are reached only indirectly.
    matrixMode = true;
    this.minDist = new IntMatrix (nodeCount);

    // Initialize the matrix with infinity and 0's on the diagonal
    for (int i = 0; i < nodeCount; i++) {
      for (int j = 0; j < nodeCount; j++) {
        if (i != j)
          minDist.setCell (i, j ,INFINITE);
        else minDist.setCell (i, j, 0); 
      }
    }

    // Direct edge weights seed the matrix, truncated to int.
    EdgeCursor aEdge = graph.edges();    
    while (aEdge.ok()) {
      Edge edge = aEdge.getData(); 
      minDist.setCell (getNode(edge.source()).getIndex(), 
                       getNode(edge.target()).getIndex(),
                       (int)edgeWeights.getDouble(edge));
      aEdge.next();
    }
    // topological sort 
    NodeCursor topoOrder = TopologicalSort.topologicalSort(graph).nodes();

    while (topoOrder.ok()) {
      Node node = topoOrder.node();
      
      int fromIndex = getNode(node).getIndex();
      
      // foreach u,v in E
      for (EdgeCursor aEdge1 = node.outEdges(); aEdge1.ok(); aEdge1.next()) {
        Node succ = aEdge1.getData().target();
        int successor = getNode(succ).getIndex();
        
        // The weight comes from the matrix, so it is the current longest distance to the
        // successor, not just the edge's own weight.
        int weight = minDist.getCell(fromIndex, successor);
        for (int j = 0; j < nodeCount; j++) {
          // For each j that reaches the node, the path from j through the node to the successor
          // replaces the stored value if it is longer; for example, 4 plus 6 gives 10 and beats a
          // stored 8.
          if (minDist.getCell(j, fromIndex) < INFINITE) {                
              int localPath = minDist.getCell(j, fromIndex) + weight;
              // INFINITE is tested separately because no length exceeds it. When j is the node
              // itself, the path equals the stored value, so nothing changes.
              if (localPath > minDist.getCell(j, successor) ||
                      minDist.getCell(j, successor) == INFINITE)  {
                if (minDist.getCell(j, successor) == INFINITE) {
                  // Every newly reached pair gets its own edge, so each reachable pair ends up
                  // joined directly.
                  graph.createEdge (nodeArray[j].getNode(), succ);
                }
                minDist.setCell (j, successor, localPath);
              }
          }
        }
      } 
      topoOrder.next();
    }    
  }


  /*!
   * transitiveReduction
   * 
   * remove all redundant edges 
   *
   */
  public void transitiveReduction () {
    Log.log(this, 3, "-----> Transitive Reduction:");

    int[] topologicalNumbers = 
      new int [graph.nodeCount()];

    // Fills the array with each node's topological number, indexed by node index.
    TopologicalSort.isAcyclic (graph, topologicalNumbers);
    Log.log(this, 4, "Number edges:");     
    final EdgeMap topEdge = graph.createEdgeMap();
    EdgeCursor tmpi = graph.edges();
    while (tmpi.ok()) {
      Edge edge = tmpi.getData();
      // Each edge is keyed by the topological number of its target.
      topEdge.setInt (edge, topologicalNumbers[edge.target().index()]);
      tmpi.next();
    }
    Log.log(this, 4, "Sort edges around nodes:");
    Comparator comp =  new Comparator() {
        public int compare (Object o1, Object o2) {
          Edge e1 = (Edge)o1;
          Edge e2 = (Edge)o2;
          return topEdge.getInt(e1) - topEdge.getInt(e2);
        }
      };

    NodeCursor ni = graph.nodes();
    while (ni.ok()) {
      Node n = ni.node();
      Log.log(this, 5, "Sort: " + getNode(n));     
      if (n.degree() > 0) {
        // Sorting lets out-edges to earlier targets come first, so a target already reached
        // through a nearer kept successor is seen before its direct edge.
        n.sortEdges (comp);
      }
      ni.next();
    }
    // The key map is only needed for the sort.
    graph.disposeEdgeMap (topEdge);    
    
    // Reads minDist for every pair, so computeAllPairsLongestPath must have run first.
    IntMatrix reach_matrix = new IntMatrix (nodeCount);
    
    // visit the nodes in reverse topological order
    NodeCursor nl = TopologicalSort.topologicalSort(graph).nodes();
    nl.toLast();
    while (nl.ok()) {
      Node node = nl.node();
      Log.log(this, 4, "Examing node: " + getNode(node));
      
      int u = getNode(node).getIndex();
      for (int k = 0; k < nodeCount; k++)
        reach_matrix.setCell (u, k, INFINITE);
      reach_matrix.setCell (u, u, 0);
      
      // foreach w in succ[u]
      EdgeCursor succ = node.outEdges();
      while (succ.ok()) {
        Edge e = succ.getData();
        int w = getNode(e.target()).getIndex();
        int b_uw = minDist.getCell(u, w);
        Log.log(this, 4,
                "Examing edge: " + getNode(e.target()) + 
                " W: " + b_uw);

        // An edge is redundant when a path through earlier kept successors is already at least as
        // long. For example, with u->a at 5, a->b at 3 and u->b at 8, keeping u->a puts b at 8 in
        // u's row, so u->b is removed.
        if ((reach_matrix.getCell(u, w) != INFINITE) &&
            (reach_matrix.getCell(u, w) >= b_uw)) {
          graph.removeEdge (e);
          Log.log(this, 4, "Remove Edge ! ");
        }
        else {
           // extend the paths from u over w
           for (int iter = 0; iter < nodeCount; iter++) {
             if (reach_matrix.getCell(w, iter) != INFINITE) {
               int bwj = minDist.getCell(w, iter);
               int nodeWeight = bwj + b_uw; // b_uw + b_wj
                 if (reach_matrix.getCell(u, iter) == INFINITE ||
                         reach_matrix.getCell(u, iter) < nodeWeight) {
                   reach_matrix.setCell(u, iter, nodeWeight);
                 }
             }
           }
        }
           
        succ.next();
      }
      nl.prev();
    }
  }

  private void buildDistanceGraph (int kind, GraphSource spec) {
    Log.log(this, 5, "Init max-dist graph: ");
    // A new map is created on every call.
    distanceEdges = graph.createNodeMap();

    Direction rdir;
    Direction fdir; 
    switch (kind) {
    case HORIZONTAL: 
      rdir = Direction.RIGHT;
      fdir = Direction.LEFT;
      break;
    case VERTICAL:
      rdir = Direction.DOWN;
      fdir = Direction.UP;
      break;
    default:
      Log.log(this, 5, 
            "Constraint Graph Constructor: Unknown type:" + kind);
      return;
    } 

    for (BendCursor bli = spec.paths(); bli.ok(); bli.next()) {
      PathInfo pinfo = (PathInfo)bli.current();
      if (pinfo.getType() == 1) continue;
      Segment from = null;
      Segment to  = null;
      if (pinfo.getDirection().sameAs (rdir) == true) {
        from  = findNode(pinfo.getSource());
        to = findNode(pinfo.getTarget());
      }
      if (pinfo.getDirection().sameAs (fdir) == true) {
        from = findNode(pinfo.getTarget());
        to = findNode(pinfo.getSource());
      }
      
      if (from != null && to != null) {
        // The edge is stored at both segments, so a later path touching either segment replaces it
        // there.
        MinDistEdge e = new MinDistEdge (from, to, pinfo.getDistance());
        distanceEdges.setObject (from.getNode(), e);
        distanceEdges.setObject (to.getNode(),  e);
      }
    }
  }

  /**
   * Lists the segments in list order, one per line.
   */
  String describeSegments () {
    StringBuffer strBuffer = new StringBuffer();
    
    strBuffer.append ("Segments of type: " + kind + "\n");
    for (BendCursor bc = nodeList.cursor(); 
         bc.ok(); bc.next()) {
      Object segment = bc.current();
      strBuffer.append (segment.toString() + "\n");
    }
    return strBuffer.toString();
  }


    /**
     * Calls getMinDist, so it throws unless matrix mode is on and every edge joins segments of
     * this kind.
     */
    String describeMinDist () {
      StringBuffer strBuffer = new StringBuffer();
      strBuffer.append ("Min Dist relations: " + kind + "\n");
      EdgeCursor ec = graph.edges();
      while (ec.ok()) {
        Edge e = ec.getData();
        Segment from = getNode(e.source());
        Segment to = getNode(e.target());
        strBuffer.append (e.toString() + " " + getMinDist(from, to) + "\n");
        ec.next();
      }
      return strBuffer.toString();
    }
  
  public Graph2 getGraph() {return graph;}


}
