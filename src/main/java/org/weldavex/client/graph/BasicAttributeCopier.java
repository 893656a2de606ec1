package org.weldavex.client.graph;

import java.util.ArrayList;
import java.util.HashMap;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.a.i;
import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Copies the named "Basic" attribute values onto each visited node and edge from its match in the
 * source graph.
 */
public class BasicAttributeCopier extends AbstractVisitor
{
	private f sourceGraph;
	private a_2 sourceManager;
	private HashMap idMap;
	private ArrayList attributeNames;

	public BasicAttributeCopier(f sourceGraph, a_2 sourceManager
			, HashMap idMap, ArrayList attributeNames){
		this.sourceGraph = sourceGraph;
		this.sourceManager = sourceManager;
		this.idMap = idMap;
		this.attributeNames = attributeNames;
	}

	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return copyNodeBasic(view, manager, node);
	}

	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return copyEdgeBasic(view, manager, edge);
	}

	private boolean copyNodeBasic(f view, a_2 manager, x node) {
		copyBasic(view, manager, node, sourceGraph, sourceManager, idMap, attributeNames);
		return visitEdges(view, manager, node);
	}

	private boolean copyEdgeBasic(f view, a_2 manager, i edge) {
		copyBasic(view, manager, edge, sourceGraph, sourceManager, idMap, attributeNames);
		return true;
	}

	private void copyBasic(f view, a_2 manager, Object object
			, f oldGraph, a_2 oldManager
			, HashMap idMap, ArrayList attributeNames) {
		// Elements whose FID has no entry in idMap are left untouched.
		Object oldElement = idMap.get(GraphUtil.getFID(view, object));
		if (oldElement == null)
			return;
		AttributeStore oldStore = (AttributeStore)oldGraph.byte_("Basic");
		AttributeStore newStore = (AttributeStore)view.byte_("Basic");
		if (oldStore == null || newStore == null)
			return;
		
		// attributeNames is expected to hold only Strings; any other entry fails the cast when
		// read.
		for (String key : (ArrayList<String>)attributeNames)
		{
			// Missing source values are passed through safeString before being written, so each
			// listed key is written for every mapped element.
			String value = InohUtil.safeString(oldStore.getValue(oldElement, key));
			newStore.setValue(object, key, value);
		}
	}
}
