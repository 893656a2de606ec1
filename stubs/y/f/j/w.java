// Stand-in for the orthogonal edge router y.f.j.w (not in the tree): each edge to route (those
// the SELECTED_EDGES data provider marks, all edges without one) leaves its source centre
// vertically and enters its target centre horizontally, with one bend; nodes are not avoided.
package y.f.j;

import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;

public class w implements Layouter {

	// Set by LayoutBase (g(2)) but not inferable from it; only kept.
	private byte mode;

	public void g(byte mode) {
		this.mode = mode;
	}

	public boolean canLayout(LayoutGraphAdapter graph) {
		return true;
	}

	public void doLayout(LayoutGraphAdapter graph) {
		DataMap selected = graph.getDataProvider(Layouter.SELECTED_EDGES);
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			if (selected != null && !selected.getBoolean(e)) {
				continue;
			}
			EdgeLayoutUtils.resetEdge(graph, e);
			double x = graph.getCenterX(e.source());
			double y = graph.getCenterY(e.target());
			if (x != graph.getCenterX(e.target()) && y != graph.getCenterY(e.source())) {
				graph.getEdgePath(e).setAnchor(x, y);
			}
		}
	}
}
