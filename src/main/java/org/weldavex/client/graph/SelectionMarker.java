/*
 * Sets the selection state of nodes and edges whose search ID is in searchIds to the single
 * selected flag, so one instance either selects or deselects. Nodes are marked, and then their
 * unseen edges are walked. A matching edge also passes the flag to each of its bends. Elements
 * outside the set keep their state, and diagram visits do nothing.
 */
package org.weldavex.client.graph;

import java.util.LinkedHashSet;

import org.weldavex.client.Diagram;
import org.weldavex.client.GraphUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.BendCursor;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class SelectionMarker extends AbstractVisitor
{
	private LinkedHashSet searchIds;
	private boolean selected;
	
	public SelectionMarker(LinkedHashSet searchIds, boolean selected) {
		this.searchIds = searchIds;
		this.selected = selected;
	}
	
	protected boolean visitLabelHook(Graph2D view, HierarchyManager manager, Diagram graph) {
		return true;
	}
	
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return markNode(view, manager, node);
	}
	
	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return markEdge(view, manager, edge);
	}
	
	private boolean markNode(Graph2D view, HierarchyManager manager, Node node) {
		String searchID = GraphUtil.getSearchID(view, node);
		// Only members of the set are touched, so with selected set to false only those elements
		// lose their selection.
		if (searchIds.contains(searchID))
			view.setSelected(node, selected);
		return visitEdges(view, manager, node); // 共通処理
	}
	
	private boolean markEdge(Graph2D view, HierarchyManager manager, Edge edge) {
		String searchID = GraphUtil.getSearchID(view, edge);
		if (searchIds.contains(searchID)){
			view.setSelected(edge, selected);
			// also mark every bend of the edge
			BendCursor bc = view.getRealizer(edge).bendCursor();
			while (bc.ok()){
				bc.bend().setSelected(selected);
				bc.next();
			}
		}
		return true; //共通処理
	}
}
