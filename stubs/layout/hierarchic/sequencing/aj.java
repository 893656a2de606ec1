// Stand-in for the classic hierarchic layouter layout.hierarchic.sequencing.aj (not in the tree;
// HierarchicLayouter beside it is the incremental one): nodes go into layers one after another
// along the flow (top to bottom, or left to right), each layer keeps the nodes' present order
// across the flow, and edges are drawn straight.
package layout.hierarchic.sequencing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import y.slotmap.DataMap;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class aj extends y.f.c.StagedLayouter {

	/** Layering value under which the layers are read from the data provider y.f.f.x.bQ. */
	public static final byte GIVEN_LAYERS = 6;

	/** Orientation values (LayoutBase: 0 TOP_TO_BOTTOM, 1 LEFT_TO_RIGHT). */
	public static final byte TOP_TO_BOTTOM = 0;
	public static final byte LEFT_TO_RIGHT = 1;

	// Set by LayoutBase (else__2(1), F(true)) but not inferable from it; only kept.
	private byte style;
	private boolean option;

	private double layerDistance = 20;
	private double nodeDistance = 20;
	private double edgeDistance = 10;
	private byte layering;
	private byte orientation = TOP_TO_BOTTOM;

	public void else__2(byte style) {
		this.style = style;
	}

	public void F(boolean option) {
		this.option = option;
	}

	public void h(double layerDistance) {
		this.layerDistance = layerDistance;
	}

	public void f(double nodeDistance) {
		this.nodeDistance = nodeDistance;
	}

	/** Kept only: the edges are straight. */
	public void i(double edgeDistance) {
		this.edgeDistance = edgeDistance;
	}

	public void long__2(byte layering) {
		this.layering = layering;
	}

	public void int__3(byte orientation) {
		this.orientation = orientation;
	}

	protected void layoutCore(final LayoutGraphAdapter graph) {
		DataMap layers = (layering == GIVEN_LAYERS) ? graph.getDataProvider(y.f.f.x.bQ) : null;
		NodeMap ownLayers = null;
		if (layers == null) {
			ownLayers = graph.createNodeMap();
			EdgeList reversed = new EdgeList();
			new y.f.f.s().applySequence(graph, ownLayers, reversed);
			for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
				graph.reverseEdge(ec.edge());
			}
			layers = ownLayers;
		}
		TreeMap rows = new TreeMap();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Integer layer = new Integer(layers.getInt(nc.node()));
			if (rows.get(layer) == null) {
				rows.put(layer, new ArrayList());
			}
			((ArrayList) rows.get(layer)).add(nc.node());
		}
		if (ownLayers != null) {
			graph.disposeNodeMap(ownLayers);
		}

		final boolean leftToRight = (orientation == LEFT_TO_RIGHT);
		double flow = 0;
		for (Iterator it = rows.values().iterator(); it.hasNext();) {
			ArrayList row = (ArrayList) it.next();
			Collections.sort(row, new Comparator() {
				public int compare(Object a, Object b) {
					Node v = (Node) a;
					Node w = (Node) b;
					return leftToRight
							? Double.compare(graph.getCenterY(v), graph.getCenterY(w))
							: Double.compare(graph.getCenterX(v), graph.getCenterX(w));
				}
			});
			double depth = 0;
			for (int k = 0; k < row.size(); k++) {
				Node v = (Node) row.get(k);
				depth = Math.max(depth, leftToRight ? graph.getWidth(v) : graph.getHeight(v));
			}
			double across = 0;
			for (int k = 0; k < row.size(); k++) {
				Node v = (Node) row.get(k);
				if (leftToRight) {
					graph.setLocation(v, flow + (depth - graph.getWidth(v)) / 2, across);
					across += graph.getHeight(v) + nodeDistance;
				} else {
					graph.setLocation(v, across, flow + (depth - graph.getHeight(v)) / 2);
					across += graph.getWidth(v) + nodeDistance;
				}
			}
			flow += depth + layerDistance;
		}
		EdgeLayoutUtils.clearAllBends(graph);
	}
}
