/*
 * Base class for alignment commands. alignSelection returns false on an empty selection. Otherwise
 * it widens the selection to descendants, records an undo unit and runs the subclass's alignNodes
 * between firePreEvent and firePostEvent. Finally it marks the document modified and refreshes the
 * views.
 */
package org.weldavex.client.action;

import javax.swing.Icon;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * アライメントコマンドの基底クラス。
 * 
 */
public abstract class AlignmentAction extends InohAction
{
	public final static int MODE_ONE = 1;
	public final static int MODE_TWO = 2;
	public final static int MODE_THREE = 3;
	public final static int MODE_FOUR = 4;

    /**
     * コンストラクタ。
     *
     * @param label Actionの名称
     * @param icon アイコン
     */
	protected AlignmentAction(String label, Icon icon)
	{
		super(label, icon);
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public abstract boolean perform();

	/**
	 * 選択ノードに対して処理を行う。
	 * @param mode	アライメントモード
	 * @return	コマンド実行成功
	 */
	protected boolean alignSelection(int mode)
	{
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D view = mainFrame.getGraph2D();
		if (view.isSelectionEmpty()) {
			return false;
		}
		graph.view.hierarchy.HierarchyManager hierarchy = mainFrame.getHierarchyManager();
		GraphUtil.selectRecursive(view, hierarchy, view.selectedNodes(), true);
		// ----- Undo handling
		ZOrderCommand cmd = new ZOrderCommand(view, hierarchy, new y.slotmap.NodeList2(view.selectedNodes()).toNodeArray(), mode);
		// The unit is built from the selection as widened above and recorded before alignNodes
		// moves anything. The mode passes through unchanged.
		mainFrame.getUndoManager().recordUnit(cmd);

		view.firePreEvent();
		alignNodes(view, hierarchy);
		view.firePostEvent();
		// The document is marked modified and true is returned whenever the selection was
		// non-empty, whatever alignNodes returns.
		mainFrame.getDocument().setDirty(true);

		view.updateViews();
		return true;
	}

	/**
	 * ノードの整列を行う。
	 * @param view	編集対象グラフ
	 * @param hierarchy	階層マネージャ
	 * @return	整列処理が実行された
	 */
	protected abstract boolean alignNodes(graph.view.Graph2D view, graph.view.hierarchy.HierarchyManager hierarchy);

}
