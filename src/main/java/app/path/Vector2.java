package app.path;

/**
 * Represents the geometric vector, that is,
 * a direction and a length in 2D space.
 */
public class Vector2{
	private double x, y;

	public Vector2 ( double x, double y ){
		this.x = x;
		this.y = y;
	}

	public Vector2( Vector2 vector2 ){
		this.x = vector2.getX();
		this.y = vector2.getY();
	}

	/**
	 * Initialize the given Vector with the difference between
	 * the posted points
	 */
	public Vector2( Point2 from, Point2 to){
		// Gives from minus to, which points from "to" toward "from"; getDirection passes (end,
		// start) for this reason.
		x = from.getXCoord() - to.getXCoord();
		y = from.getYCoord() - to.getYCoord();
	}

	/**
	 * Initialize the coordinate with the location of the given point
	 * interpreted as a vector
	 */
	public Vector2( Point2 point2){
		x = point2.getXCoord();
		y = point2.getYCoord();
	}

	/**
	 * Initialize the given Vector with the difference between
	 * the posted source and target coordinates
	 */
	public Vector2( double xSource, double ySource, double xTarget, double yTarget ){
		x = xSource - xTarget;
		y = ySource - yTarget;
	}

	public double getX (){ return x; }
	public double getY (){ return y; }

	public void normalize(){
		//if the vector is the Zeros Vector it cannot be normalized;
		if(x == 0.0 && y == 0.0){ return; }
		double length = length();
		x /= length;
		y /= length;
	}

	public void add( Vector2 vector ){
		x += vector.getX();
		y += vector.getY();
	}

	public static Vector2 sum( Vector2 a, Vector2 b ){
			Vector2 sum = new Vector2( a );
			sum.add( b );
			return sum;
	}

	/**
	 * create the translated point p
	 * @return a new point, that is the given one displaced by <code>vector</code>
	 */
	public static Point2 translate( Point2 p, Vector2 vector ){
			return new Point2( p.getXCoord() + vector.getX(), p.getYCoord() + vector.getY());
	}

	public void scale( double factor ){
		x *= factor;
		y *= factor;
	}

	public double length (){
		return Math.sqrt( x*x+y*y );
	}

	/**
	 * Check, if the second given vector lies counterclockwise
	 * from the first
	 */
	public static boolean isCcwFrom( Vector2 first, Vector2 second){
			// This is the z part of the cross product; parallel vectors give false.
			return first.getX()*second.getY() - first.getY()*second.getX() > 0;
	}//isCcwFrom

   /**
    * The normalized form of the given vector
    */
   public static Vector2 normalized( Vector2 vector ){
	   Vector2 normalVector = new Vector2( vector.getX(), vector.getY() );
	   normalVector.normalize();
	   return normalVector;
   }

	/**
	 * Get a unit Vector perpendicular to the given vector obtained by
	 * rotation by a 90degree angle
	 */
	public static Vector2 perpendicular( Vector2 vector2 ){
		// A zero vector gives NaN parts here.
		double length = vector2.length();
		return new Vector2( -vector2.getY() / length,
						  vector2.getX() / length);
	}

	/**
	 * Returns the dot or scalar product between the given vectors
	 */
	public static double dot( Vector2 first, Vector2 second ){
			return first.getX()*second.getX() + first.getY()*second.getY();
	}

	/**
	 * @return the direction, counterclockwise angle between the given Vector
	 *
	 */
	public static double angleBetween( Vector2 first, Vector2 second ){
		// acos gives 0..π; when the turn is clockwise, 2π minus that is used. For example
		// (1,0)->(0,-1) gives 3π/2.
		double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot(first, second) / (first.length()*second.length()))));
		if(isCcwFrom(second, first)){
			angle = Math.PI*2 - angle;
		}
		return angle;
	}

	public String toString(){
			return new String("X: " +getX() +" Y: " +getY());
	}//toString

	public void set( Vector2 vector ){
		x = vector.getX();
		y = vector.getY();
	}

	public static Vector2 subtract( Vector2 a, Vector2 b ){
		return new Vector2( a.getX() - b.getX(), a.getY() - b.getY() );
	}
}//Vector2
