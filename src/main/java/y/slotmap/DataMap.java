/*
 * Read-only lookup of a key's value as Object, int, double or boolean.
 */
package y.slotmap;

public interface DataMap {
    Object getObject(Object key);

    int getInt(Object key);

    double getDouble(Object key);

    boolean getBoolean(Object key);
}
