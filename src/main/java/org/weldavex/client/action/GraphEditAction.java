/*
 * Base class for edits on selected graph items. isApplicable requires normal (not reduced) mode, a
 * graph and a selection, and perform repeats that check. applyGraphEdit wraps the subclass's
 * applyChange with undo recording, pre and post events, the modified flag and a view update.
 */
package org.weldavex.client.action;

import javax.swing.Icon;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.UndoManager;

/**
 * グラフ編集コマンド。
 * 
 */
public abstract class GraphEditAction extends InohAction
{
    /**
     * コンストラクタ。
     *
     * @param label Actionの名称
     * @param icon アイコン
     */
	protected GraphEditAction(String label, Icon icon)
	{
		super(label, icon);
	}

	/**
	 * コマンドが実行可能か判定する。
	 * @return	コマンドが実行可能
	 */
	public boolean isApplicable()
	{
		if (InohApp.getApp().isReducedMode()) {
			return false;
		}

		graph.view.Graph2D view = InohApp.getApp().getMainFrame().getGraph2D();
		if (view == null) {
			return false;
		}

		return GraphUtil.isNodeOrEdgeSelected(view);
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public boolean perform()
	{
		if (!isApplicable()) {
			return false;
		}

		boolean changed = applyGraphEdit();

		return changed;
	}

	/**
	 * Graphのエディットを行う。
	 * @return	コマンド実行成功
	 */
	protected boolean applyGraphEdit()
	{
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D view = mainFrame.getGraph2D();
		UndoManager undoManager = mainFrame.getUndoManager();

		// グラフの編集
		view.firePreEvent();

		// Undo情報の保存
		undoManager.recordNodes(view, view.nodes());
		// Every node and edge of the graph is recorded, not only the selection, and the recording
		// happens before applyChange runs.
		undoManager.recordEdges(view, view.edges());

		boolean changed = applyChange();

		view.firePostEvent();
		// An edit that reports no change leaves the modified flag as it was.
		if (changed) {
			mainFrame.getDocument().setDirty(true);
		}

		view.updateViews();

		return changed;
	}

	/**
	 * 変更を適用する。
	 * @return	変更が行われた
	 */
	protected abstract boolean applyChange();
}
