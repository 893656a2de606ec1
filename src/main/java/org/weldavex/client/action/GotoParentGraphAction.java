/*
 * Returns the editor from a nested graph to its parent graph. The action is applicable only when
 * the frame has both a graph and a hierarchy manager, and the manager does not report the shown
 * graph as the root graph. Performing it re-checks this and then calls resetView on the editor
 * view.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.EditorView;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * Go to parent graph
 *
 */
public class GotoParentGraphAction extends InohAction {

	public GotoParentGraphAction() {
		super("Goto parent graph", InohApp.getApp().getIcon(
				"ViewGotoParentGraph"));
		putValue(SHORT_DESCRIPTION, "Goto parent graph");
		mnemonicKey = new Integer(KeyEvent.VK_P);
		putValue(ACTION_COMMAND_KEY, "ViewGotoParentGraph");
		// Starts disabled; its enabled state is left to whatever code later calls isApplicable.
		setEnabled(false);
	}

	public boolean isApplicable() {
		InohFrame frame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D view = frame.getGraph2D();
		graph.view.hierarchy.HierarchyManager manager = frame.getHierarchyManager();
		if (view != null && manager != null) {
			// A missing graph or hierarchy manager makes the action inapplicable instead of
			// failing.
			return !manager.isRootGraph(view);
		}
		return false;
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}

		InohApp app = InohApp.getApp();
		InohFrame frame = app.getMainFrame();
		EditorView editor = frame.getView();
		editor.resetView();
		return true;
	}

}
