/*
 * Action offered outside reduced mode when the frame has a graph and a hierarchy manager, and
 * GraphUtil reports a selected child of a group in that graph. Performing it re-checks
 * applicability, calls updateView on the editor view, and marks the view's document model dirty.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.DocumentHolder;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * This class represents an ungrouping action.
 * 
 * Its behavior is ungroup a group.
 * 
 */
public class UngroupSelectionAction extends InohAction {

	private double anchorX;
	private double anchorY;

	public UngroupSelectionAction() {
		super("Ungroup selection", InohApp.getApp().getIcon(
				"ObjectUngroupSelection"));
		putValue(SHORT_DESCRIPTION, "Ungroup selection");
		mnemonicKey = new Integer(KeyEvent.VK_U);
		putValue(ACTION_COMMAND_KEY, "ObjectUngroupSelection");
		// Starts disabled; isApplicable decides when the action can run.
		setEnabled(false);
	}

	public boolean isApplicable() {
		InohApp app = InohApp.getApp();
		// not applicable on reduced mode
		if (app.isReducedMode()) {
			return false;
		}
		InohFrame frame = app.getMainFrame();
		graph.view.Graph2D view = frame.getGraph2D();
		graph.view.hierarchy.HierarchyManager manager = frame.getHierarchyManager();
		if (view != null && manager != null) {
			// Without a graph or a hierarchy manager, the action is not applicable.
			return GraphUtil.isGroupChildNodeSelected(view, manager);
		}
		return false;
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}

		EditorView view = InohApp.getApp().getMainFrame().getView();
		view.updateView();

		// The dirty flag is set only when the view has a document model, but true is returned
		// either way.
		DocumentHolder holder = view.getDocumentModel();
		if (holder != null) {
			holder.setDirty(true);
		}
		return true;
	}
}
