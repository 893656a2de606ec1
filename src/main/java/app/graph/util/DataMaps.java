/*
 * Builds DataMap implementations of three kinds: views over plain arrays indexed by a Node's or
 * Edge's index(), views over a java.util.Map, and versioned caches that keep one entry object per
 * key. The array views cast the key and index whichever of their four arrays matches the value
 * type, and report a null array as an unsupported type. MapView reads a Map with number and
 * boolean coercion, and MutableMapView writes boxed values back into the same Map. Each cache
 * reads entries through a lookup map, creates them through a store, and stamps them with a version
 * so that setDefault makes every stored value stale in one step.
 */
package app.graph.util;

import java.util.HashMap;
import java.util.Map;
import y.slotmap.Bends;
import y.slotmap.DataMap;
import y.slotmap.Accessible;
import y.slotmap.Edge;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeMap;

/**
 * Factory class containing static methods which build implementors of
 * <code>DataMap</code> based on the options supplied to the factory methods.
 */
public class DataMaps {

    // NodeMaps
    
    /** 
     * Get a <code>NodeMap</code> which uses the supplied array to keep track
     * of the nodes' data, indexed by node index.
     */
    public static NodeMap fromDoubles(double[] data) {
        // The array is stored by reference, so setDouble writes into the caller's array and
        // outside changes to it show through; all non-double getters and setters throw
        // UnsupportedOperationException because their arrays are null.
        return new NodeArrayData(data, null, null, null);
    }

    /**
     * Only int reads and writes are backed; the other three value types are unsupported.
     */
    public static NodeMap fromInts(int[] data) {
        return new NodeArrayData(null, data, null, null);
    }

    /**
     * Only boolean reads and writes are backed; the other three value types are unsupported.
     */
    public static NodeMap fromBooleans(boolean[] data) {
        return new NodeArrayData(null, null, data, null);
    }

    /**
     * Only Object reads and writes are backed; the other three value types are unsupported.
     */
    public static NodeMap fromObjects(Object[] data) {
        return new NodeArrayData(null, null, null, data);
    }

    /**
     * Any of the four arrays may be null, and each null one makes its value type unsupported; the
     * supplied arrays must be at least as long as the largest node index used.
     */
    public static NodeMap fromArrays(double[] dData, int[] iData, boolean[] bData, Object[] oData) {
        return new NodeArrayData(dData, iData, bData, oData);
    }

    // EdgeMaps

    /** 
     * Get a <code>EdgeMap</code> which uses the supplied array to keep track
     * of the edges' data, indexed by edge index.
     */
    public static EdgeMap edgeDoubles(double[] data) {
        // Same as fromDoubles but keys are cast to Edge; the array is shared with the caller, not
        // copied.
        return new EdgeArrayData(data, null, null, null);
    }

    public static EdgeMap edgeInts(int[] data) {
        return new EdgeArrayData(null, data, null, null);
    }
    
    public static EdgeMap edgeBooleans(boolean[] data) {
        return new EdgeArrayData(null, null, data, null);
    }

    public static EdgeMap edgeObjects(Object[] data) {
        return new EdgeArrayData(null, null, null, data);
    }

    public static EdgeMap edgeArrays(double[] dData, int[] iData, boolean[] bData, Object[] oData) {
        // Any mix of arrays may be passed; each null one makes the matching getter and setter
        // throw UnsupportedOperationException.
        return new EdgeArrayData(dData, iData, bData, oData);
    }

    // Map-backed implementations.

    /** Returns an empty hash-backed NodeMap */
    public static NodeMap newDataMap() {
        // The result also implements EdgeMap and Bends, and because keys go straight into a
        // HashMap any object, not only a Node, can be a key.
        return new MutableMapView(new HashMap());
    }
    
    /** Returns a NodeMap backed by the given map */
    public static NodeMap wrapDataMap(Map map) {
        // Writes go into the caller's map, so entries it already holds are visible and changes are
        // shared both ways.
        return new MutableMapView(map);
    }

    /** Returns an empty hash-backed EdgeMap */
    public static EdgeMap newWritableMap() {
        return new MutableMapView(new HashMap());
    }

    /** Returns an EdgeMap backed by the given map */
    public static EdgeMap wrapWritableMap(Map map) {
        // Returns the same view class as wrapDataMap; only the declared return type differs.
        return new MutableMapView(map);
    }

    /** Returns an empty hash-backed map */
    public static Bends newMutableMap() {
        // Delegates so that both Bends factories produce a MutableMapView over a map.
        return wrapMutableMap(new HashMap());
    }

    /** Returns a map backed by the given map */
    public static Bends wrapMutableMap(Map map) {
        return new MutableMapView(map);
    }

    /**
     * Array-backed NodeMap: each value type has its own array, and a node's slot is the element at
     * its index().
     */
    static final class NodeArrayData implements NodeMap {
        /**
         * A null array in any of these four fields marks that value type as unsupported rather
         * than empty.
         */
        double[] doubles;
        int[] ints;
        boolean[] booleans;
        Object[] objects;

        /**
         * Stores the caller's arrays without copying them.
         */
        NodeArrayData(double[] doubles, int[] ints, boolean[] booleans, Object[] objects) {
            this.doubles = doubles;
            this.ints = ints;
            this.booleans = booleans;
            this.objects = objects;
        }

        /**
         * Turns exceptions into argument errors: a key that is not a Node gives
         * ClassCastException, and a NullPointerException is blamed on a null key if there is one,
         * otherwise on the objects array being absent.
         */
        public Object getObject(Object node) {
            try {
                // An index outside the array is not caught and surfaces as
                // ArrayIndexOutOfBoundsException.
                return objects[((Node)node).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                // Reached when the key is non-null, so the exception is reported as the Object
                // slot not being backed by an array.
                throw new UnsupportedOperationException("Cannot get Object from this type of Map!");
            }
        }

        /**
         * Same exception mapping as getObject, applied to the doubles array.
         */
        public double getDouble(Object node) {
            try {
                return doubles[((Node)node).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get double from this type of Map!");
            }
        }

        /**
         * Same exception mapping as getObject, applied to the ints array.
         */
        public int getInt(Object node) {
            try {
                return ints[((Node)node).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get int from this type of Map!");
            }
        }

        /**
         * Same exception mapping as getObject, applied to the booleans array.
         */
        public boolean getBoolean(Object node) {
            try {
                return booleans[((Node)node).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");
            }
        }

        /**
         * Writes are in place, so the new value is also seen by anyone holding the objects array.
         */
        public void setObject(Object node, Object value) {
            try {
                objects[((Node)node).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set Object in this type of Map!");
            }
        }

        /**
         * Same exception mapping as setObject; the double goes into the shared doubles array.
         */
        public void setDouble(Object node, double value) {
            try {
                doubles[((Node)node).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set double in this type of Map!");
            }
        }

        public void setInt(Object node, int value) {
            try {
                ints[((Node)node).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set int in this type of Map!");
            }
        }

        /**
         * Same exception mapping as setObject; the boolean goes into the shared booleans array.
         */
        public void setBoolean(Object node, boolean value) {
            try {
                booleans[((Node)node).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Node.");
            } catch (NullPointerException ex) {
                if (node == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");
            }
        }        
    }

    /**
     * Mirrors NodeArrayData but casts keys to Edge and indexes by the edge's index(), with the
     * same rule that a null array means an unsupported value type.
     */
    private static final class EdgeArrayData implements EdgeMap {
        double[] doubles;
        int[] ints;
        boolean[] booleans;
        Object[] objects;

        EdgeArrayData(double[] doubles, int[] ints, boolean[] booleans, Object[] objects) {
            this.doubles = doubles;
            this.ints = ints;
            this.booleans = booleans;
            this.objects = objects;
        }

        /**
         * A non-Edge key becomes IllegalArgumentException; a NullPointerException with a non-null
         * key is reported as the missing objects array.
         */
        public Object getObject(Object edge) {
            try {
                return objects[((Edge)edge).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get Object from this type of Map!");
            }
        }

        /**
         * Same exception mapping as getObject, applied to the doubles array.
         */
        public double getDouble(Object edge) {
            try {
                return doubles[((Edge)edge).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get double from this type of Map!");
            }
        }

        public int getInt(Object edge) {
            try {
                return ints[((Edge)edge).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get int from this type of Map!");
            }
        }

        public boolean getBoolean(Object edge) {
            try {
                return booleans[((Edge)edge).index()];
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Argument must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Argument must be non-null.");
                throw new UnsupportedOperationException("Cannot get boolean from this type of Map!");
            }
        }

        /**
         * Writes in place into the caller's objects array; an index past its end is not caught.
         */
        public void setObject(Object edge, Object value) {
            try {
                objects[((Edge)edge).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set Object in this type of Map!");
            }
        }

        public void setDouble(Object edge, double value) {
            try {
                doubles[((Edge)edge).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set double in this type of Map!");
            }
        }

        public void setInt(Object edge, int value) {
            try {
                ints[((Edge)edge).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set int in this type of Map!");
            }
        }

        /**
         * Same exception mapping as setObject; the boolean goes into the shared booleans array.
         */
        public void setBoolean(Object edge, boolean value) {
            try {
                booleans[((Edge)edge).index()] = value;
            } catch (ClassCastException ex) {
                throw new IllegalArgumentException("Key must be of type Edge.");
            } catch (NullPointerException ex) {
                if (edge == null)
                    throw new IllegalArgumentException("Key must be non-null.");
                throw new UnsupportedOperationException("Cannot set boolean in this type of Map!");
            }
        }        
    }

    /**
     * Read-only <code>DataMap</code> view of a <code>java.util.Map</code>.
     */
    static class MapView implements DataMap {
        /**
         * Package-visible so that MutableMapView can write through the same map that these getters
         * read.
         */
        Map map;

        MapView(Map map) {
            this.map = map;
        }

        /**
         * Returns null both for a missing key and for a key mapped to null.
         */
        public Object getObject(Object key) {
            return map.get(key);
        }

        /**
         * A missing key or a non-Number value reads as 0; a stored Double is narrowed by intValue,
         * so 2.7 reads as 2 and -2.7 as -2.
         */
        public int getInt(Object key) {
            Object o = map.get(key);
            return (o instanceof Number) ? ((Number)o).intValue() : 0;
        }

        /**
         * Any Number is widened, so a stored Integer 3 reads as 3.0; missing or non-numeric values
         * read as 0.0.
         */
        public double getDouble(Object key) {
            Object o = map.get(key);
            return (o instanceof Number) ? ((Number)o).doubleValue() : 0d;
        }

        public boolean getBoolean(Object key) {
            // Compares by value, so any Boolean holding true counts as true; missing keys and
            // other values read as false.
            return Boolean.TRUE.equals(map.get(key));
        }
    }

    /**
     * Mutable <code>DataMap</code> implementation that writes through to
     * the wrapped <code>java.util.Map</code>.
     */
    static class MutableMapView extends MapView implements Bends, NodeMap, EdgeMap {

        /**
         * Getters come from MapView, so whatever a setter here stores is read back through the
         * same map.
         */
        MutableMapView(Map map) {
            super(map);
        }

        /**
         * Stores the value as given, so a later getInt or getDouble reads 0 if it is not a Number.
         */
        public void setObject(Object key, Object value) {
            map.put(key, value);
        }

        /**
         * Boxes to Integer so that getInt and getDouble can read it back as a Number, and
         * getObject returns the Integer.
         */
        public void setInt(Object key, int value) {
            map.put(key, new Integer(value));
        }

        public void setDouble(Object key, double value) {
            map.put(key, new Double(value));
        }

        public void setBoolean(Object key, boolean value) {
            // Uses the shared Boolean constants, so getBoolean's equals check and identity
            // comparisons both hold.
            map.put(key, value ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * Double-valued map that keeps versioned entries in a backing store.
     * Setting a new default resets every stored entry to that default.
     */
    public static final class DoubleCache implements NodeMap, EdgeMap {

        /**
         * Every entry written is stamped with this counter; an entry whose stamp differs is
         * treated as absent. It starts at 0 and the constructor's setDefault raises it to 1.
         */
        private int version;
        /**
         * Read side of the backing store; it must see the DoubleEntry objects that store writes,
         * or each setDouble makes a fresh entry and every read returns the default.
         */
        private final DataMap lookup;
        /**
         * Write side, used only when a key has no entry yet; existing entries are changed in place
         * without calling it again.
         */
        private final Accessible store;
        private double defaultValue;
        private Double defaultBoxed;

        /**
         * Uses one Bends for both lookup and store, which keeps the read and write sides
         * consistent.
         */
        public DoubleCache(Bends dm, double defValue) {
            this(dm, dm, defValue);
        }

        public DoubleCache(DataMap lookup, Accessible store, double defValue) {
            this.lookup = lookup;
            this.store = store;
            // Goes through setDefault so the boxed default and the first version number are set
            // together.
            setDefault(defValue);
        }

        /**
         * Example: with version 1, setDouble(k, 5) stamps k's entry with 1; setDefault(0) raises
         * version to 2, so getDouble(k) returns 0 while the entry still holds 5, until a new
         * setDouble restamps it.
         */
        public void setDefault(double def) {
            this.defaultValue = def;
            this.defaultBoxed = new Double(def);
            // Invalidates all previously stored entries.
            this.version++;
        }

        public Object getObject(Object key) {
            // The lookup must hold a DoubleEntry or nothing under this key; any other value type
            // throws ClassCastException.
            DoubleEntry e = (DoubleEntry)lookup.getObject(key);
            if (e == null) return defaultBoxed;
            if (e.version != version) return defaultBoxed;
            // Boxes a new Double on each call, while the default case returns the single cached
            // defaultBoxed.
            return new Double(e.value);
        }

        /**
         * The value must be a Number; a null or non-numeric value throws NullPointerException or
         * ClassCastException.
         */
        public void setObject(Object key, Object val) {
            setDouble(key, ((Number)val).doubleValue());
        }

        public boolean getBoolean(Object key) {
            throw new UnsupportedOperationException();
        }

        public double getDouble(Object key) {
            DoubleEntry e = (DoubleEntry)lookup.getObject(key);
            if (e == null) return defaultValue;
            if (e.version != version) return defaultValue;
            return e.value;
        }

        public int getInt(Object key) {
            // Rounds to the nearest integer with ties going to the even one before casting: 2.6
            // gives 3, 2.5 gives 2 and 3.5 gives 4.
            return (int)Math.rint(getDouble(key));
        }

        public void setBoolean(Object key, boolean value) {
            throw new UnsupportedOperationException();
        }

        /**
         * A stale entry is reused and restamped rather than replaced, so store.setObject runs at
         * most once per key while lookup keeps returning that entry.
         */
        public void setDouble(Object key, double value) {
            DoubleEntry e = (DoubleEntry)lookup.getObject(key);
            if (e == null) {
                e = new DoubleEntry();
                e.value = value;
                e.version = this.version;
                store.setObject(key, e);
            }
            else {
                e.value = value;
                e.version = this.version;
            }
        }

        public void setInt(Object key, int value) {
            setDouble(key, (double)value);
        }

        /**
         * Mutable holder whose fields are changed in place, so the store keeps the same object per
         * key for its lifetime.
         */
        final static class DoubleEntry {
            public int version;
            public double value;
        }
    }

    /**
     * Int-valued version of the same versioned-entry scheme as DoubleCache: reads widen to double,
     * but double writes and all boolean access throw UnsupportedOperationException.
     */
    public static final class IntCache implements NodeMap, EdgeMap {

        /**
         * Same role as in DoubleCache: only entries stamped with the current value are live, and
         * setDefault increments it.
         */
        private int version;
        private final Accessible store;
        /**
         * Must see the entries written through store, for the same reason as in DoubleCache.
         */
        private final DataMap lookup;
        private int defaultValue;
        private Integer defaultBoxed;

        public IntCache(Bends dm, int defValue) {
            this(dm, dm, defValue);
        }

        public IntCache(DataMap lookup, Accessible store, int defValue) {
            this.lookup = lookup;
            this.store = store;
            setDefault(defValue);
        }

        /**
         * Bumping the version makes all earlier entries return this default until they are written
         * again.
         */
        public void setDefault(int def) {
            this.defaultValue = def;
            this.defaultBoxed = new Integer(def);
            // Invalidates all previously stored entries.
            this.version++;
        }

        public Object getObject(Object key) {
            IntEntry e = (IntEntry)lookup.getObject(key);
            if (e == null) return defaultBoxed;
            if (e.version != version) return defaultBoxed;
            return new Integer(e.value);
        }

        public void setObject(Object key, Object val) {
            // Numbers are truncated by intValue, so a Double 2.9 is stored as 2; a non-Number
            // throws ClassCastException.
            setInt(key, ((Number)val).intValue());
        }

        public boolean getBoolean(Object key) {
            throw new UnsupportedOperationException();
        }

        public double getDouble(Object key) {
            // Widens the int result, so a stored 7 reads as 7.0 and a missing key reads as the
            // default.
            return getInt(key);
        }

        public int getInt(Object key) {
            IntEntry e = (IntEntry)lookup.getObject(key);
            if (e == null) return defaultValue;
            if (e.version != version) return defaultValue;
            return e.value;
        }

        public void setBoolean(Object key, boolean value) {
            throw new UnsupportedOperationException();
        }

        /**
         * Rejected instead of rounded, unlike DoubleCache.getInt, which converts in the other
         * direction.
         */
        public void setDouble(Object key, double value) {
            throw new UnsupportedOperationException();
        }

        /**
         * Creates and stores an entry only the first time a key is seen; later writes mutate that
         * entry and restamp it.
         */
        public void setInt(Object key, int value) {
            IntEntry e = (IntEntry)lookup.getObject(key);
            if (e == null) {
                e = new IntEntry();
                e.value = value;
                e.version = this.version;
                store.setObject(key, e);
            }
            else {
                e.value = value;
                e.version = this.version;
            }
        }

        final static class IntEntry {
            public int version;
            public int value;
        }
    }    

    /**
     * Boolean-valued form of the versioned cache; numeric reads and writes throw
     * UnsupportedOperationException.
     */
    public static final class BooleanCache implements NodeMap, EdgeMap {

        private int version;
        private final DataMap lookup;
        private final Accessible store;
        private boolean defaultValue;
        private Boolean defaultBoxed;

        public BooleanCache(Bends dm, boolean defValue) {
            this(dm, dm, defValue);
        }

        /**
         * Lookup and store must refer to the same data for writes to be visible to reads.
         */
        public BooleanCache(DataMap lookup, Accessible store, boolean defValue) {
            this.lookup = lookup;
            this.store = store;
            setDefault(defValue);
        }

        public void setDefault(boolean def) {
            this.defaultValue = def;
            // Uses the shared Boolean constants, so getObject returns the same instances as for
            // stored values.
            this.defaultBoxed = def ? Boolean.TRUE : Boolean.FALSE;
            // Invalidates all previously stored entries.
            this.version++;
        }

        public Object getObject(Object key) {
            // Entries under this key must be BooleanEntry objects; any other type throws
            // ClassCastException.
            BooleanEntry e = (BooleanEntry)lookup.getObject(key);
            if (e == null) return defaultBoxed;
            if (e.version != version) return defaultBoxed;
            return e.value ? Boolean.TRUE : Boolean.FALSE;
        }

        public void setObject(Object key, Object val) {
            // Accepts only Boolean values; anything else throws ClassCastException and null throws
            // NullPointerException.
            setBoolean(key, ((Boolean)val).booleanValue());
        }

        public boolean getBoolean(Object key) {
            BooleanEntry e = (BooleanEntry)lookup.getObject(key);
            if (e == null) return defaultValue;
            if (e.version != version) return defaultValue;
            return e.value;
        }

        public double getDouble(Object key) {
            throw new UnsupportedOperationException();
        }

        public int getInt(Object key) {
            throw new UnsupportedOperationException();
        }

        public void setBoolean(Object key, boolean value) {
            // Reuses an existing entry, even a stale one, by overwriting its value and stamping
            // the current version.
            BooleanEntry e = (BooleanEntry)lookup.getObject(key);
            if (e == null) {
                e = new BooleanEntry();
                e.value = value;
                e.version = this.version;
                store.setObject(key, e);
            }
            else {
                e.value = value;
                e.version = this.version;
            }
        }

        public void setDouble(Object key, double value) {
            throw new UnsupportedOperationException();
        }

        public void setInt(Object key, int value) {
            throw new UnsupportedOperationException();
        }

        final static class BooleanEntry {
            public int version;
            public boolean value;
        }
    }    

    /**
     * Object-valued map that keeps versioned entries in a backing store.
     * Stale entries are cleared when read and yield the current default.
     */
    public static final class ObjectCache implements NodeMap, EdgeMap {

        /**
         * Incremented by setDefault; on reading, an entry with a different stamp yields the
         * default and is cleared.
         */
        private int version;
        private final DataMap lookup;
        private final Accessible store;
        /**
         * May be null, in which case a missing or stale key reads as null.
         */
        private Object defaultValue;

        public ObjectCache(Bends dm, Object defValue) {
            this(dm, dm, defValue);
        }

        public ObjectCache(DataMap lookup, Accessible store, Object defValue) {
            this.lookup = lookup;
            this.store = store;
            setDefault(defValue);
        }

        public void setDefault(Object def) {
            this.defaultValue = def;
            // Invalidates all previously stored entries.
            this.version++;
        }

        /**
         * Unlike the other caches, a stale entry is cleared when read, so it stops holding its old
         * object.
         */
        public Object getObject(Object key) {
            ObjectEntry e = (ObjectEntry)lookup.getObject(key);
            if (e == null) return defaultValue;
            if (e.version != version) {
                // The entry stays in the store with its old stamp, so later reads still see it as
                // stale and return the default.
                e.value = null;
                return defaultValue;
            }
            return e.value;
        }

        /**
         * Keeps one entry per key: the first write hands a new entry to store, and later writes
         * overwrite and restamp it.
         */
        public void setObject(Object key, Object val) {
            ObjectEntry e = (ObjectEntry)lookup.getObject(key);
            if (e == null) {
                e = new ObjectEntry();
                e.value = val;
                e.version = this.version;
                store.setObject(key, e);
            }
            else {
                e.value = val;
                e.version = this.version;
            }
        }

        public boolean getBoolean(Object key) {
            throw new UnsupportedOperationException();
        }

        public double getDouble(Object key) {
            throw new UnsupportedOperationException();
        }

        public int getInt(Object key) {
            throw new UnsupportedOperationException();
        }

        /**
         * Boxed values are stored as Objects, so they can be read back only through getObject,
         * since the primitive getters throw.
         */
        public void setBoolean(Object key, boolean value) {
            setObject(key, value ? Boolean.TRUE : Boolean.FALSE);
        }

        public void setDouble(Object key, double value) {
            setObject(key, new Double(value));
        }

        /**
         * Stored as an Integer; getInt still throws, so callers must read it with getObject and
         * unbox it themselves.
         */
        public void setInt(Object key, int value) {
            setObject(key, new Integer(value));
        }

        /**
         * Holder created once per key; its value is set to null when getObject finds it stale.
         */
        final static class ObjectEntry {
            public int version;
            public Object value;
        }
    }    
}
