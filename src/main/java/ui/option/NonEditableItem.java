package ui.option;

import javax.swing.JComponent;

/**
 * The header row of a section in an option table, with the rows of the section's items as
 * children; it is shown open (selected) or closed.
 */
class NonEditableItem extends OptionGroup2 implements OptionHandler2 {
  private final ItemContainer section;
  /**
   * Sections start open, so all their rows show until the header is clicked.
   */
  private boolean open = true;

  NonEditableItem(ItemContainer section) {
    this.section = section;
  }

  public boolean isSelected() {
    return open;
  }

  public void setSelected(boolean open) {
    this.open = open;
  }

  /**
   * A header is always required and visible, and never null.
   */
  public boolean isRequired() {
    return true;
  }

  public boolean isVisible() {
    return true;
  }

  public boolean isNullable() {
    return false;
  }

  public String getLabel() {
    return section.getTitle();
  }

  /**
   * The section's property under the given key.
   */
  public Object getValue(String key) {
    return section.getProperty(key);
  }

  public JComponent getComponent() {
    // Headers have no editing component; in a table they appear only as a row.
    return null;
  }
}
