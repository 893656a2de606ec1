package y.slotmap;

/**
 * The graph's internal list of its nodes or of its edges, linked through Block.next and
 * Block.prev. A removed block keeps its own links, so a cursor standing on it can still move on.
 */
class NodeList {
    Block first;
    Block last;
    int size;

    Block firstBlock() {
        return this.first;
    }

    Block nextBlock(Block block) {
        return block.next;
    }

    /**
     * next is cleared so a link left from an earlier place in the list cannot stay.
     */
    void append(Block block) {
        block.next = null;
        block.prev = this.last;
        if (this.last == null) {
            this.first = block;
        } else {
            this.last.next = block;
        }
        this.last = block;
        ++this.size;
    }

    void prepend(Block block) {
        block.prev = null;
        block.next = this.first;
        if (this.first == null) {
            this.last = block;
        } else {
            this.first.prev = block;
        }
        this.first = block;
        ++this.size;
    }

    /**
     * block must be in this list, or first, last and size go wrong; its own links are left as they
     * are.
     */
    void remove(Block block) {
        if (block.prev == null) {
            this.first = block.next;
        } else {
            block.prev.next = block.next;
        }
        if (block.next == null) {
            this.last = block.prev;
        } else {
            block.next.prev = block.prev;
        }
        --this.size;
    }
}
