/*
 * Saves the open document: without a filename it hands over to a SaveAsAction, otherwise it writes
 * the document to its existing file with BioPaxWriter. Any property edit in progress is stopped
 * first, and the action is applicable whenever a document is open, with no selection needed.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.weldavex.client.BioPaxWriter;
import org.weldavex.client.DocumentHolder;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyFrame;

/**
 * Saves the active document.
 */
public class SaveAction extends InohAction {
    /**
     * Created on the first save and reused afterwards.
     */
    private SaveAsAction saveHelper = null;

    public SaveAction() {
        super("Save", InohApp.getApp().getIcon("FileSave"));

        putValue(SHORT_DESCRIPTION, "Save file");
        mnemonicKey = new Integer('S');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        putValue(Action.ACTION_COMMAND_KEY, "FileSave");
    }

    public boolean isApplicable() {
        InohApp app = InohApp.getApp();
        InohFrame inohFrame = app.getMainFrame();

        return inohFrame.getDocument() != null;
    }

    public boolean perform() {
        return save(true);
    }

    /**
     * showFileDialog only matters for a document with no filename, where it is passed on to
     * saveAs.
     */
    public boolean save(boolean showFileDialog) {
        if (saveHelper == null) {
            saveHelper = new SaveAsAction();
        }

        InohApp app = InohApp.getApp();
        InohFrame inohFrame = app.getMainFrame();
        PropertyFrame propFrame = inohFrame.getPropertyFrame();
        if (propFrame != null) {
            // Stopped before the document is read for writing.
            propFrame.stopEditing();
        }

        DocumentHolder document = inohFrame.getDocument();
        if (document == null) {
        	InohUtil.errorMessage("Can't get active document.");
            return false;
        }

        String filename = document.getFileName();
        if (InohUtil.isEmpty(filename)) {
            return saveHelper.saveAs(showFileDialog);
        }
        else {
            return BioPaxWriter.saveToFile(document, filename);
        }
    }
}
