/*
 * Defines the always-enabled link action that shows the Japanese user's manual, keyed by the
 * HelpManualJ command and icon, with mnemonic J.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.InohApp;

public class JapaneseManualAction extends LinkAction {

	public JapaneseManualAction() {
		super("Show Japanese user's manual", InohApp.getApp().getIcon("HelpManualJ"), true);
		putValue(SHORT_DESCRIPTION, "Show Japanese user's manual");
		mnemonicKey = new Integer(KeyEvent.VK_J);
		putValue(ACTION_COMMAND_KEY, "HelpManualJ");
		setEnabled(true);
	}

}
