/*
 * Builds points from doubles, truncating each coordinate toward zero into IntegerNumber.
 */
package math.number.types;

public class IntNumberFactory extends BasicNumberFactory {

	public Object createPointFromDoubles(double d1, double d2) {
	    return createPoint(
				new IntegerNumber((int)d1),
				new IntegerNumber((int)d2)
		);
	}

}
