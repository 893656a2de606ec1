package ui.option;

import javax.swing.JComponent;

/**
 * The editor of one option item.
 */
public interface OptionVisitor extends OptionItem {
  public AbstractOptionItem getItem();

  public boolean isSupported();

  public void setVisible(boolean visible);

  /**
   * Tells whether the editor holds a value it can hand to its item.
   */
  public boolean isEditable();

  public void setModified(boolean modified);

  /**
   * This is the value shown, which can differ from the item's until commitValue.
   */
  public Object getValue();

  public void setValue(Object value);

  public boolean isEnabled();

  public void setEnabled(boolean enabled);

  /**
   * Tells whether the editor shows no value (the item's value is undefined).
   */
  public boolean isUpdating();

  /**
   * Edits clear this flag; SpinnerEditor sets it to false on every change.
   */
  public void setUpdating(boolean undefined);

  /**
   * Tells whether the editor takes over changes of the item's choices and renderer.
   */
  public boolean isAutoAdopt();

  /**
   * Adopts the item's value, undefined state and enabled state.
   */
  public void validate();

  /**
   * Writes the editor's value to the item.
   */
  public void commitValue();

  /**
   * Writes the editor's value, undefined state and enabled state to the item.
   */
  public void refresh();

  public JComponent getComponent();
}
