package orthogonal.faces;

import java.util.Comparator;
import java.util.Vector;

import app.layout.AbstractGraphMapper;
import app.layout.LayoutGraphAdapter;
import layout.edgeports.SplitEdge;
import taldelin.ItemCursor;
import taldelin.LayoutContext;
import y.layout.taldelin.LayoutInfo;
import taldelin.NodeDataProvider;
import taldelin.NodeRef;
import app.path.Point2;
import app.path.PointPath;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.DataMaps;

/**
 * Calculator for orthogonal faces in the layout.
 */
public class FaceCalculator implements SplitEdge {
  //Calculation modes
  public final static short MODE_SPAN = 0;
  public final static short MODE_CENTER = 1;

  //Reference to the graph layout maneuverer
  private LayoutGraphAdapter graph;
  //Necessary info about the layout in the subgraph
  private LayoutInfo layoutInfo;
  //Graph for edge 'contraction'
  private LayoutGraphAdapter helperGraph;
  //Reference to the workgraph, used to determine the faces
  private LayoutContext workGraph;
  //Calculation mode
  private short mode;
  //Spacing
  private int spacing;
  //Maps nodes to their helper nodes, edges or faces
  private NodeMap nodeMap;
  //Maps edges to their helper edges
  private EdgeMap edgeMap;
  //Maps edges to the source nodes of their associated contracted left segments
  private EdgeMap leftEdges;
  //Maps edges to the source nodes of their associated contracted right segments
  private EdgeMap rightEdges;

  //Set the graph used for calculation
  public void setPath(LayoutContext path) {
    // The path object serves both as the source of the graph and as the layout info for
    // upper/opposite queries, so both fields come from one call.
    graph = (LayoutGraphAdapter)path.graph();
    layoutInfo = path;
  }

  //Select calculation mode
  public void setMode(short mode) {
    this.mode = mode;
  }

  //Set node contraction parameter
  public void setSlot(int length) {
    spacing = length;
  }

  //Return the embedded graph used for face calculation
  public LayoutContext getPath() {
    return workGraph;
  }

  //Builds the helper graph and its embedding, and marks the faces of split nodes.
  public void reset() {
    Edge removedEdge;
    Edge firstEdge;
    Edge oppositeEdge;
    EdgeCursor edgeCursor;
    EdgeCursor angleCursor;
    NodeRef myNodeRef;
    Node priorNode;
    Node newLeft;
    Node newRight;
    Edge newCurrent;
    Edge pairEdge;

    Edge splitEdge = layoutInfo.getEdgeInfo().edges().getData();

    //init main data structures
    helperGraph = new AbstractGraphMapper();
    workGraph = new LayoutContext(helperGraph);

    //init unique nodes as fake nodes.
    nodeMap = DataMaps.fromObjects(new Object[graph.nodeCount()]);

    //map edges to nodes when making path graph planar
    edgeMap = DataMaps.edgeObjects(new Object[graph.edgeCount()]);

    Node fakeNode;
    NodeCursor nodeCursor = graph.nodes();

    //Map nodes for which degree < 5
    while (nodeCursor.ok()) {
      // Nodes of degree at most 4 share one helper node for all their edges. Higher-degree nodes
      // get a fresh helper node per incident edge in getSourceNode, and later a face instead.
      if (nodeCursor.node().degree() < 5) {
	fakeNode = helperGraph.createNode();
        nodeMap.setObject(nodeCursor.node(), fakeNode);
      }
      nodeCursor.next();
    }

    //maps edges to fake nodes
    leftEdges = DataMaps.edgeObjects(new Object[graph.edgeCount()]);
    //maps edges to fake nodes
    rightEdges = DataMaps.edgeObjects(new Object[graph.edgeCount()]);

    //construct the fake-nodes
    mirrorNodes(leftEdges, rightEdges);

    //split the edges of all nodes and construct simple paths
    nodeCursor = graph.nodes();
    while (nodeCursor.ok()) {
      if (nodeCursor.node().degree() != 0) {
	angleCursor = nodeCursor.node().edges();
	firstEdge = angleCursor.getData();
	priorNode = (Node)(leftEdges.getObject(firstEdge));
	// Step past the first edge so the walk links each edge's helper node to its predecessor's and
	// stops only after handling firstEdge again, closing the ring.
	angleCursor.cyclicNext();
	//walk once around the node, ending with the first edge
	while (angleCursor.ok()) {
	  newCurrent = angleCursor.getData();
	  newLeft = (Node)(leftEdges.getObject(newCurrent));
	  newRight = (Node)(rightEdges.getObject(newCurrent));
	  // For a low-degree node every edge maps to the same helper node, so createEdgePair gets
	  // equal endpoints and returns null. Only high-degree nodes get a ring of pair edges.
	  pairEdge = createEdgePair(priorNode, newLeft);
	  if (nodeCursor.node().degree() > 4) {
	    // Each pass overwrites the entry, so nodeMap keeps the last pair edge of the ring. It is
	    // swapped for a NodeRef further down, which means nodeMap holds a Node, an Edge or a
	    // NodeRef depending on degree and stage.
	    nodeMap.setObject(nodeCursor.node(), pairEdge);
	  }
	  priorNode = (Node)(leftEdges.getObject(newCurrent));
	  // Each original edge becomes one helper edge from its source-side helper node to its
	  // target-side one.
	  removedEdge = helperGraph.createEdge(newLeft, newRight);
	  edgeMap.setObject(newCurrent, removedEdge);
	  if (newCurrent == firstEdge) {
	    break;
	  }
	  angleCursor.cyclicNext();
	}
      }
      nodeCursor.next();
    }

    //add Edges and Paths to the embedded Graph

    edgeCursor = graph.edges();

    while (edgeCursor.ok()) {
      removedEdge = edgeCursor.getData();
      if (layoutInfo.isUpper(removedEdge)) {
        workGraph.addToLeft((Edge)(edgeMap.getObject(removedEdge)));
      }
      else {
        workGraph.addToRight((Edge)(edgeMap.getObject(removedEdge)));
      }
      oppositeEdge = layoutInfo.opposite(removedEdge);
      // Pairing each helper edge with the helper edge of its opposite keeps the embedding
      // consistent with the original's reversed edges.
      workGraph.connect((Edge)(edgeMap.getObject(removedEdge)), (Edge)(edgeMap.getObject(oppositeEdge)));
      edgeCursor.next();
    }

    //Add only the NodeRef Data here and deal with it later
    NodeDataProvider nodeProvider = workGraph.faceData();
    String identifier = "y.layout.orthogonal.general.NodeSplitter.NODE_FACES";
    helperGraph.addDataProvider(identifier, nodeProvider);
    try {
      workGraph.start();
      // The face is started from the helper edge of the edge returned by the layout info.
      removedEdge = (Edge) edgeMap.getObject(splitEdge);
      myNodeRef = workGraph.createNodeRef(removedEdge);
      workGraph.addNodeRef(myNodeRef);
      ItemCursor refCursor = workGraph.refCursor();
      while (refCursor.ok()) {
	// Clear every face first, so that after the next loop only faces of high-degree nodes stay
	// marked.
	nodeProvider.mark(refCursor.nodeRef(), false);
	refCursor.next();
      }
      nodeCursor = graph.nodes();
      while (nodeCursor.ok()) {
        if (nodeCursor.node().degree() > 4) {
	  removedEdge = (Edge) (nodeMap.getObject(nodeCursor.node()));
	  myNodeRef = workGraph.createNodeRef(removedEdge);
	  // From here on, nodeMap maps a high-degree node to its face; split() depends on this.
	  nodeMap.setObject(nodeCursor.node(), myNodeRef);
	  nodeProvider.mark(myNodeRef, true);
	}
	nodeCursor.next();
      }
    }
    catch (Exception e) {
      System.err.println("Internal Error in Face calculation !");
      e.printStackTrace(System.err);
    }

    //For each marked face, assign the opposite edges to the left
    //and the face's own edges to the right.
    BendCursor bendCursor = workGraph.refCursor();
    while (bendCursor.ok()) {
      myNodeRef = (NodeRef)(bendCursor.current());
      if (nodeProvider.isMarked(myNodeRef)) {
	angleCursor = myNodeRef.edges();
	while (angleCursor.ok()) {
	  removedEdge = angleCursor.getData();
	  workGraph.addToLeft(workGraph.opposite(removedEdge));
	  workGraph.addToRight(removedEdge);
	  angleCursor.next();
	}
      }
      bendCursor.next();
    }
  }

  //Creates a pair of antiparallel edges which share the endnodes
  private Edge createEdgePair(Node source, Node target) {
    EdgeCursor edgeCursor;
    Edge newEdge;
    Edge leftEdge;

    if (source.equals(target)) {
      return null;
    }

    newEdge = helperGraph.createEdge(source, target);
    // If the target has no edges yet, a plain reverse edge is enough. Otherwise the reverse edge
    // is placed relative to the target's next edge so its position in the target's edge order is
    // fixed.
    edgeCursor = target.edges();
    if (!(edgeCursor.ok())) {
      leftEdge = helperGraph.createEdge(target, source);
    }
    else {
      edgeCursor.next();
      leftEdge = edgeCursor.getData();
      leftEdge = helperGraph.createEdgeAt(target, leftEdge, source, null, 1, 0);
    }
    workGraph.connect(newEdge, leftEdge);
    return leftEdge;
  }

  //Calculate the mirrored edge counterparts.
  private void mirrorNodes(EdgeMap left, EdgeMap right) {
    EdgeCursor edgeCursor;
    EdgeCursor leftCursor;
    Edge unsplitEdge;
    Edge leftEdge;

    NodeCursor nodeCursor = graph.nodes();
    while (nodeCursor.ok()) {
      leftCursor = nodeCursor.node().edges();
      while (leftCursor.ok()) {
	unsplitEdge = leftCursor.getData();
	left.setObject(unsplitEdge, getSourceNode(unsplitEdge));
	leftCursor.next();
      }
      nodeCursor.next();
    }
    edgeCursor = graph.edges();
    while (edgeCursor.ok()) {
      unsplitEdge = edgeCursor.getData();
      leftEdge = layoutInfo.opposite(unsplitEdge);
      // An edge's right node is the left (source-side) node of its opposite. Setting both
      // directions covers each pair whichever edge the cursor reaches first.
      right.setObject(unsplitEdge, left.getObject(leftEdge));
      right.setObject(leftEdge, left.getObject(unsplitEdge));
      edgeCursor.next();
    }
  }

  //Returns the simple path root for a given edge
  private Node getSourceNode(Edge edge) {
    if (edge.source().degree() < 5) {
      return (Node)(nodeMap.getObject(edge.source()));
    }
    return helperGraph.createNode();
  }

  //Transfers node positions and edge paths from the helper graph to the graph
  public void split() {
    CandidateList cornerPointer;

    Node rootNode;
    Point2 anchor;
    EdgeCursor edgeCursor;
    EdgeCursor portCursor;
    NodeCursor nodeCursor;
    BendCursor candidateCursor;
    NodeMap candidateMap;

    int minX;
    int maxX;
    int minY;
    int maxY;

    Node tempNode = null;
    Edge tempEdge = null;

    candidateMap = graph.createNodeMap();
    nodeCursor = graph.nodes();

    //Build candidate lists.
    //Obtain corner from each face.
    while (nodeCursor.ok()) {
      rootNode = nodeCursor.node();
      cornerPointer = new CandidateList();
      if (rootNode.degree() > 4) {
        portCursor = ((NodeRef)(nodeMap.getObject(rootNode))).edges();
        while (portCursor.ok()) {
          tempEdge = portCursor.getData();
          anchor = helperGraph.getCenterPoint(tempEdge.source());
          cornerPointer.add(anchor);
          portCursor.next();
        }
      }
      else {
        tempNode = (Node)(nodeMap.getObject(rootNode));
        anchor = helperGraph.getCenterPoint(tempNode);
	cornerPointer.add(anchor);
      }
      candidateMap.setObject(rootNode, cornerPointer);
      nodeCursor.next();
    }

    //Do the calculation of node positions, using candidate lists.
    nodeCursor = graph.nodes();
    while (nodeCursor.ok()) {
      // The extremes start out of range so the first candidate always replaces them. Every node
      // has at least one candidate, from a face or from its single helper node.
      minX = Integer.MAX_VALUE;
      maxX = Integer.MIN_VALUE;
      minY = Integer.MAX_VALUE;
      maxY = Integer.MIN_VALUE;
      rootNode = nodeCursor.node();
      cornerPointer = (CandidateList)(candidateMap.getObject(rootNode));

      candidateCursor = cornerPointer.cursor();
      //Calculate node spans
      while (candidateCursor.ok()) {
	anchor = (Point2)(candidateCursor.current());
	if (anchor.getXCoord() < minX) {
	  minX = (int)(anchor.getXCoord());
	}
	if (anchor.getYCoord() < minY) {
	  minY = (int)(anchor.getYCoord());
	}
	if (anchor.getXCoord() > maxX) {
	  maxX = (int)(anchor.getXCoord());
	}
	if (anchor.getYCoord() > maxY) {
	  maxY = (int)(anchor.getYCoord());
        }
        candidateCursor.next();
      }

      //Center the nodes
      if (mode == MODE_CENTER) {
	// In center mode a node is a square of half the spacing, whatever its span.
	graph.setSize(rootNode, ((double)(spacing))*0.5, ((double)(spacing))*0.5);
        NodeList2 bottomPointer = new NodeList2();
        NodeList2 topPointer = new NodeList2();
        NodeList2 leftPointer = new NodeList2();
        NodeList2 rightPointer = new NodeList2();

        if (rootNode.degree() > 4) {
          portCursor = ((NodeRef)(nodeMap.getObject(rootNode))).edges();
          while (portCursor.ok()) {
            tempEdge = portCursor.getData();
            anchor = helperGraph.getCenterPoint(tempEdge.source());
            // Only points strictly between the corners count as ports on a side. Corner points are
            // left out of both the horizontal and the vertical median.
            if (anchor.getXCoord() > minX && anchor.getXCoord() < maxX) {
              if (anchor.getYCoord() == minY) {
                bottomPointer.add(new Integer((int)(anchor.getXCoord())));
              }
              if (anchor.getYCoord() == maxY) {
                topPointer.add(new Integer((int)(anchor.getXCoord())));
              }
            }
            if (anchor.getYCoord() > minY && anchor.getYCoord() < maxY) {
              if (anchor.getXCoord() == minX) {
                leftPointer.add(new Integer((int)(anchor.getYCoord())));
              }
              if (anchor.getXCoord() == maxX) {
                rightPointer.add(new Integer((int)(anchor.getYCoord())));
              }
            }
            portCursor.next();
          }
          // minX and minY are reused to hold the chosen center coordinates.
          minX = averageCoordinate(bottomPointer, topPointer, minX, maxX);
          minY = averageCoordinate(leftPointer, rightPointer, minY, maxY);
	  graph.setCenterAt(rootNode, minX, minY);
	}
	else {
	  graph.setCenterAt(rootNode, minX, minY);
        }
        //Resize the nodes
      }
      if (mode == MODE_SPAN) {
	// The box is widened by half the spacing and shifted by a quarter, so a quarter spacing is
	// added on each side. With x candidates 10 and 30 and spacing 20 the width is 30 and the left
	// edge is 5.
	graph.setSize(rootNode, (double)(maxX-minX+0.5*spacing), (double)(maxY-minY+0.5*spacing));
	graph.setLocation(rootNode, (double)(minX-0.25*spacing), (double)(minY-0.25*spacing));
      }
      nodeCursor.next();
    }

    // The embedding is updated before edge paths are read from the helper graph below.
    workGraph.update();

    if (mode == MODE_CENTER) {
      edgeCursor = graph.edges();

      //Center the ports
      while (edgeCursor.ok()) {
        tempEdge = edgeCursor.getData();
        Vector points = helperGraph.getEdgePathAsList((Edge)(edgeMap.getObject(tempEdge))).toVector();
        // High-degree nodes have no single helper node, so the path is extended with the per-edge
        // point at each such end. The zero port offsets then place the ports at the node center.
        if (tempEdge.source().degree() > 4) {
          points.insertElementAt(helperGraph.getCenterPoint((Node)leftEdges.getObject(tempEdge)), 0);
        }
        if (tempEdge.target().degree() > 4) {
          points.addElement(helperGraph.getCenterPoint((Node)rightEdges.getObject(tempEdge)));
        }
       	graph.setPathPoints(tempEdge, new PointPath(points));
	graph.setSourcePortOffset(tempEdge, new Point2(0.0, 0.0));
	graph.setTargetPortOffset(tempEdge, new Point2(0.0, 0.0));
	edgeCursor.next();
      }
    }
    if (mode == MODE_SPAN) {
      edgeCursor = graph.edges();
      while (edgeCursor.ok()) {
	tempEdge = edgeCursor.getData();
	// In span mode the ports are the helper node centers at each end, which lie inside the spanned
	// box.
	graph.setSourcePort(tempEdge, helperGraph.getCenterPoint((Node)(leftEdges.getObject(tempEdge))));
	graph.setTargetPort(tempEdge, helperGraph.getCenterPoint((Node)(rightEdges.getObject(tempEdge))));
	graph.setPathPoints(tempEdge, helperGraph.getEdgePathAsList((Edge)(edgeMap.getObject(tempEdge))));
	edgeCursor.next();
      }
    }

    //Set the corner candidates
    graph.setNodeCandidates(candidateMap);
  }

  //Merges two candidate lists and finds the medial element.
  private int averageCoordinate(CandidateList list1, CandidateList list2, int minimum, int maximum) {
    CandidateList resultList;
    BendCursor listCursor;

    resultList = new CandidateList();
    if (list1.size() == 0 && list2.size() == 0) {
      // With no side ports the center is the integer midpoint: for 10 and 25 it is 17.
      return (minimum + maximum) / 2;
    }
    if (list1.size() > 0 && list2.size() == 0) {
      return medianValue(list1);
    }
    if (list1.size() == 0 && list2.size() > 0) {
      return medianValue(list2);
    }
    listCursor = list1.cursor();
    while (listCursor.ok()) {
      resultList.add((Integer)(listCursor.current()));
      listCursor.next();
    }
    listCursor = list2.cursor();
    while (listCursor.ok()) {
      resultList.add((Integer)(listCursor.current()));
      listCursor.next();
    }
    return medianValue(resultList);
  }

  //Find the median value of the list.
  private int medianValue(CandidateList list) {
    BendCursor cursor;
    list.sort(new IntComparator());
    cursor = list.cursor();
    // This steps to index size/2, the upper middle for even sizes. For [3, 7, 9, 12] it returns 9,
    // and for a single element it returns that element.
    for (int i = 0; i < (list.size() / 2); i++) {
      cursor.next();
    }
    return ((Integer)(cursor.current())).intValue();
  }


  //This subclass is used to 'sort' the candidate lists.
  class IntComparator implements Comparator {
    public int compare(Object arg0, Object arg1) {
      Integer int0 = (Integer)(arg0);
      Integer int1 = (Integer)(arg1);
      return (int0.intValue() - int1.intValue());
    }
  }

}
