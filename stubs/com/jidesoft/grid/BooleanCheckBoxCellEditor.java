// Stand-in for the commercial toolkit's check-box cell editor (com.jidesoft.grid.BooleanCheckBoxCellEditor).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanCheckBoxCellEditor extends ContextSensitiveCellEditor {

    protected JCheckBox _checkBox = new JCheckBox();

    public BooleanCheckBoxCellEditor() {
        _checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        _checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    public Object getCellEditorValue() {
        return Boolean.valueOf(_checkBox.isSelected());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        _checkBox.setSelected(Boolean.TRUE.equals(value));
        _checkBox.setBackground(table.getSelectionBackground());
        return _checkBox;
    }
}
