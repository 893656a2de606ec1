/*
 * A link in a doubly linked chain of blocks, each owning an Object array indexed by map slot;
 * SlotPool walks the chain and swaps in larger arrays when slots are added.
 */
package y.slotmap;

class Block {
    Block next;
    Block prev;
    Object[] values;

    /**
     * Leaves values null until allocate is called.
     */
    protected Block() {
    }

    Block(int size) {
        this.allocate(size);
    }

    void allocate(int size) {
        this.values = new Object[size];
    }

    Block getNext() {
        return this.next;
    }

    Block getPrev() {
        return this.prev;
    }

    void setNext(Block next) {
        this.next = next;
    }

    void setPrev(Block prev) {
        this.prev = prev;
    }
}
