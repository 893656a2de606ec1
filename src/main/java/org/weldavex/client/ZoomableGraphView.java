package org.weldavex.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class ZoomableGraphView extends DelegatingView {
	private double viewCenterX;
	private double viewCenterY;
	private y.view.f diagram;
	private y.view.hierarchy.a_2 hierarchy;
	private OverviewNavigator paintListener;

	public ZoomableGraphView(y.view.ab view, y.view.f diagram, y.view.hierarchy.a_2 hierarchy, OverviewNavigator paintListener) {
		super(view);
		this.diagram = diagram;
		this.hierarchy = hierarchy;
		this.paintListener = paintListener;
		view.for__2(new ViewportListener(this));
		goto__3(0.0);
		a(21, 31);
	}

	/**
	 * Called after ViewportChanged
	 */
	public void if_() {
		// Viewport changes are ignored while there is no delegate.
		if(delegate == null)
			return;
		super.if_();
	}

	/**
	 * プレビュー用のズームで、(viewCenterX, viewCenterY)をビューの中心として描画する.
	 */
	public void paint(Graphics gr) {
		if(delegate == null || diagram == null || hierarchy == null || paintListener == null)
			return;

		// The delegate's zoom and viewport are changed only for this paint and restored
		// afterwards, so the main view is left unchanged.
		double orig_zoom = delegate.Z();
		double cur_zoom = Z();
		GraphUtil.setZoomNoUpdateViews(diagram, delegate, hierarchy, cur_zoom);

		//Reset ViewportLocation of preview view
		Point2D view = delegate.U();
		Dimension size = this.getSize();
		// This gives the top-left corner in world coordinates. For example, with width 200, zoom 2
		// and center x 500, the left edge is 500 - 200/2/2 = 450.
		delegate.for__3(viewCenterX - size.getWidth() / 2 / cur_zoom,
			viewCenterY - size.getHeight() / 2 / cur_zoom);
		delegate.else__2((Graphics2D)gr);

		delegate.for__3(view.getX(), view.getY());
		GraphUtil.setZoomNoUpdateViews(diagram, delegate, hierarchy, orig_zoom);
		//repaint overview frame
		paintListener.if_();
	}

	class ViewportListener extends y.view.al {
		y.view.ab view;

		public ViewportListener(y.view.ab aView) {
			super(aView);
			this.view = aView;
		}

		/**
		 * Stores the new center and repaints through if_().
		 */
		public void i(double x, double y) {
			viewCenterX = x;
			viewCenterY = y;
			if_();
		}
	}

}
