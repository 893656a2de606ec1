package y.slotmap;

/**
 * Cursor over a sequence of objects; it can move both ways and stands on no object once it has
 * left either end.
 */
public interface BendCursor {
    boolean ok();

    void next();

    void prev();

    void toFirst();

    void toLast();

    int size();

    /**
     * Meaningful only while ok() is true.
     */
    Object current();
}
