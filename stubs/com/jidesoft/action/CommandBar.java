// Stand-in for the commercial toolkit's command bar (com.jidesoft.action.CommandBar): a tool bar
// that a DockableBarManager docks at its initial side and row.
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {

    private int initSide = 1;
    private int initMode;
    private int initIndex;
    private boolean hidable = true;
    private boolean stretch;

    public CommandBar(String title) {
        super(title);
        setName(title);
        super.setFloatable(false);
    }

    public int getInitSide() { return initSide; }
    public void setInitSide(int side) { initSide = side; }
    public int getInitMode() { return initMode; }
    public void setInitMode(int mode) { initMode = mode; }
    public int getInitIndex() { return initIndex; }
    public void setInitIndex(int index) { initIndex = index; }
    public void setHidable(boolean b) { hidable = b; }
    public boolean isStretch() { return stretch; }
    public void setStretch(boolean b) { stretch = b; }

    public void setPaintBackground(boolean b) {
        setOpaque(b);
    }

    /** Bars stay docked in this stand-in, so floating is not switched on. */
    public void setFloatable(boolean b) {
    }
}
