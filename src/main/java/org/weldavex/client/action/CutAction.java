/*
 * Cuts the selected nodes: copies them to the frame's clipboard, removes them recursively through
 * the hierarchy manager, marks the document dirty and repaints.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.weldavex.client.GraphClipboard;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * Cut action.
 */
public class CutAction extends AppAction {

    public CutAction() {
        super("Cut", InohApp.getApp().getIcon("EditCut"));

        putValue(SHORT_DESCRIPTION, "Cut selection");
        mnemonicKey = new Integer('T');
        // Uses the platform menu shortcut mask, so X is combined with the key that platform uses
        // for menu shortcuts.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        putValue(Action.ACTION_COMMAND_KEY, "EditCut");

        setEnabled(false);
    }

    public boolean perform() {
        // Checked again because perform is public and can be called without going through
        // actionPerformed.
        if (!isApplicable())
            return false;

        InohFrame inohFrame = InohApp.getApp().getMainFrame();
        graph.view.Graph2D graph = inohFrame.getGraph2D();
        GraphClipboard clipboard = inohFrame.getClipboard();

        graph.firePreEvent();
        graph.view.hierarchy.HierarchyManager manager = inohFrame.getHierarchyManager();
        // Copying has to come before removal, since the removed nodes could no longer be copied.
        clipboard.copy(graph, manager,
                                                graph.selectedNodes());
        GraphUtil.removeRecursive(graph, manager,
                                  graph.selectedNodes());
        graph.firePostEvent();

        inohFrame.getDocument().setDirty(true);

        graph.updateViews();

        return true;
    }
}
