package org.weldavex.layout;

import y.slotmap.x;

/**
 * Strategy for the per-node layout step that LayoutContext applies to each node styled "Process".
 */
interface MoveNodeInvoker {
	public void layoutNode(LayoutContext ctx, y.view.f view, x node);
}
