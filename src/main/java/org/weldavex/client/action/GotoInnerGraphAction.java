package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.EditorView;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class GotoInnerGraphAction extends InohAction {

    public GotoInnerGraphAction() {
        super("Goto inner graph", InohApp.getApp().getIcon("ViewGotoInngerGraph"));
        putValue(SHORT_DESCRIPTION, "Goto inner graph");
        mnemonic = new Integer(KeyEvent.VK_N);
        putValue(ACTION_COMMAND_KEY, "ViewGotoInnerGraph");
        setEnabled(false);
    }

    public boolean isAvailable() {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        y.view.f graph2D = mainFrame.getGraph2D();
        y.view.hierarchy.a_2 hm = mainFrame.getHierarchyManager();
        if ((graph2D == null) || (hm == null)) {
            return false;
        }
        y.a.e selected = graph2D.aB();
        // Available only when the selection is non-empty and its first node has an inner graph.
        if (selected.do_()) {
            return hm.if__6(selected.case_());
        }
        return false;
    }

    public boolean perform() {
        if (!isAvailable()) {
            return false;
        }

        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        EditorView editorView = mainFrame.getView();
        y.view.f graph2D = mainFrame.getGraph2D();
        y.a.e selected = graph2D.aB();
        if (selected.do_()) {
            // Opens the inner graph of the first selected node only.
            editorView.openInnerGraph(selected.case_());
            return true;
        }
        return false;
    }
}
