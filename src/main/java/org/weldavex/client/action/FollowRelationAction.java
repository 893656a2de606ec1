/*
 * A SearchAction set up for retrieving pathways that follow curated or inferred relations. Its
 * constructor sets the label, icon, mnemonic and command key, and makes FOLLOW the searchScope.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

public class FollowRelationAction extends SearchAction {
	public FollowRelationAction() {
		super("Following curated/inferred...", InohApp.getApp().getIcon("SearchRelationFollow"));

		putValue(SHORT_DESCRIPTION, "Pathway retrieval following curated/inferred from server");

		mnemonicKey = new Integer(KeyEvent.VK_F);
		putValue(ACTION_COMMAND_KEY, "SearchRelationFollow");

		searchScope = Const.PathwayType.FOLLOW;
	}
}
