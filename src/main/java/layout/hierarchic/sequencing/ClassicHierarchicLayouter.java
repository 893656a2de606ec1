package layout.hierarchic.sequencing;

import app.graph.util.LayoutUtils;
import app.layout.AbstractLayouter;
import app.layout.LayoutGraphAdapter;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * The classic hierarchic layouter. It puts the nodes into layers (a {@link Sequencer}, which also
 * turns the edges that point upwards), splits every edge that spans several layers into a chain of
 * dummy nodes ({@link EdgeRouteStage}), orders the nodes of each layer so that few edges cross
 * ({@link LayerSequencer}) and places them with the drawer of the layout style (a
 * {@link Layerer}). The layers run from top to bottom; the orientation stage of AbstractLayouter
 * turns them. Self-loops and edges within one layer take no part and are put back at the end.
 */
public class ClassicHierarchicLayouter extends AbstractLayouter {
	/** Layering: the layers of the data map under {@link GivenLayersLayerer#layerIdKey}. */
	public static final byte LAYERING_GIVEN = 6;
	/** Layering: the layers {@link LayerAssigner} computes, with each edge as short as can be. */
	public static final byte LAYERING_HIERARCHICAL = 0;

	/** Layout styles, one for each drawer. */
	public static final byte STYLE_POLYLINE = 0;
	public static final byte STYLE_LINEAR_SEGMENTS = 1;
	public static final byte STYLE_MEDIAN = 2;
	public static final byte STYLE_TREE = 3;
	public static final byte STYLE_SIMPLEX = 4;
	public static final byte STYLE_PENDULUM = 5;

	/**
	 * Any value but LAYERING_GIVEN uses LayerAssigner.
	 */
	private byte layering = LAYERING_HIERARCHICAL;
	/**
	 * This default, and any unknown style, takes the default branch of createDrawer, a
	 * NodeBalancer.
	 */
	private byte style = STYLE_LINEAR_SEGMENTS;
	private boolean medianDummies;
	private double layerDistance = 20;
	private double nodeDistance = 20;
	private double edgeDistance = 10;
	private final LayerSequencer sequencer = new LayerSequencer();
	private final EdgeRouteStage longEdges = new BendInserter();

	public void setLayeringStrategy(byte layering) {
		this.layering = layering;
	}

	public void setLayoutStyle(byte style) {
		this.style = style;
	}

	/**
	 * With medianDummies, a node with an even number of edges to the next layer (or the one
	 * before) is placed over the gap between the two middle ones ({@link DummyNodeInserter}).
	 */
	public void setMedianDummies(boolean medianDummies) {
		this.medianDummies = medianDummies;
	}

	public void setMinimalLayerDistance(double layerDistance) {
		this.layerDistance = layerDistance;
	}

	public void setMinimalNodeDistance(double nodeDistance) {
		this.nodeDistance = nodeDistance;
	}

	public void setMinimalEdgeDistance(double edgeDistance) {
		this.edgeDistance = edgeDistance;
	}

	protected boolean canLayoutCore(LayoutGraphAdapter graph) {
		return true;
	}

	protected void layoutCore(LayoutGraphAdapter graph) {
		EdgeList hidden = new EdgeList();
		// Self-loops go before layering; edges within a layer can only be found once layerMap is
		// filled, so the second call comes after it.
		hideEdges(graph, null, hidden);
		NodeMap layerMap = graph.createNodeMap();
		EdgeList reversed = new EdgeList();
		Sequencer layerer = layering == LAYERING_GIVEN ? (Sequencer) new GivenLayersLayerer() : new LayerAssigner();
		// The sequencer collects in reversed the edges it turned, so they can be turned back at
		// the end.
		int layerCount = layerer.applySequence(graph, layerMap, reversed);
		hideEdges(graph, layerMap, hidden);
		NodeMap edgeOf = graph.createNodeMap();
		// The dummy nodes get their layers here, before computeRoutes, so they are ordered with
		// the real nodes of their layers.
		longEdges.insertBends(graph, layerMap, edgeOf);
		NodeList2[] layers = sequencer.computeRoutes(graph, layerMap, layerCount);
		Layerer drawer = createDrawer();
		drawer.setNodeMap(edgeOf);
		drawer.setBorderTop(nodeDistance);
		drawer.setBorderBottom(layerDistance);
		// edgeDistance goes to both dummy spacings, between different edges and between edges that
		// share an end.
		drawer.setNodeDistance(edgeDistance);
		drawer.setLayerDistance(edgeDistance);
		drawer.doLayout(graph, layers, layerMap);
		// restoreEdges reads layerMap and edgeOf, so both are disposed only after it.
		longEdges.restoreEdges(graph, layerMap, edgeOf);
		for (EdgeCursor ec = hidden.edges(); ec.ok(); ec.next()) {
			graph.unhideEdge(ec.edge());
		}
		new EdgeReverser().restoreEdges(graph, reversed);
		graph.disposeNodeMap(edgeOf);
		graph.disposeNodeMap(layerMap);
		// A map left under DUMMY_MAP_KEY is removed and disposed, so it does not stay on the
		// graph.
		NodeMap kinds = (NodeMap) graph.getDataProvider(LayoutUtils.DUMMY_MAP_KEY);
		if (kinds != null) {
			graph.removeDataProvider(LayoutUtils.DUMMY_MAP_KEY);
			graph.disposeNodeMap(kinds);
		}
	}

	/** Hides the self-loops, or with a layer map the edges whose ends share a layer. */
	private void hideEdges(LayoutGraphAdapter graph, NodeMap layerMap, EdgeList hidden) {
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			Edge e = edges[i];
			// With a layer map this hides self-loops too, since both ends share a layer.
			if (layerMap == null ? e.isSelfLoop() : layerMap.getInt(e.source()) == layerMap.getInt(e.target())) {
				graph.hideEdge(e);
				hidden.add(e);
			}
		}
	}

	private Layerer createDrawer() {
		Layerer drawer;
		switch (style) {
		case STYLE_POLYLINE:
			drawer = new PolylineDrawer();
			break;
		case STYLE_MEDIAN:
			drawer = new CoordinateAssigner();
			break;
		case STYLE_TREE:
			drawer = new TreeDrawer();
			break;
		case STYLE_SIMPLEX:
			drawer = new EdgeCostLayerer();
			break;
		case STYLE_PENDULUM:
			drawer = new EdgeSpacingOptimizer();
			break;
		default:
			drawer = new NodeBalancer();
		}
		// The median option wraps whichever drawer the style picked.
		return medianDummies ? new DummyNodeInserter(drawer) : drawer;
	}
}
