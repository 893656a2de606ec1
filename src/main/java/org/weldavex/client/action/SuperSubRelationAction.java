/*
 * A SearchAction set up for retrieving super and sub events of a pathway. Its constructor sets the
 * label, icon, mnemonic and command key, and makes SUPER_SUB the searchScope.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

public class SuperSubRelationAction extends SearchAction {
	public SuperSubRelationAction() {
		super("Super/Sub...", InohApp.getApp().getIcon("SearchRelationSuperSub"));

		putValue(SHORT_DESCRIPTION, "Pathway retrieval super/sub events from server");

		mnemonicKey = new Integer(KeyEvent.VK_S);
		putValue(ACTION_COMMAND_KEY, "SearchRelationSuperSub");

		searchScope = Const.PathwayType.SUPER_SUB;
	}
}
