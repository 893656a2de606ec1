// Stand-in for the commercial toolkit's docking event (com.jidesoft.docking.event.DockableFrameEvent).
package com.jidesoft.docking.event;

import java.awt.AWTEvent;

import com.jidesoft.docking.DockableFrame;

public class DockableFrameEvent extends AWTEvent {

    /**
     * Only six event ids exist in this stub, while the toolkit's event class also has ids for
     * docked, floating and its other callbacks.
     */
    public static final int DOCKABLE_FRAME_ADDED = 5099;
    public static final int DOCKABLE_FRAME_REMOVED = 5100;
    public static final int DOCKABLE_FRAME_SHOWN = 5101;
    public static final int DOCKABLE_FRAME_HIDDEN = 5102;
    public static final int DOCKABLE_FRAME_ACTIVATED = 5103;
    public static final int DOCKABLE_FRAME_DEACTIVATED = 5104;

    public DockableFrameEvent(DockableFrame source, int id) {
        super(source, id);
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}
