package app.layout.sequence;

import y.slotmap.Edge;
import y.slotmap.EdgeList;
import app.path.Point2;

/**
 * Generates positions along two arithmetic series.
 */

abstract class ArithmeticSeries implements PointGenerator
{
	/** The start position of the first series. */
	protected double start;
	/** The step between two succeeding positions of the first series. */
	protected double step;
	/** The distance from the start to the first position of the first series. */
	protected double spacing;

	/** The start position of the second series. */
	protected double base;
	/** The step between two succeeding positions of the second series. */
	protected double increment;
	/** The distance from the base to the first position of the second series. */
	protected double offset;
	
	/** An additional amount added to the extended end. */
	protected double extra;
	/** An additional amount added to the total span. */
	protected double tail;

	/** The next position handed out by nextPosition(). */
	private double nextA;
	/** The next position handed out by nextSecondaryPosition(). */
	private double nextB;

	/** The collected points; created on first access. */
	private EdgeList points;

	public ArithmeticSeries()
	{
		start = 0;
		step = 10;
		spacing = 20;

		base = 0;
		increment = 10;
		offset = 0;

		updateCache();
	}

	public double getLowerEnd()
	{
		int links = getPointCount();
		if (links < 1) return base;
		
		// Three points with base 0, offset 5 and increment 10 give 0 + 5 + 2 * 10 = 25, the last
		// position nextPosition would hand out.
		return base + offset + (links - 1) * increment;
	}

	public double getUpperEnd()
	{
		int links = getPointCount();
		if (links < 1) return start;
		
		// This end advances by step, so it matches the secondary positions.
		return start + spacing + (links - 1) * step;
	}

	public double getExtendedEnd()
	{
		int links = getPointCount();
		if (links < 1) return base + offset;
		
		return base + offset + (links - 1) * increment + extra;
	}

	public double getTotalSpan()
	{
		int links = getPointCount();
		// With no points the span is just the start, without spacing or tail.
		if (links < 1) return start;
		
		return start + spacing + (links - 1) * step + tail;
	}

	/**
	 * Rewinds both series to their first positions; every setter calls it, so changing a parameter
	 * restarts position generation.
	 */
	public void updateCache()
	{
		nextA = base + offset;
		nextB = start + spacing;
	}

	/**
	 * Returns the current position and then advances, so the first call yields base + offset.
	 */
	public double nextPosition()
	{
		double lastA = nextA;
		nextA += increment;
		return lastA;
	}

	public double nextSecondaryPosition()
	{
		double lastB = nextB;
		nextB += step;
		return lastB;
	}

	public void setOffset(double offset)
	{
		this.offset = offset;
		updateCache();
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
		updateCache();
	}

	public void setBase(double base)
	{
		this.base = base;
		updateCache();
	}

	public void setIncrement(double increment)
	{
		// Setting the increment also overwrites extra with the same value; call setExtra
		// afterwards to keep a different extra.
		this.extra = increment;
		this.increment = increment;
		updateCache();
	}

	public void setExtra(double extra)
	{
		this.extra = extra;
		updateCache();
	}

	public void setStart(double start)
	{
		this.start = start;
		updateCache();
	}

	public void setTailAndStep(double tail)
	{
		this.tail = tail;
		// Tail and step are set together; use setTail to change the tail alone.
		this.step = tail;
		updateCache();
	}

	public void setTail(double tail)
	{
		this.tail = tail;
		updateCache();
	}

	public void addPoint(Edge point)
	{
		getPoints().addLast(point);
	}

	public int getPointCount()
	{
		// Asking for the count never creates the list.
		return points != null ? points.size() : 0;
	}

	public EdgeList getPoints()
	{
		if (points == null)
			points = new EdgeList();
		return points;
	}

	public Point2 getPointFor(double a, double b)
	{
		return new Point2(getX(a, b), getY(a, b));
	}

	public void addSecondaryPoint(Edge point)
	{
		// Secondary points go to the front, primary points to the back, so each group keeps its
		// own insertion order only at its end.
		getPoints().addFirst(point);
	}

}
