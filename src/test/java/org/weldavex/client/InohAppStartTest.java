package org.weldavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The program's own start, as a new user without settings: the main window with its menus and one
 * empty diagram; saving the settings creates the settings folder.
 */
public class InohAppStartTest {

    @Test
    public void startOpensMainWindowWithEmptyDiagram() throws Exception {
        // A fresh home has no settings, as for a new user, and the settings file must appear under
        // it later.
        File home = Files.createTempDirectory("inoh-home").toFile();
        System.setProperty("user.home", home.getPath());
        final Throwable[] failure = new Throwable[1];
        // This catches exceptions thrown on other threads during the start, such as the event
        // thread, so they fail the test instead of only being printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure[0] = e);

        InohApp.main(new String[0]);
        // This empty task waits until the events queued by the start have run.
        EventQueue.invokeAndWait(() -> { });

        InohApp app = InohApp.getApp();
        InohFrame frame = app.getMainFrame();
        assertNotNull(frame);
        assertTrue(frame.isVisible());
        assertNotNull(frame.m_actFileNew);
        assertNotNull(frame.m_actSearchSimiMRO);
        assertNotNull(frame.m_actAlignLeft);
        assertNotNull(frame.m_actHelpAbout);
        assertEquals(1, frame.getDocumentPane().getDocumentCount());
        assertTrue(app.getGraph2D().isEmpty());
        assertNotNull(app.getIcon("Inoh"));
        assertNull("exception while starting: " + failure[0], failure[0]);

        assertTrue(app.storeProps());
        assertTrue(new File(home, ".inoh/inoh.ini").isFile());
        EventQueue.invokeAndWait(frame::dispose);
    }

    /** A -layouter class that cannot be created brings its warning; Layout > Auto layout stays with the built-in layout. */
    @Test
    public void wrongLayouterNameKeepsAutoLayout() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
        // Closes the warning about the layouter so the start does not block on it.
        MessageCloser.start();
        InohApp.main(new String[] { "-layouter", "no.such.Layouter" });
        EventQueue.invokeAndWait(() -> { });
        InohFrame frame = InohApp.getApp().getMainFrame();
        assertTrue(frame.m_actLayoutAutolayout.isApplicable());
        EventQueue.invokeAndWait(frame::dispose);
    }
}
