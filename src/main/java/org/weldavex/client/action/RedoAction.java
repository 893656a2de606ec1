/*
 * Edit action on menu-shortcut+Y that re-applies a change through the main frame's UndoManager. It
 * is applicable only when a manager exists and its canRedo is true.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.UndoManager;

public class RedoAction extends AppAction {

    public RedoAction() {
        super("Redo", InohApp.getApp().getIcon("EditRedo"));
        putValue(SHORT_DESCRIPTION, "Undo undo");
        mnemonicKey = new Integer(KeyEvent.VK_R);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        putValue(ACTION_COMMAND_KEY, "EditRedo");
        setEnabled(false);
    }

    public boolean isApplicable() {
        UndoManager mngr = InohApp.getApp().getMainFrame().getUndoManager();
        if (mngr == null) {
            return false;
        }
        return mngr.canRedo();
    }

    public boolean perform() {
        if (!isApplicable()) {
            return false;
        }
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        UndoManager undoManager = mainFrame.getUndoManager();

        graph.view.Graph2D graph2D = mainFrame.getGraph2D();
        // The selection is cleared before the redo, so no earlier selection is carried over onto
        // the redone state.
        graph2D.unselectAll();

        // --- perform redo
        undoManager.redo();

        // The views are updated after the redo so they show the graph as the UndoManager left it.
        graph2D.updateViews();

        return true;
    }
}
