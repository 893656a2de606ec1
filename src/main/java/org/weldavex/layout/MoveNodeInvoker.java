/*
 * A strategy that lays out one node of a view for a LayoutContext.
 */
package org.weldavex.layout;

import y.slotmap.Node;

interface MoveNodeInvoker {
	public void layoutNode(LayoutContext ctx, graph.view.Graph2D view, Node node);
}
