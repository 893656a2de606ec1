package ui.option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import app.graph.util.ConverterRegistry;

/**
 * The rows of an option table: the editor's rows, and the rows of each open section under its
 * header. Every column of a row holds the row itself; the third column edits the value.
 */
class OptionTableModel extends AbstractTableModel {
  private final OptionTableEditor editor;
  private List rows;

  OptionTableModel(OptionTableEditor editor) {
    this.editor = editor;
  }

  private List rows() {
    // The rows are built lazily and dropped by fireTableDataChanged, so they follow which sections
    // are open.
    if (rows == null) {
      rows = new ArrayList();
      for (Iterator it = editor.iterator(); it.hasNext();) {
        Object row = it.next();
        rows.add(row);
        // Only open headers add their items' rows; a closed section shows its header alone.
        if (row instanceof NonEditableItem && ((NonEditableItem) row).isSelected()) {
          for (Iterator items = ((NonEditableItem) row).iterator(); items.hasNext();) {
            rows.add(items.next());
          }
        }
      }
    }
    return rows;
  }

  public int getRowCount() {
    return rows().size();
  }

  public int getColumnCount() {
    return 3;
  }

  public Object getValueAt(int row, int column) {
    // Every column gets the whole row object; the renderers choose what to show.
    return rows().get(row);
  }

  public boolean isCellEditable(int row, int column) {
    // Only the third column of an item row can be edited; headers stay read-only.
    return column == 2 && rows().get(row) instanceof ValueOption;
  }

  /**
   * Gives the row the edited value; a text is converted to the type of the item's value. A text
   * that does not convert, or a value the editor does not allow, leaves the row as it was.
   */
  public void setValueAt(Object value, int row, int column) {
    ValueOption option = (ValueOption) rows().get(row);
    // An empty text is not parsed; it goes to the empty check below.
    if (value instanceof String && !"".equals(value)) {
      try {
        // A parse failure throws IllegalArgumentException (NumberFormatException is one), and the
        // edit is dropped.
        value = ConverterRegistry.getDefaultConverter().parse((String) value, option.getItem().getClassType());
      } catch (IllegalArgumentException ex) {
        return;
      }
    }
    // null needs isNullAllowed and an empty text needs isEmptyAllowed; any other value passes.
    if (value == null ? !editor.isNullAllowed() : "".equals(value) && !editor.isEmptyAllowed()) {
      return;
    }
    // The row is marked defined before the value is set, so it shows the new value.
    option.setUpdating(false);
    option.setValue(value);
    fireTableRowsUpdated(row, row);
  }

  /**
   * Opens or closes the section whose header is in the given row.
   */
  void toggle(int row) {
    NonEditableItem section = (NonEditableItem) rows().get(row);
    section.setSelected(!section.isSelected());
    fireTableDataChanged();
  }

  public void fireTableDataChanged() {
    // The rows are rebuilt on next access, after a toggle or any other data change.
    rows = null;
    super.fireTableDataChanged();
  }
}
