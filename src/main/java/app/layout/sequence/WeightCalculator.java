/*
 * Computes a spacing cost for each node from its right-hand neighbour in the same layer and serves
 * it through getCost. computeCosts must run before getCost, and clearCosts drops the map. Edges
 * through runs of fixed nodes are first traced to their real end nodes. Two neighbouring nodes of
 * compatible kinds whose edges start or end at the same real node then get the horizontal distance
 * between those ports.
 */
package app.layout.sequence;

import app.graph.util.DataMaps;
import app.layout.LayoutGraphAdapter;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeMap;

class WeightCalculator {

  double weight;
  private NodeMap costs;


  public WeightCalculator() {
  }

  public void setWeight(double value) {
    weight = value;
  }

  public void computeCosts(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info) {

    // One slot per node index, wrapped as a node map.
    double[] doubles = new double[graph.nodeCount()];
    costs = DataMaps.fromDoubles(doubles);

    fillCosts(graph, grid, info, costs);
  }

  public void clearCosts(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info) {
    costs = null;
  }

  private void fillCosts(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, NodeMap costs) {

    EdgeCursor search = graph.edges();
    Edge alpha;

    // Both start as the identity and are then redirected along fixed runs: outMap[x] becomes the
    // edge leaving the real source, inMap[x] the edge entering the real target.
    Edge[] outMap = new Edge[graph.edgeCount()];
    Edge[] inMap = new Edge[graph.edgeCount()];

    while (search.ok()) {
      alpha = search.current();
      outMap[alpha.index()] = alpha;
      inMap[alpha.index()] = alpha;
      search.next();
    }

    int i;

    // map every edge of a chain through fixed nodes to the edge at its real end node
    for (i = 0; i < grid.layerCount(); i++) {
      Layer layer = grid.getLayer(i);

      for (ListCell current = layer.getNodes().firstCell(); current != null; current = current.getNext()) {
        Node n = (Node) current.getValue();

        // Every grid node starts at -1, meaning no cost; a node with no qualifying right
        // neighbour, such as the last in a layer, keeps it.
        costs.setDouble(n, -1);

        app.layout.sequence.EdgeInfo nodeInfo = info.getNodeInfo(n);
        if (nodeInfo.kind() != EdgeInfo.KIND_FIXED) {

          Edge e, s;
          Node source;

          for (e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
            source = e.source();
            s = e;
            // Walks upstream through fixed sources, pointing each edge on the way at e, the edge
            // that enters the non-fixed node n.
            while (info.getNodeInfo(source).kind() == EdgeInfo.KIND_FIXED) {
              inMap[s.index()] = e;
              s = source.firstInEdge();
              source = s.source();
            }
          }

          Node target;

          for (e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            target = e.target();
            s = e;
            while (info.getNodeInfo(target).kind() == EdgeInfo.KIND_FIXED) {
              outMap[s.index()] = e;
              s = target.firstOutEdge();
              target = s.target();
            }
          }
        }
      }
    }


    for (i = 0; i < grid.layerCount(); i++) {

      ListCell cell = grid.getLayer(i).getNodes().firstCell();

      if (cell != null) {
        Node start = (Node) cell.getValue();

        EdgeInfo info1 = info.getNodeInfo(start);

        Node otherone;
        EdgeInfo info2;

        // Each node is compared with its right-hand neighbour, and the cost is stored on the left
        // one.
        for (cell = cell.getNext(); cell != null; cell = cell.getNext()) {
          otherone = (Node) cell.getValue();
          info2 = info.getNodeInfo(otherone);

          if (isCompatible(info2, info1)) {
            boolean chainedIn = false;

            // When both have one in-edge and their real sources match, the cost is the x distance
            // between the two relative source ports.
            if (otherone.inDegree() == 1 && start.inDegree() == 1) {
              Edge p = outMap[start.firstInEdge().index()];
              Edge q = outMap[otherone.firstInEdge().index()];

              if (p.source() == q.source()) {
                chainedIn = true;
                costs.setDouble(start, Math.abs(graph.getRelativeSourcePort(p).xCoord - graph.getRelativeSourcePort(q).xCoord));
              }
            }

            if (otherone.outDegree() == 1 && start.outDegree() == 1) {
              Edge p = inMap[start.firstOutEdge().index()];
              Edge q = inMap[otherone.firstOutEdge().index()];

              if (p.target() == q.target()) {
                double distance = Math.abs(graph.getRelativeTargetPort(p).xCoord - graph.getRelativeTargetPort(q).xCoord);
                double buddy = costs.getDouble(start);
                // When both sides match, the larger distance wins; otherwise the stored -1 is
                // replaced by any distance. E.g. source ports at x 10 and 25 and target ports at x
                // 40 and 32 give max(15, 8) = 15.
                if (chainedIn) {
                  distance = Math.max(distance, buddy);
                }

                if (distance >= buddy) {
                  costs.setDouble(start, distance);
                }
              }
            }

          }
          info1 = info2;
          start = otherone;
        }
      }
    }
  }


  /**
   * True only when both kinds are JOIN, SPLIT, FIXED or CROSS; BEND and every other kind give
   * false.
   */
  private boolean isCompatible(app.layout.sequence.EdgeInfo info, app.layout.sequence.EdgeInfo info2) {
    switch (info.kind()) {
      case app.layout.sequence.EdgeInfo.KIND_BEND:
        return false;
      case app.layout.sequence.EdgeInfo.KIND_JOIN:
      case app.layout.sequence.EdgeInfo.KIND_SPLIT:
      case app.layout.sequence.EdgeInfo.KIND_FIXED:
      case app.layout.sequence.EdgeInfo.KIND_CROSS:
        switch (info2.kind()) {
          case app.layout.sequence.EdgeInfo.KIND_BEND:
            return false;
          case app.layout.sequence.EdgeInfo.KIND_JOIN:
          case app.layout.sequence.EdgeInfo.KIND_SPLIT:
          case app.layout.sequence.EdgeInfo.KIND_FIXED:
          case app.layout.sequence.EdgeInfo.KIND_CROSS:
            return true;
          default:
            return false;
        }
      default:
        return false;
    }
  }

  /**
   * Zero when either node is null; otherwise the cost stored for prevNode, which can be -1.
   */
  public double getCost(LayoutGraphAdapter graph, Layer layer, LayoutDataProvider info, Node prevNode, Node dataNode) {
    return (prevNode == null || dataNode == null) ? 0 : costs.getDouble(prevNode);
  }
}
