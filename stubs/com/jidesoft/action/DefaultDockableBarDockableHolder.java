// Stand-in for the commercial toolkit's main frame holder (com.jidesoft.action.DefaultDockableBarDockableHolder):
// a JFrame whose command bars are docked by a DockableBarManager along its sides and whose centre
// is a DockingManager's workspace with the dockable frames.
package com.jidesoft.action;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import com.jidesoft.docking.DockingManager;

public class DefaultDockableBarDockableHolder extends JFrame {

    private DockingManager dockingManager;
    private DockableBarManager dockableBarManager;

    public DefaultDockableBarDockableHolder() {
        getContentPane().setLayout(new BorderLayout());
        dockingManager = new DockingManager(this);
        dockableBarManager = new DockableBarManager(getContentPane());
        getContentPane().add(dockingManager.getMainContainer(), BorderLayout.CENTER);
    }

    public DockingManager getDockingManager() { return dockingManager; }
    public DockableBarManager getDockableBarManager() { return dockableBarManager; }
}
