package ui.option;

import java.beans.VetoableChangeListener;

/**
 * An object whose changes can be vetoed by its listeners.
 */
public interface Describable {
  /**
   * The listener may veto a change by throwing PropertyVetoException.
   */
  public void addListener(VetoableChangeListener l);

  public void removeListener(VetoableChangeListener l);
}
