/*
 * Lets a listener observe, or veto, the property changes of all of a container's children at once,
 * or only those of one named property.
 */
package ui.option;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * A container that passes on the property changes of its children.
 */
public interface ChildPropertySource {
  public void addChildPropertyChangeListener(PropertyChangeListener l);

  public void removeChildPropertyChangeListener(PropertyChangeListener l);

  /**
   * The named forms only hear changes of the property with that name.
   */
  public void addChildPropertyChangeListener(String name, PropertyChangeListener l);

  public void removeChildPropertyChangeListener(String name, PropertyChangeListener l);

  public void addChildVetoableChangeListener(VetoableChangeListener l);

  public void removeChildVetoableChangeListener(VetoableChangeListener l);

  public void addChildVetoableChangeListener(String name, VetoableChangeListener l);

  public void removeChildVetoableChangeListener(String name, VetoableChangeListener l);
}
