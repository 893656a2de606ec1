// Stand-in for the commercial toolkit's property table model (com.jidesoft.grid.PropertyTableModel):
// name/value rows of the given properties, grouped under a category row per category (in order of
// first appearance, collapsed until expanded). Properties without a category come first.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel extends AbstractTableModel {

    /** The row heading one category. */
    static class CategoryProperty extends Property {
        List children = new ArrayList();
        boolean expanded;

        CategoryProperty(String name) {
            super(name);
            setCategoryRow(true);
            setEditable(false);
        }

        public Object getValue() { return null; }
        public void setValue(Object value) {}
    }

    private List topLevel = new ArrayList();
    private List rows = new ArrayList();

    public PropertyTableModel(List properties) {
        LinkedHashMap categories = new LinkedHashMap();
        List uncategorized = new ArrayList();
        for (Iterator it = (properties == null) ? new ArrayList().iterator() : properties.iterator(); it.hasNext();) {
            Property p = (Property) it.next();
            String category = p.getCategory();
            if (category == null || category.length() == 0) {
                uncategorized.add(p);
                continue;
            }
            CategoryProperty c = (CategoryProperty) categories.get(category);
            if (c == null) categories.put(category, c = new CategoryProperty(category));
            c.children.add(p);
        }
        topLevel.addAll(uncategorized);
        topLevel.addAll(categories.values());
        refreshRows();
    }

    private void refreshRows() {
        rows.clear();
        for (Iterator it = topLevel.iterator(); it.hasNext();) {
            Property p = (Property) it.next();
            rows.add(p);
            if (p instanceof CategoryProperty && ((CategoryProperty) p).expanded) {
                rows.addAll(((CategoryProperty) p).children);
            }
        }
    }

    /** Expands or collapses the category row at the index; other rows are left alone. */
    void expandRow(int row, boolean expand) {
        Property p = getPropertyAt(row);
        if (!(p instanceof CategoryProperty) || ((CategoryProperty) p).expanded == expand) return;
        ((CategoryProperty) p).expanded = expand;
        refreshRows();
        fireTableDataChanged();
    }

    public Property getPropertyAt(int row) {
        return (row < 0 || row >= rows.size()) ? null : (Property) rows.get(row);
    }

    public int getRowCount() { return rows.size(); }
    public int getColumnCount() { return 2; }

    public String getColumnName(int column) {
        return (column == 0) ? "Property" : "Value";
    }

    public Object getValueAt(int row, int column) {
        Property p = getPropertyAt(row);
        return (column == 0) ? p.getName() : p.getValue();
    }

    public boolean isCellEditable(int row, int column) {
        Property p = getPropertyAt(row);
        return column == 1 && !p.isCategoryRow() && p.isEditable();
    }

    public void setValueAt(Object value, int row, int column) {
        if (!isCellEditable(row, column)) return;
        getPropertyAt(row).setValue(value);
        fireTableRowsUpdated(row, row);
    }
}
