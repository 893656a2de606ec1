/*
 * Action that moves the selected nodes to the front through GraphUtil.bringToFront; it starts
 * disabled, so its enabled state must be refreshed before use.
 */
package org.weldavex.client.action;

import javax.swing.Action;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

/**
 * Bring to front action.
 */
public class BringToFrontAction extends AlignmentAction {

    public BringToFrontAction() {
        super("Bring to front", InohApp.getApp().getIcon("AlignBringToFront"));

        putValue(SHORT_DESCRIPTION, "bring to front");
        mnemonicKey = new Integer('F');
        putValue(Action.ACTION_COMMAND_KEY, "AlignBringToFront");
        setEnabled(false);
    }

    public boolean perform() {
        // Passes mode 1 to the inherited alignSelection; the overriding alignNodes below does the
        // reordering.
        return alignSelection(1);
    }

    protected boolean alignNodes(graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hm) {
        GraphUtil.bringToFront(graph, hm,
                                               graph.selectedNodes());
        return true;
    }
}
