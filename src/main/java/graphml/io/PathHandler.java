/*
 * Collects the x/y values of each child point element into a list of Point2 in document order;
 * EdgeStyleHandler reads the list to turn inner points into bends.
 */
package graphml.io;

import app.path.Point2;
import y.slotmap.CandidateList;

public class PathHandler extends ElementHandler
{
	private CandidateList points;
	private ElementHandler pointHandler;

	public PathHandler()
	{
		pointHandler = new ElementHandler();
		addChild("point", pointHandler);
	}

	public void reset()
	{
		super.reset();
		// A fresh list per reset means a list already handed out by getPoints is not reused for
		// the next path.
		points = new CandidateList();
	}
	public void onChildEnd(ElementHandler child)
	{
		// A missing x or y is read through getDouble like any other attribute.
		if (child == pointHandler)
		{
			points.add(
				new Point2(
					pointHandler.getDouble("x"),
					pointHandler.getDouble("y")));
		}
	}
	/**
	 * Gets the points.
	 * @return Returns a CandidateList
	 */
	public CandidateList getPoints()
	{
		return points;
	}
	/* (non-Javadoc)
	 * @see graphml.io.ElementHandler#getResult()
	 */
	public Object getResult()
	{
		return points;
	}

}
