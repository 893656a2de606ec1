/*
 * Edit action on menu-shortcut+Shift+V that pastes the main frame's clipboard into the current
 * graph as aliases. It calls the inherited paste with alias true, dup false, template false and a
 * null last argument, using the frame's graph, view and hierarchy manager. It then marks the
 * document dirty and refreshes action states.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class PasteAsAliasAction extends EditAction {

    public PasteAsAliasAction() {
        super("Paste as alias", InohApp.getApp().getIcon("EditPasteAsAlias"));
        putValue(SHORT_DESCRIPTION, "Paste objects as alias");
        mnemonicKey = new Integer(KeyEvent.VK_A);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
            | ActionEvent.SHIFT_MASK, false));
        putValue(ACTION_COMMAND_KEY, "EditPasteAsAlias");
        setEnabled(false);
    }

    public boolean perform() {
        if (!isApplicable()) {
            return false;
        }
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        graph.view.Graph2D graph2D = mainFrame.getGraph2D();
        graph.view.hierarchy.HierarchyManager hm = mainFrame.getHierarchyManager();

        boolean alias = true;
        boolean dup = false;
        boolean asTemplate = false;
        boolean result = paste(graph2D, mainFrame.getGraph2DView(), hm, mainFrame.getClipboard(),
            alias, dup, asTemplate, null);

        // --- set dirty
        mainFrame.getDocument().setDirty(true);

        // --- update action state
        refreshActionState();

        // The document is flagged dirty and action states are refreshed even when paste returns
        // false. The paste result is only handed back to the caller.
        return result;
    }
}
