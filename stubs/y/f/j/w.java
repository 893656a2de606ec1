// Stand-in for the orthogonal edge router y.f.j.w (not in the tree; also the core router of
// y.layout.grouping.GroupNodeCompactor): each edge to route (in routing mode 2 those the
// SELECTED_EDGES data provider marks, else all) leaves its source centre vertically and enters its
// target centre horizontally, with one bend. With rerouting on, an edge whose route passes closer
// than the minimum distance to another node takes the other corner when that one passes fewer
// nodes; with grid routing on, the two segments lie on grid lines wherever those cross the end
// nodes. In a layouter chain (the tiling wrapper y.f.j.f looks for it there) it routes after the
// next layouter.
package y.f.j;

import java.awt.geom.Rectangle2D;

import app.layout.DelegatingLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import app.path.Point2;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class w extends DelegatingLayouter {

	// 0 routes all edges, 2 only the selected ones (LayoutBase and the tiling wrapper y.f.j.f).
	private byte mode;
	private boolean rerouting;
	private int minimumDistance;
	private int gridSpacing;
	// The stand-in's routes have one bend at most, so the cost of a bend weighs no choice; only kept.
	private double bendCostFactor = 1;
	private boolean gridRouting;

	public void g(byte mode) {
		setRoutingMode(mode);
	}

	public byte fb() {
		return mode;
	}

	public void setRoutingMode(byte mode) {
		this.mode = mode;
	}

	public void setRerouting(boolean rerouting) {
		this.rerouting = rerouting;
	}

	public void setMinimumDistance(int minimumDistance) {
		this.minimumDistance = minimumDistance;
	}

	public void setGridSpacing(int gridSpacing) {
		this.gridSpacing = gridSpacing;
	}

	public void setBendCostFactor(double bendCostFactor) {
		this.bendCostFactor = bendCostFactor;
	}

	public void setGridRouting(boolean gridRouting) {
		this.gridRouting = gridRouting;
	}

	public boolean canLayout(LayoutGraphAdapter graph) {
		return canLayoutNext(graph);
	}

	public void doLayout(LayoutGraphAdapter graph) {
		layoutNext(graph);
		DataMap selected = graph.getDataProvider(Layouter.SELECTED_EDGES);
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			if (mode == 2 && selected != null && !selected.getBoolean(e)) {
				continue;
			}
			EdgeLayoutUtils.resetEdge(graph, e);
			Node v = e.source();
			Node u = e.target();
			// The segment leaving the source is vertical at x, the one entering the target horizontal at y.
			double x = onGrid(graph, v, true);
			double y = onGrid(graph, u, false);
			double turnedX = onGrid(graph, u, true);
			double turnedY = onGrid(graph, v, false);
			// Only rerouting consults the minimum distance here, while the yFiles router keeps
			// that distance on every route.
			if (rerouting && nodesPassed(graph, e, graph.getCenterX(v), turnedY, turnedX, turnedY, turnedX, graph.getCenterY(u))
					< nodesPassed(graph, e, x, graph.getCenterY(v), x, y, graph.getCenterX(u), y)) {
				// The other corner: horizontal out of the source at turnedY, vertical into the target at turnedX.
				graph.setRelativeSourcePort(e, new Point2(0, turnedY - graph.getCenterY(v)));
				graph.setRelativeTargetPort(e, new Point2(turnedX - graph.getCenterX(u), 0));
				if (turnedX != graph.getCenterX(v) && turnedY != graph.getCenterY(u)) {
					graph.getEdgePath(e).addPoint(turnedX, turnedY);
				}
				continue;
			}
			graph.setRelativeSourcePort(e, new Point2(x - graph.getCenterX(v), 0));
			graph.setRelativeTargetPort(e, new Point2(0, y - graph.getCenterY(u)));
			if (x != graph.getCenterX(u) && y != graph.getCenterY(v)) {
				graph.getEdgePath(e).addPoint(x, y);
			}
		}
	}

	/** The node's centre coordinate, or with grid routing the grid line nearest to it inside the node. */
	private double onGrid(LayoutGraphAdapter graph, Node v, boolean horizontal) {
		double c = horizontal ? graph.getCenterX(v) : graph.getCenterY(v);
		if (!gridRouting || gridSpacing <= 0) {
			return c;
		}
		double low = horizontal ? graph.getX(v) : graph.getY(v);
		double line = Math.round(c / gridSpacing) * (double) gridSpacing;
		// Where no grid line crosses the node, the centre is kept, so a segment can lie off the
		// grid, which the yFiles router does not allow.
		return line >= low && line <= 2 * c - low ? line : c;
	}

	/** How many other nodes the route (x1, y1), (x, y), (x2, y2) passes closer than the minimum distance. */
	private int nodesPassed(LayoutGraphAdapter graph, Edge e, double x1, double y1, double x, double y, double x2,
			double y2) {
		int count = 0;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();
			if (v == e.source() || v == e.target()) {
				continue;
			}
			Rectangle2D box = new Rectangle2D.Double(graph.getX(v) - minimumDistance, graph.getY(v) - minimumDistance,
					graph.getWidth(v) + 2 * minimumDistance, graph.getHeight(v) + 2 * minimumDistance);
			if (box.intersectsLine(x1, y1, x, y) || box.intersectsLine(x, y, x2, y2)) {
				count++;
			}
		}
		return count;
	}
}
