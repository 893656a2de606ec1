package math.number.types;

import java.math.BigInteger;

/**
 * bigValue always holds the value. The long copy is used only when smallFlag is set.
 */
public class IntegerNumber implements Numeric {

	// Bounds for keeping a value in a long, and the bit limit
	// below which long arithmetic is used.
	private final static BigInteger MaxLong;
	private final static BigInteger MinLong;
	private final static int MaxBits;

    public final static IntegerNumber ONE = new IntegerNumber(1);
    public final static IntegerNumber ZERO = new IntegerNumber(0);
	
	static {
		// Operands of at most 60 bits have sums below 2^61. For products, a bit total below 62
		// keeps the result under 2^61, so the long fast paths cannot overflow.
		MaxBits = 62;
		MaxLong = BigInteger.valueOf(Long.MAX_VALUE);
		MinLong = BigInteger.valueOf(Long.MIN_VALUE);
	}

	// Two separate datafields are used:
	// - a long value stores the value if it can be stored in a
	//   long. A bitLength member indicates the number of bits
	//   needed to store the value.
	// - the BigInteger bigValue always holds the value.

	protected boolean smallFlag = false;
	protected long smallValue;
	protected int  bitLength;
    protected BigInteger bigValue;


	/**
	 * bitLength counts significant bits of the magnitude: 5 (binary 101) gives 3, 0 gives 0.
	 */
	public IntegerNumber(long val) {
        bigValue = BigInteger.valueOf(val);
		smallFlag = true;
		smallValue = val;
        // number of bit is computed
        bitLength = 0;
        long value = Math.abs(smallValue);
        while (value!=0) {
            value >>>=1;
            bitLength++;
        }
	}


	public IntegerNumber(BigInteger val) {
		bigValue = val;
		// Both bounds are exclusive, so Long.MIN_VALUE and Long.MAX_VALUE stay big-only with
		// smallFlag false.
		if ((bigValue.compareTo(MaxLong)<0) &&
		    (bigValue.compareTo(MinLong)>0)) {
			// Check if the number fits comfortably in a long.
			smallFlag = true;
			smallValue = bigValue.longValue();
            // number of bit is computed
            bitLength = 0;
            long value = Math.abs(smallValue);
            while (value!=0) {
                value >>=1;
                bitLength++;
            }
		}
	}


	public Numeric zero() {
		return ZERO;
	}


	public Numeric one() {
		return ONE;
	}


	/**
	 * Uses long addition only when both values are small and each is at most 60 bits. Otherwise it
	 * uses BigInteger.
	 */
	public Numeric add(Numeric v) {
        IntegerNumber val = (IntegerNumber) v;
		long aLong,bLong;
		int aBits;
		if (smallFlag && val.smallFlag) {
			aLong = smallValue;
			bLong = val.smallValue;
			aBits = bitLength + 1;
			if ((aBits < MaxBits) && (val.bitLength + 1 < MaxBits))
				return new IntegerNumber(aLong + bLong);
		}
		return new IntegerNumber(bigValue.add(val.bigValue));
	}


	public Numeric subtract(Numeric v) {
        IntegerNumber val = (IntegerNumber) v;
		long aLong,bLong;
		int aBits;
		if (smallFlag && val.smallFlag) {
			aLong = smallValue;
			bLong = val.smallValue;
			aBits = bitLength + 1;
			if ((aBits < MaxBits) && (val.bitLength + 1 < MaxBits))
				return new IntegerNumber(aLong - bLong);
		}
		return new IntegerNumber(bigValue.subtract(val.bigValue));
	}


	/**
	 * Multiplying by one returns an existing instance rather than a new one.
	 */
	public Numeric multiply(Numeric v) {
        IntegerNumber val = (IntegerNumber) v;
		long aLong,bLong;
		int aBits;
		if (smallFlag && val.smallFlag) {
			aLong = smallValue;
			bLong = val.smallValue;
			aBits = bitLength + val.bitLength;
			if (aBits < MaxBits) {
				if (aLong==1) return val;
				if (bLong==1) return this;
				return new IntegerNumber(aLong * bLong);
			}
		}
		return new IntegerNumber(bigValue.multiply(val.bigValue));
	}


    /**
     * BigInteger division truncates toward zero (7 / -2 = -3) and throws ArithmeticException on a
     * zero divisor.
     */
    public Numeric divide2(Numeric v) {
        IntegerNumber val = (IntegerNumber) v;
        return new IntegerNumber(bigValue.divide(val.bigValue));
    }


	public Numeric square() {
		return new IntegerNumber(bigValue.multiply(bigValue));
	}


	public Numeric gcd(Numeric v) {
        IntegerNumber val = (IntegerNumber) v;
		return new IntegerNumber(bigValue.gcd(val.bigValue));
	}


	public int signum() {
		return bigValue.signum();
	}


	/**
	 * Non-negative values return this instance.
	 */
	public Numeric abs() {
		if (compareTo2(ZERO) >= 0) return this;
		if (smallFlag) return new IntegerNumber(Math.abs(smallValue));
		return new IntegerNumber(bigValue.abs());
	}


	public Numeric negate() {
		return new IntegerNumber(bigValue.negate());
	}


	/**
	 * Compares this number with another IntegerNumber.
	 * When both values are small, a faster long comparison is used.
     * @param v the number to compare with
     * @return 0 if equal ; 1 if this is greater than v; -1 otherwise
	 */

    public int compareTo2(Numeric v) {
        IntegerNumber val = (IntegerNumber) v;
		if (smallFlag && val.smallFlag) {
			int aBits;
			long aLong, bLong;
			aLong = smallValue;
			bLong = val.smallValue;
			aBits = bitLength + 1;
			// Under the same 60-bit limit, the long difference cannot overflow.
			if ((aBits<MaxBits)&&(val.bitLength+1<MaxBits)) {
				if (aLong-bLong==0L) return 0;
				else return (aLong - bLong < 0)?  -1 : 1;
			}
		}
		return bigValue.compareTo(val.bigValue);
	}


    public double doubleValue2() {
		if (smallFlag) return smallValue;
        return bigValue.doubleValue();
    }


	public float floatValue() {
		if (smallFlag) return smallValue;
		return bigValue.floatValue();
	}


	public int intValue() {
		// The narrowing cast keeps only the low 32 bits.
		if (smallFlag) return (int) smallValue;
		return bigValue.intValue();
	}


	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof IntegerNumber)) return false;
		IntegerNumber num = (IntegerNumber) obj;
		if (smallFlag && num.smallFlag) 
			return (smallValue == num.smallValue);

		return bigValue.equals(num.bigValue);
	}


	public int hashCode() {
		return bigValue.hashCode();
	}


    public String toString() {
		if (smallFlag) return Long.toString(smallValue);
		return bigValue.toString();
    }
}
