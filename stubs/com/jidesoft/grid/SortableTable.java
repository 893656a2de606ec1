// Stand-in for the commercial toolkit's sortable table (com.jidesoft.grid.SortableTable): a JTable
// sorted by clicking its headers (a TableRowSorter, which re-sorts on changes when auto resort is on),
// with a renderer used for cells that have none.
package com.jidesoft.grid;

import java.util.EventObject;

import javax.swing.DefaultRowSorter;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

    private TableCellRenderer defaultCellRenderer;
    private boolean autoResort = true;
    private boolean autoSelectText;

    public SortableTable(TableModel model) {
        this(model, null, null);
    }

    public SortableTable(TableModel model, TableColumnModel columns, ListSelectionModel selection) {
        super(model, columns, selection);
        setAutoCreateRowSorter(true);
    }

    /** The model row shown at the view row. */
    public int getActualRowAt(int row) {
        return convertRowIndexToModel(row);
    }

    public void setSortable(boolean sortable) {
        setSortingEnabled(sortable);
    }

    public void setSortingEnabled(boolean enabled) {
        setAutoCreateRowSorter(enabled);
        if (!enabled) setRowSorter(null);
    }

    public void setAutoResort(boolean b) {
        autoResort = b;
        setRowSorter(getRowSorter());
    }

    public void setRowSorter(RowSorter sorter) {
        super.setRowSorter(sorter);
        if (sorter instanceof DefaultRowSorter) ((DefaultRowSorter) sorter).setSortsOnUpdates(autoResort);
    }

    /** When set, the text of a text field editor is selected as editing starts. */
    public void setAutoSelectTextWhenStartsEditing(boolean b) {
        autoSelectText = b;
    }

    public boolean editCellAt(int row, int column, EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing && autoSelectText && getEditorComponent() instanceof javax.swing.text.JTextComponent) {
            ((javax.swing.text.JTextComponent) getEditorComponent()).selectAll();
        }
        return editing;
    }

    public void setDefaultCellRenderer(TableCellRenderer renderer) {
        defaultCellRenderer = renderer;
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        if (defaultCellRenderer != null && getColumnModel().getColumn(column).getCellRenderer() == null) {
            return defaultCellRenderer;
        }
        return super.getCellRenderer(row, column);
    }
}
