/*
 * Copies the selected nodes of the current graph, together with the frame's hierarchy manager,
 * into the main frame's graph clipboard on menu-shortcut plus C. perform copies and then clears
 * the selection, while copySelection(true) keeps it.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.weldavex.client.GraphClipboard;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import graph.view.Graph2D;

public class CopyAction extends AppAction {
	public CopyAction() {
		super("Copy", InohApp.getApp().getIcon("EditCopy"));
		putValue(AbstractAction.SHORT_DESCRIPTION, "Copy selection");
		super.mnemonicKey = new Integer(KeyEvent.VK_C);
		putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(
						KeyEvent.VK_C, 
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(Action.ACTION_COMMAND_KEY, "EditCopy");
		setEnabled(false);
	}

	public boolean perform() {
		return copySelection(false);
	}
	
	/**
	 * 選択ノードをクリップボードにコピーする。
	 */
	public boolean copySelection(boolean onPaste) {
		// isApplicable comes from AppAction; when it fails, nothing is copied and false is
		// returned.
		if (!isApplicable()) return false;

		InohFrame mf = InohApp.getApp().getMainFrame();
		Graph2D gv = mf.getGraph2D();
		GraphClipboard clipboard = mf.getClipboard();
		//---
		gv.firePreEvent();
		clipboard.copy(gv, mf.getHierarchyManager(), gv.selectedNodes());
		gv.firePostEvent();
		// Only a plain copy unselects; the dirty flag and the view refresh follow in both cases.
		if (!onPaste) gv.unselectAll();
		//---
		mf.getDocument().setDirty(true);
    	gv.updateViews();
		return true;
	}
}
