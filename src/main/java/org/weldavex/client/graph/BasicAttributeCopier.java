/*
 * Copies a chosen list of attributes from a source graph's "Basic" store onto the matching nodes
 * and edges of the visited graph. Each counterpart is found by looking up the visited element's
 * FID in idMap. Each node is copied first, and its unseen edges are then copied through
 * visitEdges. Each source value is passed through InohUtil.safeString before it is written.
 */
package org.weldavex.client.graph;

import java.util.ArrayList;
import java.util.HashMap;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class BasicAttributeCopier extends AbstractVisitor
{
	private Graph2D sourceGraph;
	private HierarchyManager sourceManager;
	private HashMap idMap;
	private ArrayList attributeNames;

	public BasicAttributeCopier(Graph2D sourceGraph, HierarchyManager sourceManager
			, HashMap idMap, ArrayList attributeNames){
		this.sourceGraph = sourceGraph;
		this.sourceManager = sourceManager;
		this.idMap = idMap;
		this.attributeNames = attributeNames;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return copyNodeBasic(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return copyEdgeBasic(view, manager, edge);
	}

	private boolean copyNodeBasic(Graph2D view, HierarchyManager manager, Node node) {
		copyBasic(view, manager, node, sourceGraph, sourceManager, idMap, attributeNames);
		return visitEdges(view, manager, node);
	}

	private boolean copyEdgeBasic(Graph2D view, HierarchyManager manager, Edge edge) {
		copyBasic(view, manager, edge, sourceGraph, sourceManager, idMap, attributeNames);
		return true;
	}

	private void copyBasic(Graph2D view, HierarchyManager manager, Object object
			, Graph2D oldGraph, HierarchyManager oldManager
			, HashMap idMap, ArrayList attributeNames) {
		// Elements whose FID has no entry in idMap are skipped, so only elements with a known
		// counterpart receive values.
		Object oldElement = idMap.get(GraphUtil.getFID(view, object));
		if (oldElement == null)
			return;
		// Both graphs must provide a "Basic" store; if either one lacks it, nothing is copied for
		// this element.
		AttributeStore oldStore = (AttributeStore)oldGraph.getDataProvider("Basic");
		AttributeStore newStore = (AttributeStore)view.getDataProvider("Basic");
		if (oldStore == null || newStore == null)
			return;
		
		// The list must hold only Strings, because each entry is cast to String in this loop. Keys
		// are copied in list order.
		for (String key : (ArrayList<String>)attributeNames)
		{
			String value = InohUtil.safeString(oldStore.getValue(oldElement, key));
			newStore.setValue(object, key, value);
		}
	}
}
