// Stand-in for the commercial toolkit's dockable frame (com.jidesoft.docking.DockableFrame):
// a panel with a title bar (whose button hides the frame) and a content pane, which a
// DockingManager places around the workspace.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

public class DockableFrame extends JPanel {

    private String key;
    private String title;
    private Icon frameIcon;
    private JPanel contentPane = new JPanel(new BorderLayout());
    private DockContext context = new DockContext();
    private EventListenerList frameListeners = new EventListenerList();
    boolean active;
    DockingManager manager;

    public DockableFrame(String key, Icon icon) {
        super(new BorderLayout());
        this.key = key;
        // The title is always the key in this stub, which has no way to set it apart, unlike the
        // toolkit's frame.
        this.title = key;
        this.frameIcon = icon;
        JPanel titleBar = new JPanel(new BorderLayout());
        titleBar.add(new JLabel(key, icon, JLabel.LEADING), BorderLayout.CENTER);
        JButton hide = new JButton("\u00d7");
        hide.setMargin(new java.awt.Insets(0, 2, 0, 2));
        hide.setFocusable(false);
        hide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (manager != null) manager.hideFrame(getKey());
            }
        });
        titleBar.add(hide, BorderLayout.EAST);
        add(titleBar, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }

    public String getKey() { return key; }
    public String getTitle() { return title; }
    public Icon getFrameIcon() { return frameIcon; }
    public Container getContentPane() { return contentPane; }
    public DockContext getContext() { return context; }
    public boolean isActive() { return active; }

    public void addDockableFrameListener(DockableFrameListener l) {
        frameListeners.add(DockableFrameListener.class, l);
    }

    /** Sends an event of the given id to this frame's listeners. */
    void fireDockableFrameEvent(int id) {
        DockableFrameEvent e = new DockableFrameEvent(this, id);
        Object[] ls = frameListeners.getListenerList();
        for (int i = ls.length - 1; i >= 0; i -= 2) {
            DockableFrameListener l = (DockableFrameListener) ls[i];
            switch (id) {
            case DockableFrameEvent.DOCKABLE_FRAME_ADDED: l.dockableFrameAdded(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_REMOVED: l.dockableFrameRemoved(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_SHOWN: l.dockableFrameShown(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN: l.dockableFrameHidden(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED: l.dockableFrameActivated(e); break;
            case DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED: l.dockableFrameDeactivated(e); break;
            }
        }
    }
}
