package org.weldavex.client.action;

import javax.swing.Action;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;
import org.weldavex.client.InohApp;

/**
 * The menu action for moving selected objects to forward by one level.
 * <br>
 * 選択されたオブジェクトを前面に1つ進めるメニューアクションです。
 */
public class
BringForwardAction extends AlignmentAction {

	/**
	 * Constructor. Initialize BringForwardAction.
	 */
	public BringForwardAction() {
		super("Bring forward",
			  InohApp.getApp().getIcon("AlignBringForward"));
		putValue(Action.SHORT_DESCRIPTION, "bring forward");
		alignType = new Integer(79);
		putValue(Action.ACTION_COMMAND_KEY, "AlignBringForward");
		// The action starts disabled, so it cannot run before a selection check enables it.
		setEnabled(false);
	}

	/**
	 * Checks the current selection with a count of three.
	 * @return the result of the selection check.
	 */
	public boolean isApplicable() {
		// The selection check is delegated to the parent with a count of 3; this action adds no
		// rule of its own.
		return checkCount(3);
	}

	/**
	 * Every view and hierarchy pair is accepted, so only the selection count limits this action.
	 */
	protected boolean acceptsView(Graph2D iView, HierarchyManager iHm) {
		return true;
	}

}
