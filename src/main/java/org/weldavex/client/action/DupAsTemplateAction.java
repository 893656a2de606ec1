/*
 * Edit action on menu-shortcut+D that duplicates the selection as a template. It starts disabled.
 * When isApplicable fails it returns false, otherwise it returns whatever the inherited
 * copyAndPaste(true) reports.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;

public class DupAsTemplateAction extends AliasAction {

    public DupAsTemplateAction() {
        super("Dup as template", InohApp.getApp().getIcon("EditDupAsTemplate"));
        putValue(SHORT_DESCRIPTION, "Duplicate selection as template");
        mnemonicKey = new Integer(KeyEvent.VK_M);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        putValue(ACTION_COMMAND_KEY, "EditDupAsTemplate");
        setEnabled(false);
    }

    public boolean perform() {
        if (!isApplicable()) {
            return false;
        }
        return copyAndPaste(true);
    }

}
