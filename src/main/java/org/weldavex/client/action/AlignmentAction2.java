/*
 * Aligns the selected nodes of the main frame's graph, with the offsets supplied by subclasses
 * through computeDx and computeDy. The selection is first recorded with the undo manager.
 * GraphUtil.selectRecursive is then called with false on the children of every grouped selected
 * node. The first selected node's box becomes the base rectangle, which is handed to a
 * BoundsCollector and to GraphUtil.traverse. Each selected node, together with the children of
 * grouped ones, is then moved between pre and post events, and the document is marked dirty.
 */
package org.weldavex.client.action;

import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.graph.BoundsCollector;

/**
 * This class implements alignment action.
 * 
 */
public abstract class AlignmentAction2 extends InohAction {

	/** align left */
	public static final int ALIGN_LEFT = 1;
	/** align center */
	public static final int ALIGN_CENTER = 2;
	/** align right */
	public static final int ALIGN_RIGHT = 3;
	/** align top */
	public static final int ALIGN_TOP = 11;
	/** align middle */
	public static final int ALIGN_MIDDLE = 12;
	/** align bottom */
	public static final int ALIGN_BOTTOM = 13;

	protected AlignmentAction2(String text, Icon icon) {
		super(text, icon);
	}

	public abstract boolean perform();

	/**
	 * Align selected nodes and return true.
	 * @param alignKind align kind
	 * @return true
	 */
	protected boolean alignSelected(int alignKind) {
		if (!isApplicable()) {
			return false;
		}

		InohApp app = InohApp.getApp();
		InohFrame frame = app.getMainFrame();

		graph.view.Graph2D graph = frame.getGraph2D();
		// Recording comes before any move, so undo restores the positions the nodes had before
		// alignment and before any grouped children were deselected.
		frame.getUndoManager().recordNodes(graph, graph.selectedNodes());

		graph.view.hierarchy.HierarchyManager manager = frame.getHierarchyManager();
		y.slotmap.NodeCursor nodes;
		
		// クラスタをOFFにして一時的に範囲検索を狂わせないようにする
		nodes = graph.selectedNodes();
		while(nodes.ok()) {
			y.slotmap.Node n = nodes.node();
			if(manager.isGrouped(n)) {
				GraphUtil.selectRecursive(graph, manager, manager.getChildNodes(n), false);
			}
			nodes.next();
		}

		// The base starts as the box of whichever node selectedNodes() yields first. The same
		// Rectangle2D object is then given to the collector and later read by computeDx and
		// computeDy.
		graph.view.AbstractNodeView node = graph
				.getRealizer(graph.selectedNodes().node());
		Rectangle2D.Double base = new Rectangle2D.Double(node.getX(), node
				.getY(), node.getWidth(), node.getHeight());

		BoundsCollector collector = new BoundsCollector(base);
		GraphUtil.traverse(graph, manager, graph.selectedNodes(), collector, true);

		// Bracketing the moves with firePreEvent and firePostEvent lets listeners treat the whole
		// loop of moves as one change.
		graph.firePreEvent();
		nodes = graph.selectedNodes();
		while (nodes.ok()) {
			y.slotmap.Node n = nodes.node();
			graph.view.AbstractNodeView v = graph.getRealizer(n);
			double dx = computeDx(base, v);
			double dy = computeDy(base, v);
			// Children of a grouped node are moved by the same dx and dy as the node itself, so
			// the group keeps its layout relative to its members.
			if(manager.isGrouped(n)) {
				GraphUtil.moveBy(graph, manager, manager.getChildNodes(n), dx, dy);
			}
			graph.moveBy(n, dx, dy);
			nodes.next();
		}
		graph.firePostEvent();
		
		frame.getDocument().setDirty(true);
		graph.updateViews();
		
		return true;
	}

	/**
	 * Returns the horizontal move for one selected node's view, measured against the shared base
	 * rectangle.
	 */
	protected abstract double computeDx(Rectangle2D.Double base,
			graph.view.AbstractNodeView view);

	/**
	 * Returns the vertical move for one selected node's view, measured against the same base
	 * rectangle.
	 */
	protected abstract double computeDy(Rectangle2D.Double base,
			graph.view.AbstractNodeView view);

}
