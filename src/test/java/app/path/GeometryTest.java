package app.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {

    /** PathSmoother drops a bend only where orientation() is 0; the sign tells the turn (y up). */
    @Test
    public void orientationSign() {
        // A left turn gives 1 and a right turn gives -1, with y pointing up. Collinear points give
        // 0.
        assertEquals(1, Geometry.orientation(0, 0, 1, 0, 1, 1));
        assertEquals(-1, Geometry.orientation(0, 0, 1, 0, 1, -1));
        assertEquals(0, Geometry.orientation(0, 0, 1, 1, 3, 3));
        assertTrue(Geometry.isCounterClockwise(new Point2(0, 0), new Point2(1, 0), new Point2(1, 1)));
    }

    /** EdgeLayoutUtils puts the corner of two offset edge segments where their lines meet, also beyond the segment ends. */
    @Test
    public void linesMeetBeyondSegmentEndsAndParallelLinesDoNot() {
        // The line y = 1 and the line x = 3 meet at (3, 1), which lies beyond the ends of both
        // segments.
        Point2 p = Segment2.intersection(new Segment2(new Point2(0, 1), new Point2(1, 1)),
                new Segment2(new Point2(3, 5), new Point2(3, 4)));
        assertEquals(3.0, p.getXCoord(), 1e-9);
        assertEquals(1.0, p.getYCoord(), 1e-9);
        // Both segments have slope 1, so they are parallel and have no intersection.
        assertNull(Segment2.intersection(new Segment2(new Point2(0, 0), new Point2(1, 1)),
                new Segment2(new Point2(0, 1), new Point2(2, 3))));
    }
}
