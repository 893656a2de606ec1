package org.weldavex.client.graph;

import java.util.LinkedHashSet;

import org.weldavex.client.Diagram;
import org.weldavex.client.GraphUtil;

import y.a.i;
import y.a.x;
import graph.view.bs;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Sets the selection state of nodes and edges whose search ID is in searchIds, including edge
 * bends.
 */
public class SelectionMarker extends AbstractVisitor
{
	private LinkedHashSet searchIds;
	private boolean selected;
	
	public SelectionMarker(LinkedHashSet searchIds, boolean selected) {
		this.searchIds = searchIds;
		this.selected = selected;
	}
	
	/**
	 * Diagrams are left alone.
	 */
	protected boolean visitLabelHook(f view, a_2 manager, Diagram graph) {
		return true;
	}
	
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return markNode(view, manager, node);
	}
	
	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return markEdge(view, manager, edge);
	}
	
	private boolean markNode(f view, a_2 manager, x node) {
		String searchID = GraphUtil.getSearchID(view, node);
		if (searchIds.contains(searchID))
			view.a(node, selected);
		return visitEdges(view, manager, node); // 共通処理
	}
	
	private boolean markEdge(f view, a_2 manager, i edge) {
		String searchID = GraphUtil.getSearchID(view, edge);
		if (searchIds.contains(searchID)){
			view.if__14(edge, selected);
			// also mark every bend of the edge
			bs bc = view.h(edge).d();
			// Bends get the same state as their edge.
			while (bc.do_()){
				bc.goto_().a(selected);
				bc.if_();
			}
		}
		return true; //共通処理
	}
}
