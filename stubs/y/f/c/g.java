// Stand-in for the fixed-group stage y.f.c.g (LayoutBase: "GroupNodeCompactor"; the tree's
// y.layout.grouping.GroupNodeCompactor does not compile): the members of each top-level group
// keep their place relative to the group node while the next layouter moves the group.
package y.f.c;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.layout.DelegatingLayouter;
import app.layout.LayoutGraphAdapter;
import y.layout.grouping.GroupingKeys;
import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class g extends DelegatingLayouter {

	public boolean canLayout(LayoutGraphAdapter graph) {
		return canLayoutNext(graph);
	}

	public void doLayout(LayoutGraphAdapter graph) {
		DataMap ids = graph.getDataProvider(GroupingKeys.nodeIdKey);
		DataMap parentIds = graph.getDataProvider(GroupingKeys.parentNodeIdKey);
		if (ids == null || parentIds == null) {
			layoutNext(graph);
			return;
		}
		Map byId = new HashMap();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			byId.put(ids.getObject(nc.node()), nc.node());
		}
		// member -> {top-level group, offset x, offset y}
		Map members = new HashMap();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node top = nc.node();
			Object parent;
			while ((parent = parentIds.getObject(top)) != null && byId.get(parent) != null) {
				top = (Node) byId.get(parent);
			}
			if (top != nc.node()) {
				members.put(nc.node(), new Object[] { top,
						new Double(graph.getX(nc.node()) - graph.getX(top)),
						new Double(graph.getY(nc.node()) - graph.getY(top)) });
			}
		}
		layoutNext(graph);
		for (Iterator it = members.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object[] place = (Object[]) entry.getValue();
			Node top = (Node) place[0];
			graph.setLocation((Node) entry.getKey(),
					graph.getX(top) + ((Double) place[1]).doubleValue(),
					graph.getY(top) + ((Double) place[2]).doubleValue());
		}
	}
}
