package app.layout;

import app.path.Point2;

/**
 * Calculates the intersection of a line segment, given by its end points,
 * with the geometry of a node.
 */
public interface SnapStrategy
{
	/**
	 * Key under which the calculator for the source end of an edge is registered.
	 */
	public final static Object SOURCE_CALCULATOR_KEY = sourceCalculatorKey(); 

	/**
	 * Key under which the calculator for the target end of an edge is registered.
	 */
	public final static Object TARGET_CALCULATOR_KEY = targetCalculatorKey(); 

    /**
     * The generator method for the key
     */
    static Object sourceCalculatorKey()
    {
    	return "y.layout.IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY"; 
    }
    
    /**
     * The generator method for the key
     */
    static Object targetCalculatorKey()
    {
    	return "y.layout.IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY"; 
    }
    
    /**
     * Gets the node geometry and the segment ends from source to target, and returns their
     * intersection point.
     */
    public Point2 calculateIntersection(NodeGeometry geom, double sourceX, double sourceY, double targetX, double targetY);
}
