package y.g.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;
import graphml.io.ElementHandler;
import graphml.io.GraphmlGraphBuilder;
import y.slotmap.NodeList2;

/**
 *	Graph builder that places the recorded node lists under their group nodes.
 */
public class y_2 extends GraphmlGraphBuilder {
	protected Map case_ = new HashMap();
	protected Map char_ = new HashMap();
	
	public y_2(Graph2D parent) {
		super(parent);
	}

	public void reset() {
		super.reset();
		case_.clear();
		char_.clear();
	}

	/**
	 * Keeps a node read with isGroup set by its id, and records a node read with a gid in the list
	 * of that group id.
	 */
	public void onChildEnd(ElementHandler child) {
		if (child.getResult() instanceof y.slotmap.Node) {
			y.slotmap.Node node = (y.slotmap.Node)child.getResult();
			if (child.getBoolean("isGroup")) {
				case_.put(child.getString("id"), node);
			}
			String gid = child.getString("gid");
			if (gid.length() > 0) {
				NodeList2 list = (NodeList2)char_.get(gid);
				if (list == null) {
					char_.put(gid, list = new NodeList2());
				}
				list.add(node);
			}
		}
	}
	
	/**
	 * Moves each recorded list under the node that try_ maps its key to. Without a hierarchy
	 * manager, nothing happens.
	 */
	public void onEnd() {
		HierarchyManager hm = HierarchyManager.findManager(view);
		if (hm != null) {
			for (Iterator i = case_.values().iterator(); i.hasNext(); ) {
				hm.convertToGroup((y.slotmap.Node)i.next());
			}
			for (Iterator i = char_.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry)i.next();
				y.slotmap.Node nodeToGroup = (y.slotmap.Node)graphData.get(e.getKey());
				y.slotmap.NodeList2 list = (y.slotmap.NodeList2)e.getValue();
				// Keys recorded with a null list are skipped.
				if (list != null) {
					hm.placeNodesUnder(list, nodeToGroup);
				}
			}
		}
	}

}
