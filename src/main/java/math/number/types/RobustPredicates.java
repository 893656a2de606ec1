/*
 * Supplies the ObjectArithmetic operations for homogeneous points, mapping most of them onto
 * Segment, HomogeneousPoint, HomogeneousLine and PolygonLocator calls by casting the Object
 * arguments. Its orientation test and point comparators first work on the cached double
 * coordinates and accept a sign only when it clears an error bound scaled by epsilon, otherwise
 * recomputing with the exact Numeric coordinates. The sortByX and filterEnabled flags choose which
 * comparators and which path are used, and static counters record how many calls each path
 * settled. getInstance returns one shared instance, which is also the default kernel of
 * HomogeneousPoint.
 */
package math.number.types;

import java.util.Comparator;

public class RobustPredicates extends BasePredicates {

    private static RobustPredicates instance = new RobustPredicates();
    /**
     * Static, so shared by every instance; each filtered path increments its counter first and
     * decrements it again when it falls back, so filterCount and inCircleCount count only calls
     * the double filter decided.
     */
    public static int lexCompareCount = 0;
    public static int filterCount = 0;
    public static int determinantCount = 0;
    public static int inCircleCount = 0;
    /**
     * With this true the double-filtered comparators are handed out, otherwise the exact ratio
     * comparators.
     */
    protected boolean sortByX = true;
    /**
     * When false, compareWithTolerance skips the double filter and goes straight to
     * exactOrientation.
     */
    protected boolean filterEnabled = true;
    /**
     * 2^-52, the spacing of doubles just above 1; every error bound below is a multiple of it.
     */
    protected static final double epsilon = Math.pow(0.5, 52);

    private Comparator primaryComparator = new PrimaryComparator();
    private Comparator lexComparator = new LexComparator();
    private Comparator xFilteredComparator = new XFilteredComparator();
    private Comparator xRatioComparator = new XRatioComparator();
    private Comparator yFilteredComparator = new YFilteredComparator();
    private Comparator yRatioComparator = new YRatioComparator();
    private Comparator segmentComparator = new SegmentComparator();

    public static RobustPredicates getInstance() {
        return instance;
    }

    /**
     * Zeros all four static counters, which affects every instance at once.
     */
    public void resetCounters() {
        lexCompareCount = 0;
        filterCount = 0;
        determinantCount = 0;
        inCircleCount = 0;
    }

    /**
     * Builds a Segment from the two points in argument order, with this object as its kernel;
     * PolygonLocator uses it for each edge.
     */
    public Object subtractValues(Object a, Object b) {
        return new Segment((HomogeneousPoint) a, (HomogeneousPoint) b, this);
    }

    /**
     * True only when the PolygonLocator a gives point b a positive locate result, so boundary
     * points give false.
     */
    public boolean notEqualValues(Object a, Object b) {
        PolygonLocator la = (PolygonLocator) a;
        return la.locate(b) > 0;
    }

    public Object[] toArrayPair(Object a, Object b) {
        return ((PolygonLocator) a).intersectionsWith(b);
    }

    /**
     * Overrides the BasePredicates version, which would check end values and then call
     * equalValues.
     */
    public boolean isGreater(Object a, Object b) {
        return ((Segment) a).contains((HomogeneousPoint) b);
    }

    public boolean equalValues(Object a, Object b) {
        return ((Segment) a).isOnLine((HomogeneousPoint) b);
    }

    public Object divideValues(Object a, Object b) {
        return ((Segment) a).intersectWith((Segment) b);
    }

    public Object multiplyValues(Object a, Object b) {
        return ((Segment) a).mergeWith((Segment) b);
    }

    public Object negateValue(Object a) {
        return ((Segment) a).getDirection();
    }

    public Object absValue(Object a) {
        return ((Segment) a).getNorm();
    }

    public Numeric getNumX(Object a) {
        return ((HomogeneousPoint) a).getXCoord();
    }

    public Numeric getNumY(Object a) {
        return ((HomogeneousPoint) a).getYCoord();
    }

    public Numeric getNumW(Object a) {
        return ((HomogeneousPoint) a).getWCoord();
    }

    public double getDoubleX(Object a) {
        return ((HomogeneousPoint) a).getX();
    }

    public double getDoubleY(Object a) {
        return ((HomogeneousPoint) a).getY();
    }

    public double getDoubleW(Object a) {
        return ((HomogeneousPoint) a).getW();
    }

    /**
     * x/w and, below, y/w as DoubleNumber values, used by BasePredicates.toNumber; a weight of 0
     * gives an infinite or NaN value by IEEE division.
     */
    public Numeric wrapNumber(Object a) {
        return new DoubleNumber(getDoubleX(a) / getDoubleW(a));
    }

    public Numeric coerceNumber(Object a) {
        return new DoubleNumber(getDoubleY(a) / getDoubleW(a));
    }

    public Comparator reverseOrder() {
        return segmentComparator;
    }

    public double difference(Object a, Object b) {
        return ((HomogeneousLine) a).angleTo((HomogeneousLine) b);
    }

    /**
     * Argument order is swapped: the line is built from b through a.
     */
    public Object addValues(Object a, Object b) {
        HomogeneousPoint pa = (HomogeneousPoint) a;
        HomogeneousPoint pb = (HomogeneousPoint) b;
        return pb.lineThrough(pa);
    }

    /**
     * PolygonLocator uses this order to find the lowest vertex when computing orientation.
     */
    public Comparator ascendingOrder() {
        return sortByX ? primaryComparator : (Comparator) lexComparator;
    }

    public Comparator descendingOrder() {
        return sortByX ? (Comparator) xFilteredComparator : (Comparator) xRatioComparator;
    }

    public Comparator naturalOrder() {
        return sortByX ? (Comparator) yFilteredComparator : (Comparator) yRatioComparator;
    }

    /**
     * Orientation test of three points, first evaluated on the cached double
     * values; falls back to exact evaluation when the result is within the
     * error bound.
     */
    public int compareWithTolerance(Object a, Object b, Object c) {
        // Example: a=(0,1), b=(0,0), c=(1,0), all weights 1, gives result (0-0)(1-0)-(1-0)(0-1)=1
        // against a bound of 40*epsilon, so 1 is returned.
        if (filterEnabled) {
            inCircleCount++;

            double adx = getDoubleX(a);
            double ady = getDoubleY(a);
            double aw = getDoubleW(a);
            double bdx = getDoubleX(b);
            double bdy = getDoubleY(b);
            double bw = getDoubleW(b);
            double cdx = getDoubleX(c);
            double cdy = getDoubleY(c);
            double cw = getDoubleW(c);

            double ayBw = ady * bw;
            double byAw = bdy * aw;
            double axCw = adx * cw;
            double cxAw = cdx * aw;
            double axBw = adx * bw;
            double bxAw = bdx * aw;
            double ayCw = ady * cw;
            double cyAw = cdy * aw;

            // Same determinant that exactOrientation evaluates with Numeric values, expanded here
            // on the cached doubles with weights multiplied in.
            double result = (axBw - bxAw) * (ayCw - cyAw) - (ayBw - byAw) * (axCw - cxAw);
            double epsilonBound40 = 40.0 * ((Math.abs(ayBw) + Math.abs(byAw)) * (Math.abs(axCw) + Math.abs(cxAw))
                    + (Math.abs(axBw) + Math.abs(bxAw)) * (Math.abs(ayCw) + Math.abs(cyAw))) * epsilon;

            if (result > epsilonBound40) return 1;
            if (result < -epsilonBound40) return -1;
            // A result inside the bound is taken as 0 when the bound is below 1; only bounds of 1
            // or more reach the exact test.
            if (epsilonBound40 < 1.0) return 0;

            // Undoes the increment so inCircleCount counts only filter-decided calls.
            inCircleCount--;
        }
        return exactOrientation(a, b, c);
    }

    /**
     * Segments equal to zero sort after nonzero ones and two zero segments compare equal;
     * otherwise endA/startA and endB/startB are compared by cross-multiplying.
     */
    protected int compareSegments(Object a, Object b) {

        Segment sa = (Segment) a;
        Segment sb = (Segment) b;
        Numeric startA = sa.getStartValue();
        Numeric startB = sb.getStartValue();
        Numeric endA = sa.getEndValue();
        Numeric endB = sb.getEndValue();
        Numeric numZero = startA.zero();
        boolean isAZero = sa.equals(numZero);
        boolean isBZero = sb.equals(numZero);

        if (isBZero || isAZero) {
            if (isBZero && isAZero) {
                return 0; //s1 and s2 are both zero
            }
            if (isBZero) {
                return -1;
            }
            return 1;
        }

        // cs has the sign of endA/startA - endB/startB when startA*startB is positive; a negative
        // product flips it, hence the negation, and a zero product returns cs's sign unchanged.
        // Example: startA=1, endA=2, startB=1, endB=3 gives cs=-1, so a sorts first.
        Numeric cs = endA.multiply(startB).subtract(endB.multiply(startA));
        int signCS = cs.signum();

        if ((startA.signum()*startB.signum()) < 0) {
            return -signCS;
        }

        return signCS;

    }

    /**
     * Exact orientation sign from the Numeric coordinates with weights multiplied in, so no
     * division occurs; each call adds to determinantCount.
     */
    protected int exactOrientation(Object a, Object b, Object c) {

        ++determinantCount;

        Numeric adx = getNumX(a);
        Numeric ady = getNumY(a);
        Numeric aw = getNumW(a);
        Numeric bdx = getNumX(b);
        Numeric bdy = getNumY(b);
        Numeric bw = getNumW(b);
        Numeric cdx = getNumX(c);
        Numeric cdy = getNumY(c);
        Numeric cw = getNumW(c);

        Numeric aDiffX = subtractScalars(multiplyScalars(bdx, aw), multiplyScalars(adx, bw));
        Numeric aDiffY = subtractScalars(multiplyScalars(bdy, aw), multiplyScalars(ady, bw));

        Numeric bDiffX = subtractScalars(multiplyScalars(adx, cw), multiplyScalars(cdx, aw));
        Numeric bDiffY = subtractScalars(multiplyScalars(ady, cw), multiplyScalars(cdy, aw));

        return subtractScalars(multiplyScalars(aDiffY, bDiffX), multiplyScalars(aDiffX, bDiffY)).signum();

    }

    /**
     * Compares x/w of a and b as xa*wb against xb*wa, which keeps the order when both weights are
     * positive, as the HomogeneousPoint constructor makes them for nonzero w. Example: x=1, w=2
     * against x=1, w=3 gives 3 against 2, so 1.
     */
    protected int compareXRatio(Object a, Object b) {
        ++lexCompareCount;
        Numeric sxab = multiplyScalars(getNumX(a), getNumW(b));
        Numeric sxba = multiplyScalars(getNumX(b), getNumW(a));
        if (sxab.compareTo2(sxba) < 0) {
            return -1;
        }
        if (sxab.compareTo2(sxba) > 0) {
            return 1;
        }
        return 0;
    }

    protected int compareYRatio(Object a, Object b) {
        ++lexCompareCount;
        Numeric syab = multiplyScalars(getNumY(a), getNumW(b));
        Numeric syba = multiplyScalars(getNumY(b), getNumW(a));
        if (syab.compareTo2(syba) < 0) {
            return -1;
        }
        if (syab.compareTo2(syba) > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Same x test as compareXRatio; only an x tie goes on to the y ratio.
     */
    protected int compareXThenY(Object a, Object b) {
        ++lexCompareCount;
        Numeric sxab = multiplyScalars(getNumX(a), getNumW(b));
        Numeric sxba = multiplyScalars(getNumX(b), getNumW(a));
        if (sxab.compareTo2(sxba) < 0) {
            return -1;
        }
        if (sxab.compareTo2(sxba) > 0) {
            return 1;
        }
        Numeric syab = multiplyScalars(getNumY(a), getNumW(b));
        Numeric syba = multiplyScalars(getNumY(b), getNumW(a));
        if (syab.compareTo2(syba) < 0) {
            return -1;
        }
        if (syab.compareTo2(syba) > 0) {
            return 1;
        }
        return 0;
    }

    private static Numeric multiplyScalars(Numeric a, Numeric b) {
        return a.multiply(b);
    }

    private static Numeric subtractScalars(Numeric a, Numeric b) {
        return a.subtract(b);
    }

    private static Numeric addScalars(Numeric a, Numeric b) {
        return a.add(b);
    }

    private static Numeric divideScalars(Numeric a, Numeric b) {
        return a.divide2(b);
    }

    /**
     * Inner, non-static classes, so each comparator calls the enclosing instance's methods and
     * shares its counters.
     */
    class SegmentComparator implements Comparator {

        public int compare(Object a, Object b) {
            return compareSegments(a, b);
        }

    }

    class LexComparator implements Comparator {

        public int compare(Object a, Object b) {
            return RobustPredicates.this.compareXThenY(a, b);
        }
    }

    class YRatioComparator implements Comparator {

        public int compare(Object a, Object b) {
            return RobustPredicates.this.compareYRatio(a, b);
        }
    }

    class XRatioComparator implements Comparator {

        public int compare(Object a, Object b) {
            return RobustPredicates.this.compareXRatio(a, b);
        }
    }

    class PrimaryComparator implements Comparator {

        public int compare(Object a, Object b) {

            ++filterCount;

            double lhs = RobustPredicates.this.getDoubleX(a) * RobustPredicates.this.getDoubleW(b);
            double rhs = RobustPredicates.this.getDoubleX(b) * RobustPredicates.this.getDoubleW(a);
            double delta = lhs - rhs;
            // The bound is 4 epsilon times the operand magnitudes; a delta beyond it decides the x
            // order from doubles alone.
            double epsilonBound = 4 * (Math.abs(lhs) + Math.abs(rhs)) * epsilon;

            if (delta > epsilonBound) return 1;
            if (delta < -epsilonBound) return -1;
            // An undecided x with a bound below 1 moves on to y with the same filter; a bound of 1
            // or more on either axis falls back to exact compareXThenY.
            if (epsilonBound < 1.)
            {
                lhs = RobustPredicates.this.getDoubleY(a) * RobustPredicates.this.getDoubleW(b);
                rhs = RobustPredicates.this.getDoubleY(b) * RobustPredicates.this.getDoubleW(a);
                delta = lhs - rhs;
                epsilonBound = 4 * (Math.abs(lhs) + Math.abs(rhs)) * epsilon;

                if (delta > epsilonBound) return 1;
                if (delta < -epsilonBound) return -1;
                // Both axes inside bounds below 1 count as equal without exact evaluation.
                if (epsilonBound < 1.) return 0;
            }
            // Undoes the increment so filterCount counts only comparisons settled on doubles.
            --filterCount;
            return RobustPredicates.this.compareXThenY(a, b);
        }

    }

    /**
     * Filtered y/w comparison with an exact compareYRatio fallback, built like the x version
     * below.
     */
    class YFilteredComparator implements Comparator {

        public int compare(Object a, Object b) {

            ++filterCount;
            double lhs = RobustPredicates.this.getDoubleY(a) * RobustPredicates.this.getDoubleW(b);
            double rhs = RobustPredicates.this.getDoubleY(b) * RobustPredicates.this.getDoubleW(a);
            double delta = lhs - rhs;
            double epsilonBound = 4 * (Math.abs(lhs) + Math.abs(rhs)) * epsilon;

            if (delta > epsilonBound) return 1;
            if (delta < -epsilonBound) return -1;
            if (epsilonBound < 1.) return 0;

            --filterCount;
            return RobustPredicates.this.compareYRatio(a, b);
        }
    }

    /**
     * Used for PolygonLocator's primary extremes and crossing ranges when sortByX is true.
     */
    class XFilteredComparator implements Comparator {

        public int compare(Object a, Object b) {

            ++filterCount;
            double lhs = RobustPredicates.this.getDoubleX(a) * RobustPredicates.this.getDoubleW(b);
            double rhs = RobustPredicates.this.getDoubleX(b) * RobustPredicates.this.getDoubleW(a);
            double delta = lhs - rhs;
            double epsilonBound = 4 * (Math.abs(lhs) + Math.abs(rhs)) * epsilon;

            if (delta > epsilonBound) return 1;
            if (delta < -epsilonBound) return -1;
            if (epsilonBound < 1.) return 0;

            --filterCount;
            return RobustPredicates.this.compareXRatio(a, b);

        }
    }

}
