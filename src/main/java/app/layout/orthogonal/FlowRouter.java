package app.layout.orthogonal;

import java.util.ArrayList;
import y.slotmap.ArgumentError;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
  Edge router that computes a minimum cost flow from a source to a
  target node by successive shortest paths with node potentials.
  <p>
  If a shortest path search leaves a node without a predecessor edge,
  the routing is delegated to a {@link FallbackRouter}.
*/
public class FlowRouter implements EdgeRouter {
  private Graph2 graph;       // graph
  private int[]       capacity;    // capacity of each edge
  private int[]       unitCost;    // cost for one unit of flow along an edge
  private int[]       distance;    // the distance of each node in the shortest path search
  private int[]       bias;        // the node potentials for the shortest path search
  private int[]       flow;        // the actual flow along an edge
  private int         nodeCount;
  private int         edgeCount;
  private PriorityHeap heap;        // heap used by shortestPath()
  private ArrayList   visited;     // nodes visited by shortestPath()
  private Edge[]      forwardEdge;
  private Edge[]      backEdge;
  private int[]       residual;    // residual[i] - residual capacity of edge i
  Object[]      predecessor; // predecessor[n_index] - the predecessor edge of a node
  int                 maxIterations;
  protected NodeChain[]   paths;       // paths[e_index] - the chain containing the edge
  Node                sourceNode;
  Node                targetNode;
  EdgeMap       edgeWeights; // the weight of each edge
  SearchEntry[] queueItems;  // queue_items[n_index] - the corresponding search entry

  /**
    Computes the routes with computeFlow(). If the flow computation
    fails, a FallbackRouter computes them instead.
  */
  public int route(Graph2 graph,
                         Node start_node, Node last_node,
                         EdgeMap edge_weights, EdgeMap flow_map,
                         int maxIterations,
                         ArrayList chains, ArrayList bundles,
                         EdgeMap forward_edge, EdgeMap backward_edge) {
    try {
      return computeFlow(
        graph,start_node,last_node,edge_weights,
        flow_map,maxIterations,chains,bundles,
        forward_edge,backward_edge);
    }
    catch (UnknownPredecessorException e) {
      // A new FallbackRouter gets the same arguments, so the caller receives a result in either
      // case.
      return new FallbackRouter().route(
          graph,start_node,last_node, edge_weights,
          flow_map,maxIterations,chains,bundles,
          forward_edge,backward_edge);
    }
  }

  /**
   Main routine of the class, computes the flow and stores it
   in <code>flow_map</code>.

   @param flow_map receives the flow of each edge.
   @param bundles is an ArrayList with ArrayLists of chains as entities.
   @return the cost of the computed flow 
   @exception UnknownPredecessorException if a predecessor entry
              is not an edge.
  */
  protected int computeFlow(Graph2 graph,
                            Node sources, Node targets,
                            EdgeMap edge_weights, EdgeMap flow_map,
                            int iterations,
                            ArrayList chains, ArrayList bundles,
                            EdgeMap forward_edge, EdgeMap backward_edge)
    throws UnknownPredecessorException {
    this.maxIterations=iterations;

    sourceNode = sources;
    targetNode = targets;
        
    nodeCount = graph.edgeCount();
    edgeCount = graph.nodeCount();
    this.graph = graph;

    capacity         = new int[nodeCount];
    unitCost         = new int[nodeCount];
    distance         = new int[edgeCount];
    bias             = new int[edgeCount];
    flow             = new int[nodeCount];
    residual         = new int[nodeCount];
    predecessor      = new Object[edgeCount];
    forwardEdge      = new Edge[nodeCount];
    backEdge         = new Edge[nodeCount];

    edgeWeights      = edge_weights;     
    paths            = new NodeChain[nodeCount];
    visited          = new ArrayList(graph.nodeCount());
    heap             = new PriorityHeap(edgeCount);

    // copy and check the given constraints
    NodeChain chain;
    Edge eData;
    for (int i=0; i<chains.size(); i++) {
      chain = (NodeChain)chains.get(i);
      for (EdgeCursor ec= chain.nodeIterator(); 
           ec.ok(); ec.next()) {
        eData= ec.getData();
        paths[eData.index()]= chain;
        // The chain's index is used as the capacity of each of its edges and must not be negative.
        capacity[eData.index()] = chain.getIndex();
        if (capacity[eData.index()] < 0)
          throw new ArgumentError("found negative capacity");
      }
    }
    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      Edge edge = c.getData();
      // Stored crosswise: forwardEdge comes from backward_edge and backEdge from forward_edge.
      forwardEdge[edge.index()]
        = (Edge)backward_edge.getObject(edge);
      backEdge[edge.index()]
        = (Edge)forward_edge.getObject(edge);
    }
    // initialize the search helpers
    queueItems= new SearchEntry[edgeCount];
    // One search entry per node, reused in every shortest-path search.
    for (NodeCursor nc= graph.nodes(); nc.ok(); nc.next()) {
      Node node= nc.node();
      queueItems[node.index()]= new SearchEntry(
        node,node.index());
    }

    int cost;
    Edge fe;
    // recompute the flow as long as chains carry flow on both ends
    for (int j;;) {
      cost= minimizeCost();
      j= 0;
      for (int bundleNo= 0; bundleNo<bundles.size(); bundleNo++) {
        ArrayList bundle= (ArrayList)bundles.get(bundleNo);
        boolean bothFlow= false;
        int cost1= 0;
        int cost2= 0;
        for (int chainNo= 0; chainNo<bundle.size(); chainNo++) {
          chain= (NodeChain)bundle.get(chainNo);
          // A chain with flow 1 on both ends is counted and one side of it is released.
          if (flow[chain.nodeArray[0].index()]==1
              && flow[chain.nodeArray[1].index()]==1) {
            j++;
            int c1= 0;
            fe= backEdge[chain.nodeArray[0].index()];
            // Adds weights along the backEdge links while the flow stays 1, then once more for the
            // edge where it stops.
            while (flow[fe.index()]==1) {
              c1+= edgeWeights.getInt(
                paths[fe.index()].getOtherNode(fe));
              fe= backEdge[fe.index()];
            }
            c1+= edgeWeights.getInt(
              paths[fe.index()].getOtherNode(fe));
            cost1+= c1;
            int c2= 0;
            fe= backEdge[chain.nodeArray[1].index()];
            while (flow[fe.index()]==1) {
              c2+= edgeWeights.getInt(paths[fe.index()].getOtherNode(fe));
              fe= backEdge[fe.index()];
            }
            c2+= edgeWeights.getInt(paths[fe.index()].getOtherNode(fe));
            cost2+= c2;
            // Above a sum of 400 this chain is released alone; otherwise the whole bundle is
            // released using its summed costs.
            if (c2>400 || c1>400) {
              if (c2<c1)
                releaseLeft(chain);
              else
                releaseRight(chain);
              bothFlow= true;
            }
          }
        }
        if (bothFlow==false) {
          for (int m=0; m<bundle.size(); m++) {
            chain= (NodeChain)bundle.get(m);
            if (flow[chain.nodeArray[0].index()]==1
                && flow[chain.nodeArray[1].index()]==1) {
              if (cost2<cost1)
                releaseLeft(chain);
              else
                releaseRight(chain);
            }
          }
        }
      }
      // Any released chain changes capacities, so the flow is computed again.
      if (j>0)
        continue;
      break;    
    }
    
          // copy the user flow
    for (EdgeCursor c = this.graph.edges(); c.ok(); c.next()) {
      Edge edge = c.getData();
      int e_index = edge.index();
      // The flow is copied into flow_map only after the last run.
      flow_map.setInt(edge, flow[e_index]);
    }

    return cost;
  }

  protected void releaseForward(NodeChain chain) {
    Edge fe= chain.nodeArray[0];
    while (flow[fe.index()]==1) {
      // Capacity 0 keeps the released edges out of the next run.
      capacity[paths[fe.index()].getOtherNode(fe).index()]=0;
      fe= backEdge[fe.index()];
    }
    fe= backEdge[chain.nodeArray[1].index()];
    while (flow[fe.index()]==1) {
      capacity[paths[fe.index()].getOtherNode(fe).index()]=0;
      fe= backEdge[fe.index()];
    }
  }

  protected void releaseLeft(NodeChain chain) {
    Edge fe= chain.nodeArray[0];
    while (flow[fe.index()]==1) {
      capacity[paths[fe.index()].getOtherNode(fe).index()]=0;
      fe= backEdge[fe.index()];
    }
    fe= forwardEdge[chain.nodeArray[0].index()];
    while (flow[paths[fe.index()].getOtherNode(fe).index()]==1) {
      capacity[paths[fe.index()].getOtherNode(fe).index()]=0;
      fe= forwardEdge[fe.index()];
    }
  }

  protected void releaseRight(NodeChain chain) {
    Edge fe= chain.nodeArray[1];
    while (flow[fe.index()]==1) {
      capacity[paths[fe.index()].getOtherNode(fe).index()]=0;
      fe= backEdge[fe.index()];
    }
    fe= forwardEdge[chain.nodeArray[1].index()];
    while (flow[paths[fe.index()].getOtherNode(fe).index()]==1) {
      capacity[paths[fe.index()].getOtherNode(fe).index()]=0;
      fe= forwardEdge[fe.index()];
    }
  }
  
  /** 
   * Computes a minimum cost flow of <code>maxIterations</code> units
   * from the source to the target node.
   * @return the cost of the flow
   * @exception UnknownPredecessorException if a predecessor entry
   * is not an {@link Edge}.
  */
  protected int minimizeCost() throws UnknownPredecessorException {
    // Each run starts from zero flow, full residual capacity and zero potentials.
    int iterations= this.maxIterations;
    // init
    for (EdgeCursor c = graph.edges();
         c.ok(); c.next()) {
      Edge e = c.getData();
      int e_index = e.index();
      unitCost[e_index] = edgeWeights.getInt(e);
      residual[e_index] = capacity[e_index];
      flow[e_index] = 0;
    }
    for (int i = 0; i < edgeCount; ++i) bias[i] = 0;
    
    // while flow can be augmented
    while (iterations >= 1) {
      // compute shortest path in residual graph
      shortestPath(
        sourceNode,targetNode,unitCost,residual,flow,predecessor);
      // compute augmentation
      int augment= iterations;
      Node node= targetNode;
      while (node != sourceNode) {
        Node otherNode;
        // A node left without an edge as predecessor throws, and route() hands over to
        // FallbackRouter.
        Object npred= predecessor[node.index()];
        if (npred instanceof Edge) {
          Edge nedge= (Edge)npred;
          int nindex = nedge.index();
          if (node == nedge.target()) {
            otherNode = nedge.source();
            // The augmentation is limited by the residual capacity on forward edges and by the
            // flow on reverse edges.
            if (residual[nindex] < augment)
              augment= residual[nindex];
          }
          else {
            otherNode = nedge.target();
            if (flow[nindex] < augment)
              augment= flow[nindex];
          }
        }
        else
        throw new UnknownPredecessorException(this);
        node= otherNode;
      }
      // perform augmentation
      node = targetNode;
      while (node != sourceNode) {
        int nindex = node.index();
        Edge predecessor_edge = (Edge)predecessor[nindex];
        int predecessor_edge_index = predecessor_edge.index();
        if (node == predecessor_edge.target()) {
          flow[predecessor_edge_index] += augment;
          residual[predecessor_edge_index] -= augment;
          node = predecessor_edge.source();
        }
        else {
          flow[predecessor_edge_index] -= augment;
          residual[predecessor_edge_index] += augment;
          node = predecessor_edge.target();
        }
      }
      // Each pass sends at least one unit when every limit on the path is at least 1.
      iterations -= augment;
    }
    // compute graph costs, i.e. walk over all edges
    int cost = 0;
    for (EdgeCursor c = graph.edges(); c.ok(); c.next())
      cost += flow[c.getData().index()]*unitCost[c.getData().index()];

    return cost;
  }

  /** 
   * Shortest path search in the residual network with a priority
   * heap for the distance values of the open nodes. The node
   * potentials in <code>bias</code> are updated afterwards.
   * @param source the start node of the search.
   * @param sink the node at which the search stops.
   * @param edge_weights the weight of each edge.
   * @param residual are the capacities left.
   * @param flow is the flow of each edge.
   * @param predecessor receives the predecessor edge of each reached node.
  */
  private void shortestPath(Node source, Node sink, 
             int[] edge_weights, int[] residual, int[] flow, 
             Object[] predecessor) {
    // BEGIN INIT
    heap.clear();
    int i;
    for (i = 0; i < edgeCount; ++i) {
      distance[i] = Integer.MAX_VALUE;
      predecessor[i] = null;
    }
    visited.clear();
    // END INIT

    // push source to heap
    distance[source.index()] = 0;
    // Integer.MAX_VALUE marks unreached nodes; those are inserted into the heap, reached ones
    // updated.
    heap.insert(0, queueItems[source.index()]);
    
    while (!heap.isEmpty()) {
      SearchEntry se= heap.peek();
      heap.remove(se);
      Node  x      = se.edge;
      int   x_index= se.index;
      visited.add(x);
      // if we reached target we are finished
      if (sink == x) break;
      // Edge costs are reduced by the node potentials, keeping them non-negative for the heap.
      int scoost = distance[x_index] + bias[x_index];
      // explore forward edges
      for (Edge j = x.firstOutEdge(); j != null; j = j.nextOutEdge()) {
        int j_index = j.index();
        if (residual[j_index] >= 1) {
          Node k = j.target();
          int k_index = k.index();
          int lcost =  scoost - bias[k_index] + edge_weights[j_index];
          if (lcost < distance[k_index]) {
            if (distance[k_index] == Integer.MAX_VALUE) 
               heap.insert(lcost, queueItems[k_index]);
            else
              heap.updateKey(queueItems[k_index], lcost);
            
            distance[k_index] = lcost;
            predecessor[k_index] = j;
          }
        }
      }
      // explore reverse edges
      for (Edge j = x.firstInEdge(); j != null; j = j.nextInEdge()) {
        int j_index = j.index();
        if (flow[j_index] >= 1) {
          Node k = j.source();
          int k_index = k.index();
          // Going back along an edge that carries flow refunds its cost.
          int lcost = scoost - bias[k_index] - edge_weights[j_index];
          if (lcost < distance[k_index]) {
            if (distance[k_index] == Integer.MAX_VALUE)
              heap.insert(lcost, queueItems[k_index]);
            else
              heap.updateKey(queueItems[k_index], lcost);
            distance[k_index] = lcost;
            predecessor[k_index] = j;
          }
        }
      }
    }
    int dest = distance[sink.index()];
    // A distance of 0 to the sink leaves the potentials unchanged.
    if (dest == 0) return;
    for (i = 0; i < visited.size(); ++i) {
      int j = ((Node)visited.get(i)).index();
      // Only visited nodes shift their potential, by distance minus the sink distance.
      bias[j] += distance[j] - dest;
    }
  }

  /**
   * Exception for a unknown predecessor.
  */
  static class UnknownPredecessorException extends Exception {
    private final FlowRouter router;
    UnknownPredecessorException(FlowRouter ER) {
      super("Unknown predecesor type !");
      router=ER;
    }
  }
}
