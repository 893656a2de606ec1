/*
 * Applies a group selection from a start point set earlier. perform passes that point to the
 * editor view's hitTest and marks the document dirty when the test closes. setStartPoint must be
 * called first, or the coordinates stay at their initial 0,0.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.DocumentHolder;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.ToolSelection;

public class GroupSelectAction extends InohAction {
	private double startX;
	private double startY;

	public GroupSelectAction() {
		super("Group selection", InohApp.getApp().getIcon("ObjectGroupSelection"));
		putValue(SHORT_DESCRIPTION, "Group selection");

		mnemonicKey = new Integer(KeyEvent.VK_G);
		putValue(ACTION_COMMAND_KEY, "ObjectGroupSelection");

		setEnabled(false);
	}

	public boolean isApplicable() {
		// override
		if (InohApp.getApp().isReducedMode()) {
			return false;
		}
		ToolSelection toolSelection = InohApp.getApp().getMainFrame().getToolSelectionManager();
		graph.view.Graph2D graph2D = InohApp.getApp().getMainFrame().getGraph2D();
		if (toolSelection == null || graph2D == null) {
			return false;
		}
		// Needs both a selected node and a connection tool button active in the tool selection;
		// reduced mode or a missing tool manager or graph disables the action.
		return GraphUtil.isNodeSelected(graph2D) &&
			toolSelection.isConnectionButton(toolSelection.getSelectedButton());
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		EditorView view = mainFrame.getView();
		boolean closed = view.hitTest(startX, startY);
		// The document is marked dirty only when hitTest reports true, and perform returns that
		// result.
		if (closed) {
			DocumentHolder doc = view.getDocumentModel();
			if (doc != null) {
				doc.setDirty(true);
			}
		}
		return closed;
	}

	public void setStartPoint(double x, double y) {
		startX = x;
		startY = y;
	}

}
