/*
 * Arithmetic, comparison and ordering on numbers held as plain Object values; constructors here
 * pass RobustPredicates.getInstance() where an instance is needed by default.
 */
package math.number.types;

import java.util.Comparator;

public interface ObjectArithmetic {

	Numeric wrapNumber(Object element);
	Numeric coerceNumber(Object element);
	Comparator ascendingOrder();
	Comparator descendingOrder();
	Comparator naturalOrder();
	Object addValues(Object lhs,Object rhs);
	double difference(Object lhs,Object rhs);
	/**
	 * The tolerance is passed as an object in the same form as the operands.
	 */
	int compareWithTolerance(Object lhs,Object rhs, Object epsilon);
	int compareValues(Object lhs, Object rhs);
	boolean isWithinTolerance(Object lhs, Object rhs, Object epsilon);
	boolean isBetween(Object a, Object b, Object c);
	boolean isSameSide(Object a, Object b, Object c);
	Object subtractValues(Object lhs,Object rhs);
	Object negateValue(Object val);
	Object absValue(Object val);
	Object multiplyValues(Object lhs,Object rhs);
	Object divideValues(Object lhs,Object rhs);
	Comparator reverseOrder();
	boolean equalValues(Object lhs, Object rhs);
	boolean isGreater(Object lhs, Object rhs);
	boolean isZero(Object element);
	Numeric toNumber(Object element);
	boolean notEqualValues(Object lhs, Object rhs);
	Object[] toArrayPair(Object a, Object b);
}
