/*
 * Numeric wrapper around a primitive double with plain floating-point arithmetic, so results round
 * as double arithmetic does; binary operations cast their argument to DoubleNumber.
 */
package math.number.types;

public class DoubleNumber implements Numeric {

	private static DoubleNumber ZERO = new DoubleNumber(0);
	private static DoubleNumber ONE = new DoubleNumber(1);
    private double value;

	public DoubleNumber(double val) {
        value = val;
	}

	public Numeric zero() {
		return ZERO;
	}


	public Numeric one() {
		return ONE;
	}


	public Numeric add(Numeric n) {
        DoubleNumber val = (DoubleNumber) n;
        return new DoubleNumber(value+val.doubleValue2());
	}


	public Numeric subtract(Numeric n) {
        DoubleNumber val = (DoubleNumber) n;
        return new DoubleNumber(value - val.doubleValue2());
	}


    public Numeric multiply(Numeric n) {
        DoubleNumber val = (DoubleNumber) n;
        return new DoubleNumber(value * val.doubleValue2());
    }


    /**
     * Follows IEEE rules, so dividing by zero gives an infinity or NaN instead of throwing.
     */
    public Numeric divide2(Numeric n) {
        DoubleNumber val = (DoubleNumber) n;
        return new DoubleNumber(value / val.doubleValue2());
    }


	public Numeric negate() {
		return new DoubleNumber(-value);
	}


	/**
	 * Always returns ONE whatever the argument, so dividing values by this gcd leaves them
	 * unchanged.
	 */
	public Numeric gcd(Numeric n) {
		return ONE;
	}


	public int signum() {
		if (value < 0) return -1;
		if (value > 0) return 1;
		return 0;
	}


	/**
	 * Decides by the sign of the difference; if either side is NaN, or both are the same infinity,
	 * the difference is NaN and 0 comes back.
	 */
	public int compareTo2(Numeric n) {

        if (n==this) return 0;
        DoubleNumber val = (DoubleNumber) n;
        if (value - val.doubleValue2() < 0 ) return -1;
        if (value - val.doubleValue2() > 0 ) return 1;
        return 0;
	}


	/**
	 * Uses ==, so 0.0 equals -0.0, while a NaN equals only its own object.
	 */
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof DoubleNumber)) return false;
        DoubleNumber num = (DoubleNumber) obj;
        return value == num.doubleValue2();
	}


	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
		return Double.valueOf(value + 0.0).hashCode();
	}


    public double doubleValue2() {
        return value;
    }


	public String toString() {
		return "" + value;
	}
}
