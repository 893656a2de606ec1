package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * This class supports multi-cast events for property and constraint changes
 * by re-firing the events it receives.
 */
class ChildChangeSupport extends ObservableModel
					     implements PropertyChangeListener,
								    VetoableChangeListener
{

    /**
    * Creates a change support for the specified source.
    */
    public ChildChangeSupport(Object source)
    {
        super(source);
    }

    /*
    * Catch property change events and fire them again.
    */
    public void propertyChange(PropertyChangeEvent ev)
    {
        firePropertyChangeEvent(ev);
    }

    /**
    * Catch vetoable change events and fire them again.
    */
    public void vetoableChange(PropertyChangeEvent ev) throws PropertyVetoException
    {
        fireVetoableEvent(ev, false);
    }
} // class ChildChangeSupport
