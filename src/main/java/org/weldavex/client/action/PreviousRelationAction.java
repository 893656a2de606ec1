/*
 * A SearchAction set up for retrieving pathways that precede curated or inferred relations. Its
 * constructor sets the label, icon, mnemonic and command key, and makes PREV the searchScope.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

public class PreviousRelationAction extends SearchAction {
	public PreviousRelationAction() {
		super("Previous curated/inferred...", InohApp.getApp().getIcon("SearchRelationPrev"));

		putValue(SHORT_DESCRIPTION, "Pathway retrieval previous curated/inferred from server");

		mnemonicKey = new Integer(KeyEvent.VK_P);
		putValue(ACTION_COMMAND_KEY, "SearchRelationPrev");

		searchScope = Const.PathwayType.PREV;
	}
}
