// Stand-in for the commercial toolkit's docking manager (com.jidesoft.docking.DockingManager):
// places the dockable frames around the workspace by their DockContext side (frames with the same
// side and init index share a tab group), shows, hides and activates them, sends the frame events,
// and keeps the frame bounds, state and hidden frames in <home>/.<profile key>/<name>.layout.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideSplitPane;

public class DockingManager {

    private JFrame holder;
    private JPanel mainContainer = new JPanel(new BorderLayout());
    private JPanel workspace = new JPanel(new BorderLayout());
    private LinkedHashMap frames = new LinkedHashMap();
    private LinkedHashSet hiddenKeys = new LinkedHashSet();
    private DockableFrame activeFrame;
    private String profileKey = "default";
    private boolean usePref;
    private boolean useFrameState;
    private boolean useFrameBounds;
    private boolean showInitial = true;
    private int outlineMode;
    private int initSplitPriority;

    public DockingManager(JFrame holder) {
        this.holder = holder;
        mainContainer.add(workspace, BorderLayout.CENTER);
        // A frame becomes active when the focus enters it, and loses that when the focus goes to
        // the workspace.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
            "permanentFocusOwner", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    focusMoved((Component) evt.getNewValue());
                }
            });
    }

    /** The panel the holder shows: the workspace with the frames around it. */
    public Container getMainContainer() { return mainContainer; }
    public Container getWorkspace() { return workspace; }

    /**
     * The outline mode and split priority are only stored and never read, since frames cannot be
     * dragged or split anew in this stub.
     */
    public void setOutlineMode(int mode) { outlineMode = mode; }
    public void setInitSplitPriority(int priority) { initSplitPriority = priority; }
    public void setShowInitial(boolean b) { showInitial = b; }
    public void beginLoadLayoutData() {}

    public void showInitial() {
        relayout();
        holder.setVisible(true);
    }

    public void addFrame(DockableFrame frame) {
        frames.put(frame.getKey(), frame);
        frame.manager = this;
        relayout();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ADDED);
    }

    public DockableFrame getFrame(String key) {
        return (DockableFrame) frames.get(key);
    }

    public void showFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null) return;
        if (hiddenKeys.remove(key)) {
            relayout();
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
        }
        if (frame.getParent() instanceof JTabbedPane) {
            ((JTabbedPane) frame.getParent()).setSelectedComponent(frame);
        }
    }

    public void hideFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null || !hiddenKeys.add(key)) return;
        if (frame == activeFrame) setActiveFrame(null);
        relayout();
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_HIDDEN);
    }

    public void activateFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame == null) return;
        showFrame(key);
        setActiveFrame(frame);
    }

    public String[] getAllVisibleFrameKeys() {
        ArrayList keys = new ArrayList();
        for (Iterator it = frames.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (!hiddenKeys.contains(key)) keys.add(key);
        }
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /** Shows every frame again at its initial place. */
    public void resetToDefault() {
        List shown = new ArrayList(hiddenKeys);
        hiddenKeys.clear();
        relayout();
        for (Iterator it = shown.iterator(); it.hasNext();) {
            getFrame((String) it.next()).fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
        }
    }

    private void setActiveFrame(DockableFrame frame) {
        if (frame == activeFrame) return;
        DockableFrame old = activeFrame;
        activeFrame = frame;
        if (old != null) {
            old.active = false;
            old.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
        }
        if (frame != null) {
            frame.active = true;
            frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED);
        }
    }

    private void focusMoved(Component c) {
        if (c == null || SwingUtilities.getWindowAncestor(c) != holder) return;
        if (c instanceof JTabbedPane) c = ((JTabbedPane) c).getSelectedComponent();
        for (; c != null; c = c.getParent()) {
            if (c == workspace) {
                setActiveFrame(null);
                return;
            }
            if (c instanceof DockableFrame && frames.containsValue(c)) {
                setActiveFrame((DockableFrame) c);
                return;
            }
        }
    }

    // Layout: north and south areas span the width; west and east areas sit beside the workspace.

    private void relayout() {
        Component center = workspace;
        center = addArea(center, DockContext.DOCK_SIDE_EAST, JSplitPane.HORIZONTAL_SPLIT, false);
        center = addArea(center, DockContext.DOCK_SIDE_WEST, JSplitPane.HORIZONTAL_SPLIT, true);
        center = addArea(center, DockContext.DOCK_SIDE_SOUTH, JSplitPane.VERTICAL_SPLIT, false);
        center = addArea(center, DockContext.DOCK_SIDE_NORTH, JSplitPane.VERTICAL_SPLIT, true);
        mainContainer.removeAll();
        mainContainer.add(center, BorderLayout.CENTER);
        mainContainer.revalidate();
        mainContainer.repaint();
    }

    private Component addArea(Component center, int side, int orientation, boolean before) {
        TreeMap groups = new TreeMap();
        for (Iterator it = frames.values().iterator(); it.hasNext();) {
            DockableFrame frame = (DockableFrame) it.next();
            if (hiddenKeys.contains(frame.getKey()) || sideOf(frame) != side) continue;
            Integer index = Integer.valueOf(frame.getContext().getInitIndex());
            List group = (List) groups.get(index);
            if (group == null) groups.put(index, group = new ArrayList());
            group.add(frame);
        }
        if (groups.isEmpty()) return center;
        JideSplitPane area = new JideSplitPane(orientation == JSplitPane.HORIZONTAL_SPLIT
                ? JideSplitPane.VERTICAL_SPLIT : JideSplitPane.HORIZONTAL_SPLIT);
        for (Iterator it = groups.values().iterator(); it.hasNext();) {
            List group = (List) it.next();
            if (group.size() == 1) {
                area.addPane((Component) group.get(0));
                continue;
            }
            JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
            for (Iterator f = group.iterator(); f.hasNext();) {
                DockableFrame frame = (DockableFrame) f.next();
                tabs.addTab(frame.getTitle(), frame.getFrameIcon(), frame);
            }
            area.addPane(tabs);
        }
        JSplitPane split = before ? new JSplitPane(orientation, area, center)
                : new JSplitPane(orientation, center, area);
        split.setResizeWeight(before ? 0.0 : 1.0);
        return split;
    }

    /**
     * The context's init mode is not read here, so every frame starts docked, even where the
     * toolkit would start it hidden, floating or auto-hidden. Any side other than north, south or
     * east is treated as west.
     */
    private static int sideOf(DockableFrame frame) {
        int side = frame.getContext().getInitSide();
        return (side == DockContext.DOCK_SIDE_NORTH || side == DockContext.DOCK_SIDE_SOUTH
                || side == DockContext.DOCK_SIDE_EAST) ? side : DockContext.DOCK_SIDE_WEST;
    }

    // Layout data

    public void setUsePref(boolean b) { usePref = b; }
    public void setUseFrameState(boolean b) { useFrameState = b; }
    public void setUseFrameBounds(boolean b) { useFrameBounds = b; }
    public void setProfileKey(String key) { profileKey = key; }

    private File layoutFile(String name) {
        return new File(new File(System.getProperty("user.home"), "." + profileKey), name + ".layout");
    }

    /**
     * Only the holder's bounds, its extended state and the hidden frame keys are kept, unlike the
     * toolkit, which also keeps where each frame is docked and its size; frames here always return
     * to their initial side and group.
     */
    public void saveLayoutDataAs(String name) {
        Properties p = new Properties();
        Rectangle r = holder.getBounds();
        if (useFrameBounds) p.setProperty("bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
        if (useFrameState) p.setProperty("state", String.valueOf(holder.getExtendedState()));
        StringBuffer hidden = new StringBuffer();
        for (Iterator it = hiddenKeys.iterator(); it.hasNext();) {
            hidden.append(it.next()).append(it.hasNext() ? "|" : "");
        }
        p.setProperty("hidden", hidden.toString());
        File file = layoutFile(name);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The layout is not kept; the next start uses the initial one.
        }
    }

    public void loadLayoutDataFrom(String name) {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(layoutFile(name));
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return;
        }
        String bounds = p.getProperty("bounds");
        if (useFrameBounds && bounds != null) {
            String[] v = bounds.split(",");
            if (v.length == 4) {
                try {
                    holder.setBounds(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                                     Integer.parseInt(v[2]), Integer.parseInt(v[3]));
                } catch (NumberFormatException e) {
                }
            }
        }
        String state = p.getProperty("state");
        if (useFrameState && state != null) {
            try {
                holder.setExtendedState(Integer.parseInt(state));
            } catch (NumberFormatException e) {
            }
        }
        String hidden = p.getProperty("hidden", "");
        for (Iterator it = Arrays.asList(hidden.split("\\|")).iterator(); it.hasNext();) {
            hideFrame((String) it.next());
        }
    }
}
