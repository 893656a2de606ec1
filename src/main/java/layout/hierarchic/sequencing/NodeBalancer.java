package layout.hierarchic.sequencing;

import qualevio.NodeOrderings;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.path.Point2;
import app.graph.util.Log;
import java.util.Comparator;

/**
 * Helper class that balances the nodes on each row such that the connected edges go as straight  as
 * possible.  The balancing does not change the order of nodes within one row.  To avoid
 * edge crossings, first all chains of dummy nodes are collected and placed on the free places on
 * each row.  Afterwards all nodes are balanced to place the nodes to the median position
 * of their neighbours, which are already fixed.
 */
public class NodeBalancer extends AbstractDrawer {

  /**
   * Calculates a x-coord for all nodes such that the edges going up and down in the layout
   * are reasonably straight.  This is done in 3 steps:
   * <ul>
   *   <li>collect the chains of dummy nodes and the other nodes into groups</li>
   *   <li>sort the groups topologically and place each group at the leftmost free position</li>
   *   <li>place all nodes at the median position of their neighbours</li>
   * </ul>
   * @param rows the nodes of each row of the hierarchical layout.
   * @param rowKeys provides the row index of each node.
   */
  protected void drawLayers(NodeList2[] rows, DataMap rowKeys) {
    // Row preparation must happen before the chains are read, since chain detection depends on in-
    // and out-degrees in graphData.
    prepareLayers(graphData, rows);

    // collect the groups and remember for each original node the group
    Graph2 groups = new Graph2();
    NodeMap nodeToChain = groups.createNodeMap();
    collectChains(graphData, rows, groups, nodeToChain);

    // sort the nodes topologically such that no "groups" overlap
    NodeList2 ordered = NodeOrderings.topologicalOrder(groups);

    // rowEnds holds, per row, the first free x; one group takes the largest requirement over all
    // its rows, so a chain stays vertically straight.
    double[] rowEnds = new double[rows.length];

    for (NodeCursor nc = ordered.nodes();nc.ok();nc.next()) {
      Node n = nc.node();
      NodeList2 chain = (NodeList2) nodeToChain.getObject(n);

      double xPos = 0;
      for (NodeCursor cc = chain.nodes();cc.ok();cc.next()) {
        Node node = cc.node();
        // The center must clear the row's end by half the node width; for example, with an end at
        // 40 and width 20 the center becomes at least 50.
        xPos = Math.max(xPos, rowEnds[rowKeys.getInt(node)]+ graphData.getWidth(node)/2);
      }

      for (NodeCursor cc = chain.nodes();cc.ok();cc.next()) {
        Node node = cc.node();
        graphData.setCenterAt(node, xPos, graphData.getCenterY(node));
        // The next node in this row must start at least minDistance beyond this node's right edge.
        rowEnds[rowKeys.getInt(node)] = xPos + graphData.getWidth(node)/2 + minDistance;
      }

    }

    balanceRows(rows);
  }

  /**
   * Collects the chains of dummy nodes into groups.  Every other node forms a group of its own.
   * Within each row the groups are connected in the order of the row.  If a group would have to
   * be placed before a group that precedes it in an earlier row, the chain is split at that node
   * and the remaining dummy nodes form a new group.
   * @param graphData the graph whose nodes are sorted.
   * @param rows the nodes of the graph sorted by their rows.
   * @param groups a graph whose nodes stand for the chains of nodes that has to be balanced.
   * @param nodeToChain a map that connects each node of <code>groups</code> with the list of
   * nodes of the layout graph that it contains.
   */
  void collectChains(Graph2 graphData, NodeList2[] rows, Graph2 groups, NodeMap nodeToChain) {

    NodeMap nodeToGroup = graphData.createNodeMap();

    // collect all nodes into groups contained in one node
    for(NodeCursor nc = graphData.nodes();nc.ok();nc.next()) {
      Node n = nc.node();
      if( isDummy(n) ) {
        if (nodeToGroup.getObject(n) == null) {
          // collect the chain of dummy nodes
          NodeList2 chain = new NodeList2();
          chain.add(n);
          Node groupNode = groups.createNode();
          nodeToGroup.setObject(n, groupNode);
          // A chain is grown in both directions from its first-visited dummy; the ends are the
          // first non-dummy nodes, which belong to groups of their own.
          Node m = n.firstInEdge().source();
          while (isDummy(m)) {
            nodeToGroup.setObject(m, groupNode);
            chain.addFirst(m);
            m = m.firstInEdge().source();
          }
          m = n.firstOutEdge().target();
          while (isDummy(m)) {
            nodeToGroup.setObject(m, groupNode);
            chain.addLast(m);
            m = m.firstOutEdge().target();
          }
          nodeToChain.setObject(groupNode, chain);
        }
      } else {
        Node groupNode = groups.createNode();
        NodeList2 chain = new NodeList2();
        chain.add(n);
        nodeToChain.setObject(groupNode, chain);
        nodeToGroup.setObject(n, groupNode);
      }
    }

    // connect the groups in the order of each row
    int[] nodeToIndex = new int[graphData.nodeCount()];
    for (int j = 0; j < rows.length; j++) {
      NodeList2 row = rows[j];
      int zeroIndex = 0;

      // split chains whose group would be placed out of order
      NodeCursor nc = row.nodes();
      nc.toFirst();
      for (;nc.ok();nc.next()) {
        Node node = nc.node();
        Node groupNode = (Node) nodeToGroup.getObject(node);
        int index = nodeToIndex[ groupNode.index() ];
        if (index != 0) {
          // A group whose earlier position lies left of a group already passed in this row would
          // form a cycle in the groups graph; the chain is split here so the topological sort
          // stays possible.
          if (index < zeroIndex) {
            Node anotherGroupNode = groups.createNode();
            NodeList2 chain = (NodeList2) nodeToChain.getObject(groupNode);
            NodeList2 anotherChain = new NodeList2();
            nodeToChain.setObject(anotherGroupNode, anotherChain);
            Node m = node;
            while( isDummy(m) ) {
              nodeToGroup.setObject(m, anotherGroupNode);
              anotherChain.addLast(m);
              m = m.firstOutEdge().target();
              // Each dummy moved into the new group is popped from the old chain's tail, which
              // assumes the moved dummies are the last entries of that chain.
              chain.popLast();
            }
          } else {
            zeroIndex = index;
          }
        }
      }

      // add edges between all groups
      nc.toFirst();
      Node n = (Node) nodeToGroup.getObject(nc.node());
      int index = 1;
      nodeToIndex[n.index()] = index++;
      for (nc.next();nc.ok();nc.next()) {
        Node m = (Node) nodeToGroup.getObject(nc.node());
        // Duplicate edges between the same pair of groups are skipped.
        if( n.getEdgeTo(m) == null) {
          groups.createEdge(n, m);
        }
        nodeToIndex[m.index()] = index++;
        n = m;
      }
    }

    graphData.disposeNodeMap(nodeToGroup);
  }

  // **************************
  // Helper methods
  // **************************

  /**
   * Checks if the node has exactly one incoming and one outgoing edge.
   */
  private boolean isDummy(Node node) {
    // Any real node with one in-edge and one out-edge also counts as a dummy here.
    return node.inDegree() == 1 && node.outDegree() == 1;
  }


  // **************************
  // Methods for the balancing
  // **************************

  /**
   * Calculates new x-positions for all nodes such that the edges have a reasonable
   * nice shape.
   * @param rows the rows of dummy nodes as calculated before
   */
  void balanceRows(NodeList2[] rows) {
    Log.debug(this, "balanceLayout");

    // sort the edges at all nodes
    Comparator targetComparator = new Comparator(){
      public int compare(Object object1, Object object2) {
        Edge e1 = (Edge) object1;
        Edge e2 = (Edge) object2;
        Node n1 = e1.target();
        Node n2 = e2.target();
        // The difference is cast to int, so nodes with x values less than 1 apart compare as
        // equal.
        return (int) (graphData.getX(n1)-graphData.getX(n2));
      }
    };
    Comparator sourceComparator = new Comparator(){
      public int compare(Object object1, Object object2) {
        Edge e1 = (Edge) object1;
        Edge e2 = (Edge) object2;
        Node n1 = e1.source();
        Node n2 = e2.source();
        return (int) (graphData.getX(n1)-graphData.getX(n2));
      }
    };

    for (NodeCursor nc = graphData.nodes(); nc.ok();nc.next()) {
      Node n = nc.node();
      // Sorting the edges by x lets predecessors() and successors() yield neighbours left to
      // right, which medianX needs.
      n.sortOutEdges(targetComparator);
      n.sortInEdges(sourceComparator);
    }

    // repeat next steps
    for (int i = 0; i < 3; i++) {

      // top-down pass: move the nodes towards the median of their predecessors, right to left
      for (int j = 1; j < rows.length; j++) {
        double upperLimitX = Double.MAX_VALUE;
        NodeCursor nc = rows[j].nodes();
        Log.debug(this,"ROW : " + j);
        nc.toLast();
        while (nc.ok()) {
          Node n = nc.node();
          Log.debug(this,"balancing node " + n + " old centerX = " + graphData.getCenterPoint(n).getXCoord());
          if (!isDummy(n)) {
            NodeCursor edges = n.predecessors();
            // The median center is turned into a left x by subtracting half the width.
            double medianX = medianX(n, edges) - graphData.getWidth(n)/2;

            Log.debug(this,"medianX = " + medianX + "  upperLimitX = " + upperLimitX );
            // A node only moves right: never left of its current x, and never past upperLimitX,
            // which keeps minDistance to its right-hand neighbour already placed.
            medianX = Math.max(graphData.getX(n), Math.min(medianX, upperLimitX - graphData.getWidth(n)));
            Log.debug(this,"node " + n +" previous posX = " + graphData.getX(n) + " freshX = " + medianX);
            graphData.setLocation(n,new Point2(medianX, graphData.getY(n)));
          }
          // Set for dummies too, so a dummy also blocks the next node to its left.
          upperLimitX = graphData.getX(n) - getMinDistance();
          nc.prev();
        }
      }

      // bottom-up pass: move the nodes towards the median of their successors, right to left
      for (int i2 = rows.length - 2; i2 >= 0; i2--) {
        double upperLimitX = Double.MAX_VALUE;
        NodeCursor nc = rows[i2].nodes();
        nc.toLast();
        while (nc.ok()) {
          Node n = nc.node();
          if (!isDummy(n)) {
            NodeCursor edges = n.successors();
            double medianX = medianX(n, edges) - graphData.getWidth(n)/2;
            medianX = Math.max(graphData.getX(n), Math.min(medianX, upperLimitX - graphData.getWidth(n)));
            graphData.setLocation(n,new Point2(medianX, graphData.getY(n)));
          }
          upperLimitX = graphData.getX(n) - getMinDistance();
          nc.prev();
        }
      }

    }

  }

  /**
   * Returns the median center x value of the given neighbour nodes.
   * @param n the node whose neighbours are examined.
   * @param edges the predecessors or successors of the specified node.
   * @return the median center x value of the neighbours, or the center x value of
   * <code>n</code> if there are no neighbours.
   */
  double medianX(Node n, NodeCursor edges) {
    double medianValue;
    if( !edges.ok() )
      medianValue = graphData.getCenterPoint(n).getXCoord();
    else {
      // get to the middle node
      int edgeCount = (edges.size() - 1)/2;
      for (;edgeCount > 0;edgeCount--)
        edges.next();
      medianValue = graphData.getCenterPoint(edges.node()).getXCoord();
    }
    return medianValue;
  }

}
