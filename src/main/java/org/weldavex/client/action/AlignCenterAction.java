/*
 * Horizontal-center alignment: alignSelected drives the move and asks computeDx and computeDy for
 * each node's offset against the union rectangle of the selection. Only the x offset is nonzero,
 * so nodes line up on one vertical axis and keep their y positions.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignCenterAction extends AlignmentAction2 {
	public AlignCenterAction() {
		super("Horizontal center", InohApp.getApp().getIcon("AlignHorizontalCenter"));

		putValue(SHORT_DESCRIPTION, "align to horizontal center");
		mnemonicKey = new Integer(KeyEvent.VK_H);
		putValue(ACTION_COMMAND_KEY, "AlignHorizontalCenter");

		setEnabled(false);
	}

	public boolean perform() {
		// 水平中央揃え
		return alignSelected(3);
	}

	/** @return 矩形の水平中央までの移動量 */
	protected double computeDx(Rectangle2D.Double unionRect, graph.view.AbstractNodeView nodeView) {
		double centerX = unionRect.x + unionRect.width / 2;
		// The offset is the union's center minus the node's center, e.g. union x=10, width=100
		// gives centerX 60, and a node centered at 40 moves by dx=20.
		double dx = centerX - nodeView.getCenterX();
		return dx;
	}

	/** @return 縦方向には移動しない */
	protected double computeDy(Rectangle2D.Double unionRect, graph.view.AbstractNodeView nodeView) {
		return 0;
	}
}
