package app.path;

/**
 * Represents a line segment between a start and an end point.
 *
 */
public class Segment implements Boundable {
	private Point2 start, end;
	private double slope, yIntercept;
	private static double epsilon = 0.00000001;

	public Segment(Point2 source, Point2 target) {
		this.start = source;
		this.end = target;
		// A vertical segment has no finite slope, so ±MAX_VALUE stands for it and the intercept is
		// NaN.
		if(end.xCoord == start.xCoord) {
			//==== vertical segment ====//
			if(start.yCoord < end.yCoord) {
				slope = Double.MAX_VALUE;
				yIntercept = Double.NaN;
			} else {
				slope = -Double.MAX_VALUE;
				yIntercept = Double.NaN;
			}
		} else {
			slope = (end.yCoord-start.yCoord)/(end.xCoord-start.xCoord);
			yIntercept = start.yCoord - start.xCoord*slope;
		}
	}

   /**
    * The source Point2
    *
    */
   public Point2 getStart() { return start; }

   /**
    * The target Point2
    *
    */
   public Point2 getEnd() { return end; }

   /**
    * Test if the given value lies strictly inside the y range of the segment
    *
    */
   public boolean containsX( double x ) {
      // This tests y values despite the name. Values within epsilon of an end are excluded.
      if( start.yCoord < end.yCoord ) {
         return x > start.yCoord + epsilon && x < end.yCoord - epsilon;
      } else {
         return x > end.yCoord + epsilon  && x < start.yCoord - epsilon;
      }
   }

   /**
    * Test if the given value lies strictly inside the x range of the segment
    *
    */
   public boolean containsY( double y ) {
      // This tests x values despite the name.
      if( start.xCoord < end.xCoord ) {
         return y > start.xCoord + epsilon && y < end.xCoord - epsilon;
      } else {
         return y > end.xCoord + epsilon && y < start.xCoord - epsilon;
      }
   }

	public double getYIntercept() {
		return this.yIntercept;
	}

	public double getSlope() {
		return slope;
	}

	public double getLength() {
		return getDirection().length();
	}

	public LabelInfo getBounds() {
		double minX = start.xCoord < end.xCoord ? start.xCoord : end.xCoord;
		double maxX = start.xCoord > end.xCoord ? start.xCoord : end.xCoord;
		double minY = start.yCoord < end.yCoord ? start.yCoord : end.yCoord;
		double maxY = start.yCoord > end.yCoord ? start.yCoord : end.yCoord;
		return new LabelInfo(minX, minY, maxX-minX, maxY-minY);
	}

	public boolean intersects(LabelInfo k) {
		return segmentHitsRectCoords(k, start.xCoord, start.yCoord, end.xCoord, end.yCoord);
	}

	public boolean touchesPoint(Point2 p) {
		return segmentHitsRectCoords(new LabelInfo(p.xCoord-epsilon, p.yCoord-epsilon, 2*epsilon, 2*epsilon), start.xCoord, start.yCoord, end.xCoord, end.yCoord);
	}

	public boolean nearPoint(Point2 p) {
		return segmentHitsRectCoords(new LabelInfo(p.xCoord-0.01, p.yCoord-0.01, 0.02, 0.02), start.xCoord, start.yCoord, end.xCoord, end.yCoord);
	}

	/**
	 * Checks wether a segment hits a rectangle.
	 *
	 * @param k the rectangle
	 * @param a source coordinate of the segment
	 * @param b target coordinate of the segment
	 * @return true iff a segment represented by two coordiantes hits a rectangle
	 */
	public final static boolean segmentHitsRect( final LabelInfo k, final Point2 a, final Point2 b){
		return segmentHitsRectCoords(k, a.xCoord, a.yCoord, b.xCoord, b.yCoord);
	}

	/**
	 * Checks wether a segment hits a labelInfo.
	 *
	 * @param k the labelInfo
	 * @param xSource x-coordinate of the segment source
	 * @param ySource y-coordinate of the segment source
	 * @param xTarget x-coordinate of the segment target
	 * @param yTarget y-coordinate of the segment target
	 * @return true iff the segment hits the labelInfo
	 */
	public final static boolean segmentHitsRectCoords( final LabelInfo k,
															final double xSource,
															final double ySource,
															final double xTarget,
															final double yTarget){
		double		left = k.x,
					right = k.x + k.getWidth(),
					bottom = k.y,
					top = k.y + k.getHeight();
		// These are clipping outcodes: bit 1 is left, 2 is right, 4 is below, 8 is above. Points
		// on an edge count as outside.
		int		sourceKode = 0,
				targetKode = 0;

		if(xSource <= left  ) { sourceKode |= 1; }
		if(xSource >= right ) { sourceKode |= 2; }
		if(ySource <= bottom) { sourceKode |= 4; }
		if(ySource >= top   ) { sourceKode |= 8; }
		if(xTarget <= left  ) { targetKode |= 1; }
		if(xTarget >= right ) { targetKode |= 2; }
		if(yTarget <= bottom) { targetKode |= 4; }
		if(yTarget >= top   ) { targetKode |= 8; }
		// Both ends are outside the same side, so the segment cannot hit the rectangle.
		if((sourceKode & targetKode) != 0) { return false; }

		// Both ends are strictly inside.
		if((sourceKode | targetKode) == 0) { return true; }

		//==== general case ====
		double slope = (yTarget - ySource)/(xTarget - xSource);

		//if y is a function of x
		double yTop = ySource + (right - xSource)*slope;
		if(yTop > bottom && yTop < top) { return true; }

		double yBtm = ySource + (left - xSource)*slope;
		if(yBtm > bottom && yBtm < top) { return true; }

		//B: if x is a function of y
		double xRight = xSource + (top - ySource)/slope;
		if(xRight > left && xRight < right) { return true; }

		double xLft = xSource + (bottom - ySource)/slope;
		if(xLft > left && xLft < right) { return true; }

		return false;
	}//segmentHitsRectCoords
   /**
    * Get the intersection of the given segments, if not
    * parallel
    *
    * @param l            the first Segment
    * @param m            the second Segment
    */
	public static Point2 intersect(Segment l, Segment m) {
		// Near-vertical segments are swapped into l, so only the first branch handles verticals.
		if(Math.abs(m.getStart().xCoord-m.getEnd().xCoord) < epsilon) {
			//make l the vertical segment
			Segment t = l;
			l = m;
			m = t;
		}

		if(Math.abs(l.getStart().xCoord-l.getEnd().xCoord) < epsilon) {
			//==== l is vertical: y = m.f(l.a_x)
			if(!m.containsY(l.getStart().xCoord)) return null;
			double mSlope = m.getSlope();
			if(Double.isInfinite(mSlope) || Double.isNaN(mSlope)) return null;
			double yMBegin = m.getYIntercept();
			if(Double.isInfinite(yMBegin) || Double.isNaN(yMBegin)) return null;

			double y = m.getYIntercept() + m.getSlope()*l.getStart().xCoord;
			if(!l.containsX(y)) return null;
			return new Point2(l.getStart().xCoord, y);
		} else {
			//determine the point of intersection
			//normal case
			//describe the intersection coordinates with two linear equations
			// m.a*x + m.b = y
			// l.a*x + l.b = y
			//==>
			// m.a*x - l.a*x = l.b - m.b
			//==>
			// x = (l.b - m.b) / (m.a - l.a)
			// y = m.a*x + m.b

			double mSlope = l.getSlope();
			double lSlope = m.getSlope();
			// Parallel segments, including overlapping ones, give no point.
			if(mSlope == lSlope) return null;
			double x = (m.getYIntercept()-l.getYIntercept())/(mSlope-lSlope);
			if(!l.containsY(x) || !m.containsY(x)) return null;
			return new Point2(x, (x)*mSlope+l.getYIntercept());
		}
	}

   /**
    * A vector description od the this segment
    */
   public Vector2 getDirection(){
	   return new Vector2( end, start );
   }

   /**
    * The opposite, that is the reversed segment along the same
    * location and with opposite direction.
    */
   public Segment2 reversed(){
   		return new Segment2( end, start);
   }

   public String toString(){
	return new StringBuffer().append("SP: ").append(start.toString()).append(" TP: ").append(end.toString()).toString();
   }//toString
}
