/*
 * Shows an item's text in a word-wrapped text area whose rows and columns come from the item's
 * Integer attributes. An editable area sits in a scroll pane; a read-only one is shown bare and
 * see-through.
 */
package ui.option;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits or shows an item's text in a multi-line area; a comment is shown read-only, without a
 * frame.
 */
class CommentOptionItem extends TextOptionEditor {
  private final JComponent component;

  public CommentOptionItem(AbstractOptionItem item) {
    this(item, true);
  }

  public CommentOptionItem(AbstractOptionItem item, boolean editable) {
    super(item, new JTextArea());
    JTextArea area = (JTextArea) textComponent;
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setEditable(editable);
    Object rows = item.getAttribute(StringItem.ROWS_KEY);
    if (rows instanceof Integer) {
      area.setRows(((Integer) rows).intValue());
    }
    Object columns = item.getAttribute(StringItem.COLUMNS_KEY);
    if (columns instanceof Integer) {
      area.setColumns(((Integer) columns).intValue());
    }
    // getComponent hands out whichever component is chosen here, so only editable areas can
    // scroll.
    if (editable) {
      component = new JScrollPane(area);
    } else {
      // Not opaque lets the parent's background show through; not focusable keeps the read-only
      // text out of the focus cycle.
      area.setOpaque(false);
      area.setFocusable(false);
      component = area;
    }
  }

  public JComponent getComponent() {
    return component;
  }
}
