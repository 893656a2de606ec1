// Stand-in for the orthogonal layouter y.f.b.a_2 (not in the tree; its orthogonal representation
// and compaction are not inferable): the nodes stay where they are and the edges are drawn straight.
package y.f.b;

import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;

public class a_2 extends y.f.c.StagedLayouter {

	protected void layoutCore(LayoutGraphAdapter graph) {
		EdgeLayoutUtils.clearAllBends(graph);
	}
}
