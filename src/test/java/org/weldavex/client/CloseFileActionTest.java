/*
 * Starts the application if needed, closes documents on the event thread until none is left, and
 * checks that the frame has no graph and that two diagram actions are disabled.
 */
package org.weldavex.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.nio.file.Files;

import org.junit.Test;

/** File>Close of the last document: no diagram is left and the actions that need one are disabled. */
public class CloseFileActionTest {

    @Test
    public void closingTheLastDocumentDisablesDiagramActions() throws Exception {
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        // Waits for events posted by start-up, so the frame's documents exist before the loop
        // reads them.
        EventQueue.invokeAndWait(() -> { });
        final InohFrame frame = InohApp.getApp().getMainFrame();
        EventQueue.invokeAndWait(() -> {
            // The loop ends as soon as no document remains, and the cap of five stops it if a
            // close does not take effect; each document is marked clean first, so closing does not
            // depend on unsaved changes.
            for (int i = 0; i < 5 && frame.getDocument() != null; i++) {
                frame.getDocument().setDirty(false);
                frame.m_actFileClose.actionPerformed(new ActionEvent(frame, 0, "FileClose"));
            }
        });
        assertNull(frame.getGraph2D());
        assertFalse(frame.m_actObjectChangeNodeType.isEnabled());
        assertFalse(frame.m_actViewGotoInnerGraph.isEnabled());
    }
}
