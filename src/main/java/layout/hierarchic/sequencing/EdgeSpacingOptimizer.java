package layout.hierarchic.sequencing;

import app.graph.util.DataMaps;
import app.graph.util.Stopwatch;
import app.layout.LayoutGraphAdapter;
import qualevio.CancelledException;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Assigns x-coordinates to the nodes of each layer, then shifts chains of nodes
 * towards their neighbors to reduce the weighted horizontal edge length and
 * finally straightens chains of nodes with a single in- or out-edge.
 */
public class EdgeSpacingOptimizer extends AbstractDrawer
{
  static final boolean verboseLogging = false;

  private boolean snapToGrid = false;
  private double minGridStep;
  private double roundedStep;

  private double crossWeight = 10.0;
  private double mixedWeight = 2.0;

  static final double EPSILON = 1.0e-5;

  /**
   * Maps each node to the node following it in its layer.
   */
  protected NodeMap leftNeighbors;

  /**
   * Maps each node to the node preceding it in its layer.
   */
  protected NodeMap rightNeighbors;

  private int maxIterations = 1;

  //---------------------------------------------------------------------------
  //  Timing & instrumentation code

  Stopwatch initPhase = new Stopwatch(false);
  Stopwatch runPhase = new Stopwatch(false);
  Stopwatch boundsPhase = new Stopwatch(false);
  Stopwatch chainCollectPhase = new Stopwatch(false);
  Stopwatch pairPhase = new Stopwatch(false);
  Stopwatch verticalPhase = new Stopwatch(false);
  Stopwatch offsetPhase = new Stopwatch(false);
  Stopwatch chainMergePhase = new Stopwatch(false);
  Stopwatch averagePhase = new Stopwatch(false);
  Stopwatch slackPhase = new Stopwatch(false);
  Stopwatch lengthPhase = new Stopwatch(false);
  Stopwatch gridPhase = new Stopwatch(false);

  private static String token = "TOKEN";

  //---------------------------------------------------------------------------
  //  Initialization

  protected void initialize()
  {
    initPhase.toggle();
    minGridStep = Math.max(getEdgeSpacing(), getNodeSpacing());
    if (minGridStep < 1.0)
      minGridStep = 1.0;
    // This is the largest multiple of minGridStep not above getMinDistance(). For example,
    // spacings 10 and 15 with minimum distance 40 give minGridStep 15 and roundedStep 30.
    roundedStep = (int) (getMinDistance() / minGridStep) * minGridStep;

    // The arrays are sized by nodeCount, so setGraph must have run first. assignPositions refills
    // the maps on every optimize call.
    leftNeighbors = DataMaps.fromObjects(new Object[graphData.nodeCount()]);
    rightNeighbors = DataMaps.fromObjects(new Object[graphData.nodeCount()]);
    initPhase.toggle();
  }

  //---------------------------------------------------------------------------
  //  Main algorithm driver

  protected void drawLayers(NodeList2[] paths, DataMap virtualNodes)
  {
    runPhase.toggle();
    initialize();
    assignPositions(paths);
    double oldLength = totalEdgeLength();
    double curLength = Double.POSITIVE_INFINITY;
    // The first pass always runs because curLength starts at infinity. Later passes run only while
    // the previous one shortened the weighted length, and at most maxIterations times.
    for (int s = 0; s < maxIterations && (oldLength < curLength);
        oldLength = totalEdgeLength())
    {
      CancelledException.checkInterrupted();

      s++;
      curLength = oldLength;

      // The downward sweep aligns each layer with its in-edges and skips layer 0. The upward sweep
      // uses out-edges and skips the last layer, and the final sweep uses all edges on inner
      // layers only.
      for (int k = 1; k < paths.length; k++)
      {
        shiftChains(mergeChain(paths[k], -1), -1);
      }

      for (int k = paths.length - 2; k >= 0; k--)
      {
        shiftChains(mergeChain(paths[k], 1), 1);
      }

      for (int k = 1; k < paths.length - 1; k++)
      {
        shiftChains(mergeChain(paths[k], 0), 0);
      }

      propagateSlack();
    }

    CancelledException.checkInterrupted();
    // Straightening runs after all sweeps, so nothing in this method shifts the chains again.
    tightenChains(buildChains());
    runPhase.toggle();
  }

  /**
   * The neighbor-based methods clampOffset, canPush, computeBound and minSeparation must not run
   * after this.
   */
  protected void releaseNeighbors()
  {
    graphData.disposeNodeMap(rightNeighbors);
    graphData.disposeNodeMap(leftNeighbors);
  }

  //---------------------------------------------------------------------------
  //  Graph analysis

  protected boolean tightenChains(CandidateList chains)
  {
    boundsPhase.toggle();
    boolean nodeMoved = false;
    boolean pairMoved;
    double[] chainBounds = new double[2]; // shared bounds variable
    double[] curBounds = new double[2]; // shared bounds variable
    double[] lastBounds = new double[2]; // shared bounds variable

    // Whole passes over all chains repeat until none moves a node by more than 5 units, since
    // straightening one part changes the bounds of the nodes beside it.
    do
    {
      pairMoved = false;
      final BendCursor chainCursor = chains.cursor();
      while (chainCursor.ok())
      {
        final NodeList2 nodeList2 = (NodeList2) chainCursor.current();
        final Node firstNode = nodeList2.firstNode();
        ListCell leftCell = nodeList2.firstCell(); // starting position
        chainBounds[0] = computeBound(firstNode, true);
        chainBounds[1] = computeBound(firstNode, false);
        ListCell rightCell = nodeList2.firstCell().getNext();

        while (rightCell != null)
        {
          final Node rightArg = (Node) rightCell.getValue();
          curBounds[0] = computeBound(rightArg, true);
          curBounds[1] = computeBound(rightArg, false);
          // One x-coordinate must satisfy every node of the part, so the part's range is the
          // intersection of the nodes' ranges.
          lastBounds[0] = Math.max(chainBounds[0], curBounds[0]);
          lastBounds[1] = Math.min(chainBounds[1], curBounds[1]);

          if (lastBounds[1] < lastBounds[0])
          // the bounds no longer overlap: straighten the part collected so far
          // and start a new part at the current node
          {
            final ListCell possRight = rightCell.getPrev();
            if (possRight != null && possRight != leftCell)
            {
              pairMoved |= adjustPair(leftCell, possRight,
                  chainBounds);
              nodeMoved |= pairMoved;
            }
            leftCell = rightCell;
            chainBounds[0] = curBounds[0];
            chainBounds[1] = curBounds[1];
          } else
          {
            chainBounds[0] = lastBounds[0];
            chainBounds[1] = lastBounds[1];
          }
          rightCell = rightCell.getNext();
        }
        // adjustPair may write new ends into chainBounds; the next chain resets them from its
        // first node before use.
        pairMoved |= adjustPair(leftCell, nodeList2.lastCell(),
            chainBounds);
        nodeMoved |= pairMoved;
        chainCursor.next();
      }
    } while (pairMoved);
    boundsPhase.toggle();
    return nodeMoved;
  }

  /**
   * Processes graph and adds chains of continuous nodes to a list for later tightening
   * @return A list of chains (of NodeList2 objects)
   */
  protected CandidateList buildChains()
  {
    chainCollectPhase.toggle();
    final NodeMap chainMarker = DataMaps.fromObjects(new Object[graphData.nodeCount()]);
    final CandidateList nodeChains = new CandidateList();
    final NodeCursor nodeList = graphData.nodes();

    while (nodeList.ok())
    {
      Node firstNode = nodeList.node();
      if (chainMarker.getObject(firstNode) == null
          && isChainable(firstNode))
      {
        // rewind the stream to the beginning of the chain
        while (firstNode.inDegree() == 1
            && isChainable(firstNode.predecessors().node()))
        {
          firstNode = firstNode.predecessors().node();
        }

        final NodeList2 nodeChain = new NodeList2();
        nodeChain.add(firstNode);
        chainMarker.setObject(firstNode, nodeChain);
        // The walk stops at a node with several successors or a non-chainable successor. The
        // marker keeps nodes inside this chain from starting it again.
        while (firstNode.outDegree() == 1)
        {

          firstNode = firstNode.successors().node();

          if (isChainable(firstNode))
          {
            nodeChain.add(firstNode);
            chainMarker.setObject(firstNode, nodeChain);
          } else
            break;
        }

        // Single nodes are dropped, as a part needs two nodes to straighten.
        if (nodeChain.size() > 1)
        {
          nodeChains.add(nodeChain);
        }
      }
      nodeList.next();
    }

    chainCollectPhase.toggle();
    return nodeChains;
  }

  //---------------------------------------------------------------------------
  //  Chain tightening

  /**
   * Moves all nodes from leftCell up to rightCell onto one common x-coordinate
   * within the given bounds.
   * Unbounded sides are first limited by the positions of the end nodes and
   * their single neighbors.
   * @param leftCell Cell of the first node of the chain part
   * @param rightCell Cell of the last node of the chain part
   * @return true if a node moved by more than 5 / false otherwise
   */
  protected boolean adjustPair(ListCell leftCell,
      ListCell rightCell,
      double[] bounds)
  {
    pairPhase.toggle();
    boolean changed = false;
    if (leftCell == rightCell)
    { // the "chain" contains only one
      // node
      pairPhase.toggle();
      return false;
    }

    final Node leftNode = (Node) leftCell.getValue();
    final Node rightNode = (Node) rightCell.getValue();
    // The midpoint is replaced below whenever a side is unbounded, so ±Double.MAX_VALUE never
    // becomes a position.
    double finalPosition = (bounds[0] + bounds[1]) / 2;

    // With no preceding node, the lower bound becomes the smallest of the two end centers and the
    // centers of their single outside neighbors, capped at the upper bound, and the whole part
    // moves there. For example, ends at 40 and 60, a predecessor at 30 and an upper bound of 50
    // put every node at 30.
    if (bounds[0] <= -Double.MAX_VALUE)
    {
      bounds[0] = Math.min(graphData.getCenterX(leftNode), graphData
          .getCenterX(rightNode));
      double newBound = bounds[0];
      if (leftNode.inDegree() == 1)
        newBound = Math.min(newBound, graphData.getCenterX(
            leftNode.predecessors().node()));
      if (rightNode.outDegree() == 1)
        newBound = Math.min(newBound, graphData.getCenterX(
            rightNode.successors().node()));
      bounds[0] = newBound;
      if (bounds[0] > bounds[1])
        bounds[0] = bounds[1];
      finalPosition = bounds[0];
    }
    // This mirrors the case above. When both sides are unbounded this block runs last, so the part
    // ends up at the largest of those centers.
    if (bounds[1] >= Double.MAX_VALUE)
    {
      bounds[1] = Math.max(graphData.getCenterX(leftNode), graphData
          .getCenterX(rightNode));
      double newBound = bounds[1];
      if (leftNode.inDegree() == 1)
        newBound = Math.max(newBound, graphData.getCenterX(
            leftNode.predecessors().node()));
      if (rightNode.outDegree() == 1)
        newBound = Math.max(newBound, graphData.getCenterX(
            rightNode.successors().node()));
      bounds[1] = newBound;
      if (bounds[1] < bounds[0])
        bounds[1] = bounds[0];
      finalPosition = bounds[1];
    }

    // rightCell must be leftCell or lie after it in the same list, because the loop walks by
    // getNext until it passes rightCell.
    do
    {
      Node node = (Node) leftCell.getValue();
      // Only moves over 5 units count as a change. Smaller shifts are still applied but let
      // tightenChains stop repeating.
      if (!changed)
        // track whether we've moved
        if (Math.abs(graphData.getCenterX(node) - finalPosition) > 5)
        {
          changed = true;
        }
      graphData.setCenterAt(node, finalPosition, graphData.getCenterY(
          node));
      leftCell = leftCell.getNext();
    } while (leftCell != rightCell.getNext());
    pairPhase.toggle();
    return changed;
  }

  /**
   * Determines whether a node is eligible to be part of a chain
   * @param sNode Node to be considered
   * @return true if the node can be part of a chain / false otherwise
   */
  protected boolean isChainable(Node sNode)
  {
    // Chainable means in- and out-degree are at most 1 and not both 0; an isolated node is never
    // chainable.
    if (sNode.inDegree() == 1)
    {
      return (sNode.outDegree() < 2);
    }
    if (sNode.outDegree() == 1)
    {
      return (sNode.inDegree() < 2);
    }
    return false;
  }

  //---------------------------------------------------------------------------
  //  Optimization

  /**
   * Moves single nodes towards the average position of their neighbors as far
   * as their layer neighbors allow, re-queueing already processed neighbors of
   * each moved node. Stops after nodeCount * nodeCount rounds at the latest.
   */
  protected void propagateSlack()
  {
    verticalPhase.toggle();
    final NodeList2 myNodeList = new NodeList2(graphData.nodes());

    final boolean[] freeNode = new boolean[graphData.nodeCount()];
    int rounds = 0;

    // freeNode true means the node was popped and is not queued, so a moved node re-queues only
    // neighbors not already waiting. The nodeCount² cap bounds the work when moves keep
    // re-queueing each other.
    while (!myNodeList.isEmpty() && rounds < graphData.nodeCount()
        * graphData.nodeCount())
    {
      rounds++;
      final Node curNode = myNodeList.popNode();
      // mark the node as processed
      freeNode[curNode.index()] = true;
      final double delta = averageOffset(curNode, curNode.edges());
      final double finalDelta = clampOffset(curNode, delta);
      // Moves at or below EPSILON are ignored, so rounding noise does not re-queue neighbors.
      if (Math.abs(finalDelta) > EPSILON)
      {
        moveNode(curNode, finalDelta);
        // queue the processed neighbors again
        final NodeCursor neighborCursor = curNode.neighbors();
        while (neighborCursor.ok())
        {
          if (freeNode[neighborCursor.node().index()])
          {
            freeNode[neighborCursor.node().index()] = false;
            myNodeList.addLast(neighborCursor.node());
          }
          neighborCursor.next();
        }
      }
    }
    verticalPhase.toggle();
  }

  /**
   * @param direction Edges to align with (-1 in-edges, 1 out-edges, 0 all edges)
   */
  protected void shiftChains(CandidateList chainSet, int direction)
  {
    offsetPhase.toggle();
    final BendCursor bc = chainSet.cursor();
    while (bc.ok())
    {
      final NodeList2 chain = (NodeList2) bc.current();

      final double avgOffset = averageChainOffset(chain.cursor(),
          direction);
      double delta;
      Node rightEnd;
      Node leftEnd;

      // A chain is a run of touching layer neighbors. Moving left, only its first node can hit the
      // preceding node; moving right, only its last node can hit the following one. So the clamp
      // is taken at that end, and every node moves by the same delta, keeping the inner spacing.
      if (avgOffset < 0)
      {
        rightEnd = chain.firstNode();
        delta = clampOffset(rightEnd, avgOffset);
        moveNodes(chain.cursor(), delta);
      } else
      {
        leftEnd = (Node) chain.last();
        delta = clampOffset(leftEnd, avgOffset);
        moveNodes(chain.cursor(), delta);
      }
      bc.next();
    }
    offsetPhase.toggle();
  }

  protected CandidateList mergeChain(NodeList2 nodes, int dir)
  {
    chainMergePhase.toggle();
    final CandidateList chains = new CandidateList();
    final NodeCursor nodeCursor = nodes.nodes();
    while (nodeCursor.ok())
    {
      final NodeList2 pathJunk = new NodeList2();
      pathJunk.add(nodeCursor.node());
      chains.add(pathJunk);
      nodeCursor.next();
    }
    boolean changed;
    // Merging starts from single nodes and joins neighboring sets that already touch when the left
    // set wants to move at least as far right as the right set, so they would push into each other
    // and must move as one. It repeats until a pass merges nothing.
    do
    {
      changed = false;
      ListCell tempLeft = chains.firstCell();
      while (tempLeft != null)
      {
        final NodeList2 leftSet = (NodeList2) tempLeft.getValue();
        tempLeft = tempLeft.getNext();
        if (tempLeft != null)
        {
          final NodeList2 rightSet = (NodeList2) tempLeft.getValue();
          if (canPush((Node) leftSet.last(), rightSet
              .firstNode())
              && (averageChainOffset(leftSet.cursor(), dir) >= averageChainOffset(
              rightSet.cursor(), dir)))
          {
            changed = true;
            leftSet.addAll(rightSet.cursor());
            chains.removeCell(tempLeft);
            tempLeft = tempLeft.getNext();
          }
        }
      }
    } while (changed);
    chainMergePhase.toggle();
    return chains;
  }

  //---------------------------------------------------------------------------
  //  Initialization
  protected void setGraph (LayoutGraphAdapter adapter)
  {
    // initialize reads graphData, so this must be called before optimize.
    graphData = adapter;
  }

  //---------------------------------------------------------------------------
  //  Individual node analysis

  /**
   * Computes the average direction of all the edges passed
   * Essentially, this computes the weighted average offset between a node and
   * the nodes that are reached through the edges
   * @param edges Edge cursor containing set of edges to be considered
   * @return Signed average of offsets (positive implies node wants to move to
   *  the right, negative implies it wants to move to the left)
   */
  protected double averageOffset(Node myNode, EdgeCursor edges)
  {
    double avgOffset = 0;
    double weight;
    double weightSum = 0.0;
    final double currentX = graphData.getCenterX(myNode);
    Edge e;
    for (edges.toFirst(); edges.ok(); edges.next())
    {
      e = edges.getData();
      weight = edgeWeight(e);
      weightSum += weight;
      avgOffset += weight
          * (graphData.getCenterX(e.opposite(myNode)) - currentX);
    }
    // A node without edges returns 0, where weightSum would be 0. For example, a node at 100 with
    // neighbors at 80 (weight 1) and 130 (weight 2) gives (-20 + 60) / 3 ≈ 13.3.
    if (avgOffset == 0)
      return 0;
    else
      return avgOffset / weightSum;
  }

  /**
   * Checks whether the two nodes are neighbors in their layer that are already
   * placed at their minimum separation.
   * @return true = they are / false = they aren't
   */
  protected boolean canPush(Node a, Node b)
  {
    if (leftNeighbors.getObject(a) == b)
    {
      // Here b follows a. EPSILON absorbs rounding, so a gap equal to the separation counts as
      // touching.
      return (getLeftBoundary(b) - getRightBoundary(a)) - EPSILON < minSeparation(a,
          false);
    } else if (rightNeighbors.getObject(a) == b)
    {
      return (getLeftBoundary(a) - getRightBoundary(b))
          - EPSILON < minSeparation(a, true);
    }
    else
    {
      return false;
    }
  }

  protected double clampOffset(Node sNode, double delta)
  {
    slackPhase.toggle();
    Node neighbor;
    if (delta != 0.0)
    {
      if (delta < 0.0)
      {
        // Moving left is limited by the preceding node. For example, its right boundary 100, this
        // left boundary 130 and separation 20 turn a delta of -25 into -10. If the gap is already
        // below the separation, the result turns positive.
        neighbor = (Node) rightNeighbors.getObject(sNode);
        if (neighbor != null)
          delta = Math.max(delta, getRightBoundary(neighbor)
              - getLeftBoundary(sNode) + minSeparation(sNode, true));
      } else
      {
        neighbor = (Node) leftNeighbors.getObject(sNode);
        if (neighbor != null)
          delta = Math.min(delta, getLeftBoundary(neighbor) - getRightBoundary(sNode)
              - minSeparation(sNode, false));
      }
    }
    slackPhase.toggle();
    return delta;
  }

  protected double averageChainOffset(BendCursor bc, int dir)
  {
    averagePhase.toggle();
    int count = 0;
    double avg = 0.0;
    Node myNode;
    bc.toFirst();
    while (bc.ok())
    {
      count++;
      myNode = (Node) bc.current();
      if (dir == -1)
      {
        avg += averageOffset(myNode, myNode.inEdges());
      } else if (dir == 0)
      {
        avg += averageOffset(myNode, myNode.edges());
      } else
      {
        avg += averageOffset(myNode, myNode.outEdges());
      }
      bc.next();
    }
    averagePhase.toggle();
    // This is the mean of the per-node averages, so each node counts once whatever its edge count.
    return avg / count;
  }

  /**
   * Physically moves a node by a certain amount
   * @param sNode Node to be moved
   * @param delta Amount to move node
   */
  protected void moveNode(Node sNode, double delta)
  {
    final double finalX = graphData.getCenterX(sNode) + delta;
    if (snapToGrid)
    {
      if (nodeMap.getObject(sNode) == null)
      {
        // Snapping adds half a step and truncates. Nodes without a nodeEdgeMap entry use
        // roundedStep, others the finer minGridStep. For example, step 10 and x 37 give (37 + 5) /
        // 10 = 4.2, truncated to 4, placing the node at 40.
        final double newStep = (finalX + roundedStep / 2) / roundedStep;
        graphData.setCenterAt(sNode, roundedStep
            * (int) newStep, graphData.getCenterY(sNode));
      } else
      {
        final double newStep = (finalX + minGridStep / 2) / minGridStep;
        graphData.setCenterAt(sNode, minGridStep * (int) newStep,
            graphData.getCenterY(sNode));
      }
    } else
    {
      graphData.setCenterAt(sNode, finalX, graphData.getCenterY(sNode));
    }
  }

  /**
   * Moves all nodes in a BendCursor
   * @param bc BendCursor pointing to nodes to move
   * @param delta Amount to move the nodes
   */
  protected void moveNodes(BendCursor bc, double delta)
  {
    bc.toFirst();
    while (bc.ok())
    {
      final Node sNode = (Node) bc.current();
      moveNode(sNode, delta);
      bc.next();
    }
  }

  protected double totalEdgeLength()
  {
    lengthPhase.toggle();
    double length = 0;
    final NodeCursor nc = graphData.nodes();
    while (nc.ok())
    {
      // edges() gives all edges of a node, so each edge is counted from both ends; only
      // comparisons between passes use this value.
      final EdgeCursor ec = nc.node().edges();
      while (ec.ok())
      {
        final Edge myEdge = ec.getData();
        length += edgeWeight(myEdge)
            * Math.abs(graphData.getCenterX(myEdge.source())
                - graphData.getCenterX(myEdge.target()));
        ec.next();
      }
      nc.next();
    }
    lengthPhase.toggle();
    return length;
  }

  /**
   * Returns the weighting of the given edge.
   * If neither end node has an entry in nodeEdgeMap, return 1, if both have one,
   * return crossWeight, otherwise return mixedWeight.
   */
  protected double edgeWeight(Edge edge)
  {
    if (nodeMap.getObject(edge.source()) == null)
      if (nodeMap.getObject(edge.target()) == null)
        return 1.0 * (1);
      else
        return 1.0 * (mixedWeight);
    else if (nodeMap.getObject(edge.target()) == null)
      return 1.0 * (mixedWeight);
    else
      return 1.0 * (crossWeight);
  }

  //---------------------------------------------------------------------------
  //  Internal routines

  protected double computeBound(Node sNode, boolean rightBound)
  {
    if (rightBound)
    {
      // lowest allowed center, limited by the preceding node
      final Node right = (Node) rightNeighbors.getObject(sNode);
      if (right == null)
        // no preceding node: unbounded
        return -Double.MAX_VALUE;
      // getLeftExtent turns the limit on the left boundary into a limit on the center.
      return getRightBoundary(right) + minSeparation(sNode, true)
          + getLeftExtent(sNode);
    }
    // highest allowed center, limited by the following node
    final Node left = (Node) leftNeighbors.getObject(sNode);
    if (left == null)
      return Double.MAX_VALUE;
    return getLeftBoundary(left) - minSeparation(sNode, false)
        - getRightExtent(sNode);
  }

  protected double minSeparation(Node sNode, boolean rightBound)
  {
    Node neighbor;
    if (rightBound)
    {
      if (rightNeighbors.getObject(sNode) == null)
        return 0;
      else
        neighbor = (Node) rightNeighbors.getObject(sNode);
    } else
    {
      if (leftNeighbors.getObject(sNode) == null)
        return 0;
      else
        neighbor = (Node) leftNeighbors.getObject(sNode);
    }
    final Edge sNodeEdge = (Edge) nodeMap.getObject(sNode);
    final Edge neighborEdge = (Edge) nodeMap
        .getObject(neighbor);
    // getMinDistance applies when either node has no entry. Edge spacing applies when sNode's edge
    // target is an end of the neighbor's edge, and node spacing otherwise.
    if (sNodeEdge == null || neighborEdge == null)
    {
      return getMinDistance();
    }
    if (sNodeEdge.target() == neighborEdge.source()
        || sNodeEdge.target() == neighborEdge.target())
    {
      return getEdgeSpacing();
    } else
    {
      return getNodeSpacing();
    }
  }

  protected void assignPositions(NodeList2[] pathList)
  {
    gridPhase.toggle();
    prepareLayers(graphData, pathList);

    for (int i = 0; i < pathList.length; i++)
    {
      // Each layer starts at x = 0, so the first center is the node's half width plus its left
      // inset.
      double xPos = 0.0;
      Node priorNode = null;
      Node node;
      double minDist = 0.0;
      final NodeCursor nc = pathList[i].nodes();
      while (nc.ok())
      {
        node = nc.node();
        if (priorNode != null)
        {
          // Both maps must be set before minSeparation(node, true) below reads rightNeighbors. The
          // first node of a layer has no preceding node, so its separation is 0.
          leftNeighbors.setObject(priorNode, node);
          rightNeighbors.setObject(node, priorNode);
        }
        priorNode = node;
        // The center gap is the previous half width plus its right inset, plus separation, this
        // half width and this left inset. For example, widths 40 and 60, right inset 5, left inset
        // 0 and separation 20 give 20 + 5 + 20 + 30 + 0 = 75.
        xPos = xPos + minDist;
        minDist = graphData.nodeLayoutOf(node).getWidth() / 2
            + getLeftInset(node) + minSeparation(node, true);
        xPos = xPos + minDist;
        if (snapToGrid)
        {
          if (nodeMap.getObject(node) == null)
          {
            final double newStep = (xPos + roundedStep / 2)
                / roundedStep;
            xPos = roundedStep * (int) newStep;
          } else
          {
            final double newStep = (xPos + minGridStep / 2)
                / (minGridStep);
            xPos = minGridStep * (int) newStep;
          }
        }
        graphData.setCenterAt(node, xPos, graphData.getCenterY(
            node));
        minDist = graphData.nodeLayoutOf(node).getWidth() / 2 + getRightInset(node);
        nc.next();
      }
    }
    gridPhase.toggle();
  }

}
