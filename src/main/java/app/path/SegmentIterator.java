/*
 * Cursor over path points whose current element is read as a Point2.
 */
package app.path;

import y.slotmap.BendCursor;

public interface SegmentIterator extends BendCursor {
  public Point2 currentPoint();
}
