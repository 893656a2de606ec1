/*
 * Exact rational number held as a BigIntegerNumber numerator over a non-zero denominator, built
 * from ints, BigIntegerNumbers or the exact bits of a double. Arithmetic returns new fractions
 * that are neither reduced nor sign-adjusted, so a denominator may be negative. normalize,
 * divideBothBy and fractionsEqual rewrite the fields in place. hashCode reduces by the gcd so that
 * 2/4 and 1/2 hash alike.
 */
package math.number.types;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Fraction implements Comparable, Numeric {

	public static final Fraction ONE  = new Fraction(BigIntegerNumber.ONE);
	public static final Fraction ZERO = new Fraction(BigIntegerNumber.ZERO);
    private static BigInteger TWO = BigInteger.valueOf(2);

	private BigIntegerNumber numerator;
    private BigIntegerNumber denominator;

    /**
     * Exact conversion: splits the IEEE 754 bits into sign, 52-bit mantissa and 11-bit exponent
     * and yields sign * mantissa * 2^(exponent - 1075), unreduced. For 1.0 the exponent field is
     * 1023 and the hidden bit is added, giving 2^52 / 2^52; 0.5 gives 2^52 / 2^53.
     */
    public Fraction(double d) {
        long bits = Double.doubleToLongBits(d);
        long mantissa = bits & 0x000fffffffffffffL;
        int exponent = (int)((bits >> 52) & 0x00000000000007ffL);
        int sign = bits>>63 == 0 ? 1 : -1;
        // Subnormals have no hidden bit and share the smallest exponent, so doubling their
        // mantissa lets the common -1075 offset apply to them too.
        if (exponent == 0) {
            mantissa <<= 1;
        } else {
            mantissa |= 0x0010000000000000L;
        }
        exponent -= 1075;
        numerator = new BigIntegerNumber(sign *mantissa);
        if (exponent==0) {
            denominator = BigIntegerNumber.ONE;
        } else if (exponent>0) {
            numerator = (BigIntegerNumber) numerator.multiply(
                new BigIntegerNumber(TWO.pow(exponent)));
            denominator = BigIntegerNumber.ONE;
        } else { // exponent < 0
            BigInteger p = TWO.pow(-exponent);
            denominator = new BigIntegerNumber(p);
        }
    }

    protected Numeric fromBigInteger(BigInteger val) {
        return null;
    }


	public Fraction(Numeric n1, Numeric n2) {
		assign((BigIntegerNumber)n1, (BigIntegerNumber)n2);
	}


	/**
	 * Throws IllegalArgumentException when n2 is zero; the argument objects themselves are stored.
	 */
	public Fraction(BigIntegerNumber n1, BigIntegerNumber n2) {
		assign(n1,n2);
		if (n2.equals(BigIntegerNumber.ZERO)) 
			throw new IllegalArgumentException("Denominator must be != 0");
        numerator = n1;
        denominator = n2;
	}


	public Fraction(int i, int j) {
		this(new BigIntegerNumber(i), new BigIntegerNumber(j));
	}


	public Fraction(int i) {
		this(i,1);
	}

    public Fraction(BigIntegerNumber i) {
        this(i, BigIntegerNumber.ONE);
    }


	private void assign(BigIntegerNumber n1, BigIntegerNumber n2) {
		if (n2.equals(BigIntegerNumber.ZERO)) 
			throw new IllegalArgumentException("Denominator must be != 0");
		numerator = n1;
		denominator = n2;
	}


    public Numeric zero() {
        return ZERO;
    }


    public Numeric one() {
        return ONE;
    }


	public Numeric getDenominator() {
		return denominator;
	}


	public Numeric getNumerator() {
		return numerator;
	}


	/**
	 * Divides to 400 decimal places, rounding away from zero, before converting to double.
	 */
	public double doubleValue2() {
        int Precision = 400;
		BigDecimal dNumerator = new BigDecimal(numerator.value);
		BigDecimal dDenominator = new BigDecimal(denominator.value);
        return dNumerator.divide(dDenominator,Precision,BigDecimal.ROUND_UP).doubleValue();
	}

    public float floatValue() {
        return (float) numerator.doubleValue2()/(float) denominator.doubleValue2();
    }


	public int signum() {
		if (numerator.equals(BigIntegerNumber.ZERO)) return 0;
		return numerator.signum() * denominator.signum();
	}


	public Numeric gcd(Numeric n) {
		return ONE;
	}


	/**
	 * Inverting a zero fraction throws IllegalArgumentException, because the zero numerator
	 * becomes the denominator.
	 */
	public Fraction inverse() {
		return new Fraction(getDenominator(), getNumerator());
	}


	public Fraction abs() {
		BigIntegerNumber num = (BigIntegerNumber)numerator.abs();
		BigIntegerNumber den = (BigIntegerNumber)denominator.abs();
		return new Fraction(num,den);
	}


	public Fraction square() {
		BigIntegerNumber num = (BigIntegerNumber)numerator.square();
		BigIntegerNumber den = (BigIntegerNumber)denominator.square();
		return new Fraction(num,den);
	}


	/**
	 * Cross-multiplies without reducing: a/b + c/d = (ad + cb) / bd, so 1/2 + 1/2 gives 4/4.
	 */
	public Numeric add(Numeric v) {
        Fraction val = (Fraction) v;
		Numeric a = numerator.multiply(val.getDenominator());
		Numeric b = val.getNumerator().multiply(getDenominator());
		return new Fraction(a.add(b),
							denominator.multiply(
									val.getDenominator()));
	}


	public Numeric subtract(Numeric v) {
        Fraction val = (Fraction) v;
		Numeric a = numerator.multiply(val.getDenominator());
		Numeric b = val.getNumerator().multiply(getDenominator());
		return new Fraction(a.subtract(b),
							denominator.multiply(
									val.getDenominator()));
	}


    public Numeric multiply(Numeric v) {
        Fraction val = (Fraction) v;
        return new Fraction(numerator.multiply(val.getNumerator()),
                denominator.multiply(val.getDenominator()));
    }


    /**
     * Dividing by a zero fraction makes the new denominator zero, so the constructor throws
     * IllegalArgumentException.
     */
    public Numeric divide2(Numeric v) {
        Fraction val = (Fraction) v;
        return new Fraction(numerator.multiply(val.getDenominator()),
                denominator.multiply(val.getNumerator()));
    }


	/**
	 * Changes this fraction in place by truncating integer division; the value is kept only when n
	 * divides both parts exactly.
	 */
	public void divideBothBy(BigIntegerNumber n) {
		numerator = (BigIntegerNumber)numerator.divide2(n);
		denominator = (BigIntegerNumber)denominator.divide2(n);
	}


	/**
	 * Reduces in place by the gcd, which BigInteger keeps non-negative, so the denominator keeps
	 * its sign: 4/-6 becomes 2/-3. The gcd is zero only when both parts are zero, and then nothing
	 * is divided.
	 */
	public void normalize() {
		BigIntegerNumber gcd = (BigIntegerNumber)numerator.gcd(denominator);
		if (gcd.equals(gcd.zero())) return;
		divideBothBy(gcd);
	}


	public Numeric negate() {
		return new Fraction(numerator.negate(), denominator);
	}


	public int compareTo(Object o) {
		return compareValues(this,(Fraction)o);
	}


	public int compareFractions(Fraction n) {
		return compareValues(this,n);
	}


	public int compareTo2(Numeric n) {
		return compareValues(this, (Fraction) n);
	}


	public static int compare(Object a, Object b) {
		return compareValues((Fraction) a, (Fraction) b);
	}


	/**
	 * Sign of ad - cb, flipped once for each negative denominator, so it matches numeric order.
	 */
	public static int compareValues(Fraction a, Fraction b) {
		// Example: 1/-2 against 0/1 gives ad - cb = 1, sign 1, times -1 and 1 for the
		// denominators, so -1, and 1/-2 sorts below zero.
		return a.getNumerator().multiply(b.getDenominator()).
			subtract(b.getNumerator().multiply(a.getDenominator())).
			signum() * a.getDenominator().signum() * b.getDenominator().signum();
	}


	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Fraction)) return false;
		return fractionsEqual(this,(Fraction) o);
	}


	/**
	 * Zero hashes to 0 whatever its denominator; any other value has both parts divided by their
	 * gcd before hashing.
	 */
	public int hashCode() {
		if (numerator.value.signum() == 0) return 0;
		BigInteger g = numerator.value.gcd(denominator.value);
		return 31 * numerator.value.divide(g).hashCode() + denominator.value.divide(g).hashCode();
	}


	public boolean equalsFraction(Fraction n2) {
		if (this == n2) return true;
		return fractionsEqual(this,n2);
	}


	/**
	 * Any two zero fractions are equal whatever their denominators. When the raw parts differ,
	 * both arguments are normalized in place before the last check, so equals can rewrite the
	 * fields of either fraction.
	 */
	public static boolean fractionsEqual(Fraction a, Fraction b) {
		if (a == b) return true;
		if (a.getNumerator().equals(BigIntegerNumber.ZERO)
			    && b.getNumerator().equals(BigIntegerNumber.ZERO)) 
			return true;
		if (a.getNumerator().equals(b.getNumerator()) &&
			a.getDenominator().equals(b.getDenominator())) 
			return true;

		a.normalize();
		b.normalize();

		return (a.getNumerator().equals(b.getNumerator()) &&
				a.getDenominator().equals(b.getDenominator()))? true : false;
	}


	public String toString() {
		return "[" + numerator.toString() + " / " + denominator.toString() + "]";
	}
}
