package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * Base of the item editors: keeps the edited item and sends the editor's changes to listeners.
 */
abstract class AbstractOption implements OptionVisitor, BindableEditor, Describable {
  public static final String VALUE_PROPERTY = "value";
  public static final String ENABLED_PROPERTY = "enabled";
  /**
   * The event name is "undefined", the same as the item's undefined property, not "updating".
   */
  public static final String UPDATING_PROPERTY = "undefined";

  protected final AbstractOptionItem item;

  private final ObservableModel events;

  /** Shown as "undefined": the editor holds no common value. */
  private boolean updating;

  /** Editor changes are written to the item at once. */
  private boolean autoCommit = false;

  /** Changes of the item's choices and renderer are taken over by the editor. */
  private boolean autoAdopt = true;

  protected AbstractOption(AbstractOptionItem item) {
    this.item = item;
    events = new ObservableModel(this);
  }

  public AbstractOptionItem getItem() {
    return item;
  }

  public abstract Object getValue();

  public abstract void setValue(Object value);

  public boolean isEnabled() {
    // The enabled state lives only on the component.
    return getComponent().isEnabled();
  }

  public void setEnabled(boolean enabled) {
    boolean old = getComponent().isEnabled();
    // Listeners hear only real changes.
    if (old != enabled) {
      getComponent().setEnabled(enabled);
      fireEnabledChanged(old, enabled);
    }
  }

  public boolean isUpdating() {
    return updating;
  }

  public void setUpdating(boolean flag) {
    if (updating != flag) {
      updating = flag;
      // Only a real change gets here, so the old value is always !flag.
      fireUpdatingChanged(!flag, flag);
    }
  }

  public abstract javax.swing.JComponent getComponent();

  public boolean isAutoCommit() {
    return autoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  public boolean isAutoAdopt() {
    return autoAdopt;
  }

  public void setAutoAdopt(boolean autoAdopt) {
    this.autoAdopt = autoAdopt;
  }

  public boolean isSupported() {
    return true;
  }

  public void setVisible(boolean visible) {
    getComponent().setVisible(visible);
  }

  /**
   * False when the editor's text or selection gives no value of the item's type.
   */
  public boolean isEditable() {
    // Any runtime exception from reading the editor counts as "not editable".
    try {
      getValue();
      return true;
    } catch (RuntimeException ex) {
      return false;
    }
  }

  public void setModified(boolean modified) {
    // the editor keeps no modified state; its value is compared with the item's on refresh
  }

  public void commitValue() {
    // While the editor is undefined, the item keeps its old value.
    if (!isUpdating()) {
      item.setValue(getValue());
    }
  }

  public void refresh() {
    // The value is written first. An undefined editor writes no value, yet the item is still
    // marked undefined.
    commitValue();
    item.setUndefined(isUpdating());
    item.setEnabled(isEnabled());
  }

  public void validate() {
    // The undefined state is set before the value, and the value is set only for a defined item.
    // Otherwise an editor's setValue that clears the updating flag would drop the undefined state.
    setUpdating(item.isUndefined());
    if (!item.isUndefined()) {
      setValue(item.getValue());
    }
    setEnabled(item.isEnabled());
  }

  /**
   * Shows the item's default value.
   */
  public void reset() {
    // The undefined state is cleared first, so the default shows as a real value.
    setUpdating(false);
    setValue(item.getDefaultValue());
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    events.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    events.removePropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    events.addPropertyChangeListener(name, l);
  }

  public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    events.removePropertyChangeListener(name, l);
  }

  public void addVetoableChangeListener(VetoableChangeListener l) {
    events.addVetoableChangeListener(l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l) {
    events.removeVetoableChangeListener(l);
  }

  /**
   * Same as addVetoableChangeListener.
   */
  public void addListener(VetoableChangeListener l) {
    addVetoableChangeListener(l);
  }

  public void removeListener(VetoableChangeListener l) {
    removeVetoableChangeListener(l);
  }

  protected void fireVetoableChange(String name, Object oldValue, Object newValue) throws PropertyVetoException {
    events.fireVetoableEvent(new PropertyChangeEvent(this, name, oldValue, newValue), false);
  }

  protected void firePropertyChange(String name, Object oldValue, Object newValue) {
    events.firePropertyChange(name, oldValue, newValue);
  }

  /**
   * Tells the listeners about the new value; with auto commit the item takes it over.
   */
  protected void fireValueChanged(Object oldValue, Object newValue) {
    // Listeners hear the change before the item takes it. Auto commit still writes nothing while
    // the editor is undefined.
    firePropertyChange(VALUE_PROPERTY, oldValue, newValue);
    if (isAutoCommit()) {
      commitValue();
    }
  }

  protected void fireEnabledChanged(boolean oldValue, boolean newValue) {
    firePropertyChange(ENABLED_PROPERTY, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }

  protected void fireUpdatingChanged(boolean oldValue, boolean newValue) {
    firePropertyChange(UPDATING_PROPERTY, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }
}
