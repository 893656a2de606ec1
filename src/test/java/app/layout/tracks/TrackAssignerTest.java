/*
 * Assigns horizontal spans in a routing channel from y 0 to 100 to numbered tracks. Overlapping
 * spans get different tracks. Nested spans nest inward or outward depending on whether their ends
 * lie below or above the channel middle, and spans with the same group key share one track. Track
 * positions are spread evenly over the channel. Tracks are read after computeTracks, and asking
 * for a key that was never added throws.
 */
package app.layout.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.path.Point2;

import org.junit.Test;

/** The track assignment's rules for the horizontal segments of a routing channel. */
public class TrackAssignerTest {

    private static Point2 p(double x, double y) {
        return new Point2(x, y);
    }

    @Test
    public void overlappingSpansGetDistinctTracksAndNestedOnesStayInside() {
        // the channel runs from y 0 to 100; ends below the middle lie at y 10
        TrackAssigner t = new TrackAssigner(0, 100);
        // outer covers 0..100 with inner at 20..80 inside it, and right at 90..150 overlaps
        // outer's end; the test expects three tracks in all.
        t.addSpan("outer", p(0, 10), p(100, 10));
        t.addSpan("inner", p(20, 10), p(80, 10));
        t.addSpan("right", p(90, 10), p(150, 10));
        t.computeTracks();
        assertTrue(t.getTrack("inner") < t.getTrack("outer"));
        assertTrue(t.getTrack("right") != t.getTrack("outer"));
        assertEquals(3, t.getTrackCount());
        // tracks are spread evenly over the channel
        assertEquals(100.0 * t.getTrack("inner") / 2, t.getPosition("inner"), 1e-9);
    }

    @Test
    public void spansAboveTheMiddleNestTheOtherWay() {
        TrackAssigner t = new TrackAssigner(0, 100);
        t.addSpan("outer", p(0, 90), p(100, 90));
        t.addSpan("inner", p(20, 90), p(80, 90));
        t.computeTracks();
        // The ends at y 90 lie above the middle at 50, so the nesting flips and outer gets the
        // lower track.
        assertTrue(t.getTrack("outer") < t.getTrack("inner"));
    }

    @Test
    public void groupedSpansShareOneTrack() {
        TrackAssigner t = new TrackAssigner(0, 100);
        // a (0..30) and b (70..110) share group g; c (40..60) overlaps neither of them, yet the
        // test expects c off the group's track.
        t.addGroupedSpan("a", "g", p(0, 10), p(30, 10));
        t.addGroupedSpan("b", "g", p(70, 10), p(110, 10));
        t.addSpan("c", p(40, 10), p(60, 10));
        t.computeTracks();
        assertEquals(t.getGroupTrack("g"), t.getTrack("a"));
        assertEquals(t.getGroupTrack("g"), t.getTrack("b"));
        assertTrue(t.getTrack("c") != t.getGroupTrack("g"));
    }

    @Test
    public void aSingleTrackLiesInTheMiddleAndShortSpansOnTrackZero() {
        TrackAssigner t = new TrackAssigner(0, 100);
        t.addSpan("a", p(0, 10), p(50, 10));
        // dot is only 0.2 long and is expected on track 0; a is the one real track and sits at 50,
        // the channel middle.
        t.addSpan("dot", p(20, 10), p(20.2, 10));
        t.computeTracks();
        assertEquals(0, t.getTrack("dot"));
        assertEquals(50.0, t.getPosition("a"), 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownKeyIsRejected() {
        TrackAssigner t = new TrackAssigner(0, 100);
        t.addSpan("a", p(0, 10), p(50, 10));
        t.computeTracks();
        // b was never added, so the lookup throws.
        t.getTrack("b");
    }
}
