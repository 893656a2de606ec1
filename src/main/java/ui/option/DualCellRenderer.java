package ui.option;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a combo box's values with an exchangeable renderer; the undefined marker is shown
 * empty.
 */
class DualCellRenderer implements ListCellRenderer {
  private ListCellRenderer listRenderer = new DefaultListCellRenderer();

  public void setListRenderer(ListCellRenderer renderer) {
    listRenderer = renderer;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus) {
    if (value == AbstractOptionItem.undefinedMarker) {
      value = null;
    }
    return listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }
}
