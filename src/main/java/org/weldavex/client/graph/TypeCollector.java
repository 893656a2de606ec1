/*
 * Gathers into a caller-owned set every visited node and unseen edge whose type string equals
 * targetType. Each node is checked, and its edges are then checked through visitEdges.
 */
package org.weldavex.client.graph;

import java.util.LinkedHashSet;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class TypeCollector extends AbstractVisitor
{
	private String targetType;
	private LinkedHashSet collected;
	
	public TypeCollector(String targetType, LinkedHashSet collected) {
		this.targetType = targetType;
		this.collected = collected;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return visitNodeCollect(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return visitEdgeCollect(view, manager, edge);
	}
	
	private boolean visitNodeCollect(Graph2D view, HierarchyManager manager, Node node) {
		collectIfType(view, manager, node);
		return visitEdges(view, manager, node);
	}
	
	private boolean visitEdgeCollect(Graph2D view, HierarchyManager manager, Edge edge) {
		collectIfType(view, manager, edge);
		return true;
	}

	private void collectIfType(Graph2D view, HierarchyManager manager, Object object) {
		String type = GraphUtil.getType(view, object);
		// Elements for which InohUtil.isEmpty holds are skipped before the comparison, so they
		// never reach the equals call.
		if (InohUtil.isEmpty(type))
			return;
		// equals is called on targetType, so it must be non-null.
		if (targetType.equals(type)) {
			// The set ignores duplicates, and a LinkedHashSet keeps the order in which elements
			// were first found.
			collected.add(object);
		}
	}
}
