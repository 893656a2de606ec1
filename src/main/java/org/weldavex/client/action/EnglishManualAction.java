/*
 * Defines the always-enabled link action that shows the English user's manual, keyed by the
 * HelpManualE command and icon, with mnemonic E.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.InohApp;

public class EnglishManualAction extends LinkAction {

	public EnglishManualAction() {
		super("Show English user's manual", InohApp.getApp().getIcon("HelpManualE"), false);
		putValue(SHORT_DESCRIPTION, "Show English user's manual");
		mnemonicKey = new Integer(KeyEvent.VK_E);
		putValue(ACTION_COMMAND_KEY, "HelpManualE");
		setEnabled(true);
	}

}
