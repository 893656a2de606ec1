/*
 * Static helpers that split a graph into node groups and edge chains, test tree shapes, and pick
 * one distinguished node: a unique source or sink, a centroid, or the point where walks meet.
 * decompose runs findSubgraphs, which strips single-parent leaves bottom-up and groups each
 * remaining node with the stripped subtrees below it. collectPaths then turns each group into the
 * edges running inside it. findCentroid and collectEdgesFrom reverse graph edges in place.
 * findCentroid undoes its reversals before returning, while collectEdgesFrom returns the reversed
 * edges so the caller can undo them.
 */
package qualevio;

import java.util.Arrays;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.DataMaps;

public class PlanarDecomposition
{
  private PlanarDecomposition() {}
  
  public static EdgeList[] decompose(Graph2 graph)
  {
    return collectPaths(graph, findSubgraphs(graph));
  }
  
  public static EdgeList[] collectPaths(Graph2 graph, NodeList2[] nodeSets)
  {
    // One edge list per node set, in the same order as nodeSets.
    EdgeList[] result = new EdgeList[nodeSets.length];
    
    // marks holds, per node index, the label of the set being processed. Labels start at 1 and
    // grow by one per set, so marks left from earlier sets and the zero default never match, and
    // no reset is needed.
    int[] marks = new int[graph.nodeCount()];
    int label = 1;
    int index = 0;
    while (index < nodeSets.length)
    {
      NodeList2 nodeSet = nodeSets[index];
      
      EdgeList chain = new EdgeList();
      NodeCursor nc = nodeSet.nodes();
      while (nc.ok())
      {
        marks[nc.node().index()] = label;
        nc.next();
      }
      nc = nodeSet.nodes();
      while (nc.ok())
      {
        Node node = nc.node();
        // Only out-edges are scanned, so an edge with both ends in the set is taken once, from its
        // source, and self-loops are skipped. addFirst leaves the chain in reverse discovery
        // order.
        EdgeCursor ec = node.outEdges();
        while (ec.ok())
        {
          Edge edge = ec.edge();
          if ((marks[edge.opposite(node).index()] == label) && (!edge.isSelfLoop())) {
            chain.addFirst(edge);
          }
          ec.next();
        }
        nc.next();
      }
      result[index] = chain;
      
      index++;label++;
    }
    return result;
  }
  
  public static NodeList2[] findSubgraphs(Graph2 graph)
  {
    // degrees starts as each node's out-degree and is decremented as its children are stripped.
    int[] degrees = new int[graph.nodeCount()];
    CandidateList result = new CandidateList();
    NodeList2 queue = new NodeList2();
    
    int count = 0;
    NodeCursor nc = graph.nodes();
    while (nc.ok())
    {
      Node node = nc.node();
      degrees[node.index()] = node.outDegree();
      // Initial leaves are nodes with no children and exactly one parent.
      if ((node.outDegree() == 0) && (node.inDegree() == 1)) {
        queue.addLast(node);
      }
      nc.next();
    }
    int deg;
    // strip leaves; degrees[] ends up counting the children that are not in stripped subtrees
    while (!queue.isEmpty())
    {
      Node leaf = queue.popNode();
      // A queued root with in-degree zero, whose children were all stripped, has no parent to
      // update.
      if (leaf.inDegree() > 0)
      {
        Node parent = leaf.firstInEdge().source();
        degrees[parent.index()] -= 1;
        // A parent is queued only when it has at most one parent and all its children are gone,
        // and its count reaches zero just once. So every stripped part is a tree of single-parent
        // nodes and no node is queued twice.
        if ((parent.inDegree() <= 1) && 
          (degrees[parent.index()] == 0)) {
          queue.addLast(parent);
        }
      }
    }
    NodeCursor nc2 = graph.nodes();
    while (nc2.ok())
    {
      Node node = nc2.node();
      deg = degrees[node.index()];
      // Every child was stripped and the node is not itself a single-parent child, so the node and
      // its whole subtree form one group. This covers both the root of a stripped tree and a node
      // with two or more parents.
      if ((deg == 0) && (node.inDegree() != 1) && (node.outDegree() > 0))
      {
        NodeList2 subgraph = new NodeList2();
        subgraph.addLast(node);
        collectDescendants(node, subgraph);
        result.addLast(subgraph);
      }
      else if ((deg > 0) && (deg < node.outDegree()))
      {
        // Only some children were stripped, so the group is this node plus the stripped children
        // and their subtrees. Example: a node with out-degree 3 whose two leaf children were
        // stripped ends with deg 1 and yields itself and those two leaves.
        NodeList2 subgraph = new NodeList2();
        subgraph.addLast(node);
        NodeCursor nc3 = node.successors();
        while (nc3.ok())
        {
          Node child = nc3.node();
          // degrees zero together with a single parent singles out exactly the stripped children.
          if ((degrees[child.index()] == 0) && (child.inDegree() == 1))
          {
            subgraph.addLast(child);
            collectDescendants(child, subgraph);
          }
          nc3.next();
        }
        result.addLast(subgraph);
      }
      nc2.next();
    }
    return (NodeList2[])result.toArray(new NodeList2[result.size()]);
  }
  
  public static NodeList2 selectNodes(Graph2 graph, boolean leaves)
  {
    NodeList2 nodes = new NodeList2();
    
    NodeCursor nc = graph.nodes();
    while (nc.ok())
    {
      Node node = nc.node();
      // With leaves set, this selects nodes without out-edges; otherwise it selects nodes with
      // exactly one incident edge in either direction.
      if (((leaves) && (node.outDegree() == 0)) || ((!leaves) && (node.degree() == 1))) {
        nodes.add(node);
      }
      nc.next();
    }
    return nodes;
  }
  
  public static Node findRoot(Graph2 graph)
  {
    if (graph.nodeCount() == 1) {
      return graph.firstNode();
    }
    // Layers are grown from the degree-one nodes, and the answer is the last node of the last
    // layer, so at least one layer must come back.
    NodeList2[] layers = LayerAssigner.layersFromSources(graph, selectNodes(graph, false));
    return layers[(layers.length - 1)].lastNode();
  }
  
  public static Node findSource(Graph2 graph)
  {
    NodeCursor nc = graph.nodes();
    Node candidate = null;
    int sourceCount = 0;
    // Prefers the only node with in-degree zero, then the only node with out-degree zero, and
    // falls back to findCenter when neither count is exactly one.
    nc.toFirst();
    while (nc.ok())
    {
      if (nc.node().inDegree() == 0)
      {
        candidate = nc.node();
        sourceCount++;
      }
      nc.next();
    }
    if (sourceCount == 1) {
      return candidate;
    }
    int sinkCount = 0;
    nc.toFirst();
    while (nc.ok())
    {
      if (nc.node().outDegree() == 0)
      {
        candidate = nc.node();
        sinkCount++;
      }
      nc.next();
    }
    if (sinkCount == 1) {
      return candidate;
    }
    return findCenter(graph);
  }
  
  public static EdgeList collectEdgesFromSource(Graph2 graph)
  {
    return collectEdgesFrom(graph, findSource(graph));
  }
  
  public static boolean isBoundedBy(Graph2 graph, int bound)
  {
    // True only for a tree in which no node has more than bound children; a non-tree gives false
    // whatever the bound.
    if (isTree(graph))
    {
      NodeCursor nc = graph.nodes();
      while (nc.ok())
      {
        if (nc.node().outDegree() > bound) {
          return false;
        }
        nc.next();
      }
      return true;
    }
    return false;
  }
  
  public static boolean isTree(Graph2 graph)
  {
    if (graph.isEmpty()) {
      return true;
    }
    // A tree has exactly one edge fewer than it has nodes, so 4 nodes need 3 edges.
    if (graph.nodeCount() != graph.edgeCount() + 1) {
      return false;
    }
    boolean sawRoot = false;
    NodeCursor nc = graph.nodes();
    while (nc.ok())
    {
      Node node = nc.node();
      // Exactly one node may lack a parent, and every other node must have exactly one.
      if (node.inDegree() == 0)
      {
        if (sawRoot) {
          return false;
        }
        sawRoot = true;
      }
      else if (node.inDegree() != 1)
      {
        return false;
      }
      nc.next();
    }
    // NodePartitions.isLinear must accept the graph as well.
    if (!NodePartitions.isLinear(graph)) {
      return false;
    }
    return sawRoot;
  }
  
  public static boolean isSeriesParallel(Graph2 graph)
  {
    if (graph.isEmpty()) {
      return true;
    }
    // Same node/edge count test as isTree.
    if (graph.nodeCount() != graph.edgeCount() + 1) {
      return false;
    }
    // AcyclicProbe walks the graph ignoring direction. It throws CancelledException as soon as
    // traverseEdge is called with forward false or searchFurther is called; catching it gives
    // false, and a finished walk gives true.
    AcyclicProbe probe = new AcyclicProbe();
    try
    {
      probe.start(graph);
    }
    catch (CancelledException e)
    {
      return false;
    }
    return true;
  }
  
  public static boolean isForest(Graph2 graph)
  {
    if (graph.isEmpty()) {
      return true;
    }
    // Unlike isTree there is no edge count check, and any number of roots is allowed, as long as
    // there is at least one and no node has two parents.
    boolean sawRoot = false;
    NodeCursor nc = graph.nodes();
    while (nc.ok())
    {
      Node node = nc.node();
      if (node.inDegree() == 0) {
        sawRoot = true;
      } else if (node.inDegree() != 1) {
        return false;
      }
      nc.next();
    }
    return sawRoot;
  }
  
  public static Node findCenter(Graph2 graph)
  {
    // The weights go to a node map built over a fresh int array sized to the node count.
    return findCentroid(graph, DataMaps.fromInts(new int[graph.nodeCount()]));
  }
  
  public static Node findCentroid(Graph2 graph, NodeMap nodeMap)
  {
    // The first node serves as root. sizes starts at -1 and each entry is filled in postorder
    // before its parent reads it, and centroid is a one-slot array so the recursion can report its
    // choice.
    Node root = graph.firstNode();
    Node[] centroid = new Node[1];
    int[] sizes = new int[graph.nodeCount()];
    Arrays.fill(sizes, -1);
    
    // collectEdgesFrom reorients the tree edges in place. computeWeights then recurses along
    // out-edges from root, so it relies on that orientation.
    EdgeList chain = collectEdgesFrom(graph, root);
    
    computeWeights(root, nodeMap, centroid, sizes, -1);
    
    // undo the reversals made while orienting the tree
    EdgeCursor ec = chain.edges();
    while (ec.ok())
    {
      graph.reverseEdge(ec.edge());
      ec.next();
    }
    return centroid[0];
  }
  
  /**
   * Postorder walk that returns the largest weight seen so far, with best carrying the running
   * maximum across siblings. Ties keep the node found first, since only a strictly larger weight
   * replaces centroid[0]. Weights are never negative, so the first finished node always beats the
   * initial -1. Recursion depth equals tree depth.
   */
  private static int computeWeights(Node node, NodeMap nodeMap, Node[] centroid, int[] sizes, int best)
  {
    int childSum = 0;
    Edge e = node.firstOutEdge();
    while (e != null)
    {
      Node child = e.target();
      int childBest = computeWeights(child, nodeMap, centroid, sizes, best);
      if (childBest > best) {
        best = childBest;
      }
      childSum += sizes[child.index()];
      e = e.nextOutEdge();
    }
    // number of node pairs whose connecting path runs through this node
    int weight = childSum * (node.getGraph().nodeCount() - 1 - childSum);
    // The product above counts pairs with one node below a child and the other outside this
    // subtree; this loop adds pairs split between two different child subtrees. Example: path
    // a-b-c rooted at a gives b the weight 1*(3-1-1)=1 for the pair a,c, and a and c get 0, so b
    // is chosen.
    e = node.firstOutEdge();
    while (e != null)
    {
      Node child = e.target();
      Edge f = e.nextOutEdge();
      while (f != null)
      {
        Node other = f.target();
        weight += sizes[child.index()] * sizes[other.index()];
        f = f.nextOutEdge();
      }
      e = e.nextOutEdge();
    }
    nodeMap.setInt(node, weight);
    // The subtree size includes the node itself.
    sizes[node.index()] = (childSum + 1);
    if (weight > best)
    {
      best = weight;
      centroid[0] = node;
    }
    return best;
  }
  
  public static EdgeList collectEdgesFrom(Graph2 graph, Node root)
  {
    final EdgeList reversed = new EdgeList();
    Port probe = new Port()
    {
      protected void traverseEdge(Edge edge, Node node, boolean forward)
      {
        // Records, by prepending, only edges traversed forward whose source is the node argument.
        if ((forward) && (edge.source() == node)) {
          reversed.addFirst(edge);
        }
      }
    };
    // Undirected, so edges are also followed against their direction.
    probe.setDirected(false);
    probe.start(graph, root);
    
    EdgeCursor ec = reversed.edges();
    while (ec.ok())
    {
      // The reversal happens only after the walk, so the traversal sees the original orientation.
      // The returned list lets callers undo it, as findCentroid does.
      graph.reverseEdge(ec.edge());
      ec.next();
    }
    return reversed;
  }
  
  /**
   * Adds every successor depth-first in preorder, and a node reached along several paths is added
   * once per path. The callers use it below single-parent trees, where each node appears once.
   */
  private static void collectDescendants(Node node, NodeList2 nodes)
  {
    NodeCursor nc = node.successors();
    while (nc.ok())
    {
      Node child = nc.node();
      nodes.addLast(child);
      collectDescendants(child, nodes);
      nc.next();
    }
  }
  
  public static Node findMinimalNode(Graph2 graph, Node root, boolean clockwise, NodeList2 nodes)
  {
    if (nodes.size() == 0) {
      return null;
    }
    // order numbers the walk from the first listed node towards root as 1, 2, ..., with root last;
    // 0 means not yet visited.
    int[] order = new int[graph.nodeCount()];
    NodeCursor nc = nodes.nodes();
    Node node = nc.node();
    int counter = 1;
    // nextNode follows the first in-edge (clockwise) or the first out-edge, so every node on the
    // walk needs that edge and the walk must reach root.
    while (node != root)
    {
      order[node.index()] = (counter++);
      node = nextNode(node, clockwise);
    }
    order[node.index()] = counter;
    // current starts one step past the first node and moves towards root, and the scan ends early
    // once current is root.
    Node current = nextNode(nc.node(), clockwise);
    nc.next();
    while ((current != root) && (nc.ok()))
    {
      Node candidate = nc.node();
      // A candidate at or beyond current on the numbered walk moves current to the step after the
      // candidate.
      if (order[candidate.index()] >= order[current.index()])
      {
        current = nextNode(candidate, clockwise);
      }
      else
      {
        // Otherwise walk from the candidate, marking new nodes with 1, until a numbered node is
        // met; current moves there only if it lies further along and is not marked 1. Example:
        // with x1,x2,x3,root numbered 1..4 and current x2, a candidate y leading to x2 marks y,
        // stops at x2 and leaves current as it is.
        while (order[candidate.index()] == 0)
        {
          order[candidate.index()] = 1;
          candidate = nextNode(candidate, clockwise);
        }
        if ((order[candidate.index()] != 1) && (order[candidate.index()] > order[current.index()])) {
          current = candidate;
        }
      }
      nc.next();
    }
    return current;
  }
  
  private static Node nextNode(Node node, boolean clockwise)
  {
    if (clockwise) {
      return node.firstInEdge().source();
    }
    return node.firstOutEdge().target();
  }
  
  public static NodeList2[] findBlocks(Graph2 graph)
  {
    // subtrees[i] gathers the nodes cut off into node i, and chains[i] holds node i's edges not
    // yet cut.
    NodeList2[] subtrees = new NodeList2[graph.nodeCount()];
    EdgeList[] chains = new EdgeList[graph.nodeCount()];
    CandidateList result = new CandidateList();
    NodeList2 queue = new NodeList2();
    int i;
    for (i = 0; i < graph.nodeCount(); i++) {
      subtrees[i] = new NodeList2();
    }
    int idx;
    NodeCursor nc = graph.nodes();
    while (nc.ok())
    {
      idx = nc.node().index();
      subtrees[idx] = new NodeList2();
      chains[idx] = new EdgeList();
      EdgeCursor ec = nc.node().edges();
      while (ec.ok())
      {
        chains[idx].add(ec.edge());
        ec.next();
      }
      // Nodes with exactly one incident edge start the peeling.
      if (chains[idx].size() == 1) {
        queue.addLast(nc.node());
      }
      nc.next();
    }
    Node node;
    // repeatedly cut off degree-one nodes and hand their collected subtrees to the neighbor
    while (!queue.isEmpty())
    {
      node = queue.popNode();
      // A node can lose its last edge before it is popped. For two nodes joined by one edge, both
      // are queued, the first hands itself to the second, and the second then has nothing left and
      // is skipped.
      if (chains[node.index()].size() != 0)
      {
        Edge e = chains[node.index()].edges().edge();
        Node neighbor = e.opposite(node);
        // The neighbor takes over the nodes cut into this node and then the node itself, and the
        // connecting edge leaves the neighbor's list.
        subtrees[neighbor.index()].splice(subtrees[node.index()]);
        subtrees[neighbor.index()].addLast(node);
        chains[neighbor.index()].remove(e);
        if (chains[neighbor.index()].size() == 1) {
          queue.addLast(neighbor);
        }
      }
    }
    NodeCursor nc2 = graph.nodes();
    while (nc2.ok())
    {
      idx = nc2.node().index();
      // Only nodes that absorbed something are reported, and each list starts with that node.
      if (subtrees[idx].size() > 0)
      {
        subtrees[idx].addFirst(nc2.node());
        result.add(subtrees[idx]);
      }
      nc2.next();
    }
    return (NodeList2[])result.toArray(new NodeList2[result.size()]);
  }
  
  /**
   * Helper for isSeriesParallel whose callbacks abort the undirected walk with CancelledException.
   */
  static class AcyclicProbe
    extends Port
  {
    AcyclicProbe()
    {
      setDirected(false);
    }
    
    protected void traverseEdge(Edge edge, Node node, boolean forward)
    {
      if (!forward) {
        throw new CancelledException(null);
      }
    }
    
    protected void searchFurther(Node node)
    {
      throw new CancelledException(null);
    }
  }
}
