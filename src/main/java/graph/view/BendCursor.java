package graph.view;

/**
 * Cursor over bends, whose current element is read with getBend.
 */
public interface BendCursor extends y.slotmap.Cursor {

    /**
     * Returns the current {@link Bend} of this cursor.
     *
     * @return a {@link Bend} object
     */
    public Bend getBend();
}
