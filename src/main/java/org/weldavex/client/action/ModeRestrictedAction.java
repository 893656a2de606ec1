package org.weldavex.client.action;

import javax.swing.Icon;

import org.weldavex.client.InohApp;

/**
 * This action is not available in reduced mode.
 */
public abstract class ModeRestrictedAction extends InohAction {

    protected ModeRestrictedAction(String s, Icon icon) {
        super(s, icon);
    }

    public boolean isApplicable() {
        // Always false in reduced mode; otherwise the inherited rule, which needs a selected node.
        return InohApp.getApp().isReducedMode() ? false : super.isApplicable();
    }
}
