package org.weldavex.client;

public class ObjectBuilder extends ListProcessor {

	public ObjectBuilder(y.view.f gv) {
		super(gv);
	}

	/**
	 * All three arguments are ignored. Type and SubType take effect in initObject.
	 */
	protected Object createObject(InohAttr oid, InohAttr type, InohAttr subType) {
		Object obj = graph.y();
		return obj;
	}


	/**
	 * Returns false when no realizer exists for the node's stored Type and SubType.
	 */
	protected boolean initObject(Object object) {
		y.a.x node = (y.a.x)object;
		String nodeType = basicStore.getAttrValue(node, "Type");
		String nodeSubType = basicStore.getAttrValue(node, "SubType");

		y.view.a5 nr = GraphUtil.getNodeRealizer(graph, nodeType, nodeSubType);
		if (nr == null) {
			InohUtil.errorMessage("Can't setup node realizer.");
			return false;
		}
		
		GraphUtil.setupNodeRealizer(graph, node, nr, basicStore, extendedStore, graphicsStore);
		graph.a(node, nr);
		return true;
	}
}
