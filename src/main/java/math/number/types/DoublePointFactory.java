package math.number.types;

/**
 * <p>Title: DoublePointFactory</p>
 * <p>Description:
 * Creates points with double coordinates.
 * </p>
 */


public class DoublePointFactory extends BasicNumberFactory {

    /**
     * Creates a point from the given x and y values.
     *
     * @param xValue double x value
     * @param yValue double y value
     * @return Object
     */
    public Object createPointFromDoubles(double xValue, double yValue) {
        return createPoint(new DoubleNumber(xValue),
                new DoubleNumber(yValue));
    }

    /**
     * Orientation test of three points, evaluated on the cached double values
     * with a 40 * epsilon error bound; falls back to exact evaluation when the
     * result is within the bound.
     *
     * @param a Object
     * @param b Object
     * @param c Object
     * @return int
     */
    public int compareWithTolerance(Object a, Object b, Object c) {
        // Uses the same determinant and 40 * epsilon bound as
        // RobustPredicates.compareWithTolerance. The cached doubles are read straight from
        // HomogeneousPoint, so all three arguments must be HomogeneousPoint.
        if (filterEnabled) {

            HomogeneousPoint aa = (HomogeneousPoint) a;
            HomogeneousPoint bb = (HomogeneousPoint) b;
            HomogeneousPoint cc = (HomogeneousPoint) c;

            ++inCircleCount;

            double adx = aa.getX();
            double ady = aa.getY();
            double aw = aa.getW();
            double bdx = bb.getX();
            double bdy = bb.getY();
            double bw = bb.getW();
            double cdx = cc.getX();
            double cdy = cc.getY();
            double cw = cc.getW();

            double ayBw = ady * bw;
            double byAw = bdy * aw;
            double axCw = adx * cw;
            double cxAw = cdx * aw;
            double axBw = adx * bw;
            double bxAw = bdx * aw;
            double ayCw = ady * cw;
            double cyAw = cdy * aw;

            double result = (axBw - bxAw) * (ayCw - cyAw) - (ayBw - byAw) * (axCw - cxAw);
            double epsilonBound40 = 40.0 * ((Math.abs(ayBw) + Math.abs(byAw)) * (Math.abs(axCw) + Math.abs(cxAw))
                    + (Math.abs(axBw) + Math.abs(bxAw)) * (Math.abs(ayCw) + Math.abs(cyAw))) * epsilon;

            if (result > epsilonBound40) return 1;
            if (result < -epsilonBound40) return -1;
            // A result within the bound counts as 0 only when the bound is below 1; otherwise the
            // exact test decides.
            if (epsilonBound40 < 1.) return 0;

            // Undo the count so inCircleCount counts only the decisions made in doubles.
            --inCircleCount;
        }
        return exactOrientation(a,b,c);
    }

}
