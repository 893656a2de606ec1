/*
 * Builds and reshapes the drawing path of an edge between two node views. buildPath joins the
 * source port, the bends and the target port, moving each end to where the line leaves its node.
 * buildSmoothPath takes that path and rounds its corners with quadratic curves. buildArcPath draws
 * a full circle through the source port and the first bend and trims it with clipEndpoints.
 * intersectsRectangle tests a segment against a rectangle, and reversePath flattens a path and
 * returns its points in reverse order. The static tempPoint, the points list and
 * RenderHintManager.scratchPoint are shared scratch storage, so a call's values in them last only
 * until the next call.
 */
package graph.view;

import app.path.Geometry;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import y.slotmap.ListCell;

class PathSmoother
{
	/**
	 * Scratch buffer for one x,y pair, shared by every call to clipEndpoints.
	 */
	static float [] tempPoint = new float[2];
	/**
	 * Reused list of per-segment coordinate arrays for reversePath; it is cleared at the start of
	 * each call.
	 */
	private static ArrayList points = new ArrayList();

	/**
	 * Trims both ends of a polyline to node outlines. Here "target" holds the edge's source node and
	 * "source" its target node: leading points inside target are dropped and the path starts on
	 * target's boundary; trailing points inside source are dropped and it ends on source's boundary.
	 */
	public static GeneralPath clipEndpoints (EdgeRealizer edgeRealizer, GeneralPath gp)
	{
		GeneralPath outpath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);
		PathIterator pi = gp.getPathIterator(null);

		AbstractNodeView target = edgeRealizer.getSourceRealizer();
		AbstractNodeView source = edgeRealizer.getTargetRealizer();

		float x = (float)edgeRealizer.getSourcePort().getAbsoluteX(target);
		float y = (float)edgeRealizer.getSourcePort().getAbsoluteY(target);

		float [] tempPoint = PathSmoother.tempPoint;
		Point2D scratchPoint =  RenderHintManager.scratchPoint;
		int numPoints = 0;

		// Skip leading points that lie inside target, keeping the last such point in x, y
		// (initially the source port). After the loop tempPoint holds the first point outside
		// target, or the last point if all are inside.
		while (!pi.isDone())
		{
			pi.currentSegment(tempPoint);
			pi.next();

			if (target.containsPoint(tempPoint[0], tempPoint[1]))
			{
				x = tempPoint[0];
				y = tempPoint[1];
			}
			else
			{
				break;
			}
		}
		// xs collects the points still to draw as x,y pairs, beginning with the start point; it
		// doubles when full, e.g. from 32 floats to 64.
		float [] xs = new float [4 * 8];

		// create start point either intersecting the target or
		// the next point
		if (target.findBoundaryPoint(x, y, tempPoint[0], tempPoint[1], scratchPoint))
		{
			outpath.moveTo((float)scratchPoint.getX(), (float)scratchPoint.getY());
			xs[numPoints++] = (float)scratchPoint.getX();
			xs[numPoints++] = (float)scratchPoint.getY();
		}
		else
		{
			// No boundary point was found between the inside point and the first outside point, so
			// the path starts at the outside point itself.
			xs[numPoints++] = tempPoint[0];
			xs[numPoints++] = tempPoint[1];
			outpath.moveTo(tempPoint[0], tempPoint[1]);
		}



		// Copy every remaining point; the length is always even, so the growth check before each
		// pair leaves room for both floats.
		while (!pi.isDone())
		{
			pi.currentSegment(tempPoint);
			pi.next();

			if (numPoints == xs.length)
			{
				float [] tmp = new float[xs.length * 2];
				System.arraycopy(xs, 0, tmp, 0, xs.length);
				xs = tmp;
			}
			xs[numPoints++] = tempPoint[0];
			xs[numPoints++] = tempPoint[1];
		}

		// x, y start at the target port, the end point used if no trailing point lies inside
		// source.
		x = (float)edgeRealizer.getTargetPort().getAbsoluteX(source);
		y = (float)edgeRealizer.getTargetPort().getAbsoluteY(source);

		// walk back from the end while the points lie inside the source
		while (numPoints > 1)
		{
			// Pop pairs from the end. Each point inside source becomes the new inner point x, y.
			// The first point outside stays in tempPoint but is also removed from xs, so it is
			// reached only through the boundary step below.
			tempPoint [1] = xs[numPoints - 1];
			tempPoint [0] = xs[numPoints - 2];
			numPoints -= 2;

			if (source.containsPoint(tempPoint[0], tempPoint[1]))
			{
				x = (float)tempPoint[0];
				y = (float)tempPoint[1];
			}
			else
			{
				break;
			}
		}
		// Start at index 2 because the first pair is the start point already passed to moveTo.
		for (int i = 2; i < numPoints ; )
		{
			tempPoint [0] = xs[i++];
			tempPoint [1] = xs[i++];
			outpath.lineTo(tempPoint[0], tempPoint[1]);
		}

		// End on source's outline between the last inside point and the first outside point, or at
		// x, y when no boundary point is found.
		if (source.findBoundaryPoint(x, y, tempPoint[0], tempPoint[1], scratchPoint))
		{
			outpath.lineTo((float)scratchPoint.getX(), (float)scratchPoint.getY());
		}
		else
		{
			outpath.lineTo(x, y);
		}

		return outpath;
	}

	/**
	 * Fills path with a polyline from the source port through the bends to the target port. When a
	 * port lies inside its node, that end moves to where the line first leaves the node, as found
	 * by Port.findIntersection.
	 */
	public static void buildPath (EdgeRealizer edgeRealizer, GeneralPath path)
	{
		BendList bends = edgeRealizer.bends;

		Point2D scratchPoint = RenderHintManager.scratchPoint;

		AbstractNodeView target = edgeRealizer.getSourceRealizer();
		AbstractNodeView source = edgeRealizer.getTargetRealizer();

		Port sourcePort = edgeRealizer.getSourcePort();
		Port targetPort = edgeRealizer.getTargetPort();

		double x = sourcePort.getAbsoluteX(target);
		double y = sourcePort.getAbsoluteY(target);

		boolean doit = false;

		path.reset();

		// c ends at the first bend past the start-side crossing, or null if the crossing lies on
		// the direct line to the target port.
		ListCell c = bends.firstCell();
		// walk the path forward until find first intersection with target
		if (target.containsPoint(x,y)) {
			while ( c != null) {
				Bend b = (Bend)c.getValue();
				doit = sourcePort.findIntersection(target, x, y, b.getX(), b.getY(), scratchPoint);
				if (doit) {
					break;
				}
				x = b.getX();
				y = b.getY();

				c = c.getNext();
			}

			// No segment ending at a bend leaves target, so try the segment from the last inside
			// point straight to the target port.
			if (!doit) {
				doit = sourcePort.findIntersection(target, x, y, targetPort.getAbsoluteX(source), targetPort.getAbsoluteY(source), scratchPoint);
			}

			// The path stays empty, as reset above, when no crossing is found on the start side.
			if (!doit) {
				return;
			}
		}
		else
		{
			// The port lies outside its node, so the path starts at the port itself.
			scratchPoint.setLocation(x, y);
		}


		// start the path at the point found on the target side
		path.moveTo((float)scratchPoint.getX(), (float)scratchPoint.getY());


		x = targetPort.getAbsoluteX(source);
		y = targetPort.getAbsoluteY(source);
		doit = false;

		// The same walk runs backwards from the last bend, so c2 ends at the last bend before the
		// end-side crossing.
		ListCell c2 = bends.lastCell();
		// walk the path backward until find first intersection with source
		if (source.containsPoint(x,y)) {
			while ( c2 != null) {
				Bend b = (Bend)c2.getValue();
				doit = targetPort.findIntersection(source, x, y, b.getX(), b.getY(), scratchPoint);
				if (doit) {
					break;
				}
				x = b.getX();
				y = b.getY();

				c2 = c2.getPrev();
			}

			if (!doit) {
				doit = targetPort.findIntersection(source, x, y, sourcePort.getAbsoluteX(target), sourcePort.getAbsoluteY(target), scratchPoint);
			}

			if (!doit) {
				path.reset();
				return;
			}
		}
		else
		{
			scratchPoint.setLocation(x, y);
		}

		// Draw bends from c up to but not including c2; the step below draws the bend where this
		// loop stops. E.g. bends A, B, C with both ports outside their nodes: c = A and c2 = C, so
		// the loop draws A and B, then C, then the target port.
		if (c2 != null) {
			while (c != null && c != c2)
			{
				Bend b = (Bend)c.getValue();
				path.lineTo((float)b.getX(), (float)b.getY());
				c = c.getNext();
			}
		}
		if (c != null) {
			Bend b = (Bend)c.getValue();
			path.lineTo((float)b.getX(), (float)b.getY());
		}
		// End at the target-side point kept in scratchPoint.
		path.lineTo((float)scratchPoint.getX(), (float)scratchPoint.getY());
	}

	/**
	 * Reads bend 0 without a check, so the edge needs at least one bend.
	 */
	public static void buildArcPath(EdgeRealizer edgeRealizer, GeneralPath path) {
		float flatness = 0.2F;
		AbstractNodeView target = edgeRealizer.getSourceRealizer();
		double x1 = edgeRealizer.getSourcePort().getAbsoluteX(target);
		double y1 = edgeRealizer.getSourcePort().getAbsoluteY(target);

		Bend help = edgeRealizer.getBend(0);
		// The center is the midpoint between the source port and bend 0, and the radius is half
		// their distance, so the circle passes through both. E.g. port (0,0) and bend (20,0) give
		// center (10,0) and radius 10.
		double x = (help.getX() + x1) / 2;
		double y = (help.getY() + y1) / 2;

		double r = Point2D.distance(x, y, x1, y1);
		Arc2D.Float arc = new Arc2D.Float(Arc2D.OPEN);

		arc.setFrameFromCenter(x, y, x - r, y - r);
		arc.setAngleStart(new Point2D.Double(x1, y1));
		arc.setAngleExtent(360);

		// Flatten the arc into straight segments within 0.2 of the curve, so clipEndpoints sees
		// only moveTo and lineTo points.
		PathIterator iterator = arc.getPathIterator(null, flatness);

		GeneralPath tmpPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);
		tmpPath.append(iterator, false);

		GeneralPath newPath = PathSmoother.clipEndpoints(edgeRealizer, tmpPath);
		iterator = newPath.getPathIterator(null);

		path.reset();
		path.append(iterator, false);
	}

	/**
	 * Builds the straight path into path. With bends, it returns a new path in which each corner
	 * becomes a quadratic curve whose control point is the corner. Without bends it returns path
	 * itself.
	 */
	public static GeneralPath buildSmoothPath(EdgeRealizer edgeRealizer,GeneralPath path)
	{

		PathSmoother.buildPath(edgeRealizer, path);

		int num = edgeRealizer.getBendCount();

		if (num > 0)
		{
			GeneralPath outputPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, num + 2);
      PathIterator pi = path.getPathIterator(null);

      float [] last = new float[2];
			float [] cur = new float[2];
			float [] next = new float[2];
      float [] tmp = new float[2];
			float [] offset = new float[2];

      pi.currentSegment(last);
      pi.next();
      outputPath.moveTo(last[0], last[1]);

      pi.currentSegment(cur);
      pi.next();

      computeDirectionOffset(last, cur, offset);


      while(!pi.isDone())
      {

        pi.currentSegment(next);
        pi.next();

        // Repeated points are skipped, so a zero-length segment yields neither a zero offset nor a
        // false corner.
        if ((next[0] == cur[0]) && (next[1] == cur[1]))
        {
          continue;
        }
				else
				{
          tmp[0] = last[0];
          tmp[1] = last[1];

          last[0] = cur[0];
          last[1] = cur[1];

          cur[0] = next[0];
          cur[1] = next[1];
				}

				// A point is rounded only when Geometry.orientation of the three points is
				// nonzero. Otherwise nothing is emitted and the line runs on past it.
				if (Geometry.orientation(tmp[0], tmp[1], cur[0], cur[1], last[0], last[1]) != 0)
				{
					// Stop short of the corner by the incoming segment's offset. Then curve
					// through the corner to a point along the outgoing segment, set by its new
					// offset.
					outputPath.lineTo(last[0] -offset[0], last[1] - offset[1]);
					computeDirectionOffset(last, cur, offset);
					outputPath.quadTo(last[0] , last[1], last[0] + offset[0], last[1] + offset[1] );
				}
      }
      // Finish at the final point, which the loop never emits.
      outputPath.lineTo(cur[0], cur[1]);
			return outputPath;
		}
			return path;
	}

	/**
	 * Sets offset to the vector from p1 to p2, cut to length 10. If the segment is shorter than 20
	 * it uses half the vector, so the rounded ends of a short segment meet at its middle. E.g.
	 * length 50 gives scale 0.2 (offset 10), and length 12 gives scale 0.5 (offset 6).
	 */
	private static void computeDirectionOffset(float [] p1, float [] p2, float [] offset)
	{
		float norm = 10;

		offset[0] = p2[0] - p1[0];
		offset [1] = p2[1] - p1[1];

		float len = (float)Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1]);

		float scale = len < 2* norm ? 0.5f : norm / len;

		offset[0] = scale * offset[0];
		offset[1] = scale * offset[1];
	}

	/**
	 * Tests whether the segment from (x1, y1) to (x2, y2) crosses the rectangle, using outcodes.
	 */
	public static final boolean intersectsRectangle(Rectangle2D rect, double x1, double y1, double x2, double y2) {
	    double l1 = rect.getX();
	    double l2 = rect.getX() + rect.getWidth();
	    double l3 = rect.getY();
	    double l4 = rect.getY() + rect.getHeight();
	    int code1;
	    int code2;

	    // Outcode bits: 1 left of, 2 right of, 4 above (smaller y), 8 below; a point exactly on an
	    // edge line counts as outside.
	    code1 = 0;
	    if (x1 <= l1) {
		code1 |= 1;
	    }
	    if (x1 >= l2) {
		code1 |= 2;
	    }
	    if (y1 <= l3) {
		code1 |= 4;
	    }
	    if (y1 >= l4) {
		code1 |= 8;
	    }
	    code2 = 0;
	    if (x2 <= l1) {
		code2 |= 1;
	    }
	    if (x2 >= l2) {
		code2 |= 2;
	    }
	    if (y2 <= l3) {
		code2 |= 4;
	    }
	    if (y2 >= l4) {
		code2 |= 8;
	    }

	    // Both ends lie beyond the same side, so the segment cannot cross.
	    if ((code1 & code2) != 0) {
		return false;
	    }
	    // Both ends lie strictly inside.
	    if ((code1 | code2) == 0) {
		return true;
	    }

	    // Otherwise intersect the line through both points with each edge line; a hit strictly
	    // inside that edge's span counts as a crossing.
	    double m = (y2 - y1) / (x2 - x1);

	    double x = x1 + (l4 - y1) / m;
	    if (x > l1 && x < l2) {
		return true;
	    }

	    x = x1 + (l3 - y1) / m;
	    if (x > l1 && x < l2) {
		return true;
	    }

	    double y = y1 + (l1 - x1) * m;
	    if (y > l3 && y < l4) {
		return true;
	    }

	    y = y1 + (l2 - x1) * m;
	    if (y > l3 && y < l4) {
		return true;
	    }

	    return false;
	}

	/**
	 * Flattens path with flatness 0.1 and returns a polyline through the segments' first points in
	 * reverse order; every segment becomes a lineTo.
	 */
	public static GeneralPath reversePath (GeneralPath path)
	{
		PathIterator iterator = path.getPathIterator(null, 0.1);

		points.clear();
		ArrayList points = PathSmoother.points;

		while (!iterator.isDone())
		{
			// Each segment gets its own array because the list holds all of them until the output
			// path is built.
			float [] tmp = new float[7];
			iterator.currentSegment(tmp);
			iterator.next();
			points.add(tmp);
		}

		GeneralPath outputPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 2);
		float [] startPoint = (float[])points.get(points.size() - 1);
		outputPath.moveTo(startPoint[0], startPoint[1]);

    for (int i = points.size() - 2; i >= 0; i--)
		{
			float [] tmp = (float[])points.get(i);
			outputPath.lineTo(tmp[0], tmp[1]);
		}

		return outputPath;
	}
}
