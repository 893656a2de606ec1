/*
 * Runs the configured LayoutContext over the main frame's graph, then resizes groups, wraps
 * labels, records an undo unit and marks the document dirty. Menu clicks reach runLayout through
 * actionPerformed and programmatic calls through perform. Either path refreshes action states only
 * when the layout actually ran.
 */
package org.weldavex.client.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.EditorView;
import org.weldavex.layout.LayoutContext;

public class AutoLayoutAction extends InohAction {
	/**
	 * Stays null until setLayoutAlgorithm is called, and while it is null isApplicable reports
	 * false, so the action cannot run.
	 */
	LayoutContext layoutAlgorithm;

	public AutoLayoutAction() {
		super("Auto layout", InohApp.getApp().getIcon("LayoutAutolayout"));
		putValue(SHORT_DESCRIPTION, "Auto layout");

		mnemonicKey = new Integer(KeyEvent.VK_A);
		putValue(ACTION_COMMAND_KEY, "Autolayout");

		setEnabled(false);
	}

	public void setLayoutAlgorithm(LayoutContext layoutAlgorithm) {
		this.layoutAlgorithm = layoutAlgorithm;
	}

	public boolean isApplicable() {
		// override
		if (layoutAlgorithm == null) {
			return false;
		}

		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2DView graph2DView = mainFrame.getGraph2DView();
		graph.view.Graph2D graph2D = mainFrame.getGraph2D();
		graph.view.hierarchy.HierarchyManager hierarchyManager = mainFrame.getHierarchyManager();
		return (graph2DView != null && graph2D != null && hierarchyManager != null);
	}

	public void actionPerformed(ActionEvent e) {
		if (runLayout(e)) {
			InohApp.getApp().getMainFrame().updateActionState();
		}
	}

	public boolean perform() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Autolayout");
		boolean result = runLayout(event);
		if (result) {
			InohApp.getApp().getMainFrame().updateActionState();
		}
		return result;
	}

	private boolean runLayout(ActionEvent event) {

		if (!isApplicable()) {
			return false;
		}

		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2DView graph2DView = mainFrame.getGraph2DView();
		graph.view.Graph2D graph2D = mainFrame.getGraph2D();
		graph.view.hierarchy.HierarchyManager hierarchyManager = mainFrame.getHierarchyManager();
		// Clears the selection through the whole hierarchy before the layout moves anything.
		GraphUtil.selectRecursive(graph2D, hierarchyManager, graph2D.nodes(), false);
		// The layout gets the hierarchy manager before performLayout so it can see the group
		// structure.
		layoutAlgorithm.setHierarchy(hierarchyManager);
		// Bounds are recalculated around the layout with false before it and true after, so group
		// sizes fit both the old and the new positions.
		GraphUtil.autoBoundsRecursive(graph2D, hierarchyManager, false);
		layoutAlgorithm.performLayout(graph2D);
		GraphUtil.lineBreakLabelRecursive(graph2D, hierarchyManager);
		GraphUtil.autoBoundsRecursive(graph2D, hierarchyManager, true);
		// An undo unit whose operations do nothing is recorded, so the undo manager still gets an
		// entry for the layout.
		InohApp.getApp().getUndoManager().recordUnit(new NoopListener());
		mainFrame.getDocument().setDirty(true);
		EditorView editorView = mainFrame.getView();
		if (editorView != null) {
			editorView.refreshOverviewLater();
		}

		return true;
	}
}
