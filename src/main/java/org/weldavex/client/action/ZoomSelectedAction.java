package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

public class ZoomSelectedAction extends InohAction {
	public ZoomSelectedAction() {
		super("Zoom selected", InohApp.getApp().getIcon("ViewZoomSelected"));
		putValue(SHORT_DESCRIPTION, "Zoom selected");

		mnemonicKey = new Integer(KeyEvent.VK_S);
		putValue(ACTION_COMMAND_KEY, "ZoomSelected");
	}

	public boolean isApplicable() {
		return true;
	}

	public boolean perform() {
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		y.view.ab graph2DView = mainFrame.getGraph2DView();
		y.view.f graph = mainFrame.getGraph2D();
		Rectangle2D bound = GraphUtil.calcBoundingBox(graph);
		if (bound != null)
		{
			// A 15-unit margin: the area starts 15 left and above the bounds and gets 60 extra
			// width and height, so a 100x50 box becomes 160x110.
			double dsin=15;
			graph2DView.do__3(bound.getX()-dsin, bound.getY()-dsin, bound.getWidth() + dsin * 4,
					bound.getHeight() + dsin * 4);
			// Zoom is capped at 2.0 so a small selection is not enlarged further.
			if (graph2DView.Z() > 2.0)
			{
				graph2DView.else__3(2.0);
			}
			GraphUtil.setZoom(graph, graph2DView, mainFrame.getHierarchyManager(), graph2DView.Z());
			// ペーストする位置をリセットする
			mainFrame.resetPastePosition();
		}

		return true;
	}
}
