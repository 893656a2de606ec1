/*
 * Switches the editor back to the hierarchy view and carries the selection, center and zoom
 * across. perform gathers the graphs, hierarchies and views from both the view context and the
 * content info before calling showHierarchyView. syncSelection then copies the content graph's
 * selection onto the context graph by matching LID values. The frame zooms to the selection, and
 * after that the content view's center and zoom are applied to the context view.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.HashSet;

import org.weldavex.client.ContentInfo;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.ViewContext;

import y.slotmap.NodeCursor;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import graph.view.Graph2DView;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class NormalModeViewAction extends InohAction {

	public NormalModeViewAction() {
		super("View in normal mode", InohApp.getApp().getIcon("ViewNormalMode"));
		putValue(SHORT_DESCRIPTION, "View in normal mode");
		mnemonicKey = new Integer(KeyEvent.VK_R);
		putValue(ACTION_COMMAND_KEY, "ViewNormalMode");
		setEnabled(false);
	}

	public boolean isApplicable() {
		EditorView view = InohApp.getApp().getMainFrame().getView();
		// Applicable only while a view exists and is not already showing the hierarchy view.
		return view == null ? false : !view.isHierarchyView();
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		InohFrame frame = InohApp.getApp().getMainFrame();
		EditorView view = frame.getView();
		// These objects are all fetched before showHierarchyView is called, so they are the ones
		// that existed before the switch.
		ViewContext ctx = view.getViewContext();
		Graph2DView graph = ctx.getGraphView();
		Graph2D graph2 = ctx.getGraph();
		HierarchyManager hierarchy = ctx.getHierarchyManager();
		ContentInfo contentInfo = view.getContentInfo();
		Graph2D graph1 = contentInfo.getGraph();
		Graph2DView contentGraph = contentInfo.getGraphView();
		HierarchyManager hierarchy1 = contentInfo.getHierarchyManager();
		view.showHierarchyView();
		Graph2D graph3 = view.getGraphView();
		view.setSwitched(false);

		syncSelection(graph2, hierarchy, graph1, hierarchy1);
		GraphUtil.fitContent(graph2, graph, hierarchy);
		frame.zoomSelected();

		// The content view's center and zoom are set after zoomSelected, so they replace the zoom
		// it chose.
		Point2D point2D = contentGraph.getCenter();
		graph.setCenter(point2D.getX(), point2D.getY());
		graph.setZoom(contentGraph.getZoom());
		graph3.updateViews();

		view.refreshOverviewLater();

		return true;
	}

	/**
	 * Copies the selection from graph2 to graph by LID. Folders in both graphs are opened first so
	 * that nested elements are reachable, and the nodes recorded in the closed sets are closed
	 * again at the end. Nodes and edges share one LID set, so an edge is also selected if its LID
	 * matches that of a selected node.
	 */
	private void syncSelection(Graph2D graph, HierarchyManager hierarchy,
			Graph2D graph2, HierarchyManager hierarchy2) {
		HashSet closedNodes = new HashSet();
		HashSet closedNodes2 = new HashSet();
		GraphUtil.openFolderNodes(graph, hierarchy, closedNodes);
		GraphUtil.openFolderNodes(graph2, hierarchy2, closedNodes2);
		HashSet selected = new HashSet();
		for (NodeCursor nodes = graph2.selectedNodes(); nodes.ok(); nodes.next()) {
			Node selectedNode = nodes.node();
			String lid = GraphUtil.getLID(graph2, selectedNode);
			selected.add(lid);
		}
		for (EdgeCursor edges = graph2.selectedEdges(); edges.ok(); edges.next()) {
			Edge selectedEdge = edges.edge();
			String lid = GraphUtil.getLID(graph2, selectedEdge);
			selected.add(lid);
		}
		// The previous selection is cleared so that only matched elements end up selected.
		graph.unselectAll();
		for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes
				.next()) {
			Node node = nodes.node();
			String lid = GraphUtil.getLID(graph, node);
			if (selected.contains(lid)) {
				graph.setSelected(node, true);
			}
		}
		for (EdgeCursor edges = graph.edges(); edges.ok(); edges
				.next()) {
			Edge edge = edges.edge();
			String lid = GraphUtil.getLID(graph, edge);
			if (selected.contains(lid)) {
				graph.setSelected(edge, true);
			}
		}
		GraphUtil.closeGroupNodes(graph, hierarchy, closedNodes);
		GraphUtil.closeGroupNodes(graph2, hierarchy2, closedNodes2);
	}
}
