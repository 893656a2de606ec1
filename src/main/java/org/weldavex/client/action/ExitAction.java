/*
 * File action that is always applicable. On perform it quits the JVM with status 0, but only after
 * the main frame's exitApp agrees.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class ExitAction extends InohAction {

    public ExitAction() {
        super("Exit", InohApp.getApp().getIcon("FileExit"));
        putValue(SHORT_DESCRIPTION, "Exit");
        mnemonicKey = new Integer(KeyEvent.VK_X);
        putValue(ACTION_COMMAND_KEY, "FileExit");
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        InohApp app = InohApp.getApp();
        InohFrame mainFrame = app.getMainFrame();
        // If exitApp returns false the application keeps running and perform reports false.
        if (!mainFrame.exitApp()) {
            return false;
        }
        System.exit(0);
        return true;
    }
}
