/*
 * Holds keyed properties for a source object in a map and reports changes through a
 * PropertyChangeSupport and a VetoableChangeSupport, both created with that source, so events name
 * it and not this model. setProperty and removeProperty fire a change named by the key, and the
 * fire methods send on events from elsewhere with this model's source. Vetoable listeners are
 * consulted only through fireVetoableEvent; setting a property never asks them.
 */
package ui.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Keyed properties of a source object; every change is sent to the property change listeners
 * under the key's name.
 */
class ObservableModel
{
    /**
     * Stamped onto re-sent events so listeners see the owning object, not the source of the event
     * that came in.
     */
    private final Object source;
    private final Map properties = new HashMap();
    private final PropertyChangeSupport changeSupport;
    private final VetoableChangeSupport vetoSupport;

    public ObservableModel(Object source)
    {
        this.source = source;
        changeSupport = new PropertyChangeSupport(source);
        vetoSupport = new VetoableChangeSupport(source);
    }

    public Object getProperty(String key)
    {
        return properties.get(key);
    }

    public void setProperty(String key, Object value)
    {
        // put returns the previous value, or null for a new key; PropertyChangeSupport sends
        // nothing when the old and new values are equal and non-null, so setting the same value
        // again is silent.
        Object old = properties.put(key, value);
        changeSupport.firePropertyChange(key, old, value);
    }

    public void removeProperty(String key)
    {
        // The containsKey check keeps the removal of an absent key from firing an event.
        if (properties.containsKey(key)) {
            Object old = properties.remove(key);
            changeSupport.firePropertyChange(key, old, null);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        changeSupport.removePropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l)
    {
        changeSupport.removePropertyChangeListener(name, l);
    }

    public void addVetoableChangeListener(VetoableChangeListener l)
    {
        vetoSupport.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l)
    {
        vetoSupport.removeVetoableChangeListener(l);
    }

    public void addNamedVetoableChangeListener(String name, VetoableChangeListener l)
    {
        vetoSupport.addVetoableChangeListener(name, l);
    }

    public void removeNamedVetoableChangeListener(String name, VetoableChangeListener l)
    {
        vetoSupport.removeVetoableChangeListener(name, l);
    }

    /**
     * Sends the event on with this model's source, to the listeners of its property name.
     */
    public void firePropertyChangeEvent(PropertyChangeEvent ev)
    {
        // A new event is built because an event's source cannot be changed; the old and new values
        // are carried over as they are.
        changeSupport.firePropertyChange(new PropertyChangeEvent(source, ev.getPropertyName(),
                ev.getOldValue(), ev.getNewValue()));
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * Asks the vetoable listeners; with ignoreVeto a veto is swallowed, otherwise it is thrown on.
     */
    public void fireVetoableEvent(PropertyChangeEvent ev, boolean ignoreVeto) throws PropertyVetoException
    {
        try {
            vetoSupport.fireVetoableChange(new PropertyChangeEvent(source, ev.getPropertyName(),
                    ev.getOldValue(), ev.getNewValue()));
        } catch (PropertyVetoException ex) {
            // On a veto, VetoableChangeSupport has already told the notified listeners of the
            // change back to the old value before the exception arrives here.
            if (!ignoreVeto) throw ex;
        }
    }
}
