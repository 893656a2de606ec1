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
		super.mnemonic = new Integer(KeyEvent.VK_C);
		putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(
						KeyEvent.VK_C, 
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(Action.ACTION_COMMAND_KEY, "EditCopy");
		setEnabled(false);
	}

	public boolean execute() {
		return copySelection(false);
	}
	
	/**
	 * 選択ノードをクリップボードにコピーする。
	 */
	public boolean copySelection(boolean onPaste) {
		if (!canExecute()) return false;

		InohFrame mf = InohApp.getApp().getMainFrame();
		Graph2D gv = mf.getGraph2D();
		GraphClipboard clipboard = mf.getClipboard();
		//---
		gv.S();
		clipboard.copy(gv, mf.getHierarchyManager(), gv.aB());
		gv.D();
		if (!onPaste) gv.am();
		//---
		mf.getDocument().setModified(true);
    	gv.aA();
		return true;
	}
}
