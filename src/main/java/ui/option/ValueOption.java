package ui.option;

import javax.swing.JComponent;

/**
 * The row of an option table that edits one item. The table draws and edits the value, so the row
 * has no component of its own; it keeps the edited value until it is committed to the item.
 */
class ValueOption extends AbstractOption implements OptionHandler2 {
  /**
   * The edited value; it reaches the item only when committed.
   */
  private Object value;
  private boolean enabled = true;
  private boolean visible = true;

  private ValueOption(AbstractOptionItem item) {
    super(item);
  }

  /**
   * A row showing the item's current value.
   */
  static ValueOption create(AbstractOptionItem item) {
    ValueOption option = new ValueOption(item);
    option.validate();
    return option;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object newValue) {
    Object old = value;
    value = newValue;
    // Fires even when the new value equals the old, unlike setEnabled.
    fireValueChanged(old, newValue);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    // Fires only on a real change, so the old value passed is always !enabled.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      fireEnabledChanged(!enabled, enabled);
    }
  }

  public void setVisible(boolean visible) {
    // No event is fired for visibility.
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  public JComponent getComponent() {
    // Null: the table draws and edits the value itself.
    return null;
  }

  public boolean isRequired() {
    return false;
  }

  /**
   * Rows of disabled items are not edited.
   */
  public boolean isNullable() {
    return isEnabled();
  }

  public String getLabel() {
    return item.getLabel();
  }

  /**
   * The item's attribute under the given key.
   */
  public Object getValue(String key) {
    return item.getAttribute(key);
  }
}
