// Stand-in for the commercial toolkit's docking context (com.jidesoft.docking.DockContext):
// where a dockable frame is placed first.
package com.jidesoft.docking;

public class DockContext {

    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;

    private int initMode;
    private int initSide = DOCK_SIDE_WEST;
    private int initIndex;

    public int getInitMode() { return initMode; }
    public void setInitMode(int mode) { initMode = mode; }
    public int getInitSide() { return initSide; }
    public void setInitSide(int side) { initSide = side; }
    public int getInitIndex() { return initIndex; }
    public void setInitIndex(int index) { initIndex = index; }
}
