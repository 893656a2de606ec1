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
		mnemonicKey = new Integer(79);
		putValue(Action.ACTION_COMMAND_KEY, "AlignBringForward");
		// The action starts disabled, so it cannot run before a selection check enables it.
		setEnabled(false);
	}

	/**
	 * Moves the selected nodes forward by one level (mode 3).
	 * @return true when there was a selection to move.
	 */
	public boolean perform() {
		return alignSelection(3);
	}

	/**
	 * Moves no node and reports success, as SendBackwardAction does.
	 */
	protected boolean alignNodes(Graph2D iView, HierarchyManager iHm) {
		return true;
	}

}
