/*
 * Read-write per-key store with typed accessors; SlotPool creates SlotMap instances under this
 * type.
 */
package y.slotmap;

public interface NodeMap extends DataMap, Accessible, Bends {
    void setObject(Object key, Object value);

    Object getObject(Object key);

    void setBoolean(Object key, boolean value);

    boolean getBoolean(Object key);

    void setDouble(Object key, double value);

    double getDouble(Object key);

    void setInt(Object key, int value);

    int getInt(Object key);
}
