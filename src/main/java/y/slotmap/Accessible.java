package y.slotmap;

/**
 * Typed write access by key; the write side of DataMap.
 */
public interface Accessible {
    void setObject(Object key, Object value);

    void setInt(Object key, int value);

    void setDouble(Object key, double value);

    void setBoolean(Object key, boolean value);
}
