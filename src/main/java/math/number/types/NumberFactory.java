package math.number.types;

/**
 * Makes the points and point arrays of one number representation.
 */
public interface NumberFactory {
	/**
	 * Each method returns Object; its type depends on the number representation the factory makes.
	 */
	Object createPointFromDoubles(double d1, double d2);

	Object createPoint(Numeric n1, Numeric n2);

	Object createPoint3(Numeric n1, Numeric n2, Numeric n3);

	Object createObjectArray(Object[] array);
}
