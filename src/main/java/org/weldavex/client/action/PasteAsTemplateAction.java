/*
 * Menu action that pastes the frame's clipboard into the current graph as a template, then marks
 * the document dirty and refreshes action states.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class PasteAsTemplateAction extends EditAction {

	public PasteAsTemplateAction() {
		super("Paste as template", InohApp.getApp().getIcon("EditPasteAsTemplate"));
		putValue(SHORT_DESCRIPTION, "Paste objects as template");
		mnemonicKey = new Integer(KeyEvent.VK_P);
		// The shortcut is V with the platform menu modifier.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(ACTION_COMMAND_KEY, "EditPasteAsTemplate");
		setEnabled(false);
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		InohFrame frame = InohApp.getApp().getMainFrame();
		boolean modified = paste(frame.getGraph2D(), frame.getGraph2DView(),
				frame.getHierarchyManager(), frame.getClipboard(), true, false, true, null);
		// The document is marked dirty after any applicable paste, even when paste reports no
		// change; the result of paste is what perform returns.
		frame.getDocument().setDirty(true);
		refreshActionState();
		return modified;
	}
}
