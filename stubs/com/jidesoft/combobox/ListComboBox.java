// Stand-in for the commercial toolkit's list combo box (com.jidesoft.combobox.ListComboBox): the
// value is chosen from a list of items (a double click or Enter confirms).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListComboBox extends AbstractComboBox {

    private Object[] items;

    public ListComboBox(Object[] items) {
        this.items = items;
    }

    public PopupPanel createPopupComponent() {
        final JList list = new JList(items);
        final PopupPanel panel = new PopupPanel() {
            public void setSelectedObject(Object item) {
                super.setSelectedObject(item);
                list.setSelectedValue(item, true);
            }
        };
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (list.getSelectedValue() != null) panel.setSelectedObject(list.getSelectedValue());
            }
        });
        list.addMouseListener(new MouseAdapter() {
            // A single click only marks the item here; the value is taken on OK, a double click or
            // Enter, whereas the toolkit's list popup takes the item on a click.
            public void mouseClicked(MouseEvent e) {
                JButton ok = panel.getRootPane().getDefaultButton();
                if (e.getClickCount() == 2 && ok != null) ok.doClick();
            }
        });
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        return panel;
    }
}
