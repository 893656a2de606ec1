package y.slotmap;

/**
 * Cursor over nodes; the cyclic moves wrap around at either end.
 */
public interface NodeCursor extends BendCursor {
    Node node();

    Node current();

    /**
     * Past the last node this continues with the first.
     */
    void cyclicNext();

    void cyclicPrev();
}
