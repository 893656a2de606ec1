/*
 * Selects every node in the graph, including those nested inside groups, through the hierarchy
 * manager, then repaints the views. It is disabled in reduced mode, when there is no graph, and
 * when the graph has no nodes.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class SelectAllAction extends AppAction {

	public SelectAllAction() {
		super("Select all", InohApp.getApp().getIcon("EditSelectAll"));
		putValue(SHORT_DESCRIPTION, "Select all nodes and edges");

		// The mnemonic E is stored both as the action's MNEMONIC_KEY and in the inherited
		// mnemonicKey field, while the accelerator is the platform menu shortcut plus A.
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
		mnemonicKey = new Integer(KeyEvent.VK_E);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(ACTION_COMMAND_KEY, "EditSelectAll");

		setEnabled(false);
	}

	public boolean isApplicable() {
		// override
		if (InohApp.getApp().isReducedMode()) {
			return false;
		}
		graph.view.Graph2D graph2D = InohApp.getApp().getMainFrame().getGraph2D();
		if (graph2D == null) {
			return false;
		}
		return (graph2D.nodeCount() > 0);
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D graph2D = mainFrame.getGraph2D();
		// The true flag selects recursively; AutoLayoutAction calls the same helper with false
		// before laying out.
		GraphUtil.selectRecursive(graph2D, mainFrame.getHierarchyManager(), graph2D.nodes(), true);
		// updateViews follows the selection change so the views show it.
		graph2D.updateViews();
		return true;
	}
}
