package app.layout.tracks;

import java.util.HashMap;

import app.graph.util.AbstractMapper;
import y.util.Port;

/**
 Maps port objects to arbitrary values.
 */
class PortMapping extends AbstractMapper {

    /**
     * Values are looked up by the keys' own equals and hashCode. An unset port yields null.
     */
    private HashMap portValues = new HashMap();

    public PortMapping() {
    }

    /**
     Returns true if key is a port.
     @param key the key to be tested.
     */
    public boolean accepts(Object key) {
        // Only Port instances are accepted, and other keys are rejected.
        if (key instanceof Port)
            return true;
        else
            return false;
    }

    /**
     Returns an arbitrary value for a given port.
     @param key the port of which a value to be returned.
     */
    public Object get(Object key) {
        return portValues.get(key);
    }

    /**
     Stores an arbitrary <code>value</code> for a given <code>port</code>.
     @param port the port of which a value to be stored.
     @param value the value of <code>port</code> to be stored.
     */
    public void putValue(Port port, Object value) {
        portValues.put(port, value);
    }
}
