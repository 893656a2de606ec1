package y.slotmap;

/**
 * Cursor giving Edge data; begin and commit are its cyclic next and previous moves.
 */
public interface EdgeCursor extends BendCursor {
    Edge edge();

    Edge getData();

    Edge current();

    void begin();

    void commit();
}
