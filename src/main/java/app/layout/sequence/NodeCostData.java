package app.layout.sequence;

import java.util.Comparator;

/**
 * Wraps a payload alongside its probability and order information.
 */
public class NodeCostData implements Comparable {
	/** Contains the payload. */
	private Object value;
	/** Contains the comparator to order objects (if provided). */
	private Comparator comparator;
	/** The lower bound of the node. */
	private double lowerBound;
	/** The upper bound of the node. */
	private double upperBound;
	/** The step of the node. */
	private double step;
	/** A count; not read or written by this class. */
	private int count;
	/** The index of the node. */
	private int index;
	/** The scale factor of the node. */
	private double scale;
	/** The offset of this node. */
	private double offset;
	/** The probability of this node. */
	private double probability;

	/**
	 * A payload ordered by its own compareTo; a null payload is rejected here rather than failing
	 * later in compareTo.
	 */
	public NodeCostData(Comparable value) {
		if (value == null) throw new NullPointerException();
		this.value = value;
		this.comparator = null;
	}

	public NodeCostData(Object value, Comparator comparator) {
		if (value == null) throw new NullPointerException();
		// A payload that is not Comparable is only accepted with a comparator, so compareTo always
		// has a way to order it.
		if (!(value instanceof Comparable) && comparator == null)
			throw new NullPointerException();
		this.value = value;
		this.comparator = comparator;
	}

	/** Sets the payload. */
	public void setValue(Object value) {
		// Without a comparator the new payload must order itself; a null payload also fails this
		// check because null is not an instance of Comparable.
		if (getComparator() == null && !(value instanceof Comparable))
			throw new IllegalArgumentException("Object must be Comparable if no comparator is set!");
		this.value = value;
	}

	/** Gets the payload. */
	public Object getValue() {
		return this.value;
	}

	/** Sets the probability (between 0 and 1) of this object. */
	public void setProbability(double probability) {
		// Values outside the closed range 0 to 1 are rejected and leave the stored probability
		// unchanged.
		if (probability < 0 || probability > 1)
			throw new IllegalArgumentException();
		this.probability = probability;
	}

	/** Gets the probability (between 0 and 1) of this object. */
	public double getProbability() {
		return this.probability;
	}

	/** Sets the comparator to be used when ordering objects. */
	public void setComparator(Comparator comparator) {
		if (comparator == null) throw new NullPointerException();
		this.comparator = comparator;
	}

	/** Gets the comparator used when ordering objects. */
	public Comparator getComparator() {
		return this.comparator;
	}

	/** Gets the lower bound of the node. */
	public double getLowerBound() {
		return this.lowerBound;
	}

	/** Sets the lower bound of the node; must not be negative. */
	public void setLowerBound(double value) {
		if (value < 0)
			throw new IllegalArgumentException();
		this.lowerBound = value;
	}

	/** Gets the upper bound of the node. */
	public double getUpperBound() {
		return this.upperBound;
	}

	/** Gets the step of the node. */
	public double getStep() {
		return this.step;
	}

	/** Sets the upper bound of the node; must not be negative. */
	public void setUpperBound(double value) {
		if (value < 0)
			throw new IllegalArgumentException();
		this.upperBound = value;
	}

	/** Sets the step of the node; must not be negative. */
	public void setStep(double value) {
		if (value < 0)
			throw new IllegalArgumentException();
		this.step = value;
	}

	/** Sets the scale factor of the node. */
	void setScale(double scale) {
		this.scale = scale;
	}

	/** Gets the scale factor of the node. */
	public double getScale() {
		return this.scale;
	}

	/** Sets the offset of the node. */
	void setOffset(double offset) {
		this.offset = offset;
	}

	/** Gets the offset of the node. */
	public double getOffset() {
		return this.offset;
	}

	/** Sets the index of the node. */
	void setIndex(int index) {
		this.index = index;
	}

	/** Gets the index of the node. */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Only the comparator of this node is used, so two nodes with different comparators may order
	 * inconsistently; the cast throws ClassCastException for anything but a NodeCostData.
	 */
	public int compareTo(Object o) {
		NodeCostData otherNode = (NodeCostData)o;
		Comparator comparator = getComparator();
		if (comparator == null)
			return ((Comparable)getValue()).compareTo(otherNode.getValue());
		else
			return comparator.compare(getValue(), otherNode.getValue());
	}
}
