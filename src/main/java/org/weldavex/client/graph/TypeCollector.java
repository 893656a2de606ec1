package org.weldavex.client.graph;

import java.util.LinkedHashSet;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.a.i;
import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Gathers every node and edge whose type equals targetType.
 */
public class TypeCollector extends AbstractVisitor
{
	private String targetType;
	private LinkedHashSet collected;
	
	public TypeCollector(String targetType, LinkedHashSet collected) {
		this.targetType = targetType;
		this.collected = collected;
	}

	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return visitNodeCollect(view, manager, node);
	}

	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return visitEdgeCollect(view, manager, edge);
	}
	
	private boolean visitNodeCollect(f view, a_2 manager, x node) {
		collectIfType(view, manager, node);
		return visitEdges(view, manager, node);
	}
	
	private boolean visitEdgeCollect(f view, a_2 manager, i edge) {
		collectIfType(view, manager, edge);
		return true;
	}

	private void collectIfType(f view, a_2 manager, Object object) {
		String type = GraphUtil.getType(view, object);
		// Elements with an empty type are never collected.
		if (InohUtil.isEmpty(type))
			return;
		if (targetType.equals(type)) {
			collected.add(object);
		}
	}
}
