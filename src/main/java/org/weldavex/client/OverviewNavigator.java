package org.weldavex.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

//This is OverviewNavigator class, which provides operations for navigating graph.
public class OverviewNavigator extends DelegatingView implements PropertyChangeListener
{
	private OverviewPainter overviewPainter;

	public OverviewNavigator(graph.view.Graph2DView view)
	{
		super(view);

		//add a custom mouse input mode to global map window
		addViewMode(new DragHandler(this));

		//add listener for updating when graph or viewpoint is modified
		delegate.getCanvasComponent().addPropertyChangeListener(this);
		delegate.addPropertyChangeListener(this);

		//add item for painting a rectangle on the global map view
		overviewPainter = new OverviewPainter();
		addDrawable(overviewPainter);

		setPaintDetailThreshold(Double.MAX_VALUE);
	}

	public void updateView()
	{
		updateOverview();
	}

	private void updateOverview()
	{
		// Without a delegate there is nothing to track.
		if (delegate == null) return;

		//update rect on canvas as a part of overview
		Rectangle viewRect = delegate.getVisibleRect();

		if (overviewPainter != null) {
			overviewPainter.setViewRect(viewRect.getX(), viewRect.getY(), viewRect.getWidth(),
										viewRect.getHeight());
		}

		fitContent();
		super.updateView();
	}

	//updates the overview when the graph or the viewpoint changes
	public void propertyChange(PropertyChangeEvent event)
	{
		// A "Graph2D" change passes delegate.getGraph2D() to setGraph2D() before refreshing, as the constructor does
		// with super; "ViewPoint" only refreshes; other properties are ignored.
		if (event.getPropertyName().equals("Graph2D")) {
			setGraph2D(delegate.getGraph2D());
			updateView();
		} else if (event.getPropertyName().equals("ViewPoint")) {
			updateView();
		}
	}

	//This is a simple mouse input mode, which listens for input events on the overview canvas.
	//In case of a MouseDragged event, the main view is moved.
	//In case of a MouseClick event, the main view is centered over the clicked point.
	class DragHandler extends graph.view.InteractiveMouseHandler
	{
		double startX = 0;
		double startY = 0;
		boolean dragging = false;

		public DragHandler(graph.view.Graph2DView view)
		{
			super(view);
		}

		public void onClick(double x, double y)
		{
			//center over clicked point
			delegate.setCenter(x, y);
			delegate.updateView();

			OverviewNavigator.this.updateView();
		}

		public void onPress(double x, double y)
		{
			//check whether press is inside view rect
			if (!overviewPainter.byte_(x, y)) return;

			//else remember drag start position
			startX = x;
			startY = y;
			dragging = true;
		}

		public void onLeftDrag(double x, double y)
		{
			// Drags that began outside the view rectangle are ignored.
			if (!dragging) return;

			// Deltas are taken from the previous drag point, not the press point; pressing at x 10
			// and dragging to 14 then 16 gives dx -4, then -2.
			double dx = startX - x;
			double dy = startY - y;

			//update view
			delegate.setViewPoint(delegate.getViewPoint().getX() - dx,
								delegate.getViewPoint().getY() - dy);
			// Resetting the start point keeps each step incremental; without it the view would
			// move by the running total each time.
			startX = x;
			startY = y;

			OverviewNavigator.this.updateView();
			delegate.updateView();
		}

		public void onLeftRelease(double x, double y)
		{
			// Any release ends the drag, wherever it happens.
			dragging = false;
		}
	}

	//This paints a rectangle on the overview, which represents the current visible window.
	public class OverviewPainter implements graph.view.CandidateSet
	{
		private Rectangle2D.Double viewRect = new Rectangle2D.Double();
		/**
		 * Alpha 100 of 255 is about 40% opaque, so the graph stays visible under the rectangle.
		 */
		private Color fillColor = new Color(100, 100, 100, 100); // last 100 is alpha

		public void setViewRect(double x, double y, double width, double height)
		{
			viewRect.setRect(x, y, width, height);
		}

		public void paint(Graphics2D g)
		{
			//fill rect with fill color
			Color oldColor = g.getColor();
			// The previous color is restored afterwards so later painters on the same Graphics2D
			// keep their color.
			g.setColor(fillColor);
			g.fill(viewRect);
			g.setColor(oldColor);
		}

		public boolean byte_(double x, double y)
		{
			// Hit test in the same coordinates that setViewRect received.
			return viewRect.contains(x, y);
		}

		public void try_(double x, double y)
		{
			//not needed
		}

		//return the region, where the rectangle paints
		public Rectangle getBounds2()
		{
			// getBounds rounds outward to the enclosing integer rectangle.
			return viewRect.getBounds();
		}
	}
}
