package app.path;

import y.slotmap.BendCursor;

/**
 * A cursor over segments.
 * Segments are accessible by using the inherited cursor methods from the BendCursor.
 */

public interface PathCursor extends BendCursor {
       /**
        * Returns a representation of the current Segment,
        * e.g. source and target Point2
        *
        */
	public Segment getLine();
}//PathCursor
