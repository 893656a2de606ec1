/*
 * Assigns coordinates to nodes already split into ordered layers, then moves them sideways to
 * shorten edges. drawLayers records each node's layer and position, and assignCoordinates stacks
 * the layers top to bottom, each centered on the widest. sweepOptimize then alternates downward
 * and upward sweeps: for each layer it computes every node's pull toward its neighbours in the
 * adjacent layer, groups touching nodes into chains that merge when they would collide, and moves
 * each chain by its clamped average pull. optimize finally runs a fixed number of per-node passes
 * toward all neighbours. The per-node arrays are indexed by node.index() and sized by the
 * inherited graphData's node count.
 */
package layout.hierarchic.sequencing;

import app.path.Point2;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import app.graph.util.Log;

public class PolylineDrawer extends AbstractDrawer {

  /**
   * barycenters holds each node's signed horizontal pull for the layer being swept; chainByNode
   * points each node to its current chain and is updated on every merge; previousDeltas keeps each
   * node's last move in adjustWeights.
   */
  double[] barycenters;
  NodeChain[] chainByNode;
  int[] indexInLayer;
  int[] weights;
  double[] previousDeltas;
  int weightSum;
  int stepLimit;
  double damping;
  int maxSweeps = 5;

  /**
   * layers[r][i] is the node at position i of row r, matching indexInLayer; chainList holds the
   * chains of the layer currently being swept and is rebuilt for each layer.
   */
  Node[][] layers;
  CandidateList chainList;
  static final boolean DEBUG = false;
  int iterations = 10;

  /**
   * Every node.index() must lie below the node count, since the arrays are sized by it. The order
   * of the three calls matters: the sweeps read layers and indexInLayer and move nodes from the
   * positions assignCoordinates sets.
   */
  protected void drawLayers(NodeList2[] rows, DataMap nodeData) {
    Log.info(this, "Polyline Drawer");

    layers = new Node[rows.length][];
    indexInLayer = new int[graphData.nodeCount()];
    barycenters = new double[graphData.nodeCount()];
    chainByNode = new NodeChain[graphData.nodeCount()];
    previousDeltas = new double[graphData.nodeCount()];
    weights = new int[graphData.nodeCount()];

    for (int r = 0; r < rows.length; ++r) {
      CandidateList row = rows[r];
      Node[] nodes = layers[r] = new Node[row.size()];
      int pos = 0;
      BendCursor cursor = row.cursor();
      while (cursor.ok()) {
        Node node = (Node) cursor.current();
        indexInLayer[node.index()] = pos;
        nodes[pos] = node;
        cursor.next();
        pos += 1;
      }
    }

    assignCoordinates();
    sweepOptimize();
    optimize();
  }

  void assignCoordinates() {
    double width = 0.0;
    double[] rowWidths = new double[layers.length];
    double[] rowHeights = new double[layers.length];

    for (int r = 0; r < layers.length; ++r) {
      double rowWidth = 0.0;
      double rowHeight = 0.0;
      Node[] nodes = layers[r];
      for (int i = 0; i < nodes.length; ++i) {
        rowWidth += graphData.getSize(nodes[i]).getWidth();
        rowHeight = Math.max(rowHeight, graphData.getSize(nodes[i]).getHeight());
      }
      // A row's total is its node widths plus minDistance between neighbours; an empty row gets
      // -minDistance and height 0, yet y below still advances by maxSpacing for it.
      double total = rowWidth + (nodes.length - 1) * minDistance;
      width = Math.max(width, total);
      rowWidths[r] = total;
      rowHeights[r] = rowHeight;
    }

    // center every layer horizontally and every node vertically within its layer
    double y = 0.0;
    for (int r = 0; r < layers.length; ++r) {
      // Example: with the widest row at 200, a row of two 40-wide nodes and minDistance 20 totals
      // 100 and starts at x = 50; a 20-high node in a 40-high row sits 10 below the row top.
      double x = (width - rowWidths[r]) / 2.0;
      Node[] nodes = layers[r];
      for (int i = 0; i < nodes.length; ++i) {
        Node node = nodes[i];
        double centerY = y + (rowHeights[r] - graphData.getSize(node).getHeight()) / 2.0;
        graphData.setLocation(node, new Point2(x, centerY));
        x += graphData.getSize(node).getWidth() + minDistance;
      }
      y += rowHeights[r] + maxSpacing;
    }
  }

  void sweepOptimize() {
    double best = Double.MAX_VALUE;
    double cost = totalCost();
    if (cost >= best) {
      best = cost + 1.0;
    }
    int sweep = 0;
    // At most maxSweeps down-up pairs run, stopping as soon as a pair fails to lower the cost
    // strictly; best starts at Double.MAX_VALUE so a finite starting cost lets the first pair run.
    // Example: costs 100, then 80, then 80 give two pairs.
    for (; sweep < maxSweeps && cost < best; cost = totalCost(), ++sweep) {
      best = cost;
      sweepDown();
      sweepUp();
    }
  }

  /**
   * Sums over all nodes the absolute value of the summed signed offsets of all predecessors' and
   * successors' centers from the node's center; offsets on opposite sides cancel, so neighbours at
   * -10 and +10 add 0.
   */
  double totalCost() {
    double total = 0.0;
    NodeCursor nodeCursor = graphData.nodes();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      double center = graphData.getCenterPoint(node).getXCoord();
      double inSum = 0.0;
      double outSum = 0.0;

      NodeCursor inCursor = node.predecessors();
      while (inCursor.ok()) {
        inSum += graphData.getCenterPoint(inCursor.node()).getXCoord() - center;
        inCursor.next();
      }

      NodeCursor outCursor = node.successors();
      while (outCursor.ok()) {
        outSum += graphData.getCenterPoint(outCursor.node()).getXCoord() - center;
        outCursor.next();
      }

      total += Math.abs(inSum + outSum);
      nodeCursor.next();
    }
    return total;
  }

  void sweepDown() {
    // Starts at the second row and pulls each row toward its predecessors, whose rows have already
    // been moved in this sweep.
    for (int r = 1; r < layers.length; ++r) {
      Node[] nodes = layers[r];
      computeDownBarycenters(nodes);
      buildChains(nodes);
      int changed;
      // Merging repeats until a full pass merges nothing, because a grown chain has a new average
      // and may now collide with its next neighbour.
      do {
        changed = 0;
        BendCursor cursor = chainList.cursor();
        while (cursor.ok()) {
          if (mergeChain((NodeChain) cursor.current(), nodes)) {
            changed = 1;
          }
          cursor.next();
        }
      } while (changed != 0);
      clampChainSpacing(nodes);
    }
  }

  void sweepUp() {
    // Mirror of sweepDown, from the second-to-last row upward, pulling each row toward its
    // successors.
    for (int r = layers.length - 2; r >= 0; --r) {
      Node[] nodes = layers[r];
      computeUpBarycenters(nodes);
      buildChains(nodes);
      int changed;
      do {
        changed = 0;
        BendCursor cursor = chainList.cursor();
        while (cursor.ok()) {
          if (mergeChain((NodeChain) cursor.current(), nodes)) {
            changed = 1;
          }
          cursor.next();
        }
      } while (changed != 0);
      clampChainSpacing(nodes);
    }
  }

  // moves each chain by its average barycenter, but never closer than
  // minDistance to the neighbouring node in the moving direction
  void clampChainSpacing(Node[] nodes) {
    BendCursor cursor = chainList.cursor();
    do {
      if (!cursor.ok()) {
        return;
      }
      NodeChain chain = (NodeChain) cursor.current();
      double offset = chain.averageValue();
      double clamped = offset;
      // Example: offset 25, gap to the right neighbour 30 and minDistance 20 give a move of 10.
      // Only the gap at the chain's moving end is checked, against the neighbour's current
      // position; an offset of exactly 0 takes the right-hand branch.
      if (offset < 0.0) {
        Node node = (Node) chain.nodes.first();
        if (indexInLayer[node.index()] > 0) {
          Node left = nodes[indexInLayer[node.index()] - 1];
          NodeChain leftChain = chainByNode[left.index()];
          clamped = Math.max(offset,
              -(spacingBetween(left, node) - minDistance));
        }
      } else {
        Node node = (Node) chain.nodes.last();
        if (indexInLayer[node.index()] < nodes.length - 1) {
          Node right = nodes[indexInLayer[node.index()] + 1];
          NodeChain rightChain = chainByNode[right.index()];
          clamped = Math.min(offset,
              spacingBetween(node, right) - minDistance);
        }
      }
      chain.setOffset(clamped);
      cursor.next();
    } while (true);
  }

  /**
   * Example: a node centered at 50 with predecessors centered at 30 and 90 gets (-20 + 40) / 2 =
   * 10. A node without predecessors gets 0, so it adds no pull to its chain's average.
   */
  void computeDownBarycenters(Node[] nodes) {
    for (int i = 0; i < nodes.length; ++i) {
      Node node = nodes[i];
      if (node.inDegree() == 0) {
        barycenters[node.index()] = 0.0;
      } else {
        double center = graphData.getCenterPoint(node).getXCoord();
        double sum = 0.0;
        NodeCursor cursor = node.predecessors();
        while (cursor.ok()) {
          sum += graphData.getCenterPoint(cursor.node()).getXCoord() - center;
          cursor.next();
        }
        barycenters[node.index()] = sum / node.inDegree();
      }
    }
  }

  void computeUpBarycenters(Node[] nodes) {
    for (int i = 0; i < nodes.length; ++i) {
      Node node = nodes[i];
      if (node.outDegree() == 0) {
        barycenters[node.index()] = 0.0;
      } else {
        double center = graphData.getCenterPoint(node).getXCoord();
        double sum = 0.0;
        NodeCursor cursor = node.successors();
        while (cursor.ok()) {
          sum += graphData.getCenterPoint(cursor.node()).getXCoord() - center;
          cursor.next();
        }
        barycenters[node.index()] = sum / node.outDegree();
      }
    }
  }

  /**
   * Each node starts in its own chain, in layer order, so chainList runs left to right.
   */
  void buildChains(Node[] nodes) {
    chainList = new CandidateList();
    for (int i = 0; i < nodes.length; ++i) {
      Node node = nodes[i];
      NodeChain chain = new NodeChain(node);
      chainByNode[node.index()] = chain;
      chainList.addLast(chain);
    }
  }

  // joins the chain with its right neighbour when they are too close and
  // the chain would not move away from it
  boolean mergeChain(NodeChain chain, Node[] nodes) {
    Node node = (Node) chain.nodes.last();
    boolean merged = false;
    if (indexInLayer[node.index()] < nodes.length - 1) {
      Node right = nodes[indexInLayer[node.index()] + 1];
      NodeChain rightChain = chainByNode[right.index()];
      // Two chains merge only when their gap is already at most minDistance and the left chain's
      // desired move is not less than the right one's, so they would collide. The merged chain
      // then moves by the joint average.
      if (spacingBetween(node, right) <= minDistance
          && chain.averageValue() >= rightChain.averageValue()) {
        merged = true;
        // The right chain's nodes are appended in order, keeping the chain a contiguous
        // left-to-right run, and re-pointed in chainByNode so later lookups find the merged chain.
        BendCursor cursor = rightChain.nodes.cursor();
        while (cursor.ok()) {
          Node moved = (Node) cursor.current();
          chain.nodes.addLast(moved);
          chainByNode[moved.index()] = chain;
          cursor.next();
        }
        chainList.remove(rightChain);
      }
    }
    return merged;
  }

  /**
   * Distance from left's right edge to right's left edge; negative when the two overlap.
   */
  double spacingBetween(Node left, Node right) {
    double leftEnd = graphData.getLocation(left).getXCoord()
        + graphData.getSize(left).getWidth();
    return graphData.getLocation(right).getXCoord() - leftEnd;
  }

  private void debugPrint(String message) {
    System.out.println(message);
  }

  void optimize() {
    // initWeights must run first, resetting weights and previous moves before the fixed number of
    // adjustWeights passes.
    initWeights();
    double best = Double.MAX_VALUE;
    double cost = totalCost();
    if (cost >= best) {
      double limit = cost + 1.0;
    }
    for (int i = 0; i < iterations; ++i) {
      adjustWeights();
      totalCost();
    }
  }

  void initWeights() {
    // Every node starts at weight 50 with no previous move; damping 0.5 makes adjustWeights scale
    // a weight by 1.5 or 0.5.
    weightSum = 50;
    stepLimit = 10;
    damping = 0.5;
    for (int i = graphData.nodeCount() - 1; i >= 0; --i) {
      weights[i] = weightSum;
      previousDeltas[i] = 0.0;
    }
  }

  // shifts every node towards the average of its neighbours; the weight grows
  // while the node keeps moving in the same direction and shrinks otherwise
  void adjustWeights() {
    for (int r = 0; r < layers.length; ++r) {
      Node[] nodes = layers[r];
      for (int i = 0; i < nodes.length; ++i) {
        Node node = nodes[i];
        double delta = computeDelta(node);
        double clamped = delta;
        int weight = weights[node.index()];

        // Same clamp as clampChainSpacing, for a single node against its neighbours, which earlier
        // nodes of this row may already have moved in this pass.
        if (delta < 0.0) {
          if (indexInLayer[node.index()] > 0) {
            clamped = Math.max(delta,
                -(spacingBetween(nodes[indexInLayer[node.index()] - 1], node)
                    - minDistance));
          }
        } else {
          if (indexInLayer[node.index()] < nodes.length - 1) {
            clamped = Math.min(delta, spacingBetween(node,
                nodes[indexInLayer[node.index()] + 1]) - minDistance);
          }
        }

        int newWeight;
        // previousDeltas starts at 0, so on the first pass any nonzero move counts as keeping
        // direction. Example: weight 50 moving the same way becomes (int)(1.5 * 50) = 75, while a
        // reversed or zero move gives 25; results are kept within 0 to 100.
        if (clamped != 0.0 && !(clamped * previousDeltas[node.index()] < 0.0)) {
          newWeight = (int) ((1.0 + damping) * weight);
        } else {
          newWeight = (int) ((1.0 - damping) * weight);
        }

        if (newWeight < 0) {
          newWeight = 0;
        } else if (newWeight > 100) {
          newWeight = 100;
        }

        // Integer division: with 10 nodes, a weight change of +25 raises weightSum by 2.
        weightSum += (newWeight - weight) / graphData.nodeCount();
        graphData.setLocation(node,
            graphData.getLocation(node).translate(clamped, 0.0));
        previousDeltas[node.index()] = clamped;
        weights[node.index()] = newWeight;
      }
    }
  }

  /**
   * Mean signed offset of all neighbours' centers from this node's center; 0 for a node with no
   * edges.
   */
  double computeDelta(Node node) {
    double sum = 0.0;
    double center = graphData.getCenterPoint(node).getXCoord();
    if (node.degree() > 0) {
      NodeCursor cursor = node.neighbors();
      while (cursor.ok()) {
        sum += graphData.getCenterPoint(cursor.node()).getXCoord() - center;
        cursor.next();
      }
      sum /= (double) node.degree();
    }
    return sum;
  }

  /**
   * A contiguous run of nodes in one layer that moves as a unit; it always holds at least the node
   * it was built with, so averageValue never divides by zero.
   */
  class NodeChain {
    CandidateList nodes;
    CandidateList sourceNodes;
    CandidateList targetNodes;
    int startIndex;
    int endIndex;
    boolean merged;

    NodeChain(Node node) {
      this.nodes = new CandidateList();
      this.nodes.addLast(node);
    }

    double averageValue() {
      double sum = 0.0;
      BendCursor cursor = nodes.cursor();
      while (cursor.ok()) {
        sum += barycenters[((Node) cursor.current()).index()];
        cursor.next();
      }
      return sum / nodes.size();
    }

    void setOffset(double offset) {
      BendCursor cursor = nodes.cursor();
      while (cursor.ok()) {
        Node node = (Node) cursor.current();
        graphData.setLocation(node,
            graphData.getLocation(node).translate(offset, 0.0));
        cursor.next();
      }
    }

    /**
     * Equality is identity, so two chains holding the same nodes are still distinct.
     */
    public boolean equals(Object other) {
      return other == this;
    }
  }
}
