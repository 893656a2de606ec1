/*
 * Replaces the "Extended" attribute of nodes and edges in the visited graph with clones of the
 * matching source elements' attributes. Each node is copied first, and its unseen edges are then
 * copied via visitEdges. Any missing piece leaves the element untouched: no mapping, no store on
 * either side, or no attribute on the source element.
 */
package org.weldavex.client.graph;

import java.util.HashMap;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohAttr;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class ExtendedAttributeCopier extends AbstractVisitor
{
	/**
	 * The source graph, whose "Extended" store supplies the attributes.
	 */
	private Graph2D graph;
	private HierarchyManager manager;
	private HashMap extendedMap;
	
	/*
	 * @param extendedMap key: FID in the visited graph, value: matching element of the source graph
	 */
	public ExtendedAttributeCopier(Graph2D graph, HierarchyManager manager, HashMap extendedMap){
		this.graph = graph;
		this.manager = manager;
		this.extendedMap = extendedMap;
	}
	
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return copyNodeExtended(view, manager, node);
	}
	
	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return copyEdgeExtended(view, manager, edge);
	}
	
	private boolean copyNodeExtended(Graph2D view, HierarchyManager manager, Node node) {
		// The field this.manager is passed as the source manager. The parameter of the same name
		// belongs to the visited graph.
		copyExtended(view, manager, node, graph, this.manager, extendedMap);
		return visitEdges(view, manager, node);
	}

	private boolean copyEdgeExtended(Graph2D view, HierarchyManager manager, Edge edge) {
		copyExtended(view, manager, edge, graph, this.manager, extendedMap);
		return true;
	}
	
	private void copyExtended(Graph2D view, HierarchyManager manager, Object object
			, Graph2D oldGraph, HierarchyManager oldManager
			, HashMap extendedMap) {
		Object oldElement = extendedMap.get(GraphUtil.getFID(view, object));
		if (oldElement == null)
			return;
		AttributeStore oldStore = (AttributeStore)oldGraph.getDataProvider("Extended");
		if (oldStore == null)
			return;
		InohAttr targetAttr = oldStore.getAttr(oldElement);
		if (targetAttr == null)
			return;
		AttributeStore newStore = (AttributeStore)view.getDataProvider("Extended");
		if (newStore == null)
			return;
		// A clone is stored rather than the source object, so the two graphs do not hold the same
		// attribute instance.
		newStore.setAttr(object, targetAttr.clone());
	}
}
