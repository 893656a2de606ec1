/*
 * Base class for commands that duplicate the current selection by copying it and pasting it again
 * through the main frame. The set to copy is the selected nodes plus both end nodes of each
 * selected edge, widened to their descendants in the hierarchy. The copy and paste run between
 * firePreEvent and firePostEvent on the graph.
 */
package org.weldavex.client.action;

import java.util.LinkedHashSet;

import javax.swing.ImageIcon;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;

/**
 * エイリアス作成基底クラス。
 * 
 */
public abstract class AliasAction extends AppAction
{
    /**
     * コンストラクタ。
     *
     * @param label Actionの名称
     * @param icon アイコン
     */
	protected AliasAction(String label, ImageIcon icon) {
		super(label, icon);
	}

	/**
	 * コマンドが実行可能か判定する。
	 * @return	コマンドが実行可能
	 */
	public boolean isApplicable() {
		if (!super.isApplicable()) {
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
	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}

		// Passes fitToView as false. copyAndPaste does not check for a missing graph or an empty
		// selection itself, so it relies on the isApplicable check above.
		return copyAndPaste(false);
	}

	/**
	 * Copy&Paste操作を行う。
	 * @param fitToView	スクロール位置を考慮して移動を行うかどうか
	 * @return	操作が実行された
	 */
	protected boolean copyAndPaste(boolean fitToView) {
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D view = mainFrame.getGraph2D();

		view.firePreEvent();

		{
			// 選択されたノードとエッジ両端のノードをリスト化する
			graph.view.hierarchy.HierarchyManager hierarchy = mainFrame.getHierarchyManager();

			// sourceNodesの子孫を再帰的に選択
			y.slotmap.NodeCursor sourceNodes = collectSelection(view).nodes();
			GraphUtil.selectRecursive(view, hierarchy, sourceNodes, true);

			// Paste is tried only when the copy succeeds. firePostEvent runs either way, so it
			// stays paired with firePreEvent, and the document is marked modified only when the
			// paste went through.
			boolean pasted = mainFrame.editCopy(true) && mainFrame.editPaste(fitToView);
			view.firePostEvent();
			if (pasted) {
				mainFrame.getDocument().setDirty(true);
			}
			view.updateViews();
			return pasted;
		}
	}

	/**
	 * 選択情報を取得する。
	 * @param graph	グラフ
	 * @return	選択ノード要素
	 */
	protected y.slotmap.NodeList2 collectSelection(graph.view.Graph2D graph) {
		// The LinkedHashSet drops duplicates and keeps insertion order: selected nodes come first,
		// then the source and target of each selected edge. Example: if node A and edge B→A are
		// selected, the result is [A, B].
		LinkedHashSet set = new LinkedHashSet();
		y.slotmap.NodeCursor orgNC = graph.selectedNodes();
		while (orgNC.ok()) {
			y.slotmap.Node node = orgNC.node();
			set.add(node);
			orgNC.next();
		}

		y.slotmap.EdgeCursor orgEC = graph.selectedEdges();
		while (orgEC.ok()) {
			y.slotmap.Edge e = orgEC.edge();

			y.slotmap.Node src = e.source();
			if (!set.contains(src)) {
				set.add(src);
			}
			y.slotmap.Node tgt = e.target();
			if (!set.contains(tgt)) {
				set.add(tgt);
			}
			orgEC.next();
		}

		y.slotmap.Node newNodes[] = (y.slotmap.Node[]) set.toArray(new y.slotmap.Node[0]);
		return new y.slotmap.NodeList2(newNodes);
	}

}
