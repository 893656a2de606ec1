/*
 * Same constructors as ComparableArray over PolygonLocator: normalized defaults to false and the
 * arithmetic to RobustPredicates.getInstance().
 */
package math.number.types;

public class ObjectArray extends PolygonLocator {
	
	public ObjectArray(Object[] array) {
		super(array, false, RobustPredicates.getInstance());
	}
		
	public ObjectArray(Object[] array, boolean normalized) {
		super(array, normalized, RobustPredicates.getInstance());
	}

	public ObjectArray(Object[] array, boolean normalized, ObjectArithmetic numbers) {
		 super(array, normalized, numbers);
	}
}
