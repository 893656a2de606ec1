/*
 * Thin constructors over PolygonLocator; if omitted, normalized defaults to false and the
 * arithmetic to RobustPredicates.getInstance().
 */
package math.number.types;

public class ComparableArray extends PolygonLocator {

	public ComparableArray(Object[] array) {
		super(array,false,RobustPredicates.getInstance());
	}
		
	public ComparableArray(Object[] array,boolean normalized) {
		super(array,normalized,RobustPredicates.getInstance());
	}

	public ComparableArray(Object[] array,boolean normalized,ObjectArithmetic numType) {
		super(array,normalized,numType);
	}
}
