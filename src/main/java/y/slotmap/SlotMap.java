/*
 * Stores one column of per-key data: each key must be a Block, and the value lives at index slot
 * of that block's values array, so all maps of a pool share each block's array. Each accessor
 * catches IndexOutOfBoundsException when a block's array is shorter than the slot needs. It then
 * has the owning pool widen that block to the pool capacity and retries. Booleans, ints and
 * doubles are boxed into the array, and unset entries read as false, 0 or 0.0.
 */
package y.slotmap;

final class SlotMap implements NodeMap {
    /**
     * Index into every Block's values array, assigned by SlotPool.
     */
    int slot;
    String name;
    boolean disposed = false;
    SlotPool owner;
    /**
     * posCache[i] is reused for the value i and negCache[i] for -i, avoiding new boxes for small
     * ints.
     */
    static final Integer[] posCache = NodeSlotMap.POSITIVE_INTEGERS;
    static final Integer[] negCache = NodeSlotMap.NEGATIVE_INTEGERS;

    SlotMap(int slot, String name, SlotPool owner) {
        this.slot = slot;
        this.name = name;
        this.owner = owner;
    }

    public void setObject(Object key, Object value) {
        try {
            ((Block)key).values[this.slot] = value;
        } catch (IndexOutOfBoundsException e) {
            // the block is smaller than the pool: grow it and retry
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
            // Same grow-and-retry as setObject: the block keeps its existing entries, and the
            // retried read of the new slot returns null.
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
            // Null (never set, or cleared by SlotPool) reads as false.
            return value == null ? false : (Boolean)value;
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getBoolean(key);
        }
    }

    public void setInt(Object key, int value) {
        try {
            // small values reuse the shared Integer caches
            if (value >= 0) {
                // For example, 5 stores posCache[5] when posCache has more than 5 entries; -3
                // passes the value > -negCache.length test only when negCache has more than 3
                // entries, and then stores negCache[3].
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
            // Any Number is accepted, so a value stored by setDouble is truncated by intValue;
            // null reads as 0.
            return value == null ? 0 : ((Number)value).intValue();
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getInt(key);
        }
    }

    /**
     * Always boxes a fresh Double; no cache is used for doubles.
     */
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
            // Null reads as 0.0; ints stored by setInt widen through doubleValue.
            return value == null ? 0.0D : ((Number)value).doubleValue();
        } catch (IndexOutOfBoundsException e) {
            Block block = (Block)key;
            this.owner.resizeBlock(block, block.values.length, this.owner.capacity);
            return this.getDouble(key);
        }
    }

    public String toString() {
        // Formats as class, name and slot separated by " : ".
        return (new StringBuffer()).append(this.getClass()).append(" : ").append(this.name).append(" : ").append(this.slot).toString();
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    /**
     * Only sets the flag; the accessors do not check it, and the slot is returned to the pool by
     * SlotPool.releaseMap.
     */
    public void dispose() {
        this.disposed = true;
    }
}
