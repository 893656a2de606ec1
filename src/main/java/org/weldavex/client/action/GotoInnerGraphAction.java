/*
 * Opens the inner graph of a selected node. isApplicable needs a current graph and hierarchy
 * manager and checks that the node under the selection cursor has a subgraph. perform repeats that
 * check, then passes the same node to the editor view's addNode.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.EditorView;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class GotoInnerGraphAction extends InohAction {

    public GotoInnerGraphAction() {
        super("Goto inner graph", InohApp.getApp().getIcon("ViewGotoInngerGraph"));
        putValue(SHORT_DESCRIPTION, "Goto inner graph");
        mnemonicKey = new Integer(KeyEvent.VK_N);
        putValue(ACTION_COMMAND_KEY, "ViewGotoInnerGraph");
        setEnabled(false);
    }

    public boolean isApplicable() {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        graph.view.Graph2D graph2D = mainFrame.getGraph2D();
        graph.view.hierarchy.HierarchyManager hm = mainFrame.getHierarchyManager();
        if ((graph2D == null) || (hm == null)) {
            return false;
        }
        // Only the node the cursor points at is tested, so with several nodes selected the others
        // play no part.
        y.slotmap.NodeCursor selected = graph2D.selectedNodes();
        if (selected.ok()) {
            return hm.hasSubgraph(selected.node());
        }
        return false;
    }

    public boolean perform() {
        // Running the check again lets perform return false, rather than act, when it is called
        // while the graph, hierarchy manager or subgraph is missing.
        if (!isApplicable()) {
            return false;
        }

        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        EditorView editorView = mainFrame.getView();
        graph.view.Graph2D graph2D = mainFrame.getGraph2D();
        y.slotmap.NodeCursor selected = graph2D.selectedNodes();
        if (selected.ok()) {
            editorView.addNode(selected.node());
            return true;
        }
        return false;
    }
}
