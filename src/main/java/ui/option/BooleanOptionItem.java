/*
 * Binds a check box to an item: the box starts from the item's Boolean value and its enabled and
 * undefined states, and every change of the box's state clears the undefined state and reports the
 * change to listeners.
 */
package ui.option;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Edits a Boolean value with a check box.
 */
class BooleanOptionItem extends AbstractOption {
  private final JCheckBox checkBox = new JCheckBox();

  public BooleanOptionItem(AbstractOptionItem item) {
    super(item);
    if (item.getValue() instanceof Boolean) {
      checkBox.setSelected(((Boolean) item.getValue()).booleanValue());
    }
    checkBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        boolean now = e.getStateChange() == ItemEvent.SELECTED;
        setUpdating(false);
        fireValueChanged(Boolean.valueOf(!now), Boolean.valueOf(now));
      }
    });
    setUpdating(item.isUndefined());
    setEnabled(item.isEnabled());
  }

  public Object getValue() {
    return Boolean.valueOf(checkBox.isSelected());
  }

  /**
   * Any value but Boolean.TRUE, null included, clears the box; a changed state goes through the
   * listener above.
   */
  public void setValue(Object value) {
    checkBox.setSelected(Boolean.TRUE.equals(value));
  }

  public JComponent getComponent() {
    return checkBox;
  }
}
