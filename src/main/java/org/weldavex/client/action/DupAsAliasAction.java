/*
 * Duplicates the selection as aliases on menu-shortcut plus Shift+D, with L as the mnemonic. The
 * action starts disabled; perform checks the inherited isApplicable and then hands the work to
 * copyAndPaste(false) from AliasAction.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;

public class DupAsAliasAction extends AliasAction {
	public DupAsAliasAction() {
		super("Dup as alias", InohApp.getApp().getIcon("EditDupAsAlias"));
		putValue(AbstractAction.SHORT_DESCRIPTION, "Duplicate selection as alias");
		super.mnemonicKey = new Integer(KeyEvent.VK_L);
		putValue(Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(
						KeyEvent.VK_D, 
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK, 
						false));
		putValue(Action.ACTION_COMMAND_KEY, "EditDupAsAlias");
		setEnabled(false);
	}
	
	
	/**
	 * 選択ノードを alias として複製する。
	 */
	public boolean perform() {
		// When the check fails, nothing is duplicated and false is returned.
		if (!isApplicable()) return false;

		return copyAndPaste(false);
	}
}
