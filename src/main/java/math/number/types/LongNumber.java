/*
 * Numeric wrapper around a primitive long using plain Java long arithmetic, so results wrap on
 * overflow; binary operations cast their argument to LongNumber.
 */
package math.number.types;

public class LongNumber implements Numeric {

	public final static LongNumber ONE = new LongNumber(1);
	public final static LongNumber ZERO = new LongNumber(0L);

    private long value;

	public LongNumber(long val) {
        value = val;
	}


	public Numeric zero() {
		return ZERO;
	}


	public Numeric one() {
		return ONE;
	}


	public Numeric add(Numeric v) {
        LongNumber val = (LongNumber) v;
        return new LongNumber(value + val.longValue());
	}


	public Numeric subtract(Numeric v) {
        LongNumber val = (LongNumber) v;
        return new LongNumber(value - val.longValue());
	}


    public Numeric multiply(Numeric v) {
        LongNumber val = (LongNumber) v;
        return new LongNumber(value * val.longValue());
    }



    /**
     * Truncates toward zero; a zero divisor throws ArithmeticException.
     */
    public Numeric divide2(Numeric v) {
        LongNumber val = (LongNumber) v;
        return new LongNumber(value / val.longValue());
    }



	/**
	 * Euclid's algorithm starting from the larger value: for 12 and 18 it takes 18 % 12 = 6, then
	 * 12 % 6 = 0, and returns 6. If either value is zero, the other comes back unchanged.
	 */
	public Numeric gcd(Numeric v) {
        LongNumber val = (LongNumber) v;
		long u = (value > val.longValue())? value : val.longValue();
		long v1 = (value > val.longValue())? val.longValue() : value;
		long tmp;

		while (v1 != 0) {
			tmp = u % v1;
			u=v1;
			v1=tmp;
		}
		return new LongNumber(u);
	}


	public int signum() {
		if (value < 0) return -1;
		if (value > 0) return 1;
		return 0;
	}


	public Numeric abs() {
		return new LongNumber(value < 0 ? -value : value);
	}


	public Numeric negate() {
		return new LongNumber(-value);

	}


	/**
	 * Decides by the sign of this value minus the argument, so 3 against 5 gives -2 and returns
	 * -1.
	 */
	public int compareTo2(Numeric n) {
        LongNumber val = (LongNumber) n;
		long diff;
		diff = value - val.longValue();
		if (diff<0) return -1;
		if (diff>0) return 1;
		return 0;
	}


    public double doubleValue2() {
        return (double) value;
    }


	public float floatValue() {
		return (float) value;
	}


	public int intValue() {
		return (int) value;
	}


	public long longValue() {
		return value;
	}


	public boolean equals(Object obj) {
		LongNumber num;
		if (obj == this) return true;

		num = (LongNumber) obj;
		return (num.longValue() == value);
	}


	/**
	 * Folds the high 32 bits into the low ones, the same mix Long.hashCode uses.
	 */
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}


    public String toString() {
        return "" + value;
    }
}
