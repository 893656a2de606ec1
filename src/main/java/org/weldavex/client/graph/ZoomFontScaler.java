package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Scales the label font size of every visited node and edge inversely to the zoom, so labels keep
 * their size on screen, and gives edges the line width for that zoom.
 */
public class ZoomFontScaler extends AbstractVisitor
{
	private int fontSize;
	private double zoom;

	public ZoomFontScaler(int fontSize, double zoom) {
		// Example: size 12 at zoom 2 gives 6, and at zoom 0.5 gives 24. A high zoom can round the
		// size to 0, and the floor of 1 keeps a usable size.
		this.fontSize = Math.max(1, (int) Math.round(fontSize / zoom));
		this.zoom = zoom;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		// Only the first label is resized; other labels keep their size.
		view.getRealizer(node).getFirstLabel().setFontSize(fontSize);
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		view.getRealizer(edge).getFirstLabel().setFontSize(fontSize);
		view.getRealizer(edge).setLineStyle(GraphUtil.getLineTypeFromZoom(zoom));
		return true;
	}
}
