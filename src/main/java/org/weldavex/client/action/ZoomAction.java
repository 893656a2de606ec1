/*
 * Zoom command whose direction comes from the factor given at construction. perform multiplies the
 * main view's zoom by that factor and then resets the paste position.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * ズームを行う。
 * 
 */
public class ZoomAction extends InohAction
{
	private double zoomFactor;

	/**
	 * コンストラクタ。
	 * @param zoomFactor	拡大率
	 * @param iconName	アイコン名
	 */
	public ZoomAction(double zoomFactor, String iconName)
	{
		super("Zoom " + (zoomFactor > 1 ? "in" : "out"), InohApp.getApp().getIcon(iconName));

		this.zoomFactor = zoomFactor;
		// Any factor above 1 counts as zoom in. A factor of 1 or below, including exactly 1, is
		// labelled out and gets mnemonic O.
		boolean in = (zoomFactor > 1);

		putValue(SHORT_DESCRIPTION, "Zoom " + (in ? "in" : "out"));
		mnemonicKey = new Integer(in ? KeyEvent.VK_I : KeyEvent.VK_O);
		putValue(Action.ACTION_COMMAND_KEY, "Zoom" + (in ? "In" : "Out"));
	}

	/**
	 * コマンドが実行可能か判定する。
	 * @return	コマンドが実行可能
	 */
	public boolean isApplicable()
	{
		return true;
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public boolean perform()
	{
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2DView graph2DView = mainFrame.getGraph2DView();
		graph.view.Graph2D view = mainFrame.getGraph2D();
		graph.view.hierarchy.HierarchyManager hier = mainFrame.getHierarchyManager();
		// Example: a zoom of 0.8 with factor 1.25 gives 1.0; repeated use compounds the factor.
		GraphUtil.setZoom(view, graph2DView, hier, graph2DView.getZoom() * zoomFactor);
		mainFrame.resetPastePosition();

		return true;
	}

}
