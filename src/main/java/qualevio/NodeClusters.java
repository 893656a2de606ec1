package qualevio;

import y.slotmap.Graph2;
import y.slotmap.NodeCursor;
import y.slotmap.Node;

/**
 * This class maintains a set of clusters among nodes of a graph and allows the
 * outside world to examine them.
 */
/*package*/ class NodeClusters {

  /**
   * array of node handles used to manage the nodes in this unionFind structure.
   */
  UnionFind.Node[] handles;
  /**
   * The nodes forest.
   */
  UnionFind forest;

  /**
   * Node indices are used as array slots, so they must lie in 0..nodeCount-1; every node starts in
   * its own one-node cluster.
   */
  public NodeClusters(Graph2 graph) {
    handles = new UnionFind.Node[graph.nodeCount()];
    forest = new UnionFind();

    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      handles[nodes.node().index()] = forest.makeSet(nodes.node());
      nodes.next();
    }
  }

  public void union(Node a, Node b) {
    forest.union(handleOf(a), handleOf(b));
  }

  public Node find(Node nodeKey) {
    return nodeOf(forest.find(handleOf(nodeKey)));
  }

  public boolean sameComponent(Node a, Node b) {
    // Compares representatives by identity, so two nodes share a cluster exactly when find returns
    // the same node object.
    return find(a) == find(b);
  }

  private UnionFind.Node handleOf(Node nodeKey) {
    return handles[nodeKey.index()];
  }

  private Node nodeOf(UnionFind.Node h) {
    return h != null ? (Node) forest.getValue(h) : null;
  }
}
