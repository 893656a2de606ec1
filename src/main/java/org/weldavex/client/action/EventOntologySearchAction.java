/*
 * Similarity search over the event ontology on the server: the constructor hands the
 * EVENT_ONTOLOGY constant to ServerSearchAction and sets the tooltip, E mnemonic and command key.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

public class EventOntologySearchAction extends ServerSearchAction {

    public EventOntologySearchAction() {
        super("Event Ontology...", InohApp.getApp().getIcon("SearchSimiEVO"), Const.Ontology.EVENT_ONTOLOGY);
        putValue(Action.SHORT_DESCRIPTION, "Similarity search (Event Ontology) on server");
        super.mnemonicKey = new Integer(KeyEvent.VK_E);
        putValue(Action.ACTION_COMMAND_KEY, "SearchSimiEVO");
    }
}
