/*
 * Always-available command that fits the graph's content into the main view, passing the hierarchy
 * manager along. It then asks the main frame to reset its paste position.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * コンテントフィットを行う。
 * 
 */
public class FitContentAction extends InohAction
{
	/**
	 * コンストラクタ。
	 */
	public FitContentAction()
	{
		super("Fit content", InohApp.getApp().getIcon("ViewFitContent"));

		putValue(SHORT_DESCRIPTION, "Fit content");
		mnemonicKey = new Integer(KeyEvent.VK_F);
		putValue(Action.ACTION_COMMAND_KEY, "FitContent");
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
		GraphUtil.fitContent(view, graph2DView, hier);
		// Done after every fit, whether or not the visible area actually changed.
		mainFrame.resetPastePosition();

		return true;
	}

}
