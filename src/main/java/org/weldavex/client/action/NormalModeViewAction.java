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

import y.a.e;
import y.a.i;
import y.a.x;
import y.a.y_2;
import graph.view.ab;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Leaves the current view mode for the normal view, carrying over selection, zoom and scroll
 * position.
 */
public class NormalModeViewAction extends InohAction {

	public NormalModeViewAction() {
		super("View in normal mode", InohApp.getApp().getIcon("ViewNormalMode"));
		putValue(SHORT_DESCRIPTION, "View in normal mode");
		mnemonic = new Integer(KeyEvent.VK_R);
		putValue(ACTION_COMMAND_KEY, "ViewNormalMode");
		setEnabled(false);
	}

	public boolean isAvailable() {
		EditorView view = InohApp.getApp().getMainFrame().getView();
		return view == null ? false : !view.isNormalMode();
	}

	public boolean perform() {
		if (!isAvailable()) {
			return false;
		}
		InohFrame frame = InohApp.getApp().getMainFrame();
		EditorView view = frame.getView();
		ViewContext ctx = view.getViewContext();
		// The view context is read before restoreNormalView and the saved content graph, view and
		// hierarchy are taken from the content info.
		ab graph = ctx.getGraphView();
		f graph2 = ctx.getGraph();
		a_2 hierarchy = ctx.getHierarchy();
		ContentInfo contentInfo = view.getContentInfo();
		f graph1 = contentInfo.getGraph();
		ab contentGraph = contentInfo.getGraphView();
		a_2 hierarchy1 = contentInfo.getHierarchy();
		view.restoreNormalView();
		f graph3 = view.getDisplayGraph();
		view.setModified(false);

		// Selection must be copied before fitting and zooming so zoomSelected frames the
		// carried-over items.
		syncSelection(graph2, hierarchy, graph1, hierarchy1);
		GraphUtil.fitContent(graph2, graph, hierarchy);
		frame.zoomSelected();

		// Restores the saved view center and zoom after zoomSelected, so the saved position wins.
		Point2D point2D = contentGraph.ab();
		graph.int__2(point2D.getX(), point2D.getY());
		graph.else__3(contentGraph.Z());
		graph3.aA();

		view.refresh();

		return true;
	}

	/**
	 * Selects items in graph whose LID matches a selected item in graph2; folders in both are
	 * opened first so nested items can be found, then closed again.
	 */
	private void syncSelection(f graph, a_2 hierarchy,
			f graph2, a_2 hierarchy2) {
		HashSet closedNodes = new HashSet();
		HashSet closedNodes2 = new HashSet();
		GraphUtil.openFolderNodes(graph, hierarchy, closedNodes);
		GraphUtil.openFolderNodes(graph2, hierarchy2, closedNodes2);
		HashSet selected = new HashSet();
		for (e nodes = graph2.aB(); nodes.do_(); nodes.if_()) {
			x selectedNode = nodes.case_();
			String lid = GraphUtil.getLID(graph2, selectedNode);
			selected.add(lid);
		}
		for (y_2 edges = graph2.av(); edges.do_(); edges.if_()) {
			i selectedEdge = edges.else_();
			String lid = GraphUtil.getLID(graph2, selectedEdge);
			selected.add(lid);
		}
		// The target selection is cleared first, so only the matched items end up selected.
		graph.am();
		for (e nodes = graph.F(); nodes.do_(); nodes
				.if_()) {
			x node = nodes.case_();
			String lid = GraphUtil.getLID(graph, node);
			if (selected.contains(lid)) {
				graph.a(node, true);
			}
		}
		for (y_2 edges = graph.w(); edges.do_(); edges
				.if_()) {
			i edge = edges.else_();
			String lid = GraphUtil.getLID(graph, edge);
			if (selected.contains(lid)) {
				graph.if__14(edge, true);
			}
		}
		GraphUtil.closeGroupNodes(graph, hierarchy, closedNodes);
		GraphUtil.closeGroupNodes(graph2, hierarchy2, closedNodes2);
	}
}
