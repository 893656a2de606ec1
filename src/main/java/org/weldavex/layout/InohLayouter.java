package org.weldavex.layout;

import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;
import graph.view.hierarchy.HierarchyManager;

/**
 * A class for layout functions of INOH diagrams.
 * <br>
 * For the moment, it does nothing but displays a message.
 * <br>
 * INOH図のレイアウト機能を提供するクラスです。
 * <br>
 * 現在の所は、メッセージを表示する以外に動作はしません。
 */
public class InohLayouter implements Layouter {

	/** Hierarchy for INOH. */
	protected HierarchyManager hierarchy;

	/**
	 * Return true in any cases.
	 * @return boolean
	 */
	public boolean canLayout(LayoutGraphAdapter graph) {
		// Any graph is accepted, so callers never skip this layouter.
		return true;
	}

	/**
	 * Does no operation except for printing a simple message.
	 */
	public void doLayout(LayoutGraphAdapter graph) {
		// No node or edge is moved here. The graph leaves this layout unchanged.
		System.out.println("INOH Layouter");
	}

}
