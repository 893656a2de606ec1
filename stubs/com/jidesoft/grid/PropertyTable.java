// Stand-in for the commercial toolkit's property table (com.jidesoft.grid.PropertyTable): a
// two-column table over a PropertyTableModel. Values are shown through their converters and edited
// with the editor CellEditorManager holds for the property's type and editor context; a click on a
// category row expands or collapses it.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyTable extends JTable {

    private ContextSensitiveCellRenderer valueRenderer = new ContextSensitiveCellRenderer();
    private DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Property p = getPropertyAt(row);
            boolean category = (p != null) && p.isCategoryRow();
            // Text markers stand in for the expand and collapse icons the real table draws beside
            // category names.
            if (category) value = (isExpanded(p) ? "- " : "+ ") + value;
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setFont(category ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
            return this;
        }
    };

    public PropertyTable(PropertyTableModel model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                Property p = getPropertyAt(row);
                if (p != null && p.isCategoryRow()) expandRow(row, !isExpanded(p));
            }
        });
    }

    private Property getPropertyAt(int row) {
        return (getModel() instanceof PropertyTableModel) ? ((PropertyTableModel) getModel()).getPropertyAt(row) : null;
    }

    private static boolean isExpanded(Property p) {
        return (p instanceof PropertyTableModel.CategoryProperty) && ((PropertyTableModel.CategoryProperty) p).expanded;
    }

    public void expandRow(int row, boolean expand) {
        if (isEditing()) getCellEditor().stopCellEditing();
        ((PropertyTableModel) getModel()).expandRow(row, expand);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == 0) return nameRenderer;
        Property p = getPropertyAt(row);
        valueRenderer.setType((p == null) ? null : p.getType());
        valueRenderer.setConverterContext((p == null) ? null : p.getConverterContext());
        return valueRenderer;
    }

    public TableCellEditor getCellEditor(int row, int column) {
        Property p = getPropertyAt(row);
        if (column == 1 && p != null && !p.isCategoryRow()) {
            CellEditor editor = CellEditorManager.getEditor(p.getType(), p.getEditorContext());
            if (editor instanceof ContextSensitiveCellEditor) {
                ContextSensitiveCellEditor e = (ContextSensitiveCellEditor) editor;
                e.setType(p.getType());
                e.setConverterContext(p.getConverterContext());
                e.setEditorContext(p.getEditorContext());
            }
            if (editor instanceof TableCellEditor) return (TableCellEditor) editor;
        }
        return super.getCellEditor(row, column);
    }
}
