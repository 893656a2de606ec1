// Stand-in for the organic edge router y.f.j.y_2 (not in the tree): each edge to route (those the
// SELECTED_EDGES data provider marks, all edges without one) becomes a straight line between the
// node centres.
package y.f.j;

import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import y.slotmap.DataMap;
import y.slotmap.EdgeCursor;

public class y_2 implements Layouter {

	public boolean canLayout(LayoutGraphAdapter graph) {
		return true;
	}

	public void doLayout(LayoutGraphAdapter graph) {
		DataMap selected = graph.getDataProvider(Layouter.SELECTED_EDGES);
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (selected == null || selected.getBoolean(ec.edge())) {
				EdgeLayoutUtils.resetEdge(graph, ec.edge());
			}
		}
	}
}
