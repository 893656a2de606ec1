package app.layout.sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.layout.ChainableLayouter;
import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import app.layout.PathLayoutData;
import app.layout.PlacementLayouter;
import app.layout.PortDataKeys;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Lays out a graph in layers from top to bottom: the layering puts the nodes into layers, edges
 * that point upwards are turned, edges that span layers run through a dummy node in each layer
 * between, the sequencer orders each layer, the ports are placed on the node sides, the node
 * placer gives the layers their y and the nodes their x, and every edge gets a polyline through
 * its dummies. Edges whose ends share a layer run around the nodes between them; self-loops are
 * placed last.
 */
public class LayoutCore {
  /**
   * Node data key: nodes with a value are inserted into the present drawing, whose other nodes
   * keep their layers.
   */
  public static final Object KEY_LAYERING_ONE = "y.layout.hierarchic.incremental.HierarchicLayouter.INCREMENTAL_HINTS_DPKEY";
  /**
   * Node data key: Comparable values by which the nodes of each layer are ordered.
   */
  public static final Object KEY_LAYERING_TWO = "y.layout.hierarchic.incremental.HierarchicLayouter.SEQUENCE_VALUE_DPKEY";
  /**
   * Edge data key: the {@link RoutingCosts} of each edge.
   */
  public static final Object PORT_ASSIGNER_KEY = "y.layout.hierarchic.incremental.HierarchicLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
  /**
   * Node data key: the {@link PortSettings} of each node.
   */
  public static final Object LABEL_PLACER_KEY = "y.layout.hierarchic.incremental.HierarchicLayouter.NODE_LAYOUT_DESCRIPTOR_DPKEY";
  /**
   * Node data key: the swimlane ({@link Head}) of each node.
   */
  public static final Object SWIMLANE_KEY = "y.layout.hierarchic.incremental.HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY";

  /**
   * Named settings, read by the same-layer support, the incremental layerer and placeNodes.
   */
  private final Map properties = new HashMap();
  private RoutingStage layering;
  private EdgeSorter sequencer;
  private EdgeLayoutStage nodePlacer = new SequenceLayouter();
  private final Router router = new CostModel();
  private final ChainableLayouter labelLayoutTranslator = new PlacementLayouter();
  private final ElementMapper elementMapper = new ElementMapper() {
    public Object mapNode(Node n) {
      return n;
    }

    public Object mapEdge(Edge e) {
      return e;
    }
  };

  public LayoutCore() {
    layering = getDefaultLayering();
    sequencer = getDefaultSequencer();
  }

  /**
   * Layers each connected component by the classic network simplex layering.
   */
  public RoutingStage getDefaultLayering() {
    return new CompositeLayouter(new LayerAssigner(new layout.hierarchic.sequencing.LayerAssigner()));
  }

  public EdgeSorter getDefaultSequencer() {
    return new CrossingMinimizer();
  }

  public void setLayering(RoutingStage layering) {
    this.layering = layering;
  }

  public void setSequencer(EdgeSorter sequencer) {
    this.sequencer = sequencer;
  }

  /**
   * The distance calculator of the node placer.
   */
  public Router getRouter() {
    return router;
  }

  public EdgeLayoutStage getPortConstraints() {
    return nodePlacer;
  }

  public void setPortConstraints(EdgeLayoutStage nodePlacer) {
    this.nodePlacer = nodePlacer;
  }

  public ChainableLayouter getLabelLayoutTranslator() {
    return labelLayoutTranslator;
  }

  /**
   * Gives the hint to register under {@link #KEY_LAYERING_ONE} for a node or edge.
   */
  public ElementMapper getElementMapper() {
    return elementMapper;
  }

  /**
   * Sets a named setting of the core or of one of its steps, such as
   * "DefaultEdgeRouter.defaultMinLayerDistance".
   */
  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  public boolean canLayoutCore(LayoutGraphAdapter graph) {
    return true;
  }

  public void layoutCore(LayoutGraphAdapter graph) {
    // An empty graph is left untouched; no data is read.
    if (graph.nodeCount() == 0) {
      return;
    }
    LayoutDataProvider data = new LayoutDataProvider();
    readData(graph, data);
    // Self-loops are collected first and removed afterwards, so the edge cursor is not run over a
    // changing graph. placeLoops puts them back at the end.
    EdgeList loops = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        loops.add(ec.edge());
      }
    }
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }

    LayerGrid grid = new LayerGrid(data);
    layer(graph, grid, data);
    GraphOperations ops = new GraphOperations(graph, grid, data);
    EdgeList reversed = new EdgeList();
    // A snapshot array, because reverseEdge changes the graph while it is being walked.
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      // Only edges that point to an earlier layer are turned; edges within one layer keep their
      // direction. The port constraints are swapped so each stays with the same node.
      if (data.getNodeInfo(e.target()).getDepth() < data.getNodeInfo(e.source()).getDepth()) {
        graph.reverseEdge(e);
        PortInfo info = data.getPortInfo(e);
        info.reversed = true;
        NumericValue value = info.sourceValue;
        info.sourceValue = info.targetValue;
        info.targetValue = value;
        reversed.add(e);
      }
    }
    SameLayerEdgeSupport sameLayer = new SameLayerEdgeSupport(data, ops);
    sameLayer.applyProperties(properties);
    sameLayer.collectSameLayerEdges(graph);

    PathMerger groups = null;
    // Chains are built only when group data is registered. The stored in-layer positions are then
    // refreshed.
    if (graph.getDataProvider(PortDataKeys.SOURCE_GROUP_KEY) != null
        || graph.getDataProvider(PortDataKeys.TARGET_GROUP_KEY) != null) {
      groups = new PathMerger();
      groups.buildChains(graph, grid, data, ops);
      data.update(grid);
    }
    EdgePathOptimizer paths = new EdgePathOptimizer();
    paths.routeEdges(graph, grid, data, ops);

    // The orderer records the order before the sequencer runs and reapplies it afterwards. The
    // positions are stored again after both.
    EdgeOrderer orderer = new EdgeOrderer();
    orderer.assignOrder(graph, grid, data);
    sequencer.sortEdges(graph, grid, data, ops);
    orderer.sortEdges(graph, grid, data);
    data.update(grid);

    sameLayer.assignPortSides(graph, grid, data, ops);
    sameLayer.assignSideDirections(graph, grid, data, ops);
    SidePortAssigner ports = new SidePortAssigner();
    ports.setPortModel(sameLayer);
    // This provider routes no node and gives no profile.
    ports.setPortProvider(new EdgeRouter() {
      public boolean isRouted(Node node) {
        return false;
      }

      public NodeProfile route(LayoutGraphAdapter g, Node node) {
        return null;
      }
    });
    ports.routeEdges(graph, grid, data, ops);
    // the same-layer edges are back in the graph; they are routed at the end
    for (ListCell c = sameLayer.getEdgeList().firstCell(); c != null; c = c.getNext()) {
      graph.removeEdge((Edge) c.getValue());
    }

    // Nodes are placed before dummy segments are merged, chains applied and same-layer edges
    // routed.
    placeNodes(graph, grid, data);
    paths.mergeEdgeSegments(graph, data);
    if (groups != null) {
      groups.applyChains(graph, grid, data);
      groups.release(graph);
    }
    routeSameLayerEdges(graph, data, sameLayer);
    // Edges are turned back only after all routing, so each finished path is reversed with its
    // edge.
    for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      reverse(graph, ec.edge());
    }
    // Loops come last, once every node has its final position.
    placeLoops(graph, loops);
  }

  /**
   * Reads the port constraints, edge groups and routing costs of the edges and the port settings
   * and swimlanes of the nodes.
   */
  private void readData(LayoutGraphAdapter graph, LayoutDataProvider data) {
    DataMap costs = graph.getDataProvider(PORT_ASSIGNER_KEY);
    DataMap sourceGroups = graph.getDataProvider(PortDataKeys.SOURCE_GROUP_KEY);
    DataMap targetGroups = graph.getDataProvider(PortDataKeys.TARGET_GROUP_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      PortInfo info = data.getPortInfo(e);
      info.sourceValue = NumericValue.sourceConstraint(graph, e);
      info.targetValue = NumericValue.targetConstraint(graph, e);
      // A missing provider gives null. A value of another type throws ClassCastException.
      info.costs = costs != null ? (RoutingCosts) costs.getObject(e) : null;
      info.sourceGroup = sourceGroups != null ? sourceGroups.getObject(e) : null;
      info.targetGroup = targetGroups != null ? targetGroups.getObject(e) : null;
    }
    DataMap settings = graph.getDataProvider(LABEL_PLACER_KEY);
    DataMap lanes = graph.getDataProvider(SWIMLANE_KEY);
    DataMap order = graph.getDataProvider(KEY_LAYERING_TWO);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      LayoutDataProvider.NodeData info = (LayoutDataProvider.NodeData) data.getNodeInfo(n);
      info.info = settings != null ? (PortSettings) settings.getObject(n) : null;
      info.lane = lanes != null ? (Head) lanes.getObject(n) : null;
      Object value = order != null ? order.getObject(n) : null;
      // nodes keep to the order of their lanes
      if (info.lane != null) {
        value = new Integer(info.lane.layer());
      }
      // A missing or non-Comparable value leaves the node without sequence data.
      info.head = value instanceof Comparable ? new NodeCostData((Comparable) value) : null;
    }
  }

  /**
   * Fills the grid by the layering. Where nodes carry incremental hints, the other nodes keep the
   * layers they have in the drawing (rows of equal center y) and only the hinted ones are layered.
   */
  private void layer(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
    DataMap hints = graph.getDataProvider(KEY_LAYERING_ONE);
    List inserted = new ArrayList();
    List kept = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      (hints != null && hints.getObject(nc.node()) != null ? inserted : kept).add(nc.node());
    }
    // Without hints, the whole graph is layered by the layering step.
    if (inserted.isEmpty()) {
      layering.process(graph, grid, data);
    } else {
      Node[] rows = (Node[]) kept.toArray(new Node[kept.size()]);
      java.util.Arrays.sort(rows, new java.util.Comparator() {
        public int compare(Object a, Object b) {
          return Double.compare(center(graph, (Node) a), center(graph, (Node) b));
        }
      });
      Layer row = null;
      double y = 0;
      for (int i = 0; i < rows.length; i++) {
        // A row starts whenever a center lies strictly below the center of the row's first node.
        // Only equal centers share a row: centers 10, 10 and 10.5 give two rows.
        if (row == null || center(graph, rows[i]) > y) {
          row = grid.insertLayer((byte) 0, grid.layerCount());
          y = center(graph, rows[i]);
        }
        row.add(rows[i]);
      }
      IncrementalLayerer layerer = new IncrementalLayerer();
      layerer.configure(properties);
      layerer.layer(graph, grid, data, inserted);
    }
    // Runs back to front, so removing a layer does not shift the ones still to be checked.
    // Positions are stored only once empty layers are gone.
    for (int i = grid.layerCount() - 1; i >= 0; i--) {
      if (grid.getLayer(i).getNodes().isEmpty()) {
        grid.removeLayer(i);
      }
    }
    data.update(grid);
  }

  private static double center(LayoutGraphAdapter graph, Node n) {
    return graph.getCenterY(n);
  }

  /**
   * Gives the layers their y, a layer distance apart, and the nodes their x.
   */
  private void placeNodes(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider data) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      PathLayoutData path = graph.edgePathOf(ec.edge());
      // Missing end points are set to the origin so that every path has both ends.
      if (path.getSourcePoint() == null) {
        path.setSourcePoint(Point2.origin);
      }
      if (path.getTargetPoint() == null) {
        path.setTargetPoint(Point2.origin);
      }
    }
    nodePlacer.layoutEdges(graph, data, grid);
    Object distance = properties.get("DefaultEdgeRouter.defaultMinLayerDistance");
    // The default gap is 20 when the setting is missing or is not a Number.
    double gap = distance instanceof Number ? ((Number) distance).doubleValue() : 20.0;
    // Layer i moves down by i times the gap. With a gap of 20, layer 3 moves down by 60 and layer
    // 0 stays.
    for (int i = 1; i < grid.layerCount(); i++) {
      for (ListCell c = grid.getLayer(i).getNodes().firstCell(); c != null; c = c.getNext()) {
        Node n = (Node) c.getValue();
        graph.setCenterAt(n, graph.getCenterX(n), graph.getCenterY(n) + i * gap);
      }
    }
    // postProcess runs even when the second placement throws.
    router.init(graph, grid, data);
    try {
      nodePlacer.layoutEdges(graph, data, grid, router);
    } finally {
      router.postProcess(graph, grid, data);
    }
  }

  /**
   * Routes each edge whose ends share a layer: straight where the ends are neighbours with ports
   * facing each other, else above or below the layer, a distance beyond the taller end.
   */
  private void routeSameLayerEdges(LayoutGraphAdapter graph, LayoutDataProvider data, SameLayerEdgeSupport sameLayer) {
    sameLayer.routePendingEdges(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Skips edges whose ends lie in different layers and edges whose source is a node made for
      // the layout.
      if (data.getNodeInfo(e.source()).getDepth() != data.getNodeInfo(e.target()).getDepth()
          || data.getNodeInfo(e.source()).kind() != EdgeInfo.KIND_FREE) {
        continue;
      }
      PathLayoutData path = graph.edgePathOf(e);
      path.clearPoints();
      PortInfo info = data.getPortInfo(e);
      NumericValue side = info.getSourceValue();
      // An east or west source constraint gives a straight edge between the facing sides. With a
      // source width of 40, the source point is (20, 0) for east.
      if (side != null && (side.isEast() || side.isWest())) {
        path.setSourcePoint(new Point2(side.isEast() ? graph.getWidth(e.source()) * 0.5 : -graph.getWidth(e.source()) * 0.5, 0));
        path.setTargetPoint(new Point2(side.isEast() ? -graph.getWidth(e.target()) * 0.5 : graph.getWidth(e.target()) * 0.5, 0));
        continue;
      }
      boolean above = info.isFlipped();
      // With heights 30 and 50 and a minimum edge distance of 10, h is 35. The edge then runs 35
      // above or below the source center.
      double h = Math.max(graph.getHeight(e.source()), graph.getHeight(e.target())) * 0.5
          + sameLayer.getMinimumEdgeDistance();
      double y = above ? graph.getCenterY(e.source()) - h : graph.getCenterY(e.source()) + h;
      double sy = above ? -graph.getHeight(e.source()) * 0.5 : graph.getHeight(e.source()) * 0.5;
      double ty = above ? -graph.getHeight(e.target()) * 0.5 : graph.getHeight(e.target()) * 0.5;
      path.setSourcePoint(new Point2(0, sy));
      path.setTargetPoint(new Point2(0, ty));
      path.addPoint(graph.getCenterX(e.source()), y);
      path.addPoint(graph.getCenterX(e.target()), y);
    }
  }

  /**
   * Turns a reversed edge back, with its path.
   */
  private static void reverse(LayoutGraphAdapter graph, Edge e) {
    PathLayoutData path = graph.edgePathOf(e);
    Point2 source = path.getSourcePoint();
    Point2 target = path.getTargetPoint();
    List points = new ArrayList();
    // The points are collected in reverse before the edge turns, so a, b, c becomes c, b, a.
    for (int i = path.getPointCount() - 1; i >= 0; i--) {
      points.add(path.getPoint(i));
    }
    graph.reverseEdge(e);
    path = graph.edgePathOf(e);
    path.clearPoints();
    for (int i = 0; i < points.size(); i++) {
      Point2 p = (Point2) points.get(i);
      path.addPoint(p.xCoord, p.yCoord);
    }
    // The end points are swapped as well, so each stays at the same node.
    path.setSourcePoint(target);
    path.setTargetPoint(source);
  }

  private static void placeLoops(LayoutGraphAdapter graph, EdgeList loops) {
    if (loops.isEmpty()) {
      return;
    }
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      graph.reInsertEdge(e);
      // both ends on the left side, a quarter of the height above and below the center
      double x = -graph.getWidth(e.source()) * 0.5;
      double y = graph.getHeight(e.source()) * 0.25;
      graph.setRelativeSourcePort(e, new Point2(x, -y));
      graph.setRelativeTargetPort(e, new Point2(x, y));
    }
    SelfloopPlacer placer = new SelfloopPlacer(10.0, 5.0);
    DataMap sourceSides = graph.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
    DataMap targetSides = graph.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
    // Loops are grouped by node so the placer gets all loops of one node at once. The order of the
    // nodes is not fixed.
    Map loopsByNode = new HashMap();
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      CandidateList list = (CandidateList) loopsByNode.get(ec.edge().source());
      if (list == null) {
        list = new CandidateList();
        loopsByNode.put(ec.edge().source(), list);
      }
      list.add(ec.edge());
    }
    for (java.util.Iterator it = loopsByNode.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      placer.collectEntriesFromCollection(graph, (Node) entry.getKey(), (CandidateList) entry.getValue(), sourceSides, targetSides);
    }
  }
}
