// Stand-in for the commercial toolkit's property pane (com.jidesoft.grid.PropertyPane): the
// property table in a scroll pane. It has no tool buttons and no description area.
package com.jidesoft.grid;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PropertyPane extends JPanel {

    private boolean showDescription;

    /**
     * The buttons argument is ignored here.
     */
    public PropertyPane(PropertyTable table, int buttons) {
        super(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void setShowDescription(boolean b) { showDescription = b; }
}
