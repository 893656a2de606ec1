/*
 * Menu whose enabled state is recomputed each time its popup is about to show, from whether an
 * edge-type action currently applies.
 */
package org.weldavex.client;

import javax.swing.ImageIcon;
import javax.swing.event.PopupMenuEvent;

import org.weldavex.client.action.ChangeEdgeTypeAction2;

/**
 * Menu that is enabled only while its condition is available.
 */
public class ConditionalPopupMenu extends MnemonicMenu {

    /**
     * May be null, which leaves the menu disabled whenever it opens.
     */
    private ChangeEdgeTypeAction2 enablementCondition;

    public ConditionalPopupMenu(String caption, Integer acceleratorKey,
        ChangeEdgeTypeAction2 enablementCondition) {
        super(caption, acceleratorKey);
        this.enablementCondition = enablementCondition;
    }

    public ConditionalPopupMenu(String caption, Integer acceleratorKey,
            ImageIcon icon, ChangeEdgeTypeAction2 enablementCondition) {
        super(caption, acceleratorKey, icon);
        this.enablementCondition = enablementCondition;
    }

    /**
     * Base handling runs first; the enabled state then follows isApplicable as it stands at this
     * moment.
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        super.popupMenuWillBecomeVisible(e);
        boolean enabled = false;
        if (enablementCondition != null) {
            enabled = enablementCondition.isApplicable();
        }
        setEnabled(enabled);
    }
}
