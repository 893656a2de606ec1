package graph.view;

/**
 * Cursor over bends, whose current element is read with bend.
 */
public interface BendCursor extends y.slotmap.BendCursor {

    /**
     * Returns the current {@link Bend} of this cursor.
     *
     * @return a {@link Bend} object
     */
    public Bend bend();
}
