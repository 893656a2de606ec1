// Stand-in for the commercial toolkit's dockable bar manager (com.jidesoft.action.DockableBarManager):
// docks command bars in rows along the frame's sides (side 1 north, 2 south, 4 east, 8 west; the
// row is the bar's init index). Bars do not move, so there is no bar layout to save or load.
package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DockableBarManager {

    private Container contentPane;
    private ArrayList bars = new ArrayList();
    private ArrayList sides = new ArrayList();
    private ArrayList rows = new ArrayList();
    private JPanel[] areas = new JPanel[4];
    private String profileKey;
    private boolean usePref;
    private boolean showInitial = true;

    public DockableBarManager(Container contentPane) {
        this.contentPane = contentPane;
    }

    public void addDockableBar(CommandBar bar) {
        bars.add(bar);
        sides.add(Integer.valueOf(bar.getInitSide()));
        rows.add(Integer.valueOf(bar.getInitIndex()));
        relayout();
    }

    /**
     * createNewRow and index are ignored in this stub, whereas the toolkit uses them to place the
     * bar within or beside the row; here the bar only gets the given side and row.
     */
    public void dockDockableBar(CommandBar bar, int side, int row, boolean createNewRow, int index) {
        int i = bars.indexOf(bar);
        if (i < 0) return;
        sides.set(i, Integer.valueOf(side));
        rows.set(i, Integer.valueOf(row));
        relayout();
    }

    public void resetToDefault() {
        for (int i = 0; i < bars.size(); i++) {
            CommandBar bar = (CommandBar) bars.get(i);
            sides.set(i, Integer.valueOf(bar.getInitSide()));
            rows.set(i, Integer.valueOf(bar.getInitIndex()));
        }
        relayout();
    }

    public void setShowInitial(boolean b) { showInitial = b; }
    public void beginLoadLayoutData() {}
    public void showInitial() { relayout(); }
    /**
     * setUsePref and setProfileKey only store their values, which nothing in this stub reads.
     */
    public void setUsePref(boolean b) { usePref = b; }
    public void setProfileKey(String key) { profileKey = key; }
    /**
     * saveLayoutDataAs and loadLayoutDataFrom do nothing in this stub, unlike the toolkit, which
     * writes and reads the bar layout, so bars start at their init side and row each time.
     */
    public void saveLayoutDataAs(String name) {}
    public void loadLayoutDataFrom(String name) {}

    private void relayout() {
        String[] places = { BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST };
        for (int s = 0; s < 4; s++) {
            if (areas[s] != null) contentPane.remove(areas[s]);
            areas[s] = null;
            boolean horizontal = s < 2;
            TreeMap rowPanels = new TreeMap();
            for (int i = 0; i < bars.size(); i++) {
                if (((Integer) sides.get(i)).intValue() != (1 << s)) continue;
                CommandBar bar = (CommandBar) bars.get(i);
                bar.setOrientation(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
                JPanel row = (JPanel) rowPanels.get(rows.get(i));
                if (row == null) {
                    row = new JPanel(bar.isStretch() ? (java.awt.LayoutManager) new BorderLayout()
                            : new FlowLayout(FlowLayout.LEFT, 0, 0));
                    rowPanels.put(rows.get(i), row);
                }
                row.add(bar);
            }
            if (rowPanels.isEmpty()) continue;
            areas[s] = new JPanel();
            areas[s].setLayout(new BoxLayout(areas[s], horizontal ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
            for (Iterator it = rowPanels.values().iterator(); it.hasNext();) {
                areas[s].add((JPanel) it.next());
            }
            contentPane.add(areas[s], places[s]);
        }
        contentPane.validate();
    }
}
