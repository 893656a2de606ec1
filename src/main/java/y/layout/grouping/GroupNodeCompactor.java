package y.layout.grouping;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.path.Point2;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import app.layout.DelegatingLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.Layouter;
import app.layout.LayouterChain;
import app.layout.LayoutGraphAdapter;
import y.f.j.w;
import app.graph.util.GraphRemover;

/**
 * Runs the next layouter with the content of the top level group nodes hidden.
 * Edges between the content of a group and the outside are redirected to the
 * group node itself while the next layouter runs.
 * Afterwards the content is moved back to its former position relative to the
 * group node, and the redirected edges are handled according to the mode:
 * {@link #MODE_KEEP} updates their ends with the origin point,
 * {@link #MODE_COMPACT} resets them and {@link #MODE_DELEGATE} routes them
 * with the core layouter.
 */
public class GroupNodeCompactor extends DelegatingLayouter {
  /**
   * Hides the members of top-level groups while the next layouter runs, redirects edges that cross
   * each group border to the group node, and afterwards moves the members back relative to their
   * group.
   */
  private GraphRemover nodeTracker;
  private Map targetRedirects;
  private Map sourceRedirects;
  private Map groupOffsets;
  private DataMap savedNodeIdKey;
  private DataMap savedParentKey;
  private DataMap savedGroupKey;

  /**
   * These mode fields are public and not final, so any caller can change them; mode only matches a
   * value it is compared with.
   */
  public static byte MODE_KEEP = 0x00;
  public static byte MODE_DELEGATE = 0x03;
  public static byte MODE_COMPACT = 0x04;
  private byte mode =  MODE_KEEP;
  private Layouter coreLayouter;

  public void setMode(byte mode) {
    this.mode = mode;
  }

  public byte getMode() {
    return mode;
  }

  public void setCoreLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public Layouter getCoreLayouter() {
    if (coreLayouter == null) {
      coreLayouter = createCoreLayouter();
    }
    return coreLayouter;
  }

  private Layouter createCoreLayouter() {
    w edgeRouter = new w();
    edgeRouter.setRoutingMode((byte) 2);
    edgeRouter.setRerouting(true);
    edgeRouter.setMinimumDistance(4);
    edgeRouter.setGridSpacing(0);
    edgeRouter.setBendCostFactor(0.8);
    edgeRouter.setGridRouting(false);

    // The grouping layouter hides the group nodes so that the edge router routes only between
    // ordinary nodes.
    return new LayouterChain(new GroupingLayouter(), edgeRouter);
  }

  public boolean canLayout(LayoutGraphAdapter layoutGraph) {
    if (getNext() != null) {
      prepareGroups(layoutGraph);
      boolean res = getNext().canLayout(layoutGraph);
      // Unlike doLayout, this is not in a finally block, so an exception in canLayout leaves the
      // graph prepared.
      restoreGroups(layoutGraph);
      return res;
    } else {
      return true;
    }
  }

  public void doLayout(LayoutGraphAdapter layoutGraph) {
    if (getNext() != null) {
      prepareGroups(layoutGraph);
      try {
        getNext().doLayout(layoutGraph);
      } finally {
        restoreGroups(layoutGraph);
      }
    }
  }

  void prepareGroups(LayoutGraphAdapter layoutGraph) {
    nodeTracker = new GraphRemover(layoutGraph);

    GraphView groupView = new GraphView(layoutGraph);
    targetRedirects = new HashMap();
    sourceRedirects = new HashMap();
    groupOffsets = new HashMap();
    NodeCursor nc = layoutGraph.nodes();
    while (nc.ok()) {
      Node v = nc.node();
      // redirect the edges crossing the border of each top level group to the group node
      if (groupView.hasChildren(v) && groupView.getParent(v) == null) {
        for (EdgeCursor ec = groupView.getOutEdges(v).edges(); ec.ok(); ec
            .next()) {
          Edge e = ec.edge();
          // Only edges whose source is a member of the group are redirected, and the old source is
          // kept for restoreGroups.
          if (e.source() != v) {
            sourceRedirects.put(e, e.source());
            layoutGraph.changeEdge(e, v, e.target());
          }
        }

        for (EdgeCursor ec = groupView.getInEdges(v).edges(); ec
            .ok(); ec.next()) {
          Edge e = ec.edge();
          if (e.target() != v) {

            targetRedirects.put(e, e.target());
            layoutGraph.changeEdge(e, e.source(), v);
          }
        }
        Rectangle2D bbox = EdgeLayoutUtils.nodeBounds(layoutGraph, groupView.getDescendants(v).nodes());
        // Remembers where the content's bounding box lies relative to the group node, so it can be
        // placed back in the same spot.
        Point2 offset = new Point2(bbox.getX() - layoutGraph
                .getX(v), bbox
                .getY() - layoutGraph.getY(v));
        groupOffsets.put(v, offset);
      }
      nc.next();
    }

    // remove all nodes that belong to a group from the layout graph
    NodeList2 groups = new NodeList2();
    nc = layoutGraph.nodes();
    while (nc.ok()) {
      Node v = nc.node();
      // Every node with a parent is hidden, nested ones included; top-level group nodes stay
      // visible.
      if (groupView.getParent(v) != null) {
        groups.addLast(v);
      }
      nc.next();
    }
    nc = groups.nodes();
    while (nc.ok()) {
      Node v = nc.node();
      this.nodeTracker.removeNode(v);
      nc.next();
    }

    groupView.dispose();

    // remove group key, node id and parent node id
    savedGroupKey = layoutGraph.getDataProvider(GroupingKeys.groupKey);
    savedNodeIdKey = layoutGraph.getDataProvider(GroupingKeys.nodeIdKey);
    savedParentKey = layoutGraph.getDataProvider(GroupingKeys.parentNodeIdKey);
    layoutGraph.removeDataProvider(GroupingKeys.groupKey);
    layoutGraph.removeDataProvider(GroupingKeys.nodeIdKey);
    layoutGraph.removeDataProvider(GroupingKeys.parentNodeIdKey);
  }

  void restoreGroups(LayoutGraphAdapter layoutGraph) {
    // restore the grouping data providers
    layoutGraph.addDataProvider(GroupingKeys.groupKey,
            savedGroupKey);
    layoutGraph.addDataProvider(GroupingKeys.nodeIdKey,
            savedNodeIdKey);
    layoutGraph.addDataProvider(GroupingKeys.parentNodeIdKey,
            savedParentKey);

    // restore all nodes into the layout graph
    nodeTracker.flushPending();

    // connect the redirected edges to their original nodes again and mark them
    EdgeMap movedEdgesMap = layoutGraph.createEdgeMap();
    Edge edge;
    for (Iterator itor = targetRedirects.keySet().iterator(); itor.hasNext();) {
      edge = (Edge) itor.next();
      layoutGraph.changeEdge(edge, edge.source(),
              (Node) targetRedirects.get(edge));
      movedEdgesMap.setBoolean(edge, true);
    }
    for (Iterator itor = sourceRedirects.keySet().iterator(); itor.hasNext();) {
      edge = (Edge) itor.next();
      layoutGraph.changeEdge(edge, (Node) sourceRedirects.get(edge),
              edge.target());
      movedEdgesMap.setBoolean(edge, true);
    }
    // shift all child nodes back to their original relative position
    GraphView groupView = new GraphView(layoutGraph);
    NodeCursor nodes = layoutGraph.nodes();
    while (nodes.ok()) {
      Node v = nodes.node();
      if (groupView.hasChildren(v) && groupView.getParent(v) == null) {
        NodeList2 content = groupView.getDescendants(v);
        Point2 shift = (Point2) groupOffsets.get(v);
        Rectangle2D bounds = EdgeLayoutUtils.nodeBounds(layoutGraph, content.nodes());
        // Moves the content so its bounding box regains the saved offset from the group node's new
        // position.
        EdgeLayoutUtils.moveNodesWithInternalEdges(layoutGraph, content.nodes(), layoutGraph.getX(v)
                + shift.xCoord - bounds.getX(), layoutGraph.getY(v) + shift.yCoord
                - bounds.getY());
      }
      nodes.next();
    }


    if (mode == MODE_COMPACT) {
      // reset all redirected edges
      EdgeCursor edges = layoutGraph.edges();
      while (edges.ok()) {
        Edge edge2 = edges.edge();
        if (movedEdgesMap.getBoolean(edge2)) {
          EdgeLayoutUtils.resetEdge(layoutGraph, edge2);
        }
        edges.next();
      }
    } else if (mode == MODE_DELEGATE) {
      // register the redirected edges as selected edges and route them
      Object channelDPKey = Layouter.SELECTED_EDGES;
      // The previous selection provider is saved and put back after the core layouter has run.
      DataMap savedSelectedKey = layoutGraph.getDataProvider(channelDPKey);
      layoutGraph.addDataProvider(channelDPKey, movedEdgesMap);
      try {
        getCoreLayouter().doLayout(layoutGraph);
      } finally {
        if (savedSelectedKey != null) {
          layoutGraph.addDataProvider(channelDPKey, savedSelectedKey);
        } else {
          layoutGraph.removeDataProvider(channelDPKey);
        }
      }
    } else if (mode == MODE_KEEP) {
      // update all redirected edges with the origin point
      for (Iterator itor = targetRedirects.keySet().iterator(); itor.hasNext();) {
        edge = (Edge) itor.next();
        // Redirected target ends get the origin appended; source ends get it inserted at the
        // start.
        layoutGraph.getEdgePath(edge).setSourcePoint(Point2.origin);
      }
      for (Iterator itor = sourceRedirects.keySet().iterator(); itor.hasNext();) {
        edge = (Edge) itor.next();
        layoutGraph.getEdgePath(edge).setTargetPoint(Point2.origin);
      }

    }

    layoutGraph.disposeEdgeMap(movedEdgesMap);
  }
}
