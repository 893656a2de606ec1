package app.layout;

import app.path.Point2;
import java.util.ArrayList;

/**
 * Keeps bend points in insertion order plus separate source and target points, which start at the
 * origin until set.
 */
public class DrawingNode implements PathLayoutData {
	private ArrayList bends;
	private Point2 sourcePoint;
	private Point2 targetPoint;

	public DrawingNode() {
		sourcePoint = Point2.origin;
		targetPoint = Point2.origin;
		bends = new ArrayList(5); 
	}

	/**
	 * Copies bends one by one, so later changes to this list do not reach the given PathLayoutData.
	 */
	public DrawingNode(PathLayoutData points) {
		this();
		for(int i = 0; i < points.getPointCount(); i++)
			bends.add(points.getPoint(i));
		sourcePoint = points.getSourcePoint();
		targetPoint = points.getTargetPoint();
	}

	public int getPointCount() {
		return bends.size();
	}

	public Point2 getPoint(int i) {
		return (Point2)bends.get(i);
	}

	public void setPoint(int i, double x, double y) {
		bends.set(i, new Point2(x, y));
	}

	public void addPoint(double x, double y) {
		bends.add(new Point2(x, y));
	}

	public void clearPoints() {
		bends.clear();
	}

	public Point2 getSourcePoint() { return sourcePoint; }
	public Point2 getTargetPoint() { return targetPoint; }

	/**
	 * Replaces the source point; the bend list is not touched.
	 */
	public void setSourcePoint(Point2 p) {
		sourcePoint = p;
	}

	/**
	 * Replaces the target point; the bend list is not touched.
	 */
	public void setTargetPoint(Point2 p) {
		targetPoint = p;
	}

}
