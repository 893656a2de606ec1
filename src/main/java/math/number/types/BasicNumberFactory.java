/*
 * Number factory that builds homogeneous points and object arrays, passing itself as their
 * arithmetic; building a point from doubles yields null here.
 */
package math.number.types;

public class BasicNumberFactory extends RobustPredicates 
		implements NumberFactory {

	public BasicNumberFactory() {
		super();
	}

	public Object createPointFromDoubles(double d1, double d2) {
		return null;
	}

	public Object createPoint(Numeric n1, Numeric n2) {
		return new HomogeneousPoint(n1, n2, this);
	}

	public Object createPoint3(Numeric n1, Numeric n2, Numeric n3) {
		return new HomogeneousPoint(n1, n2, n3,  this);
	}

	public Object createObjectArray(Object[] array) {
	    return new ObjectArray(array, false, this);
	}
}
