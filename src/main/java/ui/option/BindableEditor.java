package ui.option;

import java.beans.PropertyChangeListener;

/**
 * An object whose properties can be observed, all at once or one by name.
 */
public interface BindableEditor {
  public void addPropertyChangeListener(PropertyChangeListener l);

  public void removePropertyChangeListener(PropertyChangeListener l);

  /**
   * A listener added by name gets only that property's events.
   */
  public void addPropertyChangeListener(String name, PropertyChangeListener l);

  public void removePropertyChangeListener(String name, PropertyChangeListener l);
}
