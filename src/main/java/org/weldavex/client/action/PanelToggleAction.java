/*
 * Shows or hides a docked panel by name and keeps a check box menu item in step with it. The
 * visible flag starts true and is the action's own record; perform flips the panel through the
 * docking manager, while markHidden and markShown only update the flag and the menu item.
 * bindMenuItem must run before any of these, as they all set the item's state.
 */
package org.weldavex.client.action;

import com.jidesoft.docking.DockingManager;

import javax.swing.JCheckBoxMenuItem;

import org.weldavex.client.InohApp;

/**
 * Panel show/hide action.
 */
public class PanelToggleAction extends InohAction {
    private String panelName;
    private JCheckBoxMenuItem menuItem;
    private boolean visible;

    public PanelToggleAction(String panelName, char mnemonicKey,
                             String iconName) {
        super(panelName + " panel", InohApp.getApp().getIcon(iconName));

        this.panelName = panelName;
        String panelLabel = panelName + " panel";
        putValue(SHORT_DESCRIPTION, "show/hide " + panelLabel);
        // The char is widened to its character code for the mnemonic.
        this.mnemonicKey = new Integer(mnemonicKey);
        putValue(ACTION_COMMAND_KEY, "ViewFrame" + panelName);
        visible = true;
    }

    /**
     * Sets corresponding menu item.
     */
    public void bindMenuItem(JCheckBoxMenuItem menuItem) {
        this.menuItem = menuItem;
        this.menuItem.setState(visible);
    }

    /**
     * Marks the panel as hidden.
     */
    public void markHidden() {
        visible = false;
        this.menuItem.setState(visible);
    }

    /**
     * Marks the panel as shown.
     */
    public void markShown() {
        visible = true;
        this.menuItem.setState(visible);
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        DockingManager manager = InohApp.getApp().getMainFrame().
                getDockingManager();

        if (visible) {
            // The panel name is the docking manager's frame key.
            manager.hideFrame(panelName);
            visible = false;
        }
        else {
            manager.showFrame(panelName);
            visible = true;
        }

        this.menuItem.setState(visible);

        return true;
    }
}
