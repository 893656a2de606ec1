package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

public class SendToBackAction extends AlignmentAction {

    public SendToBackAction() {
        super("Send to back", InohApp.getApp().getIcon("AlignSendToBack"));
        putValue(SHORT_DESCRIPTION, "send to back");
        mnemonic = new Integer(KeyEvent.VK_K);
        putValue(ACTION_COMMAND_KEY, "AlignSendToBack");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 2 selects the arrangement; the meaning of the code lies in AlignmentAction.
        return arrange(2);
    }

    protected boolean moveToBack(y.view.f graph2D, y.view.hierarchy.a_2 hm) {
        y.a.e selected = graph2D.aB();
        // Sends only the selected nodes back, and always reports success.
        GraphUtil.sendToBack(graph2D, hm, selected);
        return true;
    }
}
