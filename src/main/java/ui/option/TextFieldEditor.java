package ui.option;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Edits an item's value as the text of a one-line field.
 */
class TextFieldEditor extends TextOptionEditor {
  public TextFieldEditor(AbstractOptionItem item) {
    this(item, new JTextField(getColumns(item)));
  }

  public TextFieldEditor(AbstractOptionItem item, JTextComponent field) {
    super(item, field);
  }

  /**
   * Restricts what can be typed into the field.
   */
  public void setFilter(DocumentFilter filter) {
    // A null filter removes the current one.
    Document d = textComponent.getDocument();
    // Only an AbstractDocument takes a filter; any other document is left unfiltered.
    if (d instanceof AbstractDocument) {
      ((AbstractDocument) d).setDocumentFilter(filter);
    }
  }
}
