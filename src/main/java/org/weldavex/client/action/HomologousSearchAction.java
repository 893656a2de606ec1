/*
 * Search action that differs from SearchAction only in what its constructor sets: menu text, icon,
 * mnemonic H, command key and a searchScope of Const.PathwayType.HOMO.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

public class HomologousSearchAction extends SearchAction {

    public HomologousSearchAction() {
        super("Homologous...", InohApp.getApp().getIcon("SearchRelationHomo"));
        putValue(SHORT_DESCRIPTION, "Pathway retrieval Homologous events from server");
        mnemonicKey = new Integer(KeyEvent.VK_H);
        putValue(ACTION_COMMAND_KEY, "SearchRelationHomo");
        searchScope = Const.PathwayType.HOMO;
    }
}
