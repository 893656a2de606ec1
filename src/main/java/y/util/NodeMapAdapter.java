/*
 * The NodeMap counterpart of EdgeMapAdapter: each read and write throws by default. A subclass
 * overrides just the value kinds it backs, and a mismatch shows up only when the accessor is
 * called, never when the map is built or passed around.
 */
package y.util;

import y.slotmap.NodeMap;

/**
 * Base for node maps that serve only some of the value kinds: every accessor not overridden
 * throws UnsupportedOperationException.
 */
public abstract class NodeMapAdapter implements NodeMap {

    public Object getObject(Object key) {
        throw new UnsupportedOperationException();
    }

    public int getInt(Object key) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
        throw new UnsupportedOperationException();
    }

    public boolean getBoolean(Object key) {
        throw new UnsupportedOperationException();
    }

    public void setObject(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    public void setInt(Object key, int value) {
        throw new UnsupportedOperationException();
    }

    public void setDouble(Object key, double value) {
        throw new UnsupportedOperationException();
    }

    public void setBoolean(Object key, boolean value) {
        throw new UnsupportedOperationException();
    }
}
