/*
 * Opens the about dialog over the main frame; isApplicable always returns true, so actionPerformed
 * always reaches perform.
 */
package org.weldavex.client.action;

import javax.swing.Action;

import org.weldavex.client.DlgAboutBox;
import org.weldavex.client.InohApp;

public class AboutAction extends InohAction {

    public AboutAction() {
        super("About...", InohApp.getApp().getIcon("HelpAbout"));

        putValue(SHORT_DESCRIPTION, "About INOH client");
        // InohAction installs this as MNEMONIC_KEY only while a popup menu is showing.
        mnemonicKey = new Integer('A');
        putValue(Action.ACTION_COMMAND_KEY, "HelpAbout");
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        new DlgAboutBox(InohApp.getApp().getMainFrame()).setVisible(true);

        return true;
    }
}
