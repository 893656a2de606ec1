package math.number.types;

/**
 * <p>Title: LongPointFactory</p>
 * <p>Description: Creates points with long integer coordinates.
 * </p>
 */


public class LongPointFactory extends BasicNumberFactory {

    /**
     * Creates a point from the truncated x and y values.
     *
     * @param xValue double x value
     * @param yValue double y value
     * @return Object
     */
    public Object createPointFromDoubles(double xValue, double yValue) {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN becomes 0, and
        // out-of-range values clamp to the long limits.
        return createPoint(new LongNumber((long) xValue),
                new LongNumber((long) yValue));
    }

}
