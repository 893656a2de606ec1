/*
 * Keeps each map's values in one column of the per-element value arrays: the key is cast to Block
 * and its values[slot] holds the entry. Every accessor first tries the plain array access. When
 * the block's array is too short for the slot, it asks the owning SlotPool to resize that block
 * from its present length to the pool's capacity, then repeats the same call. Ints are boxed
 * through shared caches, and reading an entry that was never set gives false, 0 or 0.0.
 */
package y.slotmap;

/**
 * The edge-map twin of SlotMap: stores values in column slot of the Block passed as key, and
 * holds the Integer caches both share.
 */
final class NodeSlotMap implements EdgeMap {
    /**
     * Column index into Block.values that belongs to this map; fixed at construction.
     */
    int slot;
    String name;
    boolean disposed = false;
    SlotPool owner;
    /**
     * Boxed values 0..127 and 0..-127, filled once by the static block; setInt reads them through
     * the posCache and negCache names.
     */
    static final Integer[] POSITIVE_INTEGERS = new Integer[128];
    static final Integer[] NEGATIVE_INTEGERS = new Integer[128];
    static final Integer[] posCache = POSITIVE_INTEGERS;
    static final Integer[] negCache = NEGATIVE_INTEGERS;

    static {
        for(int i = 0; i < POSITIVE_INTEGERS.length; ++i) {
            POSITIVE_INTEGERS[i] = new Integer(i);
            NEGATIVE_INTEGERS[i] = new Integer(-i);
        }
    }

    NodeSlotMap(int slot, String name, SlotPool owner) {
        this.slot = slot;
        this.name = name;
        this.owner = owner;
    }

    public void setObject(Object key, Object value) {
        try {
            ((Block)key).values[this.slot] = value;
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            this.setObject(key, value);
        }

    }

    public Object getObject(Object key) {
        try {
            return ((Block)key).values[this.slot];
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getObject(key);
        }
    }

    public void setBoolean(Object key, boolean value) {
        try {
            ((Block)key).values[this.slot] = value ? Boolean.TRUE : Boolean.FALSE;
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            this.setBoolean(key, value);
        }

    }

    public boolean getBoolean(Object key) {
        try {
            Object value = ((Block)key).values[this.slot];
            return value == null ? false : (Boolean)value;
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getBoolean(key);
        }
    }

    public void setInt(Object key, int value) {
        try {
            // Boxing traced: 5 stores posCache[5] and 127 is the last cached positive. -127 passes
            // value > -128 and stores negCache[127]. -128 and 128 each get a new Integer.
            if (value >= 0) {
                if (value < posCache.length) {
                    ((Block)key).values[this.slot] = posCache[value];
                } else {
                    ((Block)key).values[this.slot] = new Integer(value);
                }
            } else if (value > -negCache.length) {
                ((Block)key).values[this.slot] = negCache[-value];
            } else {
                ((Block)key).values[this.slot] = new Integer(value);
            }
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            this.setInt(key, value);
        }

    }

    public int getInt(Object key) {
        try {
            Object value = ((Block)key).values[this.slot];
            // Any Number is accepted, so a value written through setDouble reads back truncated,
            // e.g. 2.7 gives 2.
            return value == null ? 0 : ((Number)value).intValue();
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getInt(key);
        }
    }

    public void setDouble(Object key, double value) {
        try {
            ((Block)key).values[this.slot] = new Double(value);
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            this.setDouble(key, value);
        }

    }

    public double getDouble(Object key) {
        try {
            Object value = ((Block)key).values[this.slot];
            return value == null ? 0.0D : ((Number)value).doubleValue();
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getDouble(key);
        }
    }

    public String toString() {
        return (new StringBuffer()).append(this.getClass()).append(" : ").append(this.name).append(" : ").append(this.slot).toString();
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    /**
     * Only records the flag that isDisposed reports; the stored values and the slot are left as
     * they are.
     */
    public void dispose() {
        this.disposed = true;
    }
}
