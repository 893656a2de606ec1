/*
 * Single-method hook that turns a double into some Numeric implementation.
 */
package math.number.types;

public interface DoubleToNumber {
	public Numeric fromDouble(double d);

}
