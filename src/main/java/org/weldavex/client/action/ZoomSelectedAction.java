/*
 * Zooms the view to the bounding box GraphUtil computes for the graph, with a margin. The zoom is
 * capped at 2.0, applied through GraphUtil.setZoom, and the paste position is reset. With a null
 * box nothing changes, though perform still returns true.
 */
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
		graph.view.Graph2DView graph2DView = mainFrame.getGraph2DView();
		graph.view.Graph2D graph = mainFrame.getGraph2D();
		Rectangle2D bound = GraphUtil.calcBoundingBox(graph);
		if (bound != null)
		{
			double dsin=15;
			// The origin moves back by 15 while width and height grow by 60, e.g. box
			// (100,50,200,100) becomes zoomToArea(85,35,260,160).
			graph2DView.zoomToArea(bound.getX()-dsin, bound.getY()-dsin, bound.getWidth() + dsin * 4,
					bound.getHeight() + dsin * 4);
			if (graph2DView.getZoom() > 2.0)
			{
				graph2DView.setZoom(2.0);
			}
			// The possibly capped zoom is passed on through GraphUtil.setZoom together with the
			// hierarchy manager.
			GraphUtil.setZoom(graph, graph2DView, mainFrame.getHierarchyManager(), graph2DView.getZoom());
			// ペーストする位置をリセットする
			mainFrame.resetPastePosition();
		}

		return true;
	}
}
