/*
 * Always-applicable action that returns the main frame's layout to its defaults by resetting both
 * the docking manager's frames and the dockable bar manager's bars.
 */
package org.weldavex.client.action;

import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockingManager;

import org.weldavex.client.InohApp;

public class ResetDockingAction extends InohAction {

    public ResetDockingAction() {
        super("Reset docking state", InohApp.getApp().getIcon("ViewReset"));

        putValue(SHORT_DESCRIPTION, "Reset docking state");
        mnemonicKey = new Integer('R');
        putValue(ACTION_COMMAND_KEY, "ViewReset");
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        // Both managers come from the main frame, so only its layout is reset.
        DockingManager dockingManager = InohApp.getApp().getMainFrame().
            getDockingManager();
        DockableBarManager barManager = InohApp.getApp().getMainFrame().
            getDockableBarManager();

        // Docking manager
        dockingManager.resetToDefault();

        // Docking bar manager
        barManager.resetToDefault();

        return true;
    }
}
