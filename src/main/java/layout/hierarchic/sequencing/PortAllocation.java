/*
 * Assigns each node's edge ports along its four sides and moves the rows of a layered drawing
 * apart so that edges between rows get horizontal tracks. The constructor registers its own copies
 * of the per-edge side constraint maps under the graph's keys, and dispose puts the user's maps
 * back. prepareWaypoints sorts every node's edges and spreads them over a NodePorts per node. It
 * also computes slot coordinates and padding, and moves edges that attach at a side onto small
 * dummy nodes inserted into the rows. applyRoutes then shifts rows by an accumulating offset,
 * assigns tracks with TrackAssigner, reconnects the dummies' edges to their nodes, removes the
 * dummies and writes the collected bends into the edge paths. SegmentRouter, PortAssigner and
 * GroupRouter share the graph and these maps and are called at fixed points of that sequence.
 */
package layout.hierarchic.sequencing;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.PathLayoutData;
import y.layout.PortConstraint;
import app.layout.PortDataKeys;
import app.layout.tracks.TrackAssigner;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Calls have an order: prepareWaypoints creates the pad and border maps, the NodePorts map, the
 * dummy owners and chainList that applyRoutes reads, and dispose clears the graph reference, so
 * nothing may be called after it.
 */
class PortAllocation {

  /**
   * Shared zero-size NodePorts that is read when the assigner or router has no ports for a node,
   * so its empty slots add nothing to the per-side edge counts.
   */
  private static NodePorts emptyBox = new NodePorts(0d,0d,0d,0d);
  
  private LayoutGraphAdapter graph;
  /**
   * Per node: getInt is used as its row index in buildEdgeGroups, and getObject is copied onto
   * each dummy node so the dummy stays in its owner's layer.
   */
  private NodeMap edgeGroupMap;  
  /**
   * Per node an Edge; a node with an entry gets no NodePorts in assignEdgeRoutes, and
   * propagateMirrorSides copies that edge's side constraint onto the node's other edges.
   */
  private NodeMap mirrorEdgeMap;
  /**
   * Per edge a boolean; for edges marked true, buildEdgeGroups swaps the forward and backward
   * values.
   */
  private EdgeMap reversedEdgeSet;
  
  /**
   * This map and the three below are only stored by setCoordinateMaps, handed on to the routers
   * and cleared in dispose.
   */
  private NodeMap sourcePortMap;
  private DataMap nodeXMap;

  private EdgeMap nodeFlagMap;
  private DataMap nodeYMap;

  /**
   * When true, the out-edges (or in-edges) of one grouped node share one fresh key object in
   * assignCoordinates, so TrackAssigner places them as a group.
   */
  private boolean tieBreakEnabled = true;
 
  /**
   * True when a primary or secondary side map was registered at construction; gates end resetting,
   * constraint swapping and mirror propagation.
   */
  private boolean hasGroupedEdges;
  /**
   * True when a forward or backward map was registered at construction; only then are GroupRouter
   * and its two edge maps created.
   */
  private boolean hasAltGroups;  
  
 /**
  * One RouteChain per row, built by assignEdgeRoutes; assignCoordinates removes the chains of
  * group rows it merges into the row above them.
  */
 private CandidateList chainList;

  /**
   * In assignCoordinates, true gives edges between rows their own tracks instead of one fixed gap,
   * and drops the extra bends at row boundaries.
   */
  private boolean compactMode = false;
  
 /**
  * Default 20; also the distance between adjacent tracks and the outward lane step of side slots.
  */
 private double spacing = 20d;
  /**
   * Weight of each of the two end margins of a side relative to one gap between ports in
   * computeGap; at 0.5 each margin is half a gap.
   */
  private double bendFactor = 0.5d;
  
  /**
   * Built in the constructor and kept until dispose; setSpacing and setMinGap forward their values
   * to it.
   */
  private SegmentRouter mainRouter;
  private PortAssigner sideAssigner;
  private GroupRouter groupRouter;
  
  /**
   * Per node the largest lane extent of side 3, published under Layerer.BORDER_LEFT_KEY between
   * createCoordinateMaps and releaseCoordinateMaps.
   */
  private NodeMap xCoordMap;
  /**
   * Per node the largest lane extent of side 1, published under Layerer.BORDER_RIGHT_KEY for the
   * same span.
   */
  private NodeMap yCoordMap;
  /**
   * Room needed beyond the node's side at y (side 0); assignCoordinates subtracts it from the
   * node's top when measuring a row.
   */
  private NodeMap leftPadMap;
  /**
   * Room needed beyond the side at y + height (side 2); assignCoordinates adds it below the node's
   * bottom.
   */
  private NodeMap rightPadMap;
  
  /**
   * Set only on dummy nodes created in assignEdgeRoutes, to the node whose edge they carry; a
   * non-null entry marks a node that is skipped in both port passes.
   */
  private NodeMap ownerNodeMap;
  
  /**
   * The map registered under PRIMARY_SIDE_KEY before this class replaced it, kept so
   * restoreSpacingMaps can register it again.
   */
  private DataMap primarySpacingMap;
  private DataMap secondarySpacingMap;
  /**
   * This class's own copy, registered under PRIMARY_SIDE_KEY while it runs, so constraints can be
   * swapped and propagated without touching the user's map; null when neither a side map nor a
   * group map existed, and getPrimaryDirection then returns the default.
   */
  private EdgeMap primarySideMap;
  private EdgeMap secondarySideMap;

  /**
   * Edge to CandidateList of bend points; exists only inside assignCoordinates and is applied to
   * the edge paths at its end.
   */
  private Map edgeBendsMap;

  private DataMap auxWeightMap;
  private DataMap auxCoordMap;
  
  /**
   * Created only when group maps exist, filled by buildEdgeGroups and disposed in dispose.
   */
  private EdgeMap forwardMap;
  private EdgeMap backwardMap;
  
  /**
   * Node type map from LayoutUtils; dummies get TYPE_SIDE_DUMMY, and LayoutUtils.rowType reads
   * this map to classify whole rows.
   */
  private NodeMap edgeTypeMap;
  
  /**
   * NodePorts per node that got ports, from assignEdgeRoutes until the end of assignCoordinates.
   */
  private NodeMap edgeInfoMap;
  /**
   * For an out-edge moved onto a dummy, the first bend it had; routeRightSide and
   * routeRightSideDouble add it back when the edge's primary end is strongly constrained.
   */
  private EdgeMap replacedEdgeMap;
  /**
   * For an in-edge moved onto a dummy, the last bend it had; restored by the Left routing methods
   * for strongly constrained secondary ends.
   */
  private EdgeMap reroutedEdgeMap;
  
  private CandidateList nodeList;
  
  /**
   * When true, assignEdgeRoutes picks a concrete side for edges with no constraint or an any-side
   * one, from the sides of neighbouring edges.
   */
  private boolean balanceAssignment = false;
  
  private boolean routeOrthogonally = true;
  
 /**
  * Returned by getPrimaryDirection for every edge when primarySideMap is null; defaultBottomPort
  * plays that role for the secondary end.
  */
 private static PortConstraint defaultTopPort = PortConstraint.create((byte) 2);
  private static PortConstraint defaultBottomPort = PortConstraint.create((byte) 1);
    
  /**
   * Minimum distance from a side to its first lane, and the floor for the space next to port rows
   * in assignCoordinates; forwarded by setMinGap.
   */
  private double minGap;
  /**
   * Space between two rows when some edge between them bends, or when both rows are port rows (see
   * assignCoordinates).
   */
  private double portGap;
  
  /**
   * Keeps the given maps by reference. swapSpacingMaps runs before the routers are built, so
   * SegmentRouter and GroupRouter receive this class's side maps, which are null when no side or
   * group map existed.
   */
  public PortAllocation( LayoutGraphAdapter graph, NodeMap layerMap, NodeMap sideMap, EdgeMap endMap, CandidateList rowsLR) {
    
    this.graph = graph;
    nodeList = rowsLR;
    
    edgeGroupMap = layerMap;
    mirrorEdgeMap = sideMap;
    reversedEdgeSet = endMap;
    
    this.edgeTypeMap = LayoutUtils.createEdgeTypeMap(graph);
    
    // Only whether the maps are registered decides these flags, not what they contain.
    hasGroupedEdges = graph.getDataMap(PortDataKeys.PRIMARY_SIDE_KEY) != null || graph.getDataMap(PortDataKeys.SECONDARY_SIDE_KEY) != null;
    hasAltGroups = graph.getDataMap(PortDataKeys.FORWARD_KEY) != null || graph.getDataMap(PortDataKeys.BACKWARD_KEY) != null;
    if (hasGroupedEdges || hasAltGroups) {
      swapSpacingMaps();
    }
    
    if (hasAltGroups) {
      forwardMap = graph.createEdgeMap();
      backwardMap = graph.createEdgeMap();      
      groupRouter = new GroupRouter(graph, layerMap, rowsLR, sideMap, forwardMap, backwardMap, primarySideMap, secondarySideMap);
    }
    
    mainRouter = new SegmentRouter(graph, edgeTypeMap, edgeGroupMap, rowsLR, mirrorEdgeMap, reversedEdgeSet, primarySideMap, secondarySideMap);

    // Applies the field's default; setRouteOrthogonally re-applies later changes.
    mainRouter.setOrthogonal(routeOrthogonally);
    
    // PortAssigner receives this instance along with the graph, so it is built last, once the side
    // maps are settled.
    sideAssigner = new PortAssigner(graph, this);

 }
  
  /**
   * Read by assignEdgeRoutes, so it must be set before prepareWaypoints to take effect.
   */
  public void setBalanceAssignment(boolean value) {
    balanceAssignment = value;
  }
  
  public void setRouteOrthogonally(boolean value) {
    routeOrthogonally = value;
    // The router exists from construction, so the change is pushed to it right away.
    mainRouter.setOrthogonal(routeOrthogonally);
  }
  
  /**
   * Stores the four maps and forwards them unchanged to whichever routers exist; GroupRouter
   * exists only with group maps.
   */
  public void setCoordinateMaps(NodeMap col, DataMap row, EdgeMap tier, DataMap assign) {
    sourcePortMap = col;
    nodeFlagMap = tier;
    nodeXMap = row;
    nodeYMap = assign;
    
    if(groupRouter != null) {
      groupRouter.setCoordinateMaps(col, row, tier, assign);
    }
    if(mainRouter != null) {
      mainRouter.setCoordinateMaps(col, row, tier, assign);
    }
    
  }

  /**
   * Read by computeGap during prepareWaypoints.
   */
  public void setBendFactor(double value) {
    bendFactor = value;
  }

  /**
   * Forwarded to the router and the assigner immediately, and read by assignEdgeRoutes and
   * assignCoordinates through getSpacing.
   */
  public void setSpacing(double value) {
    spacing = value;
    mainRouter.setSpacing(value);
    sideAssigner.setSpacing(value);
  }
  
  public double getSpacing() {
    return spacing;
  }

  public void setCompactMode(boolean value) {
    compactMode = value;
  }
  
  public boolean isCompactMode() {
    return compactMode;
  }
  
  /**
   * With side maps, only ends without a strong constraint are reset, one end at a time; without
   * them every edge end is reset through EdgeLayoutUtils. In both cases PortAssigner then removes
   * its dummy nodes.
   */
  public void resolveEdgePorts() {
    if(hasGroupedEdges) {
      // reset the end points of all edges whose ends are not strongly constrained
      EdgeCursor ec = graph.edges();
      while(ec.valid()) {
        Edge currentEdge = ec.getData();
        
        // A missing constraint counts as not strong, so it is reset as well.
        PortConstraint sourceType = getPrimaryDirection(currentEdge);
        if(sourceType == null || !sourceType.isStrong()) {
          graph.addBend(currentEdge, Point2.origin);
        }
        PortConstraint targetType = getSecondaryDirection(currentEdge);
        if(targetType == null || !targetType.isStrong()) {
          graph.insertBend(currentEdge, Point2.origin);
        }

        ec.next();
      }
    } else {
      EdgeLayoutUtils.resetEdgeEnds(graph);
    }

    sideAssigner.removeDummyNodes();
    
  }
  
  /**
   * For each listed edge, puts its last bend back through addBend and its first through
   * insertBend, and exchanges its primary and secondary constraints; then lets the router
   * propagate sides. Returns nextVertex unchanged.
   */
  public int copyEdgeSpacing(int nextVertex, EdgeList edgeList) {
    if(hasGroupedEdges) {
      ListCell ec = edgeList.firstCell();
      while(ec != null) {
        Edge recentEdge = (Edge)ec.getValue();
        // The first bend is read before addBend changes the edge.
        Point2 tmp = graph.getFirstBend(recentEdge);
        graph.addBend(recentEdge, graph.getLastBend(recentEdge));
        graph.insertBend(recentEdge, tmp);
        
        if(primarySideMap != null && secondarySideMap != null) {
          // Values come from the user's original maps, not the copies: the primary copy gets the
          // original secondary value and vice versa, and a missing original map gives null.
          primarySideMap.setObject(recentEdge, secondarySpacingMap != null ? secondarySpacingMap.getObject(recentEdge) : null);
          secondarySideMap.setObject(recentEdge, primarySpacingMap != null ? primarySpacingMap.getObject(recentEdge) : null);
        }
        
        ec = ec.getNext();
      }
    }
    
    mainRouter.propagateSides();
    
    return nextVertex;
  }
  
  /**
   * Rebuilds the rows through GroupRouter when one exists and returns the new row count; otherwise
   * returns rowCount unchanged.
   */
  public int adjustGroupCount(int rowCount) {
    if(groupRouter != null) {
      rowCount = buildEdgeGroups(rowCount);
    }
    return rowCount;
  }
  
  /**
   * Only copies mirror constraints; rowCount is returned unchanged.
   */
  public int finishRouting(int rowCount) {
    propagateMirrorSides();
    return rowCount;
  }
  
  public int computeRouteIndex(int rowCount) {
    return mainRouter.computeRouteIndex(rowCount);
  }

  /**
   * After the router has computed its chains, PortAssigner collects and assigns its ports and then
   * removes its dummy nodes; the returned array holds the rows in the router's order.
   */
  public NodeList2[] finishWaypointPass(NodeList2[] chains) {
    
    CandidateList aligned = new CandidateList(chains);
    
    mainRouter.computeChains(aligned);
    
    sideAssigner.collectPorts();
    sideAssigner.assignPorts();
    sideAssigner.removeDummyNodes();
    
    return (NodeList2[])aligned.toArray(new NodeList2[aligned.size()]);
  }
    
  /**
   * Must run before applyRoutes. Mirror constraints are copied before the router and GroupRouter
   * see the chains, and the coordinate maps exist before assignEdgeRoutes writes padding into
   * them. The returned rows contain the dummy nodes inserted by assignEdgeRoutes.
   */
  public NodeList2[] prepareWaypoints(NodeList2[] chains) {
    
    CandidateList aligned = new CandidateList(chains);
    
    propagateMirrorSides();
    
    mainRouter.setChains(aligned);
    
    if(groupRouter != null) {
      groupRouter.collectGroups(aligned);
    }
    
    createCoordinateMaps();
    
    assignEdgeRoutes(aligned);    
    
    return (NodeList2[])aligned.toArray(new NodeList2[aligned.size()]);
  }
  
  /**
   * Returns the array it was given, unchanged.
   */
  public NodeList2[] acceptChains(NodeList2[] chains) {
    
    return chains;
  }
  
  /**
   * assignCoordinates reads the pad maps, so they are released only after it.
   */
  public void applyRoutes(NodeList2[] chains) {
    
    assignCoordinates();
    
    releaseCoordinateMaps();

  }
  
  public void resetState() {
    
  }
  
  /**
   * Flushes GroupRouter only when it exists and reports pending work.
   */
  public void flushGroups() {
    if (groupRouter != null && groupRouter.hasPending()) {
      groupRouter.flush();
    }
  }

  
  /**
   * restoreSpacingMaps still needs the graph, so the graph reference is cleared last; after this
   * call no other method may be used.
   */
  public void dispose() {
    
    if(mainRouter != null) {
      mainRouter.dispose();
      mainRouter = null;
    }
    if(sideAssigner != null) {
      sideAssigner.dispose();
      sideAssigner = null;
    }
    if(groupRouter != null) {
      groupRouter.release();
      graph.disposeEdgeMap(forwardMap);
      graph.disposeEdgeMap(backwardMap);
      backwardMap = null;
      forwardMap = null;
      groupRouter = null;
    }
    
    if(ownerNodeMap != null) {
      graph.disposeNodeMap(ownerNodeMap);
      ownerNodeMap = null;
    }
    
    restoreSpacingMaps();

    edgeGroupMap = null;
    nodeList = null;
    edgeInfoMap = null;
    ownerNodeMap = null;
    replacedEdgeMap = null;
    reroutedEdgeMap = null;
    chainList = null;
    graph = null;
    edgeTypeMap = null;
    nodeFlagMap = null;
    nodeYMap = null;
    sourcePortMap = null;
    nodeXMap = null;

  }

  /**
   * Copies forward and backward values onto this class's maps, then buckets every node by its
   * layer index into rowCount rows and lets GroupRouter redistribute them; returns the new row
   * count. A layer index at or above rowCount throws from the array access.
   */
  private int buildEdgeGroups(int rowCount) {
    
    DataMap forwardMapSrc = graph.getDataMap(PortDataKeys.FORWARD_KEY);
    DataMap backwardMapSrc = graph.getDataMap(PortDataKeys.BACKWARD_KEY);
    EdgeCursor ec = graph.edges();
    while(ec.valid()) {
      Edge recentEdge = ec.getData();
      // A reversed edge runs against its stored direction, so the user's forward value goes to
      // backwardMap and the backward value to forwardMap.
      if(reversedEdgeSet.getBoolean(recentEdge)) {
        if(forwardMapSrc != null) {
          backwardMap.setObject(recentEdge, forwardMapSrc.getObject(recentEdge));
        }
        if(backwardMapSrc != null) {
          forwardMap.setObject(recentEdge, backwardMapSrc.getObject(recentEdge));
        }
      } else {
        if(forwardMapSrc != null) {
          forwardMap.setObject(recentEdge, forwardMapSrc.getObject(recentEdge));
        }
        if(backwardMapSrc != null) {
          backwardMap.setObject(recentEdge, backwardMapSrc.getObject(recentEdge));
        }
      }
    
      ec.next();
    }
    
    NodeList2[] myRows = new NodeList2[rowCount];
    // Every row gets a list even when empty, so a layer with no nodes keeps its index.
    for (int ik = myRows.length-1; ik >= 0; ik--) {
      myRows[ik] = new NodeList2();
    }

    NodeCursor nc = graph.nodes();
    while(nc.valid()) {
      Node recentNode = nc.node();
      myRows[edgeGroupMap.getInt(recentNode)].add(recentNode);
      nc.next();
    }    

    if(groupRouter != null) {
      CandidateList rowList = new CandidateList(myRows);
      groupRouter.distributeGroups(rowList);
      return rowList.size();
    }
    
    return myRows.length;
  }
  

  /**
   * Registers this class's edge maps under both side keys and copies every edge's value from the
   * user's maps; a missing user map leaves the copy empty (null per edge). The copies are created
   * only once.
   */
  private void swapSpacingMaps() { 

    if(primarySideMap == null) {
      primarySideMap = graph.createEdgeMap();
    }
    if(secondarySideMap == null) {
      secondarySideMap = graph.createEdgeMap();
    }
    
    primarySpacingMap = graph.getDataMap(PortDataKeys.PRIMARY_SIDE_KEY);
    secondarySpacingMap = graph.getDataMap(PortDataKeys.SECONDARY_SIDE_KEY);
    
    graph.setDataMap(PortDataKeys.PRIMARY_SIDE_KEY, primarySideMap);
    graph.setDataMap(PortDataKeys.SECONDARY_SIDE_KEY, secondarySideMap);

    EdgeCursor ec = graph.edges();
    while(ec.valid()) {
      Edge recentEdge = ec.getData();
      if(primarySpacingMap != null) {
        primarySideMap.setObject(recentEdge, primarySpacingMap.getObject(recentEdge));
      }
      if(secondarySpacingMap != null) {
        secondarySideMap.setObject(recentEdge, secondarySpacingMap.getObject(recentEdge));
      }
      ec.next();
    }
    
  }

  /**
   * Package-level access to the registered copy, for helpers that need the working constraints.
   */
  EdgeMap getPrimarySideMap() {
    return primarySideMap;
  }
  
  EdgeMap getSecondarySideMap() {
    return secondarySideMap;
  }
  
  /**
   * Where the user had a map, ours is unregistered and theirs registered again; where they had
   * none, ours is only unregistered. Our maps are disposed in both cases and the fields cleared.
   */
  private void restoreSpacingMaps() {
    if(primarySpacingMap != null) {
      graph.removeDataMap(PortDataKeys.PRIMARY_SIDE_KEY);
      graph.setDataMap(PortDataKeys.PRIMARY_SIDE_KEY, primarySpacingMap);
      primarySpacingMap = null;
    } else if(primarySideMap != null) {
      graph.removeDataMap(PortDataKeys.PRIMARY_SIDE_KEY);
    }
    if(secondarySpacingMap != null) {
      graph.removeDataMap(PortDataKeys.SECONDARY_SIDE_KEY);
      graph.setDataMap(PortDataKeys.SECONDARY_SIDE_KEY, secondarySpacingMap);
      secondarySpacingMap = null;
    } else if(secondarySideMap != null) {
      graph.removeDataMap(PortDataKeys.SECONDARY_SIDE_KEY);
    }
    
    if(primarySideMap != null) {
      graph.disposeEdgeMap(primarySideMap);
      primarySideMap = null;
    }
    if(secondarySideMap != null) {
      graph.disposeEdgeMap(secondarySideMap);
      secondarySideMap = null;
    }
  }
  
  /**
   * For an edge with exactly one end at a node that has a mirror edge, copies a constraint from
   * that mirror edge: its secondary one when the source is mirrored, its primary one when the
   * target is. A constraint already on the edge is kept; edges with both or neither end mirrored
   * are left alone.
   */
  private void propagateMirrorSides() {

    if (!hasGroupedEdges) {
      return;
    }
    
    EdgeCursor ec = graph.edges();
    while(ec.valid()) {
      Edge recentEdge = ec.getData();

      boolean fixedSource = mirrorEdgeMap.getObject(recentEdge.source()) != null;
      boolean fixedTarget = mirrorEdgeMap.getObject(recentEdge.target()) != null;

      if(fixedSource && !fixedTarget) {
        Edge origin = (Edge)mirrorEdgeMap.getObject(recentEdge.source());
        if(secondarySideMap.getObject(recentEdge) == null) {
          secondarySideMap.setObject(recentEdge, secondarySideMap.getObject(origin));
        }
      } else if(!fixedSource && fixedTarget) {
        Edge origin = (Edge)mirrorEdgeMap.getObject(recentEdge.target());
        if(primarySideMap.getObject(recentEdge) == null) {
          primarySideMap.setObject(recentEdge, primarySideMap.getObject(origin));
        }
      }

      ec.next();
    }

  }

  /**
   * Builds the port layout of every node row by row: sorts each node's edges, moves unconstrained
   * edges among the fixed ones, spreads them into the slots of a NodePorts and computes port
   * positions, lanes and padding. Edges attached at a side other than the default ones are moved
   * onto dummy nodes placed just before or after the node in its row. Creates ownerNodeMap,
   * edgeInfoMap, both bend maps and chainList, which assignCoordinates uses.
   */
  private void assignEdgeRoutes(CandidateList rows) {
    
    ownerNodeMap = graph.createNodeMap();
    edgeInfoMap = graph.createNodeMap();
    replacedEdgeMap = graph.createEdgeMap();
    reroutedEdgeMap = graph.createEdgeMap();
    EdgeList frontEdges = new EdgeList();
    EdgeList backEdges = new EdgeList();
    chainList = new CandidateList();

    // position of every node within its row
    NodeMap positionMap = graph.createNodeMap();
    for (ListCell rc = rows.firstCell(); rc != null; rc = rc.getNext()) {
      NodeList2 row = (NodeList2)rc.getValue();
      int index = 0;
      ListCell c = row.firstCell();
      while(c != null) {
        // Stored as a double so dummies can later take fractional positions between their integer
        // neighbours.
        positionMap.setDouble(c.getValue(), (double) index);
        c = c.getNext();
        index++;
      }
    }

    Comparator outComparator = new PositionComparator(positionMap, (byte) 0);
    Comparator inComparator = new PositionComparator(positionMap, (byte) 1);
    // The PositionComparator mode bytes are passed as given. Both side comparators put strongly
    // constrained edges first and fall back to the position comparators for the rest.
    PrimarySideComparator primaryComparator = new PrimarySideComparator(outComparator, new PositionComparator(positionMap, (byte) 3));
    SecondarySideComparator secondaryComparator = new SecondarySideComparator(inComparator, new PositionComparator(positionMap, (byte) 4));

    int rowIndex = 0;
    ListCell rc = rows.firstCell();
    while(rc != null) {
      NodeList2 row = (NodeList2)rc.getValue();
      // Every row gets a RouteChain, even when all of its nodes are skipped below.
      RouteChain seg = new RouteChain(row);
      chainList.add(seg);
      for (ListCell c = row.firstCell(); c != null; c = c.getNext()) {
        Node n = (Node)c.getValue();
        // Dummy nodes created earlier in this pass carry an owner and get no ports.
        if(ownerNodeMap.getObject(n) != null) {
          continue;
        }
        NodeGeometry box = graph.nodeLayoutOf(n);
        // The row height counts every node except dummies, including mirror nodes, which skip the
        // port work that follows.
        seg.maxLength = Math.max(seg.maxLength, box.getHeight());
        if(mirrorEdgeMap.getObject(n) != null) {
          continue;
        }
        // Built from the node's current box; assignCoordinates calls setNodeBox to move the slot
        // origins after the node has moved.
        NodePorts ports = new NodePorts(box);
        edgeInfoMap.setObject(n, ports);
        // After these sorts, strongly constrained edges come first in each list.
        n.sortOutEdges(primaryComparator);
        n.sortInEdges(secondaryComparator);

        // move unconstrained in-edges between the strongly constrained ones
        if(n.inDegree() > 1) {
          // Runs only when the in-edge list starts with a strong edge and ends with a weak one.
          Edge last = n.lastInEdge();
          PortConstraint lastType = getSecondaryDirection(last);
          Edge first = n.firstInEdge();
          PortConstraint firstType = getSecondaryDirection(first);
          if((lastType == null || !lastType.isStrong()) && firstType != null && firstType.isStrong()) {
            // Walks back from the end to the first weak edge after the last strong one; every edge
            // from there on is placed again below.
            for (Edge prev = last.prevInEdge(); prev != null; prev = prev.prevInEdge()) {
              PortConstraint prevType = getSecondaryDirection(prev);
              if(prevType != null && prevType.isStrong()) {
                break;
              }
              last = prev;
            }
            // Each weak edge goes after the prefix where (earlier edges ordered after it) minus
            // (earlier edges ordered before it) is smallest. Example: against four earlier edges
            // giving less, greater, less, less, the balance runs -1, 0, -1, -2; the new minimum -2
            // is reached at the fourth, so insertAt is the edge after it. If no prefix goes below
            // 0, insertAt stays first.
            while(last != null) {
              int balance = 0;
              Edge insertAt = first;
              int minBalance = 0;
              for (Edge e = first; e != last; e = e.nextInEdge()) {
                int compare = inComparator.compare(e, last);
                if(compare < 0) {
                  if(--balance < minBalance) {
                    minBalance = balance;
                    insertAt = e.nextInEdge();
                  }
                } else if(compare > 0) {
                  balance++;
                }
              }
              Edge moved = last;
              // The next candidate is read before the move, so the walk continues along the
              // original tail.
              last = last.nextInEdge();
              // insertAt equal to the moved edge means its current place is already the best one.
              if(insertAt != moved) {
                graph.moveEdge(moved, moved.source(), moved.prevOutEdge(), 0, n, insertAt, 1);
              }
            }
          }
        }
        // move unconstrained out-edges between the strongly constrained ones
        if(n.outDegree() > 1) {
          // Same reordering for out-edges, with primary constraints and outComparator.
          Edge last = n.lastOutEdge();
          PortConstraint lastType = getPrimaryDirection(last);
          Edge first = n.firstOutEdge();
          PortConstraint firstType = getPrimaryDirection(first);
          if((lastType == null || !lastType.isStrong()) && firstType != null && firstType.isStrong()) {
            for (Edge prev = last.prevOutEdge(); prev != null; prev = prev.prevOutEdge()) {
              PortConstraint prevType = getPrimaryDirection(prev);
              if(prevType != null && prevType.isStrong()) {
                break;
              }
              last = prev;
            }
            while(last != null) {
              int balance = 0;
              Edge insertAt = first;
              int minBalance = 0;
              for (Edge e = first; e != last; e = e.nextOutEdge()) {
                int compare = outComparator.compare(e, last);
                if(compare < 0) {
                  if(--balance < minBalance) {
                    minBalance = balance;
                    insertAt = e.nextOutEdge();
                  }
                } else if(compare > 0) {
                  balance++;
                }
              }
              Edge moved = last;
              last = last.nextOutEdge();
              if(insertAt != moved) {
                graph.moveEdge(moved, n, insertAt, 1, moved.target(), moved.prevInEdge(), 0);
              }
            }
          }
        }

        // Reused per node; they collect the edges that get dummy nodes further down.
        frontEdges.clear();
        backEdges.clear();
        double position = positionMap.getDouble(n);

        // distribute the out-edges over the sides of the node
        PortConstraint previous = null;
        for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          PortConstraint pc = getPrimaryDirection(e);
          // With balancing, an edge without a concrete side takes one derived from the previous
          // edge's final side and the next constrained edge's side, each mapped by
          // directionToIndex (defaults 2 and 1) and rotated by 3 modulo 4. Example with no
          // neighbours: before = (2+3)%4 = 1, after = (1+3)%4 = 0, so the first rule gives side 1
          // and a constraint built from byte 2.
          if(balanceAssignment && (pc == null || pc.isAtAnySide())) {
            int before = ((previous != null ? directionToIndex(previous.getSide(), 2) : 2) + 3) % 4;
            PortConstraint following = null;
            Edge f = e.nextOutEdge();
            // Finds the first later out-edge whose constraint is not null; following stays null if
            // none is left.
            for (; f != null && following == null; following = getPrimaryDirection(f), f = f.nextOutEdge()) {}
            int after = ((following != null ? directionToIndex(following.getSide(), 1) : 1) + 3) % 4;
            int side;
            // Example of the middle rule: before 2 and after 3 give min = 2, which falls to the
            // default case.
            if(before >= 1 && after <= 1) {
              side = 1;
            } else if(before > 1 && after > 1) {
              side = Math.min(before, after);
            } else {
              side = Math.max(before, after);
            }
            switch(side) {
              case 0:
                pc = PortConstraint.create((byte) 4);
                break;
              case 1:
                pc = PortConstraint.create((byte) 2);
                break;
              case 3:
                pc = PortConstraint.create((byte) 1);
                break;
              default:
                pc = PortConstraint.create((byte) 8);
                break;
            }
          }
          // The final, possibly balanced, constraint becomes the previous one, so balanced choices
          // chain along the list.
          previous = pc;
          // East edges go to the last slot of side 1 and are queued behind the node; west edges to
          // the first slot of side 3 and north edges to the first slot of side 0, both queued in
          // front. Edges with no constraint, an any-side one or a south one share the middle slot
          // of side 2 and keep their direct attachment.
          if(pc != null && !pc.isAtAnySide() && !pc.isAtSouth()) {
            if(pc.isAtEast()) {
              ports.getLastCell(1).segmentList.add(e);
              // addFirst builds backEdges in reverse; it is walked from its end when the dummies
              // are created.
              backEdges.addFirst(e);
            } else if(pc.isAtWest()) {
              ports.getFirstCell(3).segmentList.addFirst(e);
              frontEdges.add(e);
            } else if(pc.isAtNorth()) {
              ports.getFirstCell(0).segmentList.addFirst(e);
              frontEdges.add(e);
            }
          } else {
            ports.getMiddleCell(2).segmentList.addFirst(e);
          }
        }

        // distribute the in-edges over the sides of the node
        PortConstraint previousTarget = null;
        for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
          // Same as the out-edge pass but for target ends: rotation by 2 instead of 3, a default
          // of side 2, south edges to the last slot of side 2, and edges with no constraint, an
          // any-side one or a north one to the middle slot of side 0.
          PortConstraint pc = getSecondaryDirection(e);
          if(balanceAssignment && (pc == null || pc.isAtAnySide())) {
            int before = ((previousTarget != null ? directionToIndex(previousTarget.getSide(), 2) : 2) + 2) % 4;
            PortConstraint following = null;
            Edge f = e.nextInEdge();
            for (; f != null && following == null; following = getSecondaryDirection(f), f = f.nextInEdge()) {}
            // Example with no neighbours: before = (2+2)%4 = 0 and after = (1+2)%4 = 3, so the
            // first rule gives side 2 and the default case.
            int after = ((following != null ? directionToIndex(following.getSide(), 1) : 1) + 2) % 4;
            int side;
            if(before <= 2 && after >= 2) {
              side = 2;
            } else if(before > 2 && after > 2) {
              side = Math.min(before, after);
            } else {
              side = Math.max(before, after);
            }
            switch(side) {
              case 0:
                pc = PortConstraint.create((byte) 2);
                break;
              case 1:
                pc = PortConstraint.create((byte) 8);
                break;
              case 3:
                pc = PortConstraint.create((byte) 4);
                break;
              default:
                pc = PortConstraint.create((byte) 1);
                break;
            }
          }
          previousTarget = pc;
          if(pc != null && !pc.isAtNorth() && !pc.isAtAnySide()) {
            if(pc.isAtEast()) {
              ports.getFirstCell(1).segmentList.add(e);
              backEdges.addFirst(e);
            } else if(pc.isAtWest()) {
              ports.getLastCell(3).segmentList.addFirst(e);
              frontEdges.add(e);
            } else if(pc.isAtSouth()) {
              ports.getLastCell(2).segmentList.addFirst(e);
              frontEdges.add(e);
            }
          } else {
            ports.getMiddleCell(0).segmentList.add(e);
          }
        }

        NodePorts routerPorts = emptyBox;
        // Stay emptyBox unless the helper has ports for this node; the has flags keep the shared
        // box's step sizes from being written.
        NodePorts assignerPorts = emptyBox;
        boolean hasAssignerPorts;
        if(sideAssigner.hasPorts(n)) {
          assignerPorts = sideAssigner.getNodePorts(n);
          hasAssignerPorts = true;
        } else {
          hasAssignerPorts = false;
        }
        boolean hasRouterPorts;
        if(mainRouter.hasPorts(n)) {
          routerPorts = mainRouter.getNodePorts(n);
          // The router initialises its ports for n before their coordinates are set below.
          mainRouter.initPorts(n, (SegmentRouter.ChainPorts)routerPorts);
          hasRouterPorts = true;
        } else {
          hasRouterPorts = false;
        }

        // Per side, all nine slots (this node's, the assigner's and the router's first, middle and
        // last) share one spacing of ports along the side.
        double portSpacing = getSpacing();
        for (int side = 3; side >= 0; side--) {
          PortSlot assignerFirst = assignerPorts.getFirstCell(side);
          PortSlot assignerMiddle = assignerPorts.getMiddleCell(side);
          PortSlot routerFirst = routerPorts.getFirstCell(side);
          PortSlot first = ports.getFirstCell(side);
          PortSlot middle = ports.getMiddleCell(side);
          PortSlot routerMiddle = routerPorts.getMiddleCell(side);
          PortSlot routerLast = routerPorts.getLastCell(side);
          PortSlot last = ports.getLastCell(side);
          PortSlot assignerLast = assignerPorts.getLastCell(side);
          int count = assignerFirst.segmentList.size() + assignerMiddle.segmentList.size() + first.segmentList.size()
              + routerFirst.segmentList.size() + middle.segmentList.size() + routerMiddle.segmentList.size()
              + routerLast.segmentList.size() + last.segmentList.size() + assignerLast.segmentList.size();
          double sideLength = ports.getSideSpacing(side);
          // Example: side 100, three ports, bendFactor 0.5: gap = 100/(2+1) ≈ 33.3 and startGap =
          // 0.5*(100 - 2*33.3) ≈ 16.7, so ports sit at 16.7, 50 and 83.3. With one or no port the
          // gap is 0 and startGap is 50, the centre.
          double gap = computeGap(sideLength, count);
          double startGap = computeAdjustedGap(sideLength, count, gap);
          last.stepSize = gap;
          middle.stepSize = gap;
          first.stepSize = gap;
          if(hasAssignerPorts) {
            assignerLast.stepSize = gap;
            assignerMiddle.stepSize = gap;
            assignerFirst.stepSize = gap;
          }
          if(hasRouterPorts) {
            routerLast.stepSize = gap;
            routerMiddle.stepSize = gap;
            routerFirst.stepSize = gap;
          }
          // On odd sides (1 and 3) the lane floor of the first and last slots is one spacing below
          // minGap, but at least 0; even sides use minGap. Example: minGap 30, spacing 20 gives 10
          // and 30.
          if((side & 1) == 1) {
            first.setCoordsAndStep(Math.max(minGap - portSpacing, 0.0), portSpacing);
            middle.setCoordsAndStep(0.0, 0.0);
            last.setCoordsAndStep(Math.max(minGap - portSpacing, 0.0), portSpacing);
          } else {
            first.setCoordsAndStep(minGap, portSpacing);
            middle.setCoordsAndStep(0.0, 0.0);
            last.setCoordsAndStep(minGap, portSpacing);
          }
          assignerFirst.setCoordsAndStep(minGap, portSpacing);
          assignerMiddle.setCoordsAndStep(minGap, 0.0);
          assignerLast.setCoordsAndStep(minGap, portSpacing);
          routerFirst.setCoordsAndStep(minGap, portSpacing);
          if((side & 1) == 1) {
            routerMiddle.setCoordsAndStep(Math.max(minGap - portSpacing, 0.0), 0.0);
          } else {
            routerMiddle.setCoordsAndStep(minGap, 0.0);
          }
          routerLast.setCoordsAndStep(minGap, portSpacing);

          // First and middle slots share one origin, so their bases chain: each starts where the
          // previous one's ports end plus one step. On odd sides the router's first slot comes
          // before this node's, on even sides after it.
          double coord = startGap;
          if(hasAssignerPorts) {
            assignerFirst.setEndAndBaseCoords(coord, 0.0);
            coord = assignerFirst.computeNextCoord();
          }
          double nextCoord;
          if((side & 1) == 1) {
            if(hasRouterPorts) {
              routerFirst.setEndAndBaseCoords(coord, 0.0);
              coord = routerFirst.computeNextCoord();
            }
            first.setCoordsAndStep(Math.max(minGap - portSpacing, 0.0), 0.0);
            first.setEndAndBaseCoords(coord, 0.0);
            nextCoord = first.computeNextCoord();
          } else {
            first.setEndAndBaseCoords(coord, 0.0);
            nextCoord = first.computeNextCoord();
            if(hasRouterPorts) {
              routerFirst.setEndAndBaseCoords(nextCoord, 0.0);
              nextCoord = routerFirst.computeNextCoord();
            }
          }
          if(hasAssignerPorts) {
            assignerMiddle.setEndAndBaseCoords(nextCoord, 0.0);
            nextCoord = assignerMiddle.computeNextCoord();
          }
          middle.setEndAndBaseCoords(nextCoord, 0.0);
          double afterMiddle = middle.computeNextCoord();
          if(hasRouterPorts) {
            routerMiddle.setEndAndBaseCoords(afterMiddle, 0.0);
          }
          // Last slots start at the opposite corner (mirrored origin), so they restart at startGap
          // and chain inward from that end.
          double lastCoord = startGap;
          if(hasAssignerPorts) {
            assignerLast.setEndAndBaseCoords(lastCoord, 0.0);
            lastCoord = assignerLast.computeNextCoord();
          }
          if((side & 1) == 1) {
            if(hasRouterPorts) {
              routerLast.setEndAndBaseCoords(lastCoord, 0.0);
              lastCoord = routerLast.computeNextCoord();
            }
            last.setCoordsAndStep(Math.max(minGap - portSpacing, 0.0), 0.0);
            last.setEndAndBaseCoords(lastCoord, 0.0);
            last.computeNextCoord();
          } else {
            last.setEndAndBaseCoords(lastCoord, 0.0);
            double afterLast = last.computeNextCoord();
            if(hasRouterPorts) {
              routerLast.setEndAndBaseCoords(afterLast, 0.0);
              routerLast.computeNextCoord();
            }
          }
          // Router slot edges get their ports now; the middle slot is spread between its strongly
          // constrained edges by assignSegmentRange.
          if(hasRouterPorts) {
            assignSegmentCoords(routerFirst, n);
            assignSegmentCoords(routerMiddle, n);
            assignSegmentCoords(routerLast, n);
          }
          assignSegmentRange(middle, n);
        }

        // Per side, how far out the lanes reach when assigner or router ports exist; the entries
        // stay 0 otherwise.
        double[] sideExtents = new double[4];
        if(hasAssignerPorts || hasRouterPorts) {
          if(hasAssignerPorts) {
            // finishNode runs before the loop below reads the assigner slots' endCoord.
            sideAssigner.finishNode(n);
          }
          for (int side = 3; side >= 0; side--) {
            PortSlot assignerFirst = assignerPorts.getFirstCell(side);
            PortSlot first = ports.getFirstCell(side);
            PortSlot routerFirst = routerPorts.getFirstCell(side);
            PortSlot middle = ports.getMiddleCell(side);
            PortSlot assignerMiddle = assignerPorts.getMiddleCell(side);
            PortSlot routerMiddle = routerPorts.getMiddleCell(side);
            PortSlot routerLast = routerPorts.getLastCell(side);
            PortSlot last = ports.getLastCell(side);
            PortSlot assignerLast = assignerPorts.getLastCell(side);
            // Each slot's lanes start where the slot stacked inside it ends, so the lanes of this
            // node's, the router's and the assigner's edges do not overlap; computeExtent gives
            // where a slot's lanes end.
            if((side & 1) == 1) {
              if(hasRouterPorts) {
                routerFirst.setLastBase(assignerFirst.endCoord);
                routerLast.setLastBase(assignerLast.endCoord);
                first.setLastBase(routerFirst.computeExtent());
                last.setLastBase(routerLast.computeExtent());
              } else {
                first.setLastBase(assignerFirst.endCoord);
                last.setLastBase(assignerLast.endCoord);
              }
              sideExtents[side] = Math.max(first.computeExtent(), last.computeExtent());
            } else {
              first.setLastBase(assignerFirst.endCoord);
              last.setLastBase(assignerLast.endCoord);
              if(hasRouterPorts) {
                routerFirst.setLastBase(first.computeExtent());
                routerLast.setLastBase(last.computeExtent());
                SegmentRouter.ChainPorts chainPorts = (SegmentRouter.ChainPorts)routerPorts;
                if(side == 0) {
                  // For side 0 the router's segment counts 0 and 1 are used instead of the slot
                  // sizes; when router slots have edges, the extent is at least minGap minus
                  // spacing.
                  sideExtents[side] = Math.max(routerFirst.computeExtentFor(chainPorts.segmentCounts[0]), routerLast.computeExtentFor(chainPorts.segmentCounts[1]));
                  if(routerFirst.segmentList.size() > 0 || routerLast.segmentList.size() > 0) {
                    sideExtents[side] = Math.max(minGap - getSpacing(), sideExtents[side]);
                  }
                } else {
                  // Side 2 uses the router's segment counts 2 and 3 in the same way.
                  sideExtents[side] = Math.max(routerFirst.computeExtentFor(chainPorts.segmentCounts[2]), routerLast.computeExtentFor(chainPorts.segmentCounts[3]));
                  if(routerFirst.segmentList.size() > 0 || routerLast.segmentList.size() > 0) {
                    sideExtents[side] = Math.max(minGap - getSpacing(), sideExtents[side]);
                  }
                }
              } else {
                sideExtents[side] = Math.max(first.computeExtent(), last.computeExtent());
                if(hasAssignerPorts) {
                  sideExtents[side] = Math.max(sideExtents[side], assignerMiddle.endCoord);
                }
              }
            }
            // Edges in the assigner's middle slot push the extent out by one more spacing.
            if(assignerMiddle.segmentList.size() > 0) {
              sideExtents[side] = Math.max(sideExtents[side], assignerMiddle.computeExtent() + getSpacing());
            }
            // Middle slots start their lanes at the side's extent, outside all the others.
            middle.setLastBase(sideExtents[side]);
            if(hasRouterPorts) {
              routerMiddle.setLastBase(sideExtents[side]);
            }
          }
        }
        if(hasRouterPorts) {
          SegmentRouter.ChainPorts chainPorts = (SegmentRouter.ChainPorts)routerPorts;
          // The router's spacing factors widen the left and right borders by whole multiples of
          // spacing.
          double leftExtra = chainPorts.spacingFactors[1] * getSpacing();
          double rightExtra = chainPorts.spacingFactors[0] * getSpacing();
          // The extents of sides 0 and 2 become the node's padding at y and at y + height; the
          // lengths of sides 3 and 1 become its border values.
          setNodeCoords(n, sideExtents[0], sideExtents[2], routerPorts.getMaxLength(3) + leftExtra, routerPorts.getMaxLength(1) + rightExtra);
        } else {
          setNodeCoords(n, ports.getMaxExtent(0), ports.getMaxExtent(2), ports.getMaxLength(3), ports.getMaxLength(1));
        }
        seg.maxLength = Math.max(seg.maxLength, box.getHeight());
        Object layer = edgeGroupMap.getObject(n);

        // dummy nodes in front of the node for edges at the north, west and south sides
        if(!frontEdges.isEmpty()) {
          // Front dummies take positions from position-0.4 in steps of 0.1/count, which stays
          // below position-0.3 and so sorts them between the previous node and n. Example: two
          // edges at position 3 get 2.6 and 2.65.
          double step = 0.1 / frontEdges.size();
          double pos = position - 0.4;
          for (ListCell fc = frontEdges.firstCell(); fc != null; fc = fc.getNext()) {
            Edge e = (Edge)fc.getValue();
            // Each dummy gets the owner's layer, a small fixed size and the side-dummy type; the
            // edge end at n is moved to it after the neighbouring bend is remembered, so the Right
            // and Left routing methods can restore it later.
            Node dummy = graph.createNode();
            edgeTypeMap.setObject(dummy, LayoutUtils.TYPE_SIDE_DUMMY);
            graph.setSize(dummy, 1.0, 0.5);
            edgeGroupMap.setObject(dummy, layer);
            if(e.source() == n) {
              ownerNodeMap.setObject(dummy, e.source());
              replacedEdgeMap.setObject(e, graph.getFirstBend(e));
              graph.addBend(e, Point2.origin);
              graph.reconnectEdge(e, dummy, e.target());
            } else {
              ownerNodeMap.setObject(dummy, e.target());
              reroutedEdgeMap.setObject(e, graph.getLastBend(e));
              graph.insertBend(e, Point2.origin);
              graph.reconnectEdge(e, e.source(), dummy);
            }
            positionMap.setDouble(dummy, pos);
            // Inserted before the current cell, so this row walk does not visit the dummies.
            row.insertBefore(dummy, c);
            pos += step;
          }
        }
        // dummy nodes behind the node for edges at the east side
        if(!backEdges.isEmpty()) {
          // Back dummies start at position+0.1. Walking backEdges from its end undoes the addFirst
          // order, and since c moves to each new dummy, they follow n in that order. Example: two
          // edges at position 3 get 3.1 and 3.15.
          double step = 0.1 / backEdges.size();
          double pos = position + 0.1;
          for (ListCell bc = backEdges.lastCell(); bc != null; bc = bc.getPrev()) {
            Edge e = (Edge)bc.getValue();
            Node dummy = graph.createNode();
            edgeTypeMap.setObject(dummy, LayoutUtils.TYPE_SIDE_DUMMY);
            graph.setSize(dummy, 1.0, 0.5);
            edgeGroupMap.setObject(dummy, layer);
            if(e.source() == n) {
              ownerNodeMap.setObject(dummy, e.source());
              replacedEdgeMap.setObject(e, graph.getFirstBend(e));
              graph.addBend(e, Point2.origin);
              graph.reconnectEdge(e, dummy, e.target());
            } else {
              ownerNodeMap.setObject(dummy, e.target());
              reroutedEdgeMap.setObject(e, graph.getLastBend(e));
              graph.insertBend(e, Point2.origin);
              graph.reconnectEdge(e, e.source(), dummy);
            }
            positionMap.setDouble(dummy, pos);
            // c advances to the new dummy so the next one goes after it and the outer walk
            // continues past all of them.
            c = row.insertAfter(dummy, c);
            pos += step;
          }
        }
      }
      rc = rc.getNext();
      rowIndex++;
    }
    // Only the ordering comparators used these positions, so the map is freed once all rows are
    // done.
    graph.disposeNodeMap(positionMap);
    
  }
  
 /**
  * Distance between adjacent ports when blocks ports share a side of the given size, with
  * bendFactor weighting the two end margins; 0 for one or no port. Example: size 90, four ports,
  * bendFactor 0.5 gives 90/(3+1) = 22.5.
  */
 public double computeGap(double size, int blocks) {
    if(blocks <= 1) {
      return 0d;
    }
    return size / ((blocks-1) + 2*bendFactor);
  }
  
  /**
   * Called with the side length first and the port gap last: returns half of what is left of the
   * side after the ports' span, which is the first port's offset. One or no port gives half the
   * side. Example: 0.5*(90 - 22.5*3) = 11.25.
   */
  public double computeAdjustedGap(double gap, int blocks, double size) {
    if(blocks <= 1) {
      return 0.5d*gap;
    }
    return 0.5d*(gap - (size*(blocks-1)));
  }

  /**
   * Walks the chains top to bottom, shifting each row by an accumulated offset and sizing the
   * space to the next row from padding, port-row rules and, where needed, the number of tracks.
   * Group rows listed by GroupRouter are merged into the gap above the row that follows them. A
   * second pass refreshes every node's slot origins, adds boundary bends and routes side edges
   * back from their dummies. The collected bends are written after the router has applied its
   * chains.
   */
  private void assignCoordinates() {
    
    edgeBendsMap  = new HashMap();
 
    mainRouter.prepareChains(chainList);
    
    // Shift added to each row's nodes as rows are processed in order; each gap and any surplus
    // from tmpGap grows it.
    double offset = 0d;
    // One TrackAssigner reused for every pair of rows; it is reset before each use.
    TrackAssigner layGroups = new TrackAssigner(-1000.0, 1000.0);
    // Index of the current row in the chain list as it was before merged group rows were removed;
    // matched against GroupRouter's id sets.
    int exteriorCount = 0;
 
    double gapSum = 0d;
    double flexibleSpacing = getSpacing();
 
    ListCell lc = chainList.firstCell();
    while(lc != null) {
      RouteChain seg = (RouteChain)lc.getValue();
      NodeList2 r1 = seg.chain;
      // Over the row after shifting: the smallest top minus top padding and the largest bottom
      // plus bottom padding.
      double rowEnd=Double.MAX_VALUE;
      double rowExtentMin=-Double.MAX_VALUE;
      double shiftMax=-Double.MAX_VALUE;
      ListCell c = r1.firstCell();
      while(c != null) {
        Node n1 = (Node)c.getValue();
        NodeGeometry layoutBox1 = graph.nodeLayoutOf(n1);
        // Read before the shift, so shiftMax is the row's lowest bottom in unshifted coordinates.
        shiftMax = Math.max(shiftMax, layoutBox1.getY() + layoutBox1.getHeight());
 
        // Applies the accumulated offset to the node's y through setCenter.
        layoutBox1.setCenter(layoutBox1.getX(), layoutBox1.getY() + offset);
 
        rowEnd = Math.min(rowEnd, layoutBox1.getY() - leftPadMap.getDouble(n1));
        rowExtentMin = Math.max(rowExtentMin, layoutBox1.getY() + layoutBox1.getHeight() + rightPadMap.getDouble(n1));
        
        c = c.getNext();
      }
      Object rt = LayoutUtils.rowType(r1, edgeTypeMap);
 
      // How far the row's bottom padding reaches below its lowest shifted node, plus the chain's
      // extra space.
      double minPadding = rowExtentMin - (shiftMax + offset) + seg.extraSpace;
      double compactLength = minPadding;
      seg.minPos = rowEnd;
      seg.maxPos = rowExtentMin;
 
      // The last row has no gap below it and only gets minGap padding in the else branch further
      // down.
      if(lc.getNext() != null) {
        RouteChain nextSeg = (RouteChain)lc.getNext().getValue();
        RouteChain afterSeg;
        if(lc.getNext().getNext() != null) {
          afterSeg = (RouteChain)lc.getNext().getNext().getValue();
        } else {
          afterSeg = null;
        }
        
        // If the next row's index is in the first group id set, that row is merged here, and the
        // one after it as well when it is in the second set; a next row in only the second set is
        // merged alone. The target row is the first row after the merged ones.
        Integer key = new Integer(exteriorCount+1);
        boolean skipR2a, skipR2b;
        if(groupRouter != null && groupRouter.firstGroupIds().contains(key)) {
          skipR2a = true;
          skipR2b = afterSeg != null && groupRouter.secondGroupIds().contains(new Integer(exteriorCount+2));
        } else if(groupRouter != null && groupRouter.secondGroupIds().contains(key)) {
          skipR2a = false;
          skipR2b = true;
        } else {
          skipR2b = false;
          skipR2a = false;
        }
        
        RouteChain targetSeg;
        if(skipR2a && skipR2b) {
          targetSeg = (RouteChain)lc.getNext().getNext().getNext().getValue();
          exteriorCount += 2;
        } else if(!skipR2a && !skipR2b) {
          targetSeg = nextSeg;
        } else {
          targetSeg = (RouteChain)lc.getNext().getNext().getValue();
          exteriorCount++;
        }
 
        Object rt2 = LayoutUtils.rowType(targetSeg.chain, edgeTypeMap);
        
        double tmpGap = 0d;
        double p2 = 0d;
        double p1 = 0d;
        boolean fitsLeft = true;
        
        // Space required between two rows when at least one is a port row: each port row asks for
        // max(minGap, portGap/2), and two port rows ask for max(minGap, portGap) once, which also
        // skips the straightness check. Example: minGap 10, portGap 40 gives 20 for one port row
        // and 40 for two.
        if(rt != LayoutUtils.TYPE_NONE && rt2 != LayoutUtils.TYPE_NONE) {      
          if(rt == LayoutUtils.TYPE_PORT) {
            tmpGap = Math.max(minGap, 0.5d*portGap);
          }
          if(rt2 == LayoutUtils.TYPE_PORT) {
            tmpGap += Math.max(minGap, 0.5d*portGap);
            if(rt == rt2) {
              tmpGap = Math.max(minGap, portGap);
              fitsLeft = false;
            }
          }
        }
        
        // A port row also needs at least minGap of clearance on its own side; p1 and p2 hold that
        // demand.
        boolean portRow1;
        if(rt == LayoutUtils.TYPE_PORT) {
          p1 = minGap;
          portRow1 = true;
        } else {
          portRow1 = false;
        }
        boolean portRow2;
        if(rt2 == LayoutUtils.TYPE_PORT) {
          p2 = minGap;
          portRow2 = true;
        } else {
          portRow2 = false;
        }
        
        // Top of the target row and its top minus padding, both before the target row is shifted.
        double s1=Double.MAX_VALUE;
        double s2=Double.MAX_VALUE;
        ListCell c2 = targetSeg.chain.firstCell();
        while(c2 != null) {
          Node n = (Node)c2.getValue();
          
          NodeGeometry layoutBox2 = graph.nodeLayoutOf(c2.getValue());
          s1 = Math.min(s1, layoutBox2.getY());
          s2 = Math.min(s2, layoutBox2.getY() - leftPadMap.getDouble(n));
 
          c2 = c2.getNext();
        }
        // Padding above the target row plus its chain's start offset.
        double expectedWidth = (s1 - s2) + targetSeg.startOffset;
        double asegW = compactLength + expectedWidth;
        // Extra room needed so that port rows keep minGap on their side after the existing
        // padding.
        double spc1 = (minPadding < p1) ? (p1 - minPadding) : 0d;
        double spc2 = (expectedWidth < p2) ? (p2 - expectedWidth) : 0d;
        double extraGap = 0d;
        layGroups.reset(-1000.0, 1000.0, (byte) 1);
        
        if(!skipR2a && !skipR2b) {
          // Each out-edge of this row that changes x gets a span over the full track range;
          // TrackAssigner then gives overlapping spans different tracks.
          if(compactMode) { 
            ListCell tmp = r1.firstCell();
            while(tmp != null) {
              Node n = (Node)tmp.getValue();
              Edge e1 = n.firstOutEdge();
             
              while(e1 != null) {
                Point2 srcTmp = graph.getSourcePort(e1);
                Point2 trgTmp = graph.getTargetPort(e1);
     
                // Straight vertical edges need no track and are left out.
                if(srcTmp.xCoord != trgTmp.xCoord) {
                  layGroups.addSpan(e1, new Point2(srcTmp.xCoord, -2000.0), new Point2(trgTmp.xCoord, 2000.0));
                } 
                
                e1 = e1.nextOutEdge();
              }
              
              tmp = tmp.getNext();
            }
            layGroups.computeTracks();
            int trackCount = layGroups.getTrackCount();
            double lead;
            if(trackCount > 0) {
              // Example: three tracks, spacing 20, no port rows, no extra demand: lead = 20 and
              // asegW grows by 2*20 + 20 + 20 = 80, with tracks at yptr, yptr+20 and yptr+40.
              lead = Math.max(spc1, portRow1 ? Math.max(minGap, flexibleSpacing) : flexibleSpacing);
              asegW += (trackCount-1)*flexibleSpacing + lead + Math.max(spc2, portRow2 ? Math.max(minGap, flexibleSpacing) : flexibleSpacing);
            } else {
              lead = 0d;
              double startPos = 0d;
              // With no tracks, one spacing is still added when either row has padding on the
              // shared side.
              if(expectedWidth > 0d || minPadding > 0d) {
                asegW += flexibleSpacing;
              }
            }
            
            double yptr;
            // When the space falls short of tmpGap, the tracks are centred inside tmpGap and the
            // shortfall is added to offset.
            if(asegW < tmpGap) {
              yptr = s1 + offset + minPadding + lead + (tmpGap - asegW)*0.5;
              offset += (tmpGap - asegW);
            } else {
              yptr = s1 + offset + minPadding + lead;
            }
            
            Iterator eit = layGroups.keyIterator();
            while(eit.hasNext()) {
              Edge e1 = (Edge)eit.next();
              Point2 srcTmp = graph.getSourcePort(e1);
              Point2 trgTmp = graph.getTargetPort(e1);
              
              // Each edge gets two bends on its track's y, one under its source x and one under
              // its target x.
              double yF = yptr + layGroups.getTrack(e1)* flexibleSpacing;
              CandidateList bends = getEdgeBends(e1);
              bends.add(new Point2(srcTmp.xCoord, yF));
              bends.add(new Point2(trgTmp.xCoord, yF));
            }
          }
          else {
            // Straight means every out-edge of the row changes x by at most 2; one bent edge makes
            // the gap portGap.
            boolean straight = true;
            if(fitsLeft) {
              ListCell tmp = r1.firstCell();
              loop: while(tmp != null && straight) {
                Node n = (Node)tmp.getValue();
                Edge e1 = n.firstOutEdge();
               
                while(e1 != null) {
                  Point2 srcTmp = graph.getSourcePort(e1);
                  Point2 trgTmp = graph.getTargetPort(e1);
       
                  if(Math.abs(srcTmp.xCoord - trgTmp.xCoord) > 2.0) {
                    straight = false;
                    break loop;
                  }            
                  
                  e1 = e1.nextOutEdge();
                }
                
                tmp = tmp.getNext();
              }
              if(!straight) {
                tmpGap = portGap;
              }
            } else {
              // Two port rows always take max(minGap, portGap).
              tmpGap = Math.max(minGap, portGap);
            }
            asegW += tmpGap;
          }
        }
        else if(skipR2a && skipR2b) {
          // Both group rows leave chainList and their nodes are placed on the tracks computed
          // here; the cell two ahead is removed first so the nearer cell can still be reached
          // through lc.
          chainList.removeCell(lc.getNext().getNext());
          chainList.removeCell(lc.getNext());

          ListCell tmp = nextSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            // Nodes of kind 2 are treated as having no group.
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            if(prevGrp == null) {
              // A group-less node here is assumed to have an out-edge and an in-edge, and so is
              // its successor; their pair gets one span from the upstream source x to the
              // downstream target x.
              Node confNode = currentNode.firstOutEdge().target();
              Object confGrp = confNode.getKind() == 2 ? null : groupRouter.groupOf(confNode);
              if(confGrp == null) {
                Point2 srcTmp = graph.getSourcePort(currentNode.firstInEdge());
                Point2 trgTmp = graph.getTargetPort(confNode.firstOutEdge());
                if(srcTmp.xCoord != trgTmp.xCoord) {
                  Point2 srcTmp2 = new Point2(srcTmp.xCoord, -2000.0);
                  Point2 trgTmp2 = new Point2(trgTmp.xCoord, 2000.0);
                
                  layGroups.addSpan(currentNode.firstInEdge(), srcTmp2, trgTmp2);
                } 
              }
              
            } else {

              double midF = graph.getCenterX(currentNode);
              Point2 layPos = new Point2(midF, -2000.0);
              
              for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                Point2 srcTmp = graph.getSourcePort(e1);
                if(srcTmp.xCoord != layPos.xCoord) {
                  // In-edges of a grouped node share the group key, so TrackAssigner can give the
                  // group one track.
                  layGroups.addGroupedSpan(e1, prevGrp, new Point2(srcTmp.xCoord, -2000.0), layPos);
                }
              }
              
              Object grouping = null;
              // A fresh key per node lets that node's out-edges share a track.
              if(tieBreakEnabled) {
                grouping = new Object();
              }

              for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                Node prevNode = e1.target();
                Point2 srcTmp2 = new Point2(midF, -2000.0);
                Object sourceGrp = prevNode.getKind() == 2 ? null : groupRouter.groupOf(prevNode);
                if(sourceGrp == null) {
                  Point2 dstTmp = graph.getTargetPort(prevNode.firstOutEdge());
                  if(dstTmp.xCoord != srcTmp2.xCoord) {
                    Point2 dstTmp2 = new Point2(dstTmp.xCoord, 2000.0);
                    if(tieBreakEnabled) {
                      layGroups.addGroupedSpan(e1, grouping, srcTmp2, dstTmp2);
                    } else {
                      layGroups.addSpan(e1, srcTmp2, dstTmp2);
                    }
                  }
                }
                else if(!sourceGrp.equals(prevGrp)){
                  Point2 srcTmp = new Point2(graph.getCenterX(prevNode), 2000.0);
                  if(srcTmp2.xCoord != srcTmp.xCoord) {
                    layGroups.addSpan(e1, srcTmp2, srcTmp);
                  }
                }
              }            
            }
            
            tmp = tmp.getNext();
          }
          
          // In the second merged row, out-edges of grouped nodes share the group key, and edges
          // from group-less predecessors join a per-node tie-break key.
          tmp = afterSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            if(prevGrp != null) {
              double midF = graph.getCenterX(currentNode);
              Point2 layPos = new Point2(midF, 2000.0);
            
              for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                Point2 dstTmp = graph.getTargetPort(e1);
                if(layPos.xCoord != dstTmp.xCoord) {
                  layGroups.addGroupedSpan(e1, prevGrp, layPos, new Point2(dstTmp.xCoord, 2000.0));
                }
              }
              Point2 trgTmp = new Point2(midF, 2000.0);

              Object grouping = null;
              if(tieBreakEnabled) {
                grouping = new Object();
              }
              
              for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                Node prevNode = e1.source();
                if((prevNode.getKind() == 2 ? null : groupRouter.groupOf(prevNode)) == null) {
                  Edge eo = prevNode.firstInEdge();
                  Point2 dstTmp = graph.getSourcePort(eo);
                  if(dstTmp.xCoord != trgTmp.xCoord) {
                    Point2 srcTmp = new Point2(dstTmp.xCoord, -2000.0);
                    if(tieBreakEnabled) {
                      layGroups.addGroupedSpan(eo, grouping, srcTmp, trgTmp);
                    } else {
                      layGroups.addSpan(eo, srcTmp, trgTmp);
                    }
                  }
                }
              }
            }
            tmp = tmp.getNext();
          }
          
          layGroups.computeTracks();
          int groupTrackCount = layGroups.getTrackCount();
          
          double lead;
          if(groupTrackCount > 0) {
            // Here the lead and trailing space ignore port rows and use at least one spacing each.
            lead = Math.max(spc1, flexibleSpacing);
            asegW += (groupTrackCount-1)*flexibleSpacing + lead + Math.max(spc2, flexibleSpacing);
          } else {
            lead = 0d;
            double startPos = 0d;
            if(expectedWidth > 0d || minPadding > 0d) {
              asegW += flexibleSpacing;
            }
          }
          
          double yptr;
          if(asegW < tmpGap) {
            yptr = s1 + offset + minPadding + lead + (tmpGap - asegW) * 0.5;
            offset += tmpGap - asegW;
          } else {
            yptr = s1 + offset + minPadding + lead;
          }
          
          // Places the first merged row: every node goes to yptr, and nodes whose group got a
          // track move to that track.
          tmp = nextSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            double midF = graph.getCenterX(currentNode);
            graph.setCenter(currentNode, midF, yptr);
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            if(prevGrp == null) {
              Node confNode = currentNode.firstOutEdge().target();
              if((confNode.getKind() == 2 ? null : groupRouter.groupOf(confNode)) == null) {
                Edge inEdge = currentNode.firstInEdge();
                Point2 srcTmp = graph.getSourcePort(inEdge);
                Point2 trgTmp = graph.getTargetPort(confNode.firstOutEdge());
                // Both nodes of a group-less pair go under the ends they connect, at yptr. When
                // the x values differ, the outer ends move to the pair's track, and the edge
                // between the nodes takes its ports from the neighbouring edges.
                graph.setCenter(currentNode, srcTmp.xCoord, yptr);
                graph.setCenter(confNode, trgTmp.xCoord, yptr);
                if(srcTmp.xCoord != trgTmp.xCoord) {
                  double yF = yptr + layGroups.getTrack(inEdge) * flexibleSpacing;
                  graph.setSourcePort(inEdge, new Point2(srcTmp.xCoord, yF));
                  graph.setTargetPort(confNode.firstOutEdge(), new Point2(trgTmp.xCoord, yF));
                }
                graph.setTargetPort(currentNode.firstOutEdge(), graph.getTargetPort(inEdge));
                graph.setSourcePort(currentNode.firstOutEdge(), graph.getSourcePort(confNode.firstOutEdge()));
              }
            } else {
              // Only a group that got a track moves off yptr; its in-edges end on their own span's
              // track, or on the group's track when they already share its x.
              if(layGroups.hasGroup(prevGrp)) {
                double groupY = yptr + layGroups.getGroupTrack(prevGrp) * flexibleSpacing;
                graph.setCenter(currentNode, midF, groupY);
                for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                  Point2 srcTmp = graph.getSourcePort(e1);
                  if(srcTmp.xCoord != midF) {
                    double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                    graph.setSourcePort(e1, new Point2(srcTmp.xCoord, yF));
                  } else {
                    graph.setSourcePort(e1, new Point2(srcTmp.xCoord, groupY));
                  }
                }
              }
              for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                Node prevNode = e1.target();
                Object sourceGrp = prevNode.getKind() == 2 ? null : groupRouter.groupOf(prevNode);
                if(sourceGrp == null) {
                  Point2 dstTmp = graph.getTargetPort(prevNode.firstOutEdge());
                  graph.setCenter(prevNode, midF, yptr);
                  if(dstTmp.xCoord != midF) {
                    double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                    graph.setSourcePort(e1, new Point2(midF, yF));
                    graph.setTargetPort(prevNode.firstOutEdge(), new Point2(dstTmp.xCoord, yF));
                  }
                } else {
                  // A grouped successor keeps its x and goes to yptr; an edge into another group
                  // at a different x gets two bends on its track.
                  double otherX = graph.getCenterX(prevNode);
                  graph.setCenter(prevNode, otherX, yptr);
                  if(!sourceGrp.equals(prevGrp) && midF != otherX) {
                    double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                    CandidateList bends = getEdgeBends(e1);
                    bends.add(new Point2(midF, yF));
                    bends.add(new Point2(otherX, yF));
                  }
                }
              }
            }
            tmp = tmp.getNext();
          }
          
          // Places the second merged row the same way, fitting out-edge targets and upstream
          // in-edge sources to their tracks.
          tmp = afterSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            if(prevGrp != null) {
              double midF = graph.getCenterX(currentNode);
              if(layGroups.hasGroup(prevGrp)) {
                double groupY = yptr + layGroups.getGroupTrack(prevGrp) * flexibleSpacing;
                graph.setCenter(currentNode, midF, groupY);
                for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                  Point2 dstTmp = graph.getTargetPort(e1);
                  if(dstTmp.xCoord != midF) {
                    double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                    graph.setTargetPort(e1, new Point2(dstTmp.xCoord, yF));
                  } else {
                    graph.setTargetPort(e1, new Point2(dstTmp.xCoord, groupY));
                  }
                }
              } else {
                graph.setCenter(currentNode, midF, yptr);
              }
              new Point2(midF, 2000.0);
              for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                Node prevNode = e1.source();
                if((prevNode.getKind() == 2 ? null : groupRouter.groupOf(prevNode)) == null) {
                  Edge eo = prevNode.firstInEdge();
                  Point2 srcTmp = graph.getSourcePort(eo);
                  if(srcTmp.xCoord != midF) {
                    double yF = yptr + layGroups.getTrack(eo) * flexibleSpacing;
                    graph.setSourcePort(eo, new Point2(srcTmp.xCoord, yF));
                    graph.setTargetPort(e1, new Point2(midF, yF));
                  }
                }
              }
            }
            tmp = tmp.getNext();
          }
        }
        else if(skipR2a) {
          // Only the next row is merged; its nodes are spanned and placed like the first merged
          // row above, with bends added for out-edges of grouped nodes.
          chainList.removeCell(lc.getNext());

          ListCell tmp = nextSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            if(prevGrp == null) {
              Point2 srcTmp = graph.getSourcePort(currentNode.firstInEdge());
              Point2 trgTmp = graph.getTargetPort(currentNode.firstOutEdge());
              if(srcTmp.xCoord != trgTmp.xCoord) {
                Point2 srcTmp2 = new Point2(srcTmp.xCoord, -2000.0);
                Point2 trgTmp2 = new Point2(trgTmp.xCoord, 2000.0);
                layGroups.addSpan(currentNode.firstInEdge(), srcTmp2, trgTmp2);
              }
            } else {
              double midF = graph.getCenterX(currentNode);
              Point2 layPos = new Point2(midF, -2000.0);
              for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                Point2 srcTmp = graph.getSourcePort(e1);
                if(srcTmp.xCoord != layPos.xCoord) {
                  layGroups.addGroupedSpan(e1, prevGrp, new Point2(srcTmp.xCoord, -2000.0), layPos);
                }
              }
              Object grouping = null;
              if(tieBreakEnabled) {
                grouping = new Object();
              }
              for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                e1.target();
                Point2 srcTmp2 = new Point2(midF, -2000.0);
                Point2 dstTmp = graph.getTargetPort(e1);
                if(dstTmp.xCoord != srcTmp2.xCoord) {
                  Point2 dstTmp2 = new Point2(dstTmp.xCoord, 2000.0);
                  if(tieBreakEnabled) {
                    layGroups.addGroupedSpan(e1, grouping, srcTmp2, dstTmp2);
                  } else {
                    layGroups.addSpan(e1, srcTmp2, dstTmp2);
                  }
                }
              }
            }
            tmp = tmp.getNext();
          }
          
          layGroups.computeTracks();
          int groupTrackCount = layGroups.getTrackCount();
          double lead;
          if(groupTrackCount > 0) {
            lead = Math.max(spc1, flexibleSpacing);
            asegW += (groupTrackCount-1)*flexibleSpacing + lead + Math.max(spc2, flexibleSpacing);
          } else {
            lead = 0d;
            double startPos = 0d;
            if(expectedWidth > 0d || minPadding > 0d) {
              asegW += flexibleSpacing;
            }
          }
          double yptr;
          if(asegW < tmpGap) {
            yptr = s1 + offset + minPadding + lead + (tmpGap - asegW) * 0.5;
            offset += tmpGap - asegW;
          } else {
            yptr = s1 + offset + minPadding + lead;
          }
          
          tmp = nextSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            // A group-less node goes under its in-edge's source x; its two edges meet on the
            // in-edge's track when x changes.
            if(prevGrp == null) {
              Edge inEdge = currentNode.firstInEdge();
              Point2 srcTmp = graph.getSourcePort(inEdge);
              Point2 trgTmp = graph.getTargetPort(currentNode.firstOutEdge());
              graph.setCenter(currentNode, srcTmp.xCoord, yptr);
              if(srcTmp.xCoord != trgTmp.xCoord) {
                double yF = yptr + layGroups.getTrack(inEdge) * flexibleSpacing;
                graph.setSourcePort(inEdge, new Point2(srcTmp.xCoord, yF));
                graph.setTargetPort(currentNode.firstOutEdge(), new Point2(trgTmp.xCoord, yF));
              }
            } else {
              double midF = graph.getCenterX(currentNode);
              if(layGroups.hasGroup(prevGrp)) {
                double groupY = yptr + layGroups.getGroupTrack(prevGrp) * flexibleSpacing;
                graph.setCenter(currentNode, midF, groupY);
                for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                  Point2 srcTmp = graph.getSourcePort(e1);
                  if(srcTmp.xCoord != midF) {
                    double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                    graph.setSourcePort(e1, new Point2(srcTmp.xCoord, yF));
                  } else {
                    graph.setSourcePort(e1, new Point2(srcTmp.xCoord, groupY));
                  }
                }
              } else {
                graph.setCenter(currentNode, midF, yptr);
              }
              for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                e1.target();
                Point2 dstTmp = graph.getTargetPort(e1);
                if(dstTmp.xCoord != midF) {
                  double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                  CandidateList bends = getEdgeBends(e1);
                  bends.add(new Point2(midF, yF));
                  bends.add(new Point2(dstTmp.xCoord, yF));
                }
              }
            }
            tmp = tmp.getNext();
          }
        }
        else {
          // Only the next row is merged, taken from the second group id set; spans run over
          // out-edges of group-less nodes and over grouped nodes' in-edges.
          chainList.removeCell(lc.getNext());

          ListCell tmp = nextSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            if(prevGrp == null) {
              Point2 srcTmp = graph.getSourcePort(currentNode.firstInEdge());
              Point2 trgTmp = graph.getTargetPort(currentNode.firstOutEdge());
              if(srcTmp.xCoord != trgTmp.xCoord) {
                Point2 srcTmp2 = new Point2(srcTmp.xCoord, -2000.0);
                Point2 trgTmp2 = new Point2(trgTmp.xCoord, 2000.0);
                layGroups.addSpan(currentNode.firstOutEdge(), srcTmp2, trgTmp2);
              }
            } else {
              double midF = graph.getCenterX(currentNode);
              Point2 layPos = new Point2(midF, 2000.0);
              for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                Point2 dstTmp = graph.getTargetPort(e1);
                if(layPos.xCoord != dstTmp.xCoord) {
                  layGroups.addGroupedSpan(e1, prevGrp, layPos, new Point2(dstTmp.xCoord, 2000.0));
                }
              }
              Object grouping = null;
              if(tieBreakEnabled) {
                grouping = new Object();
              }
              for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                e1.source();
                Point2 trgTmp = new Point2(midF, 2000.0);
                Point2 srcTmp = graph.getSourcePort(e1);
                if(srcTmp.xCoord != trgTmp.xCoord) {
                  Point2 srcTmp2 = new Point2(srcTmp.xCoord, -2000.0);
                  if(tieBreakEnabled) {
                    layGroups.addGroupedSpan(e1, grouping, srcTmp2, trgTmp);
                  } else {
                    layGroups.addSpan(e1, srcTmp2, trgTmp);
                  }
                }
              }
            }
            tmp = tmp.getNext();
          }
          
          layGroups.computeTracks();
          int groupTrackCount = layGroups.getTrackCount();
          double lead;
          if(groupTrackCount > 0) {
            lead = Math.max(spc1, flexibleSpacing);
            asegW += (groupTrackCount-1)*flexibleSpacing + lead + Math.max(spc2, flexibleSpacing);
          } else {
            lead = 0d;
            double startPos = 0d;
            if(expectedWidth > 0d || minPadding > 0d) {
              asegW += flexibleSpacing;
            }
          }
          double yptr;
          if(asegW < tmpGap) {
            yptr = s1 + offset + minPadding + lead + (tmpGap - asegW) * 0.5;
            offset += tmpGap - asegW;
          } else {
            yptr = s1 + offset + minPadding + lead;
          }
          
          tmp = nextSeg.chain.firstCell();
          while(tmp != null) {
            Node currentNode = (Node)tmp.getValue();
            Object prevGrp = currentNode.getKind() == 2 ? null : groupRouter.groupOf(currentNode);
            // A group-less node goes under its in-edge's source x; the track is the one of its
            // out-edge's span.
            if(prevGrp == null) {
              Edge outEdge = currentNode.firstOutEdge();
              Point2 trgTmp = graph.getTargetPort(outEdge);
              Point2 srcTmp = graph.getSourcePort(currentNode.firstInEdge());
              graph.setCenter(currentNode, srcTmp.xCoord, yptr);
              if(srcTmp.xCoord != trgTmp.xCoord) {
                double yF = yptr + layGroups.getTrack(outEdge) * flexibleSpacing;
                graph.setSourcePort(currentNode.firstInEdge(), new Point2(srcTmp.xCoord, yF));
                graph.setTargetPort(outEdge, new Point2(trgTmp.xCoord, yF));
              }
            } else {
              double midF = graph.getCenterX(currentNode);
              if(layGroups.hasGroup(prevGrp)) {
                double groupY = yptr + layGroups.getGroupTrack(prevGrp) * flexibleSpacing;
                graph.setCenter(currentNode, midF, groupY);
                for(Edge e1=currentNode.firstOutEdge(); e1 != null; e1=e1.nextOutEdge()) {
                  Point2 dstTmp = graph.getTargetPort(e1);
                  if(dstTmp.xCoord != midF) {
                    double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                    graph.setTargetPort(e1, new Point2(dstTmp.xCoord, yF));
                  } else {
                    graph.setTargetPort(e1, new Point2(dstTmp.xCoord, groupY));
                  }
                }
              } else {
                graph.setCenter(currentNode, midF, yptr);
              }
              for(Edge e1=currentNode.firstInEdge(); e1 != null; e1=e1.nextInEdge()) {
                e1.source();
                Point2 srcTmp = graph.getSourcePort(e1);
                if(srcTmp.xCoord != midF) {
                  double yF = yptr + layGroups.getTrack(e1) * flexibleSpacing;
                  CandidateList bends = getEdgeBends(e1);
                  bends.add(new Point2(srcTmp.xCoord, yF));
                  bends.add(new Point2(midF, yF));
                }
              }
            }
            tmp = tmp.getNext();
          }
        }
        // The offset grows by the space computed for this gap plus the target row's unshifted top
        // minus this row's unshifted lowest bottom.
        offset += asegW + (s1 - shiftMax);
      }
      else {
        // The last row only gets its bottom boundary pushed down to keep minGap of padding.
        double spcr = (minPadding < minGap) ? (minGap - minPadding) : 0d;
 
        seg.maxPos = seg.maxPos + spcr;
      }
      
      lc = lc.getNext();
      exteriorCount++;
    }
   
    // PortAssigner collects and places its ports after all nodes have their final positions.
    sideAssigner.collectPorts();
    sideAssigner.placePorts();

    // Runs over the remaining chains, after the merged rows have been removed.
    ListCell lc3 = chainList.firstCell();

    while(lc3 != null) {
      RouteChain seg = (RouteChain)lc3.getValue();
      NodeList2 row = seg.chain;

      // The row's bottom and top boundaries including extra space and start offset; boundary bends
      // and side edges are routed to these.
      double rowExtent=seg.maxPos + seg.extraSpace;
      double firstPorts=seg.minPos - seg.startOffset;
      
      for (ListCell nc = row.firstCell(); nc != null; nc = nc.getNext()) {
        Node n = (Node)nc.getValue();
        // Dummies are skipped here; their edges are handled through their owner's slots, which
        // also remove them.
        if(ownerNodeMap.getObject(n) != null) {
          continue;
        }
        NodePorts ports = (NodePorts)edgeInfoMap.getObject(n);
        if(ports != null) {
          // The node has moved since its NodePorts was built, so the slot origins follow its new
          // box before any slot point is computed.
          ports.setNodeBox(graph.nodeLayoutOf(n));
          if(!compactMode) {
            // Outside compact mode, edges attached directly at the middle of side 0 or side 2 get
            // a bend at the row boundary when their port lies more than 12 from it, so their end
            // segment stays vertical under the port.
            for (ListCell pc = ports.getMiddleCell(0).segmentList.firstCell(); pc != null; pc = pc.getNext()) {
              Edge e = (Edge)pc.getValue();
              Point2 trg = graph.getTargetPort(e);
              if(firstPorts + 12.0 < trg.yCoord) {
                getEdgeBends(e).addLast(new Point2(trg.xCoord, firstPorts));
              }
            }
            for (ListCell pc = ports.getMiddleCell(2).segmentList.firstCell(); pc != null; pc = pc.getNext()) {
              Edge e = (Edge)pc.getValue();
              Point2 src = graph.getSourcePort(e);
              if(rowExtent - 12.0 > src.yCoord) {
                getEdgeBends(e).addFirst(new Point2(src.xCoord, rowExtent));
              }
            }
          }
          // Out-edge slots use the Right variants with the bottom boundary and in-edge slots the
          // Left variants with the top boundary; the Double variants serve sides 0 and 2, where
          // the edge first runs out along its own lane.
          routeRightSideDouble(n, ports.getFirstCell(0), rowExtent);
          routeRightSideDouble(n, ports.getLastCell(0), rowExtent);
          routeLeftSideDouble(n, ports.getFirstCell(2), firstPorts);
          routeLeftSideDouble(n, ports.getLastCell(2), firstPorts);
          routeRightSide(n, ports.getLastCell(1), rowExtent);
          routeLeftSide(n, ports.getFirstCell(1), firstPorts);
          routeRightSide(n, ports.getFirstCell(3), rowExtent);
          routeLeftSide(n, ports.getLastCell(3), firstPorts);
        } else if(!compactMode) {
          for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
            Point2 trg = graph.getTargetPort(e);
            if(firstPorts + 12.0 < trg.yCoord) {
              getEdgeBends(e).addLast(new Point2(trg.xCoord, firstPorts));
            }
          }
          for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            Point2 src = graph.getSourcePort(e);
            if(rowExtent - 12.0 > src.yCoord) {
              getEdgeBends(e).addFirst(new Point2(src.xCoord, rowExtent));
            }
          }
        }
      }
      
      lc3 = lc3.getNext();
    }
    // Collected bends are written only after the router is done. Each list is applied in order
    // through addPoint, and edges without a list keep their path.
    mainRouter.complete();
    mainRouter.applyChains(chainList);
    
    // Each list is appended in order, so the bends added with addFirst by the Right routing
    // methods come before the later boundary bends.
    Iterator pit = edgeBendsMap.entrySet().iterator();
    while(pit.hasNext()) {
      Map.Entry me = (Map.Entry)pit.next();
      Edge ce = (Edge)me.getKey();
      CandidateList plist = (CandidateList)me.getValue();
      PathLayoutData gong = graph.edgePathOf((Object)ce);
      ListCell lce = plist.firstCell();
      while(lce != null) {
        Point2 cpoint = (Point2)lce.getValue();
        gong.addPoint(cpoint.xCoord, cpoint.yCoord);
        lce = lce.getNext();
      }        
    }  
    edgeBendsMap = null;

    // The per-node and per-edge maps from assignEdgeRoutes end here; ownerNodeMap lives until
    // dispose.
    graph.disposeNodeMap(edgeInfoMap);
    graph.disposeEdgeMap(replacedEdgeMap);
    graph.disposeEdgeMap(reroutedEdgeMap);
  }
  
  /**
   * x1 and y1 are the padding at y and at y + height; x2 and y2 the border lengths of sides 3 and
   * 1. Each map is written only while it exists, between createCoordinateMaps and
   * releaseCoordinateMaps.
   */
  private void setNodeCoords(Node n, double x1, double y1, double x2, double y2) {
    if(leftPadMap != null) {
      leftPadMap.setDouble(n, x1);
    }
    
    if(rightPadMap != null) {
      rightPadMap.setDouble(n, y1);
    }

    if(xCoordMap != null) {
      xCoordMap.setDouble(n, x2);
    }
    if(xCoordMap != null) {
      xCoordMap.setDouble(n, x2);
    }
    if(yCoordMap != null) {
      yCoordMap.setDouble(n, y2);
    }
  }
  
  /**
   * The border maps are published under Layerer's keys so other code can read them during the run;
   * the pad maps stay private.
   */
  private void createCoordinateMaps() {

    xCoordMap = graph.createNodeMap();
    yCoordMap = graph.createNodeMap();
    
    graph.setDataMap(Layerer.BORDER_LEFT_KEY, xCoordMap);
    graph.setDataMap(Layerer.BORDER_RIGHT_KEY, yCoordMap);
    
    leftPadMap = graph.createNodeMap();
    rightPadMap = graph.createNodeMap();
    
  }
  
  /**
   * Each published map is unregistered before disposal so the graph never holds a disposed map.
   */
  private void releaseCoordinateMaps() {
    
    if(xCoordMap != null) {
      graph.removeDataMap(Layerer.BORDER_LEFT_KEY);
      graph.disposeNodeMap(xCoordMap);
      xCoordMap = null;
    }
    
    if(yCoordMap != null) {
      graph.removeDataMap(Layerer.BORDER_RIGHT_KEY);
      graph.disposeNodeMap(yCoordMap);
      yCoordMap = null;
    }
    
    if(leftPadMap != null) {
      graph.disposeNodeMap(leftPadMap);
      leftPadMap = null;
    }
    if(rightPadMap != null) {
      graph.disposeNodeMap(rightPadMap);
      rightPadMap = null;
    }
    
  }
 
  /**
   * Reconnects each out-edge in the slot from its dummy back to n and puts (xrB, yF) then (xrB,
   * yB) before its collected bends, where xrB is the x where the dummy held the port and yB the
   * row boundary. A strongly constrained end gets its remembered first bend back and keeps its
   * port y; otherwise the slot's next position gives yF. The dummy is removed afterwards.
   */
  private void routeRightSide(Node n, PortSlot box, double yB) {
    ListCell bc = box.segmentList.firstCell();
    while(bc != null) {
      Edge b = (Edge)bc.getValue();
      CandidateList plist = getEdgeBends(b);
      
      Node dummy = b.source();
      // Read before reconnecting, while the edge still starts at the dummy.
      double xrB = graph.getSourcePort(b).xCoord;

      graph.reconnectEdge(b, n, b.target());
      
      double yF;
      if(isPrimaryFixed(b)) {
        graph.addBend(b, (Point2)replacedEdgeMap.getObject(b));
        yF = graph.getSourcePort(b).yCoord;
      } else {
        Point2 tmp = box.toPoint(box.nextStartCoord(), 0d);
        graph.setTargetPort(b, tmp);
        yF = tmp.yCoord;
      }
      plist.addFirst(new Point2(xrB, yB));
      plist.addFirst(new Point2(xrB, yF));
      
      graph.removeNode(dummy);          
      bc = bc.getNext();
    }
  }

  /**
   * Same for in-edges: reconnects the target from the dummy to n and appends (xlB, yB) then (xlB,
   * yF) after the collected bends, restoring the remembered last bend for strongly constrained
   * ends.
   */
  private void routeLeftSide(Node n, PortSlot box, double yB) {
    ListCell bc = box.segmentList.firstCell();
    while(bc != null) {
      Edge b = (Edge)bc.getValue();
      CandidateList plist = getEdgeBends(b);
      
      Node dummy = b.target();
      double xlB = graph.getTargetPort(b).xCoord;
      
      graph.reconnectEdge(b, b.source(), n);
      
      double yF;
      if(isSecondaryFixed(b)) {
        graph.insertBend(b, (Point2)reroutedEdgeMap.getObject(b));
        yF = graph.getTargetPort(b).yCoord;
      } else {
        Point2 tmp = box.toPoint(box.nextStartCoord(), 0d);
        graph.setSourcePort(b, tmp);
        yF = tmp.yCoord;
      }
      plist.addLast(new Point2(xlB, yB));
      plist.addLast(new Point2(xlB, yF));
      
      graph.removeNode(dummy);
      bc = bc.getNext();
    }
  }

  
  /**
   * Like routeRightSide, but the edge first runs out along its own lane: xF, a y value, comes from
   * the slot's lane cursor through computeSideCoord, giving bends (xrF, xF), (xrB, xF), (xrB, yB).
   * Each edge takes a lane one unitStep further out. Example: cursor at 0, minCoord 30, unitStep
   * 20 gives lanes 30 and 50 beyond the side.
   */
  private void routeRightSideDouble(Node n, PortSlot box, double yB) {
    ListCell bc = box.segmentList.firstCell();
    while(bc != null) {
      Edge b = (Edge)bc.getValue();
      CandidateList plist = getEdgeBends(b);
      
      // One lane per edge, taken whether or not the end is fixed.
      double xF = box.computeSideCoord(0d, box.nextEndCoord());
      
      Node dummy = b.source();      
      double xrB = graph.getSourcePort(b).xCoord;

      graph.reconnectEdge(b, n, b.target());
      
      double xrF;
      if(isPrimaryFixed(b)) {
        graph.addBend(b, (Point2)replacedEdgeMap.getObject(b));
        xrF = graph.getSourcePort(b).xCoord;
      } else {
        Point2 tmp = box.toPoint(box.nextStartCoord(), 0d);
        graph.setTargetPort(b, tmp);
        xrF = tmp.xCoord;
      }
      
      plist.addFirst(new Point2(xrB, yB));
      plist.addFirst(new Point2(xrB, xF));
      plist.addFirst(new Point2(xrF, xF));
            
      graph.removeNode(dummy);          
      bc = bc.getNext();
    }
  }

  /**
   * Left counterpart of routeRightSideDouble for in-edges: bends (xlB, yB), (xlB, xF), (xlF, xF)
   * are appended, so the path reaches the node along its own lane.
   */
  private void routeLeftSideDouble(Node n, PortSlot box, double yB) {
    ListCell bc = box.segmentList.firstCell();
    while(bc != null) {
      Edge b = (Edge)bc.getValue();
      CandidateList plist = getEdgeBends(b);
      
      double xF = box.computeSideCoord(0d, box.nextEndCoord());
      
      Node dummy = b.target();
      double xlB = graph.getTargetPort(b).xCoord;
      
      graph.reconnectEdge(b, b.source(), n);
      
      double xlF;
      if(isSecondaryFixed(b)) {
        graph.insertBend(b, (Point2)reroutedEdgeMap.getObject(b));
        xlF = graph.getTargetPort(b).xCoord;
      } else {
        Point2 tmp = box.toPoint(box.nextStartCoord(), 0d);
        graph.setSourcePort(b, tmp);
        xlF = tmp.xCoord;
      }
      
      plist.addLast(new Point2(xlB, yB));
      plist.addLast(new Point2(xlB, xF));
      plist.addLast(new Point2(xlF, xF));
      
      graph.removeNode(dummy);
      bc = bc.getNext();
    }
  }


  /**
   * Gives each edge in the slot the slot's next position at n unless that end is strongly
   * constrained; fixed edges keep their port but still use no position, so free edges keep the
   * slot's order.
   */
  private void assignSegmentCoords( PortSlot box, Node n) {    
    
    boolean ensured = false;
    ListCell bc = box.segmentList.firstCell();
    while(bc != null) {
      Edge b = (Edge)bc.getValue();
      
      // Bends are created if missing before a port is set, and normalizeBends runs only for edges
      // whose bends were created here.
      if(!graph.hasBends(b)) {
        graph.ensureBends(b);
        ensured = true;
      }

      if(b.source() == n) {
        if(!isPrimaryFixed(b)) {
          graph.setTargetPort(b, box.toPoint(box.nextStartCoord(), 0d));
        }
      } else if(!isSecondaryFixed(b)) {
        graph.setSourcePort(b, box.toPoint(box.nextStartCoord(), 0d));
      }
      
      if(ensured) {
        ensured = false;
        graph.normalizeBends(b);
      }

      bc = bc.getNext();
    }
  }


  /**
   * Spreads the free edges of a slot evenly between the strongly constrained ones, whose ports
   * stay put. Before the first fixed edge the range runs from the slot base to that edge's port;
   * between two fixed edges, from one port to the next; after the last, up to the slot's last
   * position. Example: fixed at 0, two free, fixed at 30: count = 2+1+1-1 = 3, step 10, free ports
   * at 10 and 20.
   */
  private void assignSegmentRange(PortSlot box, Node n) {    

    if(box.segmentList.size() < 1) {
      return;
    }
    
    int[] length = new int[1];
    double[] extent = new double[2];
    
    // Bounds are taken from the slot as laid out by the side loop, before stepSize changes here.
    double offset = box.baseCoord;
    double extension = box.computeLastCoord();
    
    ListCell e1 = null;
    ListCell e2 = findBoundaryEdge(box.segmentList.firstCell(), n, length);

    // Example: three free edges, then a fixed one at 30, base 0: count 3, step 10, ports 0, 10,
    // 20. With no fixed edge, count is one less than the number of edges, so the spacing stays the
    // same.
    int count = length[0] - (e2 != null ? 0 : 1);
 
    extent[0] = offset;
    extent[1] = extension;
    computeSegmentBounds(e1, e2, box, n, extent);
    
    if(count > 0) {
      box.stepSize = (extent[1] - extent[0])/count;
    }
    
    // setBaseCoord comes after stepSize so the first nextStartCoord returns the range start.
    box.setBaseCoord(extent[0]);
    
    boolean ensured = false;
    ListCell bc = box.segmentList.firstCell();
    while(bc != null) {
      Edge b = (Edge)bc.getValue();
      
      if(!graph.hasBends(b)) {
        graph.ensureBends(b);
        ensured = true;
      }
      
      // At each fixed edge the range restarts from its port; the base is one step past it so the
      // next free edge does not land on it.
      if(b.source() == n) {
        if(isPrimaryFixed(b)) {
          e1 = bc;
          e2 = findBoundaryEdge(bc.getNext(), n, length);
          
          count = length[0] + (e1 != null ? 1 : 0) + (e2 != null ? 1 : 0) - 1;
          
          extent[0] = offset;
          extent[1] = extension;
          computeSegmentBounds(e1, e2, box, n, extent);
            
          if(count > 0) {
            box.stepSize = (extent[1] - extent[0])/count;
            box.setBaseCoord(extent[0] + box.stepSize);
          }
        } else {
          graph.setTargetPort(b, box.toPoint(box.nextStartCoord(), 0d));
        }
      } else if(isSecondaryFixed(b)) {
        e1 = bc;
        e2 = findBoundaryEdge(bc.getNext(), n, length);
        
        count = length[0] + (e1 != null ? 1 : 0) + (e2 != null ? 1 : 0) - 1;
        
        extent[0] = offset;
        extent[1] = extension;
        computeSegmentBounds(e1, e2, box, n, extent);
        
        if(count > 0) {
          box.stepSize = (extent[1] - extent[0])/count;
          box.setBaseCoord(extent[0] + box.stepSize);
        }
      } else {
        graph.setSourcePort(b, box.toPoint(box.nextStartCoord(), 0d));
      }

      
      if(ensured) {
        ensured = false;
        graph.normalizeBends(b);
      }
      
      bc = bc.getNext();
    }

      
  }

  /**
   * Replaces extent[1] with the along-slot position of e2's port at n and extent[0] with e1's; a
   * null cell leaves that bound as passed in.
   */
  private void computeSegmentBounds(ListCell e1, ListCell e2, PortSlot box, Node n, double[] extent) {
    
    if(e2 != null) {
      Edge ec = (Edge)e2.getValue();
      Point2 prt = (n == ec.source()) ? graph.getSourcePort(ec) : graph.getTargetPort(ec);
      
      extent[1] = box.computeSegmentLength(prt.xCoord, prt.yCoord);
    }
    if(e1 != null) {
      Edge ec = (Edge)e1.getValue();
      Point2 prt = (n == ec.source()) ? graph.getSourcePort(ec) : graph.getTargetPort(ec);
      
      extent[0] = box.computeSegmentLength(prt.xCoord, prt.yCoord);
    }

  }

  /**
   * Returns the first cell from e1 on whose edge is strongly constrained at n, with length[0] set
   * to how many cells come before it; with none, returns null and length[0] counts the cells from
   * e1 to the end. Example: free, free, fixed returns the third with length 2; free, free returns
   * null with length 2.
   */
  private ListCell findBoundaryEdge(ListCell e1, Node n, int[] length) {
    if(e1 == null) {
      length[0] = 0;
      return null;
    }
    Edge ec = (Edge)e1.getValue();
    
    boolean found;
    
    if(ec.source() == n) {
      found = isPrimaryFixed(ec);
    } else {
      found = isSecondaryFixed(ec);
    }
    if(found) {
      length[0] = 0;
      return e1;
    }
    
    int index = 0;
    while(!found) {
      e1 = e1.getNext();
      ++index;
      if(e1 == null) {
        length[0] = index;
        return null;
      }
      
      ec = (Edge)e1.getValue();
      if(ec.source() == n) {
        found = isPrimaryFixed(ec);
      } else {
        found = isSecondaryFixed(ec);
      }
      
      if(found) {
        length[0] = index;
        return e1;
      }
      
    }
    
    return null;
  }
  
  /**
   * The router's routes are returned as it reports them.
   */
  public EdgeList getRouteChains() {
    return mainRouter.getRoutes();
  }
  
  /**
   * For a node with exactly one out-edge, that edge's primary constraint; otherwise the secondary
   * constraint of its first in-edge.
   */
  private PortConstraint getStartPortDirection(Node n) {

    if(isUnitDegree(n)) {
      return getPrimaryDirection(n.firstOutEdge());
    } else {
      return getSecondaryDirection(n.firstInEdge());
    }
    
  }

  /**
   * Null means unconstrained; the default applies only when no map was registered at all.
   */
  PortConstraint getPrimaryDirection(Edge e) {
    if(primarySideMap == null) {
      return defaultTopPort;
    }
    return (PortConstraint)primarySideMap.getObject(e);
  }

  PortConstraint getSecondaryDirection(Edge e) {
    if(secondarySideMap == null) {
      return defaultBottomPort;
    }
    return (PortConstraint)secondarySideMap.getObject(e);
  }
  
  /**
   * A null edge counts as not fixed, which lets findBoundaryEdge's neighbours be passed without
   * checks.
   */
  private boolean isPrimaryFixed(Edge e) {
    if(e == null) {
      return false;
    }
    PortConstraint eb = getPrimaryDirection(e);
    return eb != null && eb.isStrong();
  }

  private boolean isSecondaryFixed(Edge e) {
    if(e == null) {
      return false;
    }
    PortConstraint eb = getSecondaryDirection(e);
    return eb != null && eb.isStrong();
  }

  
  /**
   * Exactly one out-edge; used by getStartPortDirection.
   */
  private boolean isUnitDegree(Node n) {
    return n.outDegree() == 1;
  }

  private boolean isSimpleEdge(Node n) {
    return n.inDegree() == 1;
  }
  

  /**
   * Counts the nodes of the row that have exactly one in-edge.
   */
  private int countSimpleEdges(NodeList2 r) {
    ListCell c = r.firstCell();
    
    int simpleEdgesCount = 0;
    while (c != null) {
      if(isSimpleEdge((Node)c.getValue())) {
        simpleEdgesCount++;
      }
      c = c.getNext();
    }
    return simpleEdgesCount;
  }

  // maps a side byte (1, 2, 4, 8) to the side index used by NodePorts
  static final int directionToIndex(byte code, int alt) {
    // Any other code returns alt. Example: directionToIndex(4, 2) is 1; a code outside the four
    // gives 2.
    switch(code) {
      case 1: {
        return 0;
      }
      case 2: {
        return 2;
      }
      case 4: {
        return 1;
      }
      case 8: {
        return 3;
      }
    }
    
    return alt;
  }
  
  public double getMinGap() {
    return minGap;
  }
  /**
   * Also forwarded as the router's minimum gap and the assigner's port offset, so it must be set
   * after construction and before prepareWaypoints.
   */
  public void setMinGap(double minGap) {
    this.minGap = minGap;
    mainRouter.setMinGap(minGap);
    sideAssigner.setPortOffset(minGap);
  }
  /**
   * Read only by assignCoordinates.
   */
  public void setPortGap(double portGap) {
    this.portGap = portGap;
  }
  
  public boolean isTieBreakEnabled() {
    return tieBreakEnabled;
  }
  
  public void setTieBreakEnabled(boolean v) {
    tieBreakEnabled = v;
  }
 
  /**
   * Creates the list on first use; only valid inside assignCoordinates, where edgeBendsMap exists.
   */
  private CandidateList getEdgeBends(Edge e) {
    
    CandidateList plist = (CandidateList)edgeBendsMap.get(e);
    if(plist == null) {
      plist = new CandidateList();
      edgeBendsMap.put(e, plist);
    }
    return plist;
  }
  
  /**
   * Orders edges so strongly constrained secondary ends come first; two strong edges go to
   * bothFixedComparator, two weak ones to the fallback. A null constraint counts as weak.
   */
  class SecondarySideComparator implements Comparator {
    Comparator fallbackComparator;
    Comparator bothFixedComparator;
    
    SecondarySideComparator(Comparator fallbackComparator, Comparator bothFixedComparator) {
     this.fallbackComparator = fallbackComparator;
     this.bothFixedComparator = bothFixedComparator;
    }
    
    public int compare(Object o1, Object o2) {

      PortConstraint b1 = getSecondaryDirection((Edge)o1);
      PortConstraint b2 = getSecondaryDirection((Edge)o2);
      
      if(b1 != null && b1.isStrong()) {
        if(b2 != null && b2.isStrong()) {
          return bothFixedComparator.compare(o1, o2);
        } else {
          return -1;
        }
      }
      if(b2 != null && b2.isStrong()) {
        return 1;
      }
      
      return fallbackComparator.compare(o1, o2);

    }
    
  }  

  /**
   * Same order for primary ends, used to sort out-edges.
   */
  class PrimarySideComparator implements Comparator {
    Comparator fallbackComparator;
    Comparator bothFixedComparator;

    PrimarySideComparator(Comparator fallbackComparator, Comparator bothFixedComparator) {
      this.fallbackComparator = fallbackComparator;
      this.bothFixedComparator = bothFixedComparator;
     }
    
    public int compare(Object o1, Object o2) {

      PortConstraint b1 = getPrimaryDirection((Edge)o1);
      PortConstraint b2 = getPrimaryDirection((Edge)o2);
      
      if(b1 != null && b1.isStrong()) {
        if(b2 != null && b2.isStrong()) {
          return bothFixedComparator.compare(o1, o2);
        } else {
          return -1;
        }
      }
      if(b2 != null && b2.isStrong()) {
        return 1;
      }
      
      return fallbackComparator.compare(o1, o2);

    }
  }
  
  

  /**
   * Per-row data for assignCoordinates: the row's nodes and its boundaries.
   */
  static final class RouteChain {
    public NodeList2 chain;
    /**
     * Top and bottom boundaries of the row including padding, set in the first pass of
     * assignCoordinates and read in the second.
     */
    public double minPos;
    public double maxPos;
    /**
     * Added to the padding above the row and subtracted from its top boundary in
     * assignCoordinates.
     */
    public double startOffset;
    public double extraSpace;
    /**
     * Largest node height in the row, from assignEdgeRoutes.
     */
    public double maxLength;
    
    public RouteChain(NodeList2 chain) {
      this.chain = chain;
    }
  }
  
  
  /**
   * Port positions along one node side, measured from a corner (origin) in the direction set by
   * orientation and mirrored. startCoord steps by stepSize along the side to hand out ports;
   * endCoord steps outward by unitStep to hand out lanes, never below minCoord. toPoint maps
   * (along, outward) into graph coordinates, computeCornerCoord and computeSideCoord give its x
   * and y, and computeSegmentLength is the inverse along the side.
   */
  public static class PortSlot {
    
    int orientation;
    boolean mirrored;
    
    double originX;
    double originY;

    public double startCoord;
    public double endCoord;
    
    double baseCoord = 0.0d;
    /**
     * Floor for the lane cursor; setCoordsAndStep overwrites it.
     */
    double minCoord = 20d;
    double lastBase = 0.0d;
    double stepSize = 20d;
    double unitStep = 20d;
    public EdgeList segmentList = new EdgeList();
 
    PortSlot(double originX, double originY, int orientation, boolean mirrored) {
      this.orientation = orientation;
      this.mirrored = mirrored;
            
      this.originX = originX;
      this.originY = originY;
    }

    public void setStartCoord(double startCoord) {
      this.startCoord = startCoord;
    }
    
    public void setMinCoord(double minCoord) {
      this.minCoord = minCoord;
    }
    
    public void setStepSize(double value) {
      stepSize = value;
    }

    /**
     * Uses one value both as the lane floor and as the lane step.
     */
    public void setBothCoords(double val) {
      setCoordsAndStep(val, val);
    }
    
    /**
     * Sets the lane step and the lane floor; the port cursor is untouched.
     */
    public void setCoordsAndStep(double val, double uStep) {
      unitStep = uStep;
      setMinCoord(val);
    }
        
    /**
     * Increments first, so after setBaseCoord(b) the first call returns b and the next b +
     * stepSize.
     */
    public double nextStartCoord() {
      startCoord += stepSize;
      return startCoord;
    }
    
    /**
     * The first lane is at least minCoord, later ones follow at unitStep. Example: endCoord 0,
     * minCoord 30, unitStep 20 gives 30, then 50.
     */
    public double nextEndCoord() {
      if (endCoord < minCoord) {
        endCoord = Math.max(endCoord + unitStep, minCoord);
      } else {
        endCoord += unitStep;
      }
      return endCoord;
    }


    /**
     * The cursor is set one step before the base with the current stepSize, so stepSize must be
     * final first; changing it later moves the first port.
     */
    public void setBaseCoord(double value) {
      baseCoord = value;
      startCoord = baseCoord - stepSize;
    }
   
    /**
     * Also moves the lane cursor, so lanes restart from this value.
     */
    public void setLastBase(double value) {
      lastBase = value;
      endCoord = value;
    }
 
    public void setEndCoord(double value) {
      endCoord = value;
    }

    public void setEndAndBaseCoords(double value1, double value2) {
      
      setBaseCoord(value1);
      setLastBase(value2);
    }

    /**
     * Restores both cursors to their bases with the current stepSize.
     */
    public void resetCoords() {
      setLastBase(lastBase);
      setBaseCoord(baseCoord);
    }

    /**
     * Same formula as computeExtent.
     */
    public double computeMaxExtent() {
      if(segmentList.size() < 1) {
        return lastBase;
      }
      return Math.max(lastBase + unitStep*segmentList.size(), minCoord + unitStep*(segmentList.size()-1));
    }

    /**
     * As computeExtent but for a given count instead of the slot's size.
     */
    public double computeExtentFor(int size) {
      if(size == 0) {
        return lastBase;
      }

      return Math.max(lastBase + unitStep*size, minCoord + unitStep*(size-1));
    }

    /**
     * Where the lane cursor ends after one nextEndCoord per edge starting from lastBase:
     * max(lastBase + n*unitStep, minCoord + (n-1)*unitStep). Example: lastBase 0, minCoord 30,
     * unitStep 20, two edges gives max(40, 50) = 50, matching lanes 30 and 50.
     */
    public double computeExtent() {
      if(segmentList.size() == 0) {
        return lastBase;
      }
      
      return Math.max(lastBase + unitStep*segmentList.size(), minCoord + unitStep*(segmentList.size()-1));
    }
    
    /**
     * Position of the last port that nextStartCoord hands out after setBaseCoord; the base itself
     * when empty.
     */
    public double computeLastCoord() {
      if(segmentList.size() < 1) {
        return baseCoord;
      }
      
      return baseCoord + stepSize*(segmentList.size()-1);
    }

    /**
     * One step past the last port, used as the base of the slot that follows; the base itself when
     * empty.
     */
    public double computeNextCoord() {
      if(segmentList.size() < 1) {
        return baseCoord;
      }
      
      return baseCoord + stepSize*(segmentList.size());
    }

    /**
     * x1 runs along the side and y1 outward. Unmirrored orientation 0 runs towards +x with outward
     * -y, 1 towards +y with outward +x, 2 towards -x with outward +y and 3 towards -y with outward
     * -x; mirrored slots run the other way along the side with the same outward direction. Other
     * orientations throw.
     */
    public Point2 toPoint(double x1, double y1) {
      
      if(mirrored) {
        switch(orientation) {
          case 0: {
            return new Point2(originX - x1, originY - y1);
          }
          case 1: {
            return new Point2(originX + y1, originY - x1);
          }
          case 2: {
            return new Point2(originX + x1, originY + y1);
          }
          case 3: {
            return new Point2(originX - y1, originY + x1);
          }
          default: {
            throw new RuntimeException("Cannot be!");
          }
          
        }
      }
      
      switch(orientation) {
        case 0: {
          return new Point2(originX + x1, originY - y1);
        }
        case 1: {
          return new Point2(originX + y1, originY + x1);
        }
        case 2: {
          return new Point2(originX - x1, originY + y1);
        }
        case 3: {
          return new Point2(originX - y1, originY - x1);
        }
        default: {
          throw new RuntimeException("Cannot be!");
        }
        
      }
 
    }
    
    /**
     * Inverse of the along-side part of toPoint. Example: unmirrored orientation 0 with origin x
     * 100 and a point at x 130 gives 30.
     */
    public double computeSegmentLength(double x, double y) {
      
      if(mirrored) {
        switch(orientation) {
          case 0: {
            return originX -x;
          }
          case 1: {
            return originY - y;
          }
          case 2: {
            return x - originX;
          }
          case 3: {
            return y - originY;
          }
          default: {
            throw new RuntimeException("Cannot be!");
          }
          
        }
      }
      
      switch(orientation) {
        case 0: {
          return x - originX;
        }
        case 1: {
          return y - originY;
        }
        case 2: {
          return originX - x;
        }
        case 3: {
          return originY - y;
        }
        default: {
          throw new RuntimeException("Cannot be!");
        }
        
      }
 
    }
    
    
    /**
     * Outward distance of a point from the side; mirrored is ignored because mirroring keeps the
     * outward direction.
     */
    public double computeOffsetFromBase(double x, double y) {
      switch(orientation) {
        case 0: {
          return originY - y;
        }
        case 1: {
          return x - originX;
        }
        case 2: {
          return y - originY;
        }
        case 3: {
          return originX - x;
        }
        default: {
          throw new RuntimeException("Cannot be!");
        }
        
      }
    }
    
    /**
     * Equals toPoint(x, y).yCoord for every orientation and mirroring.
     */
    public double computeSideCoord(double x, double y) {
      if(mirrored) {
        switch(orientation) {
          case 0: {
            return originY - y;
          }
          case 1: {
            return originY - x;
          }
          case 2: {
            return originY + y;
          }
          case 3: {
            return originY + x;
          }
          default: {
            throw new RuntimeException("Cannot be!");
          }
          
        }
      }
      switch(orientation) {
        case 0: {
          return originY - y;
        }
        case 1: {
          return originY + x;
        }
        case 2: {
          return originY + y;
        }
        case 3: {
          return originY - x;
        }
        default: {
          throw new RuntimeException("Cannot be!");
        }
        
      }
    }

    /**
     * Equals toPoint(x, y).xCoord for every orientation and mirroring.
     */
    public double computeCornerCoord(double x, double y) {
      if(mirrored) {
        switch(orientation) {
          case 0: {
            return originX - x;
          }
          case 1: {
            return originX + y;
          }
          case 2: {
            return originX + x;
          }
          case 3: {
            return originX - y;
          }
          default: {
            throw new RuntimeException("Cannot be!");
          }
          
        }
      }
            
      switch(orientation) {
        case 0: {
          return originX + x;
        }
        case 1: {
          return originX + y;
        }
        case 2: {
          return originX - x;
        }
        case 3: {
          return originX - y;
        }
        default: {
          throw new RuntimeException("Cannot be!");
        }
        
      }
 
    }
  }

  /**
   * Twelve slots, three per side s at cells[3s] to cells[3s+2]: first, middle, last. First and
   * middle start at one corner of the side, last at the other corner and mirrored, so first and
   * last both count inward from their own ends. Side 0 runs along y from x, side 1 along x +
   * width, side 2 along y + height and side 3 along x, each starting where the previous ends.
   */
  public static class NodePorts  {
    
    public PortSlot[] cells = new PortSlot[12];
    public CandidateList unassignedEdges = new CandidateList();
    
    /**
     * Side lengths: height for odd sides, width for even ones.
     */
    private double oddSpacing;
    private double evenSpacing;
    
    public NodePorts(NodeGeometry nodeBox) {
      this(nodeBox.getX(), nodeBox.getY(), nodeBox.getWidth(), nodeBox.getHeight());
    }
    
    
    public NodePorts(double x, double y, double width, double height) {
      cells[0] = new PortSlot(x, y, 0, false);
      cells[1] = new PortSlot(x, y, 0, false);
      cells[2] = new PortSlot(x + width, y, 0, true);

      cells[3] = new PortSlot(x + width, y, 1, false);
      cells[4] = new PortSlot(x + width, y, 1, false);
      cells[5] = new PortSlot(x + width, y + height, 1, true);
      
      cells[6] = new PortSlot(x + width, y + height, 2, false);
      cells[7] = new PortSlot(x + width, y + height, 2, false);
      cells[8] = new PortSlot(x, y + height, 2, true);

      cells[9] = new PortSlot(x, y + height, 3, false);
      cells[10] = new PortSlot(x, y + height, 3, false);
      cells[11] = new PortSlot(x, y, 3, true);

      evenSpacing = width;
      oddSpacing = height;
    }
    
    /**
     * Returns every slot's cursors to their bases.
     */
    public void resetCells() {
      for(int ik = 11; ik >= 0; --ik) {
        cells[ik].resetCoords();
      }
    }

    
    /**
     * Moves every slot origin to the box's corners in the constructor's layout; cursors and edge
     * lists are kept.
     */
    public void setNodeBox(NodeGeometry nodeBox) {
      double x = nodeBox.getX();
      double y = nodeBox.getY();
      double wd = x + nodeBox.getWidth();
      double hg = y + nodeBox.getHeight();
      cells[0].originX = x; cells[0].originY = y;
      cells[1].originX = x; cells[1].originY = y;
      cells[2].originX = wd; cells[2].originY = y;
      cells[3].originX = wd; cells[3].originY = y;
      cells[4].originX = wd; cells[4].originY = y;
      cells[5].originX = wd; cells[5].originY = hg;
      cells[6].originX = wd; cells[6].originY = hg;
      cells[7].originX = wd; cells[7].originY = hg;
      cells[8].originX = x; cells[8].originY = hg;
      cells[9].originX = x; cells[9].originY = hg;
      cells[10].originX = x; cells[10].originY = hg;
      cells[11].originX = x; cells[11].originY = y;
    }
    
    /**
     * The side index is taken modulo 4 through (4 + o) & 3, so -1 means side 3 and 5 means side 1.
     */
    public PortSlot getFirstCell(int orientation) {
      return cells[3*((4 + orientation) & 3)];
    }
    
    public PortSlot getLastCell(int orientation) {
      return cells[2 + 3*((4 + orientation) & 3)];
    }

    public PortSlot getMiddleCell(int orientation) {
      return cells[1 + 3*((4 + orientation) & 3)];
    }

    /**
     * Same modulo rule as the cell getters.
     */
    public double getSideSpacing(int forientation) {
      if((((4 + forientation) & 3) & 1) == 1) {
        return oddSpacing;
      }
      return evenSpacing;
    }

    /**
     * Largest lane cursor of the side's three slots.
     */
    public double getMaxCoord(int orientation) {
      int offset = 3*((4 + orientation) & 3);
      return Math.max(cells[offset++].endCoord, Math.max(cells[offset++].endCoord, cells[offset++].endCoord));
    }
    
    /**
     * Largest lane extent over the side's three slots, used as a node's padding when the router
     * has no ports for it.
     */
    public double getMaxExtent(int orientation) {
      int offset = 3*((4 + orientation) & 3);
      return Math.max(cells[offset++].computeMaxExtent(), Math.max(cells[offset++].computeMaxExtent(), cells[offset++].computeMaxExtent()));
    }


    /**
     * Same maximum as getMaxExtent, through computeExtent.
     */
    public double getMaxLength(int orientation) {
      int offset = 3*((4 + orientation) & 3);
      return Math.max(cells[offset++].computeExtent(), Math.max(cells[offset++].computeExtent(), cells[offset++].computeExtent()));
    }

    /**
     * Sets all three slots' lane cursors to the largest endCoord plus the largest unitStep and
     * returns that value. Example: endCoords 10, 30, 20 with unitSteps 20, 0, 20 gives 50 for all.
     */
    public double alignSideCells(int orientation) {
      int offset = 3*((4 + orientation) & 3);
      double extMax = Math.max(cells[offset].unitStep, Math.max(cells[offset+1].unitStep, cells[offset+2].unitStep));
      double extent = Math.max(cells[offset].endCoord+extMax, Math.max(cells[offset+1].endCoord+extMax, cells[offset+2].endCoord+extMax));
      cells[offset++].setEndCoord(extent);
      cells[offset++].setEndCoord(extent);
      cells[offset++].setEndCoord(extent);
      return extent;
    }
    
    /**
     * Total number of edges in the side's three slots.
     */
    public int countSideSegments(int orientation) {
      int offset = 3*((4 + orientation) & 3);
      return cells[offset++].segmentList.size() + cells[offset++].segmentList.size() + cells[offset++].segmentList.size();
    }
  }

  
}
