/*
 * Serves both as a combo box renderer and as a table cell renderer, passing each call to a
 * delegate that the setters can swap. Before delegating, it replaces the shared undefined marker
 * of AbstractOptionItem with null, so the delegate draws an empty cell.
 */
package ui.option;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the values of a combo box, or of a table cell, with an exchangeable renderer; the
 * undefined marker is shown empty.
 */
class DualCellRenderer implements ListCellRenderer, TableCellRenderer {
  /**
   * Default delegates let the renderer work before any setter is called.
   */
  private ListCellRenderer listRenderer = new DefaultListCellRenderer();
  private TableCellRenderer tableRenderer = new DefaultTableCellRenderer();

  public void setListRenderer(ListCellRenderer renderer) {
    listRenderer = renderer;
  }

  public void setTableRenderer(TableCellRenderer renderer) {
    tableRenderer = renderer;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus) {
    // Compared by identity, so only the marker object itself is blanked; every other value reaches
    // the delegate unchanged.
    if (value == AbstractOptionItem.undefinedMarker) {
      value = null;
    }
    return listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    if (value == AbstractOptionItem.undefinedMarker) {
      value = null;
    }
    return tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }
}
