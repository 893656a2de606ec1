/*
 * Arithmetic, sign, comparison and double-conversion contract common to the number wrapper
 * classes.
 */
package math.number.types;

public interface Numeric {
	Numeric zero();
	Numeric one();
	Numeric add(Numeric n);
	Numeric subtract(Numeric n);
	Numeric multiply(Numeric n);
	Numeric divide2(Numeric n);
	Numeric negate();
	Numeric gcd(Numeric n);
	int signum();
	int compareTo2(Numeric n);
    double doubleValue2();
}
