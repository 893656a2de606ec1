/*
 * Numeric wrapper around an arbitrary-precision BigInteger; every operation returns a new instance
 * and changes neither operand. Binary operations cast their argument to BigIntegerNumber, so
 * mixing it with another Numeric type throws ClassCastException.
 */
package math.number.types;

import java.math.BigInteger;

public class BigIntegerNumber implements Numeric {

    public final static BigIntegerNumber ONE = new BigIntegerNumber(1);
    public final static BigIntegerNumber ZERO = new BigIntegerNumber(0);

    protected BigInteger value;


	public BigIntegerNumber(long val) {
		value = BigInteger.valueOf(val);
	}

	public BigIntegerNumber(BigInteger val) {
		value = val;
	}


	public Numeric zero() {
		return ZERO;
	}


	public Numeric one() {
		return ONE;
	}


	public Numeric add(Numeric v) {
		BigIntegerNumber val = (BigIntegerNumber) v;
		return new BigIntegerNumber(value.add(val.value));
	}


	public Numeric subtract(Numeric v) {
		BigIntegerNumber val = (BigIntegerNumber) v;
		return new BigIntegerNumber(value.subtract(val.value));
	}


	public Numeric multiply(Numeric v) {
		BigIntegerNumber val = (BigIntegerNumber) v;
		return new BigIntegerNumber(value.multiply(val.value));
	}


    /**
     * Truncates toward zero as BigInteger.divide does, so -7 divided by 2 gives -3; a zero divisor
     * throws ArithmeticException.
     */
    public Numeric divide2(Numeric v) {
        BigIntegerNumber val = (BigIntegerNumber) v;
        return new BigIntegerNumber(value.divide(val.value));
    }


	public Numeric square() {
		return new BigIntegerNumber(value.multiply(value));
	}


	/**
	 * The result is never negative, and the gcd of 0 and 0 is 0, as BigInteger.gcd defines.
	 */
	public Numeric gcd(Numeric v) {
        BigIntegerNumber val = (BigIntegerNumber) v;
		return new BigIntegerNumber(value.gcd(val.value));
	}


	public int signum() {
		return value.signum();
	}


	public Numeric abs() {
		return new BigIntegerNumber(value.abs());
	}


	public Numeric negate() {

		return new BigIntegerNumber(value.negate());

	}


	public int compareTo2(Numeric n) {
        BigIntegerNumber val = (BigIntegerNumber) n;
		return value.compareTo(val.value);
	}


	/**
	 * The copy shares the same immutable BigInteger, so neither object can change the other's
	 * value through it.
	 */
	public static BigIntegerNumber copyOf(Numeric i) {
		BigIntegerNumber v = (BigIntegerNumber) i;
		return new BigIntegerNumber(v.value);
	}


    public double doubleValue2() {
        return value.doubleValue();
    }


	public float floatValue() {
		return value.floatValue();
	}


	public int intValue() {
		return value.intValue();
	}


	/**
	 * Equality and hashCode both go through the wrapped BigInteger, so equal values hash alike.
	 */
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof BigIntegerNumber)) return false;

		BigIntegerNumber num = (BigIntegerNumber) obj;
 		return value.equals(num.value);
	}


	public int hashCode() {
		return value.hashCode();
	}


    public String toString() {
        return value.toString();
    }
}
