/*
 * Undo menu action bound to Z with the platform menu modifier, enabled only while the main frame's
 * undo manager exists and can undo.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.UndoManager;

import graph.view.Graph2D;

public class UndoAction extends AppAction {

	public UndoAction() {
		super("Undo", InohApp.getApp().getIcon("EditUndo"));
		putValue(SHORT_DESCRIPTION, "Undo edit");
		mnemonicKey = new Integer(KeyEvent.VK_U);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
				KeyEvent.VK_Z, Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask(), false));
		putValue(ACTION_COMMAND_KEY, "EditUndo");
		setEnabled(false);
	}

	public boolean isApplicable() {
		UndoManager manager = InohApp.getApp().getMainFrame()
				.getUndoManager();
		return manager == null ? false : manager.canUndo();
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		InohFrame frame = InohApp.getApp().getMainFrame();
		UndoManager manager = frame.getUndoManager();
		Graph2D graph = frame.getGraph2D();
		// The selection is cleared before the undo, and the views are refreshed afterwards so that
		// the restored graph is drawn.
		graph.unselectAll();
		manager.undo();
		graph.updateViews();
		return true;
	}
}
