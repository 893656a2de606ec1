/*
 * Moves the selected nodes behind others. perform calls the inherited alignSelection with 2. The
 * alignNodes override passes the graph's selected-node cursor and hierarchy manager to
 * GraphUtil.sendToBack and always reports true.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

public class SendToBackAction extends AlignmentAction {

    public SendToBackAction() {
        super("Send to back", InohApp.getApp().getIcon("AlignSendToBack"));
        putValue(SHORT_DESCRIPTION, "send to back");
        mnemonicKey = new Integer(KeyEvent.VK_K);
        putValue(ACTION_COMMAND_KEY, "AlignSendToBack");
        setEnabled(false);
    }

    public boolean perform() {
        return alignSelection(2);
    }

    protected boolean alignNodes(graph.view.Graph2D graph2D, graph.view.hierarchy.HierarchyManager hm) {
        y.slotmap.NodeCursor selected = graph2D.selectedNodes();
        GraphUtil.sendToBack(graph2D, hm, selected);
        return true;
    }
}
