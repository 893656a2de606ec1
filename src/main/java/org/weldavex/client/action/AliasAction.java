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
		// AppAction's checks must pass before a selection is required.
		if (!super.isApplicable()) {
			return false;
		}

		y.view.f view = InohApp.getApp().getMainFrame().getGraph2D();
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

		return copyAndPaste(false);
	}

	/**
	 * Copy&Paste操作を行う。
	 * @param fitToView	スクロール位置を考慮して移動を行うかどうか
	 * @return	操作が実行された
	 */
	protected boolean copyAndPaste(boolean fitToView) {
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		y.view.f view = mainFrame.getGraph2D();

		view.S();

		{
			// 選択されたノードとエッジ両端のノードをリスト化する
			y.view.hierarchy.a_2 hierarchy = mainFrame.getHierarchyManager();

			// sourceNodesの子孫を再帰的に選択
			y.a.e sourceNodes = collectSelection(view).null_();
			// Descendants are selected so the copy includes nested content.
			GraphUtil.selectRecursive(view, hierarchy, sourceNodes, true);

			// Paste runs only if copy succeeded; both happen between the view.S() and view.D()
			// calls.
			boolean pasted = mainFrame.editCopy(true) && mainFrame.editPaste(fitToView);
			view.D();
			if (pasted) {
				mainFrame.getDocument().setDirty(true);
			}
			view.aA();
			return pasted;
		}
	}

	/**
	 * 選択情報を取得する。
	 * @param graph	グラフ
	 * @return	選択ノード要素
	 */
	protected y.a.w collectSelection(y.view.f graph) {
		// LinkedHashSet keeps selection order and holds each node once, so a node that is both
		// selected and an edge end appears once.
		LinkedHashSet set = new LinkedHashSet();
		y.a.e orgNC = graph.aB();
		while (orgNC.do_()) {
			y.a.x node = orgNC.case_();
			set.add(node);
			orgNC.if_();
		}

		y.a.y_2 orgEC = graph.av();
		while (orgEC.do_()) {
			y.a.i e = orgEC.else_();

			y.a.x src = e.j();
			if (!set.contains(src)) {
				set.add(src);
			}
			y.a.x tgt = e.h();
			if (!set.contains(tgt)) {
				set.add(tgt);
			}
			orgEC.if_();
		}

		// For example, selected nodes A and B plus edge B to C give A, B, C in that order.
		y.a.x newNodes[] = (y.a.x[]) set.toArray(new y.a.x[0]);
		return new y.a.w(newNodes);
	}

}
