/*
 * Search action for controller/controlled relations on the pathway server. Besides its label,
 * icon, tooltip, C mnemonic and command key, it only sets the inherited searchScope to the CONTROL
 * pathway type.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

public class ControlSearchAction extends SearchAction {

    public ControlSearchAction() {
        super("Controller/Controlled...", InohApp.getApp().getIcon("SearchRelationControl"));
        putValue(Action.SHORT_DESCRIPTION, "Pathway retrieval controller/controlled events from server");
        super.mnemonicKey = new Integer(KeyEvent.VK_C);
        putValue(Action.ACTION_COMMAND_KEY, "SearchRelationControl");
        super.searchScope = Const.PathwayType.CONTROL;
    }
}
