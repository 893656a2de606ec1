/*
 * Fills an IntervalTree built over the sorted points 0..9 with five intervals and checks which
 * ones each query interval overlaps. The stored names go into a sorted set, so the order in which
 * they are reported doesn't matter. Touching ends count as an overlap, and a removed interval is
 * no longer reported.
 */
package app.path;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The interval tree reports exactly the stored intervals that overlap a query, ends included. */
public class IntervalTreeTest {

    private static Set overlaps(IntervalTree tree, double low, double high) {
        final Set found = new TreeSet();
        // The query's own name and number are never checked; only the stored side of each reported
        // pair is collected.
        tree.reportOverlaps(new SweepLine.Interval(low, high, "q", 99), new SweepLine.PairVisitor() {
            public void visit(Object query, Object stored) {
                found.add(stored);
            }
        });
        return found;
    }

    @Test
    public void overlapQueriesFindTheIntervalsThatMeetTheQuery() {
        double[][] spans = {{0, 2}, {1, 5}, {3, 4}, {6, 9}, {7, 8}};
        IntervalTree tree = new IntervalTree(new double[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        for (int i = 0; i < spans.length; i++) {
            tree.add(new SweepLine.Interval(spans[i][0], spans[i][1], "i" + i, i));
        }
        assertEquals(new TreeSet(java.util.Arrays.asList("i0", "i1")), overlaps(tree, 0.5, 1.5));
        assertEquals(new TreeSet(java.util.Arrays.asList("i1", "i2")), overlaps(tree, 3.5, 3.5));
        // [5, 6] only touches i1 at 5 and i3 at 6, and both are reported, so shared end points
        // count as overlap.
        assertEquals(new TreeSet(java.util.Arrays.asList("i1", "i3")), overlaps(tree, 5, 6));
        // The query reaches past the last point 9 and still finds i3 and i4.
        assertEquals(new TreeSet(java.util.Arrays.asList("i3", "i4")), overlaps(tree, 7.5, 10));
        assertEquals(new TreeSet(), overlaps(tree, -3, -1));

        // The removal is given a new Interval with i1's values, not the object that was stored.
        tree.remove(new SweepLine.Interval(1, 5, "i1", 1));
        assertEquals(new TreeSet(java.util.Arrays.asList("i2")), overlaps(tree, 3.5, 3.5));
    }
}
