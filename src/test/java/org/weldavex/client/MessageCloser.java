/*
 * Runs one daemon thread that every 100 ms scans all windows, records the message of each showing
 * dialog whose first content component is a JOptionPane, and disposes that dialog on the event
 * thread. start is synchronized and guarded by started, so repeated calls from several test
 * classes leave a single scanner.
 */
package org.weldavex.client;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Closes the program's message boxes as they come up, keeping their texts, so tests do not wait on them. */
public class MessageCloser {

    /**
     * Synchronized because the scanner thread adds to it while tests read it, for example through
     * toString in failure messages.
     */
    public static final List messages = Collections.synchronizedList(new ArrayList());
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread closer = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0 && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        messages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                        // Disposal is posted to the event thread, where Swing windows are changed.
                        EventQueue.invokeLater(w::dispose);
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        // Daemon, so the scanner does not keep the JVM alive after the tests finish.
        closer.setDaemon(true);
        closer.start();
    }
}
