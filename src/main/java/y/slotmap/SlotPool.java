/*
 * Manages the slot indices in the per-block value arrays of a NodeList and records the maps that
 * use them. Free slots sit on a stack. When the stack is empty, allocateSlot widens every block by
 * step entries and raises capacity. Creating a map allocates a slot, records the map and nulls
 * that slot in every block. Releasing a map marks it disposed, clears the slot and pushes it back
 * for reuse. The copy methods move each recorded map's entry from one element to another, and copy
 * duplicates the pool's bookkeeping.
 */
package y.slotmap;

import java.util.Stack;
import java.util.Vector;

class SlotPool {
    int capacity;
    /**
     * Number of slots added per growth; the one-argument constructor uses 3.
     */
    int step;
    Stack freeSlots;
    Vector maps;

    /**
     * Used only by copy, which sets every field itself.
     */
    private SlotPool() {
    }

    SlotPool(int capacity) {
        this(capacity, 3);
    }

    SlotPool(int capacity, int step) {
        this.capacity = capacity;
        this.step = step;
        this.freeSlots = new Stack();

        // Pushing from capacity-1 down leaves 0 on top; with capacity 4, pops yield 0, 1, 2, 3.
        for(int i = this.capacity - 1; i >= 0; --i) {
            this.freeSlots.push(new Integer(i));
        }

        this.maps = new Vector();
    }

    private int allocateSlot(NodeList list) {
        int slot;
        if (this.freeSlots.empty()) {
            // no free slot left: grow every block by one step and hand out the new slots
            this.resizeSlots(list, this.capacity, this.capacity + this.step);

            // Example with capacity 4 and step 3: blocks grow to 7, the loop pushes 6 then 5
            // (stopping before 4), slot 4 is returned and capacity becomes 7, so the next pops
            // give 5 then 6.
            for(int i = this.capacity + this.step - 1; i > this.capacity; --i) {
                this.freeSlots.push(new Integer(i));
            }

            slot = this.capacity;
            this.capacity += this.step;
        } else {
            slot = (Integer)this.freeSlots.pop();
        }

        return slot;
    }

    /**
     * Nulling the slot makes the new map read as unset (null, false, 0) in every existing block,
     * even for a reused slot.
     */
    NodeMap createMap(NodeList list, String name) {
        int slot = this.allocateSlot(list);
        SlotMap map = new SlotMap(slot, name, this);
        this.maps.addElement(map);
        this.clearSlot(list, slot);
        return map;
    }

    /**
     * Same as createMap but builds a NodeSlotMap; both kinds draw slots from the same stack and
     * are recorded in the same vector.
     */
    EdgeMap createNodeMap(NodeList list, String name) {
        int slot = this.allocateSlot(list);
        NodeSlotMap map = new NodeSlotMap(slot, name, this);
        this.maps.addElement(map);
        this.clearSlot(list, slot);
        return map;
    }

    /**
     * Copies the first oldSize entries of each block into a fresh array of newSize; arraycopy
     * throws if a block holds fewer than oldSize entries or newSize is smaller than oldSize.
     */
    void resizeSlots(NodeList list, int oldSize, int newSize) {
        for(Block block = list.firstBlock(); block != null; block = list.nextBlock(block)) {
            Object[] values = new Object[newSize];
            System.arraycopy(block.values, 0, values, 0, oldSize);
            block.values = values;
        }

    }

    /**
     * Single-block version, used by SlotMap to widen a block on first access.
     */
    void resizeBlock(Block block, int oldSize, int newSize) {
        Object[] values = new Object[newSize];
        System.arraycopy(block.values, 0, values, 0, oldSize);
        block.values = values;
    }

    /**
     * Each block's array must be longer than slot, or the assignment throws
     * ArrayIndexOutOfBoundsException.
     */
    void clearSlot(NodeList list, int slot) {
        for(Block block = list.firstBlock(); block != null; block = list.nextBlock(block)) {
            block.values[slot] = null;
        }

    }

    /**
     * Maps of other classes are ignored, and a second release throws IllegalStateException; the
     * contains test compares Integer values, so a slot is never pushed twice.
     */
    void releaseMap(NodeMap map, NodeList list) {
        if (map instanceof SlotMap) {
            SlotMap slotMap = (SlotMap)map;
            if (slotMap.isDisposed()) {
                throw new IllegalStateException("Map has been already disposed !");
            }

            slotMap.dispose();
            int slot = ((SlotMap)map).slot;
            if (!this.freeSlots.contains(new Integer(slot))) {
                this.clearSlot(list, slot);
                this.freeSlots.push(new Integer(slot));
                this.maps.removeElement(map);
            }
        }

    }

    /**
     * Counterpart of releaseMap for NodeSlotMap instances, with the same double-release check.
     */
    void releaseNodeMap(EdgeMap map, NodeList list) {
        if (map instanceof NodeSlotMap) {
            NodeSlotMap slotMap = (NodeSlotMap)map;
            if (slotMap.isDisposed()) {
                throw new IllegalStateException("Map has been already disposed !");
            }

            slotMap.dispose();
            int slot = slotMap.slot;
            if (!this.freeSlots.contains(new Integer(slot))) {
                this.clearSlot(list, slot);
                this.freeSlots.push(new Integer(slot));
                this.maps.removeElement(map);
            }
        }

    }

    /**
     * Casts every recorded map to SlotMap, so a NodeSlotMap in the vector causes a
     * ClassCastException.
     */
    NodeMap[] getMaps() {
        NodeMap[] result = new NodeMap[this.maps.size()];

        for(int i = 0; i < this.maps.size(); ++i) {
            result[i] = (SlotMap)this.maps.elementAt(i);
        }

        return result;
    }

    /**
     * Casts every recorded map to NodeSlotMap, so a SlotMap in the vector causes a
     * ClassCastException.
     */
    EdgeMap[] getNodeMaps() {
        EdgeMap[] result = new EdgeMap[this.maps.size()];

        for(int i = 0; i < this.maps.size(); ++i) {
            result[i] = (NodeSlotMap)this.maps.elementAt(i);
        }

        return result;
    }

    /**
     * Copies only the slots of recorded maps from source to target; other entries of target are
     * left unchanged.
     */
    void copyMapValues(Node source, Node target) {
        for(int i = 0; i < this.maps.size(); ++i) {
            int slot = ((SlotMap)this.maps.elementAt(i)).slot;
            target.values[slot] = source.values[slot];
        }

    }

    void copyNodeValues(Edge source, Edge target) {
        for(int i = 0; i < this.maps.size(); ++i) {
            int slot = ((NodeSlotMap)this.maps.elementAt(i)).slot;
            target.values[slot] = source.values[slot];
        }

    }

    /**
     * Vector and Stack clones are shallow: the same map objects are shared, and their owner field
     * still refers to this pool.
     */
    SlotPool copy() {
        SlotPool pool = new SlotPool();
        pool.capacity = this.capacity;
        pool.step = this.step;
        pool.maps = (Vector)this.maps.clone();
        pool.freeSlots = (Stack)this.freeSlots.clone();
        return pool;
    }
}
