package app.path;

/**
 * The line through two points, described by A*x + B*y + C = 0.
 */
public class Segment2 {
	private double a, b, c;

	public Segment2(Point2 source, Point2 target) {
		a = target.yCoord - source.yCoord;
		b = source.xCoord - target.xCoord;
		// For example, (0,0) to (2,2) gives a=2, b=-2, c=0.
		c = -(a*source.xCoord + b*source.yCoord);
	}

	public double getA() { return a; }

	public double getB() { return b; }

	public double getC() { return c; }

	/**
	 * The point where the two lines meet, or null if they are parallel.
	 */
	public static Point2 intersection(Segment2 l, Segment2 m) {
		double det = l.a*m.b - m.a*l.b;
		// Exact zero test: nearly parallel lines give a very large but finite point.
		if(det == 0) return null;
		return new Point2((l.b*m.c - m.b*l.c)/det, (m.a*l.c - l.a*m.c)/det);
	}
}
