package qualevio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeList2;

/**
 * Grows a tight tree with respect to node potentials and arc costs, shifting
 * the potentials of the tree nodes whenever the tree cannot grow further.
 * <p/>
 * Afterwards the potentials are normalized so that the smallest is zero and the
 * span of the potentials is returned.
 */
class TightTreeBuilder {

  /**
   * This list contains ListCells containing the active set of nodes T of the
   * tight tree.
   */
  private NodeList2 treeNodes;

  private ListCell[] nodeRefs;

  /**
   * This list contains items of type Node and Integer.  It stores the order in
   * which the potential values for each node should be incremented (the Nodes)
   * and the values (the Integers) for each of these increments.
   */
  private List order;

  private int treeSize;

  /**
   * The potential values p(v) for each node.
   */
  private int[] potentials;

  /**
   * The cost values for each arc.
   */
  private int[] arcCosts;

  /**
   * Used for storing additional information for each node.
   */
  private int[] stamps;

  private int stamp;

  /**
   * A helper structure for managing the tight tree growth. Contains Nodes.
   */
  private ArrayDeque candidates;

  private static final boolean DEBUG = false;

  public TightTreeBuilder() {
  }

  /**
   * Builds a tight tree, updates the potentials accordingly, shifts them so
   * that the smallest potential is zero and returns the span of the
   * potentials.
   *
   * @param graph         the graph on which we currently operate.
   * @param potentialsDP  the node potentials, updated in place.
   * @param costsDP       the cost of each arc.
   * @return the range
   */
  public int computeRange(Graph2 graph, int[] potentialsDP, int[] costsDP) {
    // initialize structures.
    nodeRefs = new ListCell[graph.nodeCount()];
    treeNodes = new NodeList2();
    this.potentials = potentialsDP;
    this.arcCosts = costsDP;
    stamps = new int[graph.nodeCount()];
    stamp = 0;
    candidates = new ArrayDeque(nodeRefs.length);
    order = new ArrayList(graph.nodeCount() * 2);
    treeSize = 0;

    // Begin by finding a tight tree.
    Node startNode = graph.firstNode();
    int startIdx = startNode.index();
    candidates.add(startNode);
    nodeRefs[startIdx] = treeNodes.addLast(startNode);
    // expandTree refills candidates with the nodes it adds, so the loop ends only when no node
    // outside the tree remains.
    while (!candidates.isEmpty()) {
      growTightTree();
      // treeNodes holds tree nodes that still have outside neighbours; treeSize counts tree nodes
      // already moved to order.
      if (treeNodes.size() + treeSize < graph.nodeCount()) {
        expandTree();
      }
    }

    // Update the potentials in reverse order, accumulating the increments.
    int currentValue = 0;
    // Each Integer shift applies to every node recorded before it. Example: order [a, 3, b, -1]
    // adds 2 to a and -1 to b.
    for (int i = order.size() - 1; i >= 0; i--) {
      Object o = order.get(i);
      if (o instanceof Integer) {
        // all later additions are done to current value
        currentValue += ((Integer) o).intValue();
      } else {
        potentialsDP[((Node) o).index()] += currentValue;
      }
    }
    // determine minimum
    int min = Integer.MAX_VALUE;
    // max starts at 0, so the span always covers zero. Example: potentials {-2, 3} become {0, 5}
    // and 6 is returned.
    int max = 0;
    for (int i = potentialsDP.length - 1; i >= 0; i--) {
      min = Math.min(min, potentialsDP[i]);
      max = Math.max(max, potentialsDP[i]);
    }
    // update potentials to avoid negative potentials
    for (int i = potentialsDP.length - 1; i >= 0; i--) {
      potentialsDP[i] -= min;
    }

    // for GC
    nodeRefs = null;
    treeNodes = null;
    order = null;
    arcCosts = null;
    candidates = null;
    potentials = null;
    // The +1 counts both end values of the span.
    return max - min + 1;
  }

  /**
   * Expands the current tight-tree T.
   */
  private void expandTree() {
    // Raising stamp invalidates all earlier marks, so a node is queued at most once per minimum.
    stamp++;
    // Determine the minimum slack between any node within the tree and one
    // outside the tree. Only nodes with the minimal slack are kept in the
    // candidates queue.
    int minValue = Integer.MAX_VALUE;
    // Candidates come from one direction only: true for outside sources of in-arcs, false for
    // outside targets of out-arcs. Ties join only when they match the current direction.
    boolean forward = true;

    for (ListCell cell = treeNodes.firstCell(); cell != null; cell = cell
        .getNext()) {

      Node node = (Node) cell.getValue();
      boolean insideTree = true;

      Edge edge = node.firstInEdge();
      while (edge != null) {
        Node source = edge.source();
        if (nodeRefs[source.index()] == null) {
          insideTree = false;

          // Slack of the arc from an outside source into the tree; only positive slack is
          // considered.
          int v = (potentials[node.index()] - potentials[source.index()]) - arcCosts[
              edge.index()];
          if (v > 0) {
            if (v < minValue) {
              minValue = v;
              candidates.clear();
              stamp++;
              candidates.offer(source);
              stamps[source.index()] = stamp;
              forward = true;
            } else if (forward && v == minValue
                && stamps[source.index()] < stamp) {
              candidates.offer(source);
              stamps[source.index()] = stamp;
            }
          }
        }

        edge = edge.nextInEdge();
      }

      edge = node.firstOutEdge();
      while (edge != null) {
        Node target = edge.target();
        if (nodeRefs[target.index()] == null) {
          insideTree = false;
          int v = (potentials[target.index()] - potentials[node.index()])
              - arcCosts[edge.index()];
          if (v > 0) {
            if (v < minValue) {
              minValue = v;
              candidates.clear();
              stamp++;
              candidates.offer(target);
              stamps[target.index()] = stamp;
              forward = false;
            } else if (!forward && v == minValue
                && stamps[target.index()] < stamp) {
              candidates.offer(target);
              stamps[target.index()] = stamp;
            }
          }
        }

        edge = edge.nextOutEdge();
      }

      // A node with no outside neighbour leaves treeNodes and no longer receives shifts here;
      // computeRange applies later shifts through order.
      if (insideTree) {
        // all of the adjacent nodes are in the tree.
        order.add(node);
        treeSize++;

        // remove the ListCell box from implied part of tree.
        treeNodes.removeCell(nodeRefs[node.index()]);
      }
    }

    // update order/stamps to reflect potential changes
    int updateValue = forward ? -minValue : minValue;
    // Recorded after the nodes finished so far, so the reverse pass in computeRange applies this
    // shift to them.
    order.add(new Integer(updateValue));

    // now update potentials in the treeNodes.
    for (ListCell cell = treeNodes.firstCell(); cell != null; cell = cell
        .getNext()) {
      // Shifting tree nodes by the minimal slack makes the arcs to the candidates tight;
      // candidates join only afterwards, so their potentials stay unchanged.
      potentials[((Node) cell.getValue()).index()] += updateValue;
    }

    // add all candidates to the tight tree and keep them queued for growing.
    int candidateSize = candidates.size();
    // Each candidate is polled, added to the tree and offered again, so growTightTree continues
    // from exactly these nodes.
    for (; candidateSize > 0; candidateSize--) {
      Node node = (Node) candidates.poll();
      nodeRefs[node.index()] = treeNodes.addLast(node);
      candidates.offer(node);
    }
  }

  /**
   * Finds a tight tree within G and stores it in nodes.
   */
  private void growTightTree() {
    // Breadth-first growth over arcs with zero slack in both directions; a node joins the tree
    // when first reached.
    while (!candidates.isEmpty()) {
      // check whether all neighbors are within the tight tree
      boolean inTree = true;

      Node current = (Node) candidates.poll();
      int d = current.index();
      Edge cursor = current.firstOutEdge();
      while (cursor != null) {
        Node node = cursor.target();
        if (nodeRefs[node.index()] == null) { // node not yet in tree.
          if ((potentials[node.index()] - potentials[d])
              - arcCosts[cursor.index()] == 0) {
            candidates.offer(node);
            // add to tight tree
            nodeRefs[node.index()] = treeNodes.addLast(node);
          } else {
            // not a neighbor of the tight tree
            inTree = false;
          }
        }
        cursor = cursor.nextOutEdge();
      }
      cursor = current.firstInEdge();
      while (cursor != null) {

        Node node = cursor.source();
        if (nodeRefs[node.index()] == null) { // node not yet in tree.
          if ((potentials[d] - potentials[node.index()])
              - arcCosts[cursor.index()] == 0) {
            candidates.offer(node);
            nodeRefs[node.index()] = treeNodes.addLast(node);
          } else {
            inTree = false;
          }
        }
        cursor = cursor.nextInEdge();
      }

      // Only a node whose neighbours are all in the tree is finished; others stay in treeNodes for
      // expandTree.
      if (inTree) {
        order.add(current);
        treeSize++;
        // remove the ListCell box from implied part of tree.
        treeNodes.removeCell(nodeRefs[d]);
      }
    }
  }

  private void checkTree(Graph2 graph) {

    for (int i = nodeRefs.length - 1; i >= 0; i--) {
      nodeRefs[i] = null;
    }
    if (graph.nodeCount() - countTightNodes(graph.firstNode()) != 0) {
      System.err.println("TightTree Check failed! ");
    }
  }

  private int countTightNodes(Node current) {
    int numbers = 1;
    nodeRefs[current.index()] = treeNodes.addLast(current);
    EdgeCursor fw = current.outEdges();
    while (fw.ok()) {
      Node node = fw.getData().opposite(current);
      if (nodeRefs[node.index()] == null) {
        if ((potentials[node.index()] - potentials[current.index()]) - arcCosts[fw
            .getData().index()] == 0) {
          numbers += countTightNodes(node);
        }
      }
      fw.next();
    }
    EdgeCursor bw = current.inEdges();
    while (bw.ok()) {
      Node node = bw.getData().opposite(current);
      if (nodeRefs[node.index()] == null) {
        if ((potentials[current.index()] - potentials[node.index()]) - arcCosts[bw
            .getData().index()] == 0) {
          numbers += countTightNodes(node);
        }
      }
      bw.next();
    }
    return numbers;
  }
}
