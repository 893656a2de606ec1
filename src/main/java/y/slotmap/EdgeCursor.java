package y.slotmap;

/**
 * Cursor giving Edge data, with begin and commit around changes.
 */
public interface EdgeCursor extends BendCursor {
    Edge getData();

    void begin();

    void commit();
}
