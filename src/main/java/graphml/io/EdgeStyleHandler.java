/*
 * Turns an edge's graphics element into an EdgeRealizer when the element ends. The "type"
 * attribute picks the realizer class, and the other attributes and the child Line points then set
 * its color, arrows, line style, bends and arc settings. EdgeHandler reads the result through
 * getEdgeRealizer after this handler's onEnd. reset clears the realizer, points and arrow values
 * for the next use.
 */
package graphml.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.path.Point2;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.io.GraphColors;
import graph.view.ArcHandle;
import graph.view.ArrowType;
import graph.view.BezierEdgeRealizer;
import graph.view.EdgeRealizer;
import graph.view.LineStyle;
import graph.view.PolyLineEdgeRealizer;
import graph.view.QuadCurveEdgeRealizer;
import graph.view.SplineEdgeRealizer;

public class EdgeStyleHandler extends ElementHandler
{
	private CandidateList points;
	private EdgeRealizer realizer;
	private Collection arrows = new ArrayList();
	private PathHandler pathHandler;

	/**
	 * Named arrow styles checked before ArrowType.forName; an empty name maps to no arrow.
	 */
	static Map arrowTypes = new HashMap();
	static
	{
		arrowTypes.put("delta", ArrowType.DELTA);
		arrowTypes.put("standard", ArrowType.STANDARD);
		arrowTypes.put("diamond", ArrowType.DIAMOND);
		arrowTypes.put("short", ArrowType.SHORT);
		arrowTypes.put("white_delta", ArrowType.WHITE_DELTA);
		arrowTypes.put("white_diamond", ArrowType.WHITE_DIAMOND);
		arrowTypes.put("none", ArrowType.NONE);
		arrowTypes.put("", ArrowType.NONE);
	}

	public EdgeStyleHandler()
	{
		pathHandler = new PathHandler();
		addChild("Line", pathHandler);
	}

	/**
	 * Every "arrow" value is kept, so repeated arrow attributes add up; "first", "last" or "both"
	 * are read in onEnd.
	 */
	public void setAttribute(String key, String value)
	{
		super.setAttribute(key, value);
		if ("arrow".equals(key))
		{
			arrows.add(value);
		}
	}

	public void reset()
	{
		super.reset();
		realizer = null;
		points = null;
		arrows.clear();
	}

	public void onChildEnd(ElementHandler child)
	{
		if (child == pathHandler)
		{
			points = pathHandler.getPoints();
		}
	}

	public void onEnd()
	{
		// A missing type and an unknown type both give a poly-line realizer.
		if (attributes.containsKey("type"))
		{
			String type = getString("type");
			if (type.equals("arc"))
			{
				realizer = new ArcHandle();
			}
			else if (type.equals("spline"))
			{
				realizer = new SplineEdgeRealizer();
			}
			else if (type.equals("bezier"))
			{
				realizer = new BezierEdgeRealizer();
			}
			else if (type.equals("quadCurve"))
			{
				realizer = new QuadCurveEdgeRealizer();
			}
			else
			{
				realizer = new PolyLineEdgeRealizer();
			}
		}
		else
		{
			realizer = new PolyLineEdgeRealizer();
		}

		if (getBoolean("smoothBends") && realizer instanceof PolyLineEdgeRealizer)
		{
			((PolyLineEdgeRealizer)realizer).setSmoothed(true);
		}

		// The attribute key is matched exactly as spelled here, so files must use this spelling.
		if (attributes.containsKey("quadCurveStraigtness") && realizer instanceof QuadCurveEdgeRealizer)
		{
			((QuadCurveEdgeRealizer)realizer).setStraightness(getDouble("quadCurveStraigtness"));	
		}

		if (attributes.containsKey("fill"))
		{
			realizer.setLineColor(GraphColors.parseColor(getString("fill")));
		}

		// An explicit sourceArrow or targetArrow takes precedence over the generic arrow values,
		// which only ever yield the standard style.
		if (attributes.containsKey("sourceArrow"))
		{
			realizer.setSourceArrow(parseArrow(getString("sourceArrow")));
		}
		else if (arrows.contains("first") || arrows.contains("both"))
		{
			realizer.setSourceArrow(ArrowType.STANDARD);
		}
		if (attributes.containsKey("targetArrow"))
		{
			realizer.setTargetArrowStyle(parseArrow(getString("targetArrow")));
		}
		else if (arrows.contains("last") || arrows.contains("both"))
		{
			realizer.setTargetArrowStyle(ArrowType.STANDARD);
		}

		if (getBoolean("reversedPathRendering"))
		{
			realizer.setReversedPathRendering(true);
		}

		// The width defaults to 1, and an unknown or missing style falls back to a solid line.
		realizer.setLineStyle(LineStyle.getPreset(getInt("width", 1),
				parseLineStyle(getString("style"))));
		// With four path points, the two inner ones become bends; two or fewer points give none.
		if (points != null && points.size() > 2)
		{
			// the first and the last point are skipped, the inner ones become bends
			BendCursor bc = points.cursor();
			bc.next();
			// The counter only counts size minus 2 steps, and the cursor, already advanced past
			// the first point, supplies the points.
			for (int i = points.size() - 2; i > 0; i--)
			{
				Point2 pt = (Point2) bc.current();
				bc.next();
				realizer.addBend(pt.getXCoord(), pt.getYCoord());
			}

		}

		if (realizer instanceof ArcHandle)
		{
			ArcHandle arc = (ArcHandle) realizer;
			arc.setMode(parseArcType(getString("arcType")));
			arc.setRatio((float) getDouble("arcRatio"));
			arc.setHeight((float) getDouble("arcHeight"));

		}
	}

	/**
	 * Only "fixedHeight" maps to 0; every other value, including a missing one, maps to 1.
	 */
	public static byte parseArcType(String value)
	{
		if ("fixedHeight".equals(value))
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Unknown values fall back to 0, the same as "line".
	 */
	public static byte parseLineStyle(String value)
	{
		if ("line".equals(value))
		{
			return 0;
		}
		else if ("dashed".equals(value))
		{
			return 1;
		}
		else if ("dotted".equals(value))
		{
			return 2;
		}
		else
		{
			return 0;
		}
	}

	public EdgeRealizer getEdgeRealizer()
	{
		return realizer;
	}

	public Object getResult()
	{
		return realizer;
	}

	/**
	 * Tries the local name table, then ArrowType.forName, and uses the standard arrow if both
	 * fail, so the result is never null.
	 */
	public static ArrowType parseArrow(String value)
	{
		ArrowType arrowType = (ArrowType) arrowTypes.get(value);

		if (arrowType == null)
		{
			arrowType = ArrowType.forName(value);
		}

		if (arrowType == null)
		{
			arrowType = ArrowType.STANDARD;
		}

		return arrowType;
	}
}
