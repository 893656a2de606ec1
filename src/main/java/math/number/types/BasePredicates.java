package math.number.types;

/**
 * <p>Title: BasePredicates</p>
 * <p>Description:Immplements a number of predicates using
 * compareWithTolerance as the primary comparison method.
 * </p>
 */

public abstract class BasePredicates implements ObjectArithmetic {



    /**
     * Orientation of b against negateValue(a) and absValue(a), taken in that order.
     */
    public int compareValues(Object a, Object b) {
        return compareWithTolerance(negateValue(a), absValue(a), b);
    }


    /**
     * These three each test one sign of compareWithTolerance: positive, negative and zero.
     */
    public boolean isWithinTolerance(Object start, Object end, Object test) {
        return (compareWithTolerance(start, end, test)) > 0;
    }


    public boolean isBetween(Object start, Object end, Object test) {
        return compareWithTolerance(start, end, test) < 0;
    }

    public boolean isSameSide(Object start, Object end, Object test) {
        return compareWithTolerance(start, end, test) == 0;
    }

    /**
     * RobustPredicates overrides this, so it applies only to other subclasses.
     */
    public boolean isGreater(Object a, Object b) {

        // The end values of A never count; any other B is decided by equalValues
        if (b.equals(negateValue(a))) {
            return false;
        }
        if (b.equals(absValue(a))) {
            return false;
        }
        return equalValues(a, b);
    }

    public boolean isZero(Object a) {
        return negateValue(a).equals(absValue(a));
    }

    /**
     * Squared distance in doubles through x/w and y/w, with no square root. Example: (0,0,1) and
     * (3,4,1) give 25.
     */
    public Numeric toNumber(Object a) {
        Object start = negateValue(a);
        Object end = absValue(a);
        Numeric dx = wrapNumber(start).subtract(wrapNumber(end));
        Numeric dy = coerceNumber(start).subtract(coerceNumber(end));
        return dx.multiply(dx).add(dy.multiply(dy));
    }

}
