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

		y.view.f graph = frame.getGraph2D();
		// Node positions are recorded for undo before any node moves.
		frame.getUndoManager().recordNodeMoves(graph, graph.aB());

		y.view.hierarchy.a_2 manager = frame.getHierarchyManager();
		y.a.e nodes;
		
		// クラスタをOFFにして一時的に範囲検索を狂わせないようにする
		nodes = graph.aB();
		// Children of nodes passing manager.d are deselected recursively, so they do not enter the
		// bounds gathered below.
		while(nodes.do_()) {
			y.a.x n = nodes.case_();
			if(manager.d(n)) {
				GraphUtil.selectRecursive(graph, manager, manager.do__4(n), false);
			}
			nodes.if_();
		}

		// The first node's rectangle seeds the bounds, which the collector then grows over all
		// nodes.
		y.view.a5 node = graph
				.m(graph.aB().case_());
		Rectangle2D.Double base = new Rectangle2D.Double(node.do_(), node
				.a(), node.if_(), node.for_());

		BoundsCollector collector = new BoundsCollector(base);
		GraphUtil.traverse(graph, manager, graph.aB(), collector, true);

		graph.S();
		nodes = graph.aB();
		while (nodes.do_()) {
			y.a.x n = nodes.case_();
			y.view.a5 v = graph.m(n);
			double dx = computeDx(base, v);
			double dy = computeDy(base, v);
			// Content of such nodes is moved by the same offset as the node itself, keeping it
			// with its node.
			if(manager.d(n)) {
				GraphUtil.moveBy(graph, manager, manager.do__4(n), dx, dy);
			}
			graph.do__3(n, dx, dy);
			nodes.if_();
		}
		graph.D();
		
		frame.getDocument().setDirty(true);
		graph.aA();
		
		return true;
	}

	/**
	 * Subclasses return the offset that moves a node's rectangle onto the collected bounds for
	 * their alignment kind.
	 */
	protected abstract double computeDx(Rectangle2D.Double base,
			y.view.a5 view);

	protected abstract double computeDy(Rectangle2D.Double base,
			y.view.a5 view);

}
