package math.number.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Points made by a number factory, tested exactly by its kernel. */
public class NumberFactoryTest {

    @Test
    public void integerPointsLocateAgainstAPolygonAndCrossItsSides() {
        IntNumberFactory f = new IntNumberFactory();
        // doubles are truncated toward zero
        HomogeneousPoint p = (HomogeneousPoint) f.createPointFromDoubles(2.9, -2.9);
        // Truncation toward zero turns 2.9 into 2 and -2.9 into -2; flooring would give -3.
        assertEquals(2, p.xOverW(), 0);
        assertEquals(-2, p.yOverW(), 0);

        Object[] square = {f.createPointFromDoubles(0, 0), f.createPointFromDoubles(4, 0),
                f.createPointFromDoubles(4, 4), f.createPointFromDoubles(0, 4)};
        PolygonLocator poly = (PolygonLocator) f.createObjectArray(square);
        // locate gives 1 for a point inside the square, 0 on a side or corner, and -1 outside.
        assertEquals(1, poly.locate(f.createPointFromDoubles(2, 1)));
        assertEquals(1, poly.locate(f.createPointFromDoubles(1, 3)));
        // (4, 2) lies on the right side and (0, 4) is a corner, so both count as on the boundary.
        assertEquals(0, poly.locate(f.createPointFromDoubles(4, 2)));
        assertEquals(0, poly.locate(f.createPointFromDoubles(0, 4)));
        assertEquals(-1, poly.locate(f.createPointFromDoubles(5, 2)));

        // a segment across the square meets the right and the left side
        Object[] hits = poly.intersectionsWith(f.subtractValues(f.createPointFromDoubles(-1, 2), f.createPointFromDoubles(5, 2)));
        assertEquals(2, hits.length);
        // The hits are expected in this order, the right side's (4, 2) first, then the left side's
        // (0, 2).
        assertEquals(f.createPointFromDoubles(4, 2), hits[0]);
        assertEquals(f.createPointFromDoubles(0, 2), hits[1]);
        // one that stops short of the square meets nothing
        assertEquals(0, poly.intersectionsWith(f.subtractValues(f.createPointFromDoubles(5, 0), f.createPointFromDoubles(6, 5))).length);
    }

    @Test
    public void fractionSignFollowsANegativeDenominator() {
        // 1/1 divided by -2/1 is kept unreduced as 1/-2
        Fraction half = (Fraction) new Fraction(1, 1).divide2(new Fraction(-2, 1));
        // The denominator is -2, so the sign comes out negative even though the numerator is
        // positive.
        assertEquals(-1, half.signum());
        // Both parts are negative, so the value is positive.
        assertEquals(1, new Fraction(-1, -2).signum());
    }

    /**
     * A hang fails the test after 10 seconds instead of stalling the run.
     */
    @Test(timeout = 10000)
    public void smallestLongBecomesAnIntegerNumber() {
        IntegerNumber min = new IntegerNumber(Long.MIN_VALUE);
        // -2^63 doubled is -2^64, which no long can hold, so the sum must grow past long.
        assertEquals("-18446744073709551616", min.add(min).toString());
    }
}
