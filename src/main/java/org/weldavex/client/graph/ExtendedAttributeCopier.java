package org.weldavex.client.graph;

import java.util.HashMap;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohAttr;

import y.a.i;
import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Copies the "Extended" attribute of each visited node and edge from the matching element of a
 * source graph.
 */
public class ExtendedAttributeCopier extends AbstractVisitor
{
	private f graph;
	private a_2 manager;
	private HashMap extendedMap;
	
	/*
	 * @param extendedMap key: FID in the visited graph, value: matching element of the source graph
	 */
	public ExtendedAttributeCopier(f graph, a_2 manager, HashMap extendedMap){
		this.graph = graph;
		this.manager = manager;
		this.extendedMap = extendedMap;
	}
	
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return copyNodeExtended(view, manager, node);
	}
	
	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return copyEdgeExtended(view, manager, edge);
	}
	
	/**
	 * Nodes also pull in their own edges, so edges get copied without a separate pass.
	 */
	private boolean copyNodeExtended(f view, a_2 manager, x node) {
		copyExtended(view, manager, node, graph, this.manager, extendedMap);
		return visitEdges(view, manager, node);
	}

	private boolean copyEdgeExtended(f view, a_2 manager, i edge) {
		copyExtended(view, manager, edge, graph, this.manager, extendedMap);
		return true;
	}
	
	/**
	 * Returns quietly at the first missing piece: no mapped element, no "Extended" store on either
	 * graph, or no attribute on the old element.
	 */
	private void copyExtended(f view, a_2 manager, Object object
			, f oldGraph, a_2 oldManager
			, HashMap extendedMap) {
		Object oldElement = extendedMap.get(GraphUtil.getFID(view, object));
		if (oldElement == null)
			return;
		AttributeStore oldStore = (AttributeStore)oldGraph.byte_("Extended");
		if (oldStore == null)
			return;
		InohAttr targetAttr = oldStore.getAttr(oldElement);
		if (targetAttr == null)
			return;
		AttributeStore newStore = (AttributeStore)view.byte_("Extended");
		if (newStore == null)
			return;
		// The attribute is cloned so the two graphs do not share one attribute object.
		newStore.setAttr(object, targetAttr.clone());
	}
}
