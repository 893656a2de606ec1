package ui.option;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of an option table editor. A click on a section header opens or closes the section,
 * and an edit in progress ends when the table loses the focus, e.g. to the dialog's OK button.
 */
class EditorTable extends JTable {
  EditorTable(final OptionTableModel model) {
    super(model);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // This Swing client property stops cell editing when the focus leaves, so a pending edit ends
    // before the dialog reads the items.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // Only header rows react. Clicks on item rows, or below the last row (where rowAtPoint
        // gives -1), are ignored.
        if (row >= 0 && model.getValueAt(row, 0) instanceof NonEditableItem) {
          model.toggle(row);
        }
      }
    });
  }
}
