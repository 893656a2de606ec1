/*
 * Base class for the application's menu actions. actionPerformed runs beforeAction, then calls
 * perform only if isApplicable holds, and refreshes the main frame's action state and the property
 * frame only when perform returns true. As a popup menu listener it also refreshes the enabled
 * state and installs the mnemonic when a popup opens, and clears the mnemonic when the popup
 * closes or is cancelled.
 */
package org.weldavex.client.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.PropertyFrame;

/**
 * Super class of actions in this application.
 */
public abstract class InohAction extends AbstractAction implements PopupMenuListener {
    /**
     * Set by subclass constructors; held here and put as MNEMONIC_KEY only while a popup menu is
     * visible.
     */
    Integer mnemonicKey;

    protected InohAction(String s, Icon icon) {
        super(s, icon);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        putValue(MNEMONIC_KEY, null);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        putValue(MNEMONIC_KEY, null);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        beforeAction();
        updateEnabled();
        putValue(MNEMONIC_KEY, mnemonicKey);
    }

    public void updateEnabled() {
        setEnabled(isApplicable());
    }

    public void actionPerformed(ActionEvent e) {
    	beforeAction();

        if (isApplicable() && perform()) {
            refreshActionState();
            afterAction();
        }
    }

    /**
     * Returns true if this action is applicable on the current app status.
     */
    public boolean isApplicable() {
        graph.view.Graph2D graph = InohApp.getApp().getMainFrame().getGraph2D();
        // Default rule: a graph must exist and GraphUtil.isNodeSelected must hold for it;
        // subclasses override this.
        return (graph == null) ? false : GraphUtil.isNodeSelected(graph);
    }

    /**
     * Actual task implementation.
     */
    public abstract boolean perform();

    /**
     * Perform tasks required before menu item action.
     */
    private void beforeAction() {
        InohFrame inohFrame = InohApp.getApp().getMainFrame();
        PropertyFrame propFrame = inohFrame.getPropertyFrame();
        if (propFrame != null) {
        	// The from-undo flag is set only for UndoAction and only around activateOtherFrame,
        	// then cleared again.
        	if (this instanceof UndoAction)
        		inohFrame.setFromUndo(true);
            propFrame.activateOtherFrame();
            inohFrame.setFromUndo(false);
        }
    }

    /**
     * Updates the state of the main frame's actions.
     */
    protected void refreshActionState() {
        InohApp.getApp().getMainFrame().updateActionState();
    }

    /**
     * Perform tasks required after menu item action.
     */
    protected void afterAction() {
        InohFrame inohFrame = InohApp.getApp().getMainFrame();
        PropertyFrame propFrame = inohFrame.getPropertyFrame();
        if (propFrame != null)
            propFrame.refresh();
    }
}
