package org.weldavex.layout;

import app.layout.ap;
import app.layout.j_2;
import graph.view.hierarchy.a_2;

/**
 * A class for layout functions of INOH diagrams.
 * <br>
 * For the moment, it does nothing but displays a message.
 * <br>
 * INOH図のレイアウト機能を提供するクラスです。
 * <br>
 * 現在の所は、メッセージを表示する以外に動作はしません。
 */
public class InohLayouter implements ap {

	/** Hierarchy for INOH. */
	protected a_2 hierarchy;

	/**
	 * Return true in any cases.
	 * @return boolean
	 */
	public boolean canLayout(j_2 graph) {
		// Any graph is accepted, so callers never skip this layouter.
		return true;
	}

	/**
	 * Does no operation except for printing a simple message.
	 */
	public void doLayout(j_2 graph) {
		// No node or edge is moved here. The graph leaves this layout unchanged.
		System.out.println("INOH Layouter");
	}

}
