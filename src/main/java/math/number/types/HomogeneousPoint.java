package math.number.types;

/**
 * <p>Title: HomogeneousPoint</p>
 * <p>Description: A point in homogeneous coordinates (x, y, w). The weight w
 * is kept positive, and double approximations of the three coordinates are
 * cached for filtered predicates.
 * </p>
 */

public class HomogeneousPoint {

    protected ObjectArithmetic kernel;
    private Numeric xCoord;
    private Numeric yCoord;
    private Numeric wCoord;
    private double xValue;
    private double yValue;
    private double wValue;
    private int hashValue;


    /**
     * If w is not positive, all three coordinates are negated.
     *
     * @param xCoor   x coordinate
     * @param yCoord  y coordinate
     * @param wCoord  homogeneous weight
     * @param kernel the arithmetic used for predicates on this point
     */
    public HomogeneousPoint(Numeric xCoor, Numeric yCoord, Numeric wCoord, ObjectArithmetic kernel) {

        // Weights of zero or below are negated, so a stored weight is never negative; a zero
        // weight stays zero. Comparators cross-multiply by w and rely on this sign. Example: (2,
        // 4, -2) is stored as (-2, -4, 2), the same point (-1, -2).
        if (wCoord.compareTo2(wCoord.zero()) > 0) {
            this.xCoord = xCoor;
            this.yCoord = yCoord;
            this.wCoord = wCoord;
        } else {
            this.xCoord = xCoor.negate();
            this.yCoord = yCoord.negate();
            this.wCoord = wCoord.negate();
        }
        // The doubles are cached here once. Only normalize refreshes them, so they must follow
        // every change to the exact coordinates.
        this.xValue = this.xCoord.doubleValue2();
        this.yValue = this.yCoord.doubleValue2();
        this.wValue = this.wCoord.doubleValue2();
        this.hashValue = wValue == 0 ? 0
                : 31 * Double.valueOf(xValue / wValue + 0.0).hashCode() + Double.valueOf(yValue / wValue + 0.0).hashCode();
        this.kernel = kernel;
    }

    public HomogeneousPoint(Numeric xCoor, Numeric yCoord, ObjectArithmetic kernel) {
        // The weight 1 comes from xCoor.one().
        this(xCoor, yCoord, xCoor.one(), kernel);
    }

    public HomogeneousPoint(Numeric xCoor, Numeric yCoord, Numeric wCoord) {
        this(xCoor, yCoord, wCoord, RobustPredicates.getInstance());
    }

    public HomogeneousPoint(Numeric xCoor, Numeric yCoord) {
        this(xCoor, yCoord, xCoor.one(), RobustPredicates.getInstance());
    }

    public final Numeric getXCoord() {
        return xCoord;
    }

    public final Numeric getYCoord() {
        return yCoord;
    }

    public final Numeric getWCoord() {
        return wCoord;
    }

    public final double getX() {
        return xValue;
    }

    public final double getY() {
        return yValue;
    }

    public final double getW() {
        return wValue;
    }

    public final double xOverW() {
        return xValue / wValue;
    }

    public final double yOverW() {
        return yValue / wValue;
    }

    /**
     * Creates the line through this point and cEnd.
     */
    public final HomogeneousLine lineThrough(HomogeneousPoint cEnd) {

        // a and b are the w-scaled differences of x and y; c is the product of the two weights.
        Numeric a =
                xCoord.multiply(cEnd.getWCoord()).subtract(cEnd.getXCoord().multiply(wCoord));
        Numeric b =
                yCoord.multiply(cEnd.getWCoord()).subtract(cEnd.getYCoord().multiply(wCoord));
        Numeric c =
                wCoord.multiply(cEnd.getWCoord());
        return new HomogeneousLine(a, b, c);
    }

    /*
    * Divides the coordinates by their common gcd and refreshes the cached doubles.
    */
    public final void normalize() {

        // Dividing all three by a common factor keeps x/w and y/w. Example: (4, 6, 2) has gcd 2
        // and becomes (2, 3, 1).
        Numeric gx = xCoord.gcd(yCoord);
        Numeric gcd = gx.gcd(wCoord);
        xCoord = xCoord.divide2(gcd);
        yCoord = yCoord.divide2(gcd);
        wCoord = wCoord.divide2(gcd);
        xValue = xCoord.doubleValue2();
        yValue = yCoord.doubleValue2();
        wValue = wCoord.doubleValue2();
    }

    /**
     * Returns true if both objects denote the same point, i.e. x/w and y/w agree.
     *
     * @param b Object
     * @return  boolean
     */
    public final boolean equals(Object b) {
        if (b == this) return true;
        if (!(b instanceof HomogeneousPoint)) {
            return false;
        }
        HomogeneousPoint hp = (HomogeneousPoint) b;
        // The comparison is cross-multiplied, so scaled copies are equal: (1, 2, 1) equals (2, 4,
        // 2).
        Numeric ax = xCoord.multiply(hp.getWCoord()).subtract(hp.getXCoord().multiply(wCoord));
        Numeric ay = yCoord.multiply(hp.getWCoord()).subtract(hp.getYCoord().multiply(wCoord));
        return ax.signum() == 0 && ay.signum() == 0;
    }

    /*
    * The hashCode is taken at construction from x/w and y/w, or is 0 when w is 0
    */
    public int hashCode() {
        return hashValue;
    }

    /**
     * A string representation of this point in (x, y, w) format.
     */
    public String toString() {
        return new StringBuffer().append("X: ").append(xCoord).append(" Y: ").append(yCoord).append( " W: ").append(wCoord).toString();
    }

}
