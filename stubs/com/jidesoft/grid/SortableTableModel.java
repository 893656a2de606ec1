// Stand-in for the commercial toolkit's sorting table model (com.jidesoft.grid.SortableTableModel):
// a model that wraps the actual one. The SortableTable stand-in sorts through a RowSorter instead,
// so its model is never one of these.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface SortableTableModel extends TableModel {
    TableModel getActualModel();
}
