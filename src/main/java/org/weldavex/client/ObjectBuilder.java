/*
 * A ListProcessor subclass that turns each record into a graph node. createObject creates a bare
 * node and ignores its arguments. initObject then reads Type and SubType from basicStore to choose
 * a realizer, configures it and attaches it to the node, or reports an error and returns false
 * when no realizer is found.
 */
package org.weldavex.client;

public class ObjectBuilder extends ListProcessor {

	public ObjectBuilder(graph.view.Graph2D gv) {
		super(gv);
	}

	protected Object createObject(InohAttr oid, InohAttr type, InohAttr subType) {
		Object obj = graph.createNode();
		return obj;
	}


	protected boolean initObject(Object object) {
		y.slotmap.Node node = (y.slotmap.Node)object;
		String nodeType = basicStore.getValue(node, "Type");
		String nodeSubType = basicStore.getValue(node, "SubType");

		graph.view.AbstractNodeView nr = GraphUtil.getNodeRealizer(graph, nodeType, nodeSubType);
		if (nr == null) {
			InohUtil.errorMessage("Can't setup node realizer.");
			return false;
		}
		
		GraphUtil.setupNodeRealizer(graph, node, nr, basicStore, extendedStore, graphicsStore);
		graph.setRealizer(node, nr);
		return true;
	}
}
