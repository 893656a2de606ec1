/*
 * Places edge ports on the top and bottom sides of layered nodes. distributePorts numbers each
 * node by its position in its row, sorts every node's outgoing edges by their targets' positions
 * and incoming edges by their sources' positions, then spaces source ports evenly along each
 * node's bottom side and target ports along its top side in that order. distributeSorted does the
 * same spacing after sorting with comparators the caller passes. In both, nodes with a non-null
 * entry in fixedNodes keep their ports.
 */
package layout.hierarchic.sequencing;

import java.util.Arrays;
import java.util.Comparator;

import app.path.Point2;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import app.layout.LayoutGraphAdapter;

public class PortDistributor {

  public static void distributePorts(LayoutGraphAdapter graph, NodeList2[] rows, DataMap fixedNodes) {
    int[] positions = new int[graph.nodeCount()];

    for (int r = 0; r < rows.length; ++r) {
      // Positions restart at 0 for each row, so they only order nodes within one row.
      int pos = 0;
      NodeCursor cursor = rows[r].nodes();
      while (cursor.ok()) {
        positions[cursor.node().index()] = pos;
        cursor.next();
        pos += 1;
      }
    }

    PortOrderComparator incomingOrder = new PortOrderComparator(positions, false);
    PortOrderComparator outgoingOrder = new PortOrderComparator(positions, true);

    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      nodes.node().sortInEdges(incomingOrder);
      nodes.node().sortOutEdges(outgoingOrder);
      nodes.next();
    }

    distributeAlongEdges(graph, fixedNodes);
  }

  // spreads the ports evenly over the bottom (outgoing) and top (incoming) side
  private static void distributeAlongEdges(LayoutGraphAdapter graph, DataMap fixedNodes) {
    NodeCursor cursor = graph.nodes();
    while (cursor.ok()) {
      Node node = cursor.node();
      double width = graph.getWidth(node);

      if (node.outDegree() > 0 && fixedNodes.getObject(node) == null) {
        // Example: a 60-wide node with three out-edges gets step 20 and source ports at x + 10, x
        // + 30 and x + 50; they follow node.outEdges(), which distributePorts has just sorted.
        double step = width / node.outDegree();
        double x = graph.getX(node) + step / 2.0;
        EdgeCursor edges = node.outEdges();

        while (edges.ok()) {
          graph.setSourcePort(edges.edge(),
              new Point2(x, graph.getY(node) + graph.getHeight(node)));
          x += step;
          edges.next();
        }
      }

      if (node.inDegree() > 0 && fixedNodes.getObject(node) == null) {
        double step = width / node.inDegree();
        double x = graph.getX(node) + step / 2.0;
        EdgeCursor edges = node.inEdges();

        while (edges.ok()) {
          graph.setTargetPort(edges.edge(),
              new Point2(x, graph.getY(node)));
          x += step;
          edges.next();
        }
      }

      cursor.next();
    }
  }

  public static void distributeSorted(LayoutGraphAdapter graph, DataMap fixedNodes,
      Comparator targetOrder, Comparator sourceOrder) {
    // One buffer serves every node; its length, the edge count, is at least any single node's in-
    // or out-degree, and only the first count entries are sorted and used.
    Edge[] buffer = new Edge[graph.edgeCount()];

    NodeCursor cursor = graph.nodes();
    while (cursor.ok()) {
      Node node = cursor.node();
      double width = graph.getWidth(node);

      if (node.outDegree() > 0 && fixedNodes.getObject(node) == null) {
        double step = width / node.outDegree();
        double x = graph.getX(node) + step / 2.0;
        int count = 0;
        EdgeCursor edges = node.outEdges();

        while (edges.ok()) {
          buffer[count] = edges.edge();
          edges.next();
          count += 1;
        }

        Arrays.sort(buffer, 0, count, sourceOrder);

        for (int i = 0; i < count; ++i) {
          graph.setSourcePort(buffer[i],
              new Point2(x, graph.getY(node) + graph.getHeight(node)));
          x += step;
        }
      }

      if (node.inDegree() > 0 && fixedNodes.getObject(node) == null) {
        double step = width / node.inDegree();
        double x = graph.getX(node) + step / 2.0;
        int count = 0;
        EdgeCursor edges = node.inEdges();

        while (edges.ok()) {
          buffer[count] = edges.edge();
          edges.next();
          count += 1;
        }

        Arrays.sort(buffer, 0, count, targetOrder);

        for (int i = 0; i < count; ++i) {
          graph.setTargetPort(buffer[i],
              new Point2(x, graph.getY(node)));
          x += step;
        }
      }

      cursor.next();
    }
  }

  /**
   * Outgoing mode orders edges by their targets' row positions, incoming mode by their sources';
   * positions are small non-negative ints, so the difference cannot overflow.
   */
  static class PortOrderComparator implements Comparator {

    boolean outgoing;
    int[] order;

    PortOrderComparator(int[] order, boolean outgoing) {
      this.order = order;
      this.outgoing = outgoing;
    }

    public int compare(Object first, Object second) {
      if (outgoing) {
        return order[((Edge) first).target().index()] - order[((Edge) second).target().index()];
      } else {
        return order[((Edge) first).source().index()] - order[((Edge) second).source().index()];
      }
    }
  }
}
