/*
 * A preview view that paints a delegate graph view at its own zoom, centered on a point set by
 * mouse movement. ViewportListener is added as a view mode on the given view; it stores each move
 * position as the center and calls updateView. paint gives the delegate this view's zoom and
 * viewpoint, paints it, restores both, and then asks the OverviewNavigator to redraw.
 */
package org.weldavex.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class ZoomableGraphView extends DelegatingView {
	/**
	 * Center in the delegate's coordinates, set only by ViewportListener.onMove and 0 until the
	 * first move.
	 */
	private double viewCenterX;
	private double viewCenterY;
	private graph.view.Graph2D diagram;
	private graph.view.hierarchy.HierarchyManager hierarchy;
	private OverviewNavigator paintListener;

	public ZoomableGraphView(graph.view.Graph2DView view, graph.view.Graph2D diagram, graph.view.hierarchy.HierarchyManager hierarchy, OverviewNavigator paintListener) {
		super(view);
		this.diagram = diagram;
		this.hierarchy = hierarchy;
		this.paintListener = paintListener;
		view.addViewMode(new ViewportListener(this));
		setPaintDetailThreshold(0.0);
		setScrollBarPolicy(21, 31);
	}

	/**
	 * Called after ViewportChanged
	 */
	public void updateView() {
		if(delegate == null)
			return;
		super.updateView();
	}

	/**
	 * プレビュー用のズームで、(viewCenterX, viewCenterY)をビューの中心として描画する.
	 */
	public void paint(Graphics gr) {
		// Nothing is painted until all four references are set.
		if(delegate == null || diagram == null || hierarchy == null || paintListener == null)
			return;

		double orig_zoom = delegate.getZoom();
		double cur_zoom = getZoom();
		GraphUtil.setZoomNoUpdateViews(diagram, delegate, hierarchy, cur_zoom);

		//Reset ViewportLocation of preview view
		Point2D view = delegate.getViewPoint();
		Dimension size = this.getSize();
		// The viewpoint is the top-left corner, so half the view size is converted to graph units
		// and subtracted. Center (500, 300), size 200x100 and zoom 2 give (450, 275).
		delegate.setViewPoint(viewCenterX - size.getWidth() / 2 / cur_zoom,
			viewCenterY - size.getHeight() / 2 / cur_zoom);
		delegate.paintVisibleContent((Graphics2D)gr);

		// The viewpoint and zoom go back to their saved values, so the delegate keeps its own
		// state after this preview paints.
		delegate.setViewPoint(view.getX(), view.getY());
		GraphUtil.setZoomNoUpdateViews(diagram, delegate, hierarchy, orig_zoom);
		//repaint overview frame
		paintListener.updateView();
	}

	class ViewportListener extends graph.view.InteractiveMouseHandler {
		graph.view.Graph2DView view;

		public ViewportListener(graph.view.Graph2DView aView) {
			super(aView);
			this.view = aView;
		}

		/**
		 * Stores the new center and repaints through updateView().
		 */
		public void onMove(double x, double y) {
			viewCenterX = x;
			viewCenterY = y;
			updateView();
		}
	}

}
