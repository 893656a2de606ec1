/*
 * Pastes the graph clipboard into the main view and positions the result. Each view remembers a
 * paste offset relative to its visible area, so repeated pastes without scrolling step down and to
 * the right. A scroll, a missing offset or a current selection chooses a different anchor instead.
 * After clipboard.paste, the pasted block is shifted so its top-left corner lands on the anchor,
 * then selected and brought to the front. pastedSelection keeps the last pasted list for callers.
 */
package org.weldavex.client.action;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.weldavex.client.GraphClipboard;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.graph.BoundsCollector;

/**
 * 貼り付けコマンド。
 * 
 */
public class EditAction extends AppAction
{
	/** ビューごとの貼り付けオフセット. */
	private HashMap viewOffsets = new HashMap();
	
	/** 最終表示位置. */
	private Rectangle lastVisibleRect;

	/** 貼り付けのX軸オフセット */
	private static final int PASTE_OFFSET_X = 10;
	/** 貼り付けのY軸オフセット */
	private static final int PASTE_OFFSET_Y = 10;

	/** 貼り付けのX軸オフセット(控えめ) */
	private static final double PASTE_OFFSET_X_PRECISE = PASTE_OFFSET_X;
	/** 貼り付けのY軸オフセット(控えめ) */
	private static final double PASTE_OFFSET_Y_PRECISE = PASTE_OFFSET_Y;

	/** 最後に貼付した内容. */
	private y.slotmap.NodeList2 pastedSelection = null;

	/**
	 * コンストラクタ。
	 */
	public EditAction()
	{
		super("Paste", InohApp.getApp().getIcon("EditPaste"));

		putValue(SHORT_DESCRIPTION, "Paste objects");
		mnemonicKey = new Integer(KeyEvent.VK_P);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(Action.ACTION_COMMAND_KEY, "EditPaste");

		// クリップボードが空であれば無効
		setEnabled(false);
	}

	/**
	 * コンストラクタ。
	 * @param label	ラベル
	 * @param icon	アイコン
	 */
	protected EditAction(String label, ImageIcon icon)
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

		GraphClipboard clipboard = InohApp.getApp().getMainFrame().getClipboard();
		if (clipboard == null) {
			return false;
		}

		return !clipboard.isEmpty();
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

		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		// paste returns true on every path, including an empty paste, and the document is marked
		// modified afterwards in all cases.
		boolean pasted = paste(mainFrame.getGraph2D(), mainFrame.getGraph2DView(),
				mainFrame.getHierarchyManager(), mainFrame.getClipboard(), true, false, false, null);

		// Saveが必要なので、Modifiedと修正する。
		mainFrame.getDocument().setDirty(true);

		return pasted;
	}

	/**
	 * ペーストを行う。
	 * @param view	対象グラフ
	 * @param graph2DView	対象ビュー
	 * @param hierarchy	階層マネージャ
	 * @param clipboard	クリップボード
	 * @param asCopy	コピーとして貼り付けるかどうか
	 * @param fitToView	ビューサイズに収まるようリサイズするかどうか
	 * @param fixedLocation	スクロール位置を考慮して貼り付けるかどうか
	 * @param nodeMap	貼り付け関連データ
	 * @return	貼り付けが行われた
	 */
	public boolean paste(graph.view.Graph2D view, graph.view.Graph2DView graph2DView, graph.view.hierarchy.HierarchyManager hierarchy,
			GraphClipboard clipboard, boolean asCopy, boolean fitToView, boolean fixedLocation,
			HashMap nodeMap)
	{
		// The stored offset is relative to the visible rectangle's origin, so it is used only
		// while the view keeps the same scroll position.
		app.path.Point2 offset = (app.path.Point2) viewOffsets.get(graph2DView);
		Rectangle visibleRect = graph2DView.getVisibleRect();
		
		graph2DView.getWorldRect();

		boolean resetPosition = false;

		app.path.Point2 topLeft;
		// A fresh anchor at the visible origin plus 10 is used on the first paste into a view, or
		// when the visible origin moved since the last positioned paste. lastVisibleRect is one
		// field shared by all views, while offsets are kept per view. Example: a visible origin of
		// (100, 200) gives the anchor (110, 210).
		if (offset == null || (lastVisibleRect != null //表示位置が変化している
				&& (lastVisibleRect.getX()!=visibleRect.getX() || lastVisibleRect.getY() != visibleRect.getY()))) {
			resetPosition = true;
			double posStartX = visibleRect.getX() + PASTE_OFFSET_X_PRECISE;
			double posStartY = visibleRect.getY() + PASTE_OFFSET_Y_PRECISE;
			topLeft = new app.path.Point2(posStartX, posStartY);
		} else {
			// Otherwise the anchor continues from the stored offset. Example: offset (20, 20) with
			// origin (100, 200) gives (120, 220).
			double posStartX = offset.getXCoord() + visibleRect.getX();
			double posStartY = offset.getYCoord() + visibleRect.getY();
			topLeft = new app.path.Point2(posStartX, posStartY);
		}

		// 選択領域に対する貼り付け先スクロール位置を取得
		if (!resetPosition && GraphUtil.isNodeOrEdgeSelected(view)) {
			double[] selectedOffset = computeSelectionCorner(view, visibleRect);
			double selTlX = selectedOffset[0];
			double selTlY = selectedOffset[1];
			topLeft = new app.path.Point2(selTlX + PASTE_OFFSET_X_PRECISE,
					selTlY + PASTE_OFFSET_Y_PRECISE);
		}


		view.firePreEvent();
		// ペースト処理
		y.slotmap.NodeList2 pastedNodes = clipboard.paste(view, hierarchy, asCopy, fitToView, fixedLocation,
				null);
		// Stored even when empty, so getPastedSelection always reports the latest paste rather
		// than an older one.
		pastedSelection = pastedNodes;

		y.slotmap.NodeCursor nodes = pastedNodes.nodes();
		// An empty paste still closes the event pair opened by firePreEvent and counts as done.
		if (!nodes.ok()) {
			view.firePostEvent();
			// 操作は行われた
			return true;
		}
		y.slotmap.Node topLeftNode = nodes.node();
		{
			if (topLeftNode == null) {
				view.firePostEvent();
				// 操作は行われた
				return true;
			}
			graph.view.AbstractNodeView topLeftNodeView = view.getRealizer(topLeftNode);
			// The bounds start from the first pasted node. marginBox is handed to a
			// BoundsCollector that is run over the pasted nodes, and its x and y afterwards give
			// the corner to be moved.
			Rectangle2D.Double marginBox = new Rectangle2D.Double(topLeftNodeView.getX(), 
					topLeftNodeView.getY(), topLeftNodeView.getWidth(), topLeftNodeView.getHeight());
	
			BoundsCollector bc = new BoundsCollector(marginBox);
			GraphUtil.traverse(view, hierarchy, pastedNodes.nodes(), bc, true);
			// Example: a corner at (300, 400) and an anchor at (110, 210) give dx 190 and dy 190.
			// Moving by (-190, -190) puts the corner on the anchor.
			double dx = marginBox.getX() - topLeft.getXCoord();
			double dy = marginBox.getY() - topLeft.getYCoord();
	
			view.unselectAll();
	
			// fitToViewでない場合のみ移動
			if (!fitToView) {
				// 最初のノードの左上をスクロール位置を考慮しつつ決まった座標まで移動
				GraphUtil.moveBy(view, hierarchy, pastedNodes.nodes(), -dx, -dy);
	
				// スクロール位置を記録
				double offX = topLeft.getXCoord() - visibleRect.getX() + PASTE_OFFSET_X_PRECISE;
				// The stored offset is the anchor relative to the visible origin plus another 10,
				// so the next paste without scrolling lands 10 further right and down. Example:
				// anchor (110, 210) at origin (100, 200) stores (20, 20). With fitToView, neither
				// the move nor this bookkeeping happens.
				double offY = topLeft.getYCoord() - visibleRect.getY() + PASTE_OFFSET_Y_PRECISE;
				viewOffsets.put(graph2DView, new app.path.Point2(offX, offY));
				lastVisibleRect = visibleRect;
			}
	
			// 貼り付けノードを選択
			GraphUtil.selectTopLevel(view, hierarchy, pastedNodes.nodes(), true);
	
			// 貼り付けノードが前面に来るように
			GraphUtil.bringToFront(view, hierarchy, pastedNodes.nodes());
	
			view.firePostEvent();
	
			view.updateViews();
	
			return true;
		}
	}

	/**
	 * スクロール位置をリセットする。
	 */
	public void resetPosition()
	{
		graph.view.Graph2DView graph2DView = InohApp.getApp().getMainFrame().getGraph2DView();
		// Only the current view's offset is dropped, so its next paste starts again at the visible
		// origin plus 10, whatever is selected.
		viewOffsets.remove(graph2DView);
	}

	/**
	 * スクロール位置のリストをクリアする。
	 */
	public void resetAllPositions()
	{
		viewOffsets.clear();
	}

	/**
	 * 選択領域の左上にあたるオフセットを決定する。
	 * @param view	グラフ
	 * @param visibleRect	表示中矩形領域
	 * @return	選択領域の左上にあたるオフセット
	 */
	private double[] computeSelectionCorner(graph.view.Graph2D view, Rectangle visibleRect)
	{
		double[] offset = new double[2];
		// The corner starts at the visible rectangle's bottom-right and only moves toward nodes
		// whose top-left lies inside it. If no selected node is visible, it stays at the
		// bottom-right.
		offset[0] = visibleRect.x + visibleRect.width;
		offset[1] = visibleRect.y + visibleRect.height;

		// When nodes are selected, only they count; otherwise each selected edge contributes both
		// of its end nodes.
		if (GraphUtil.isNodeSelected(view)) {
			y.slotmap.NodeCursor nc = view.selectedNodes();
			while (nc.ok()) {
				y.slotmap.Node node = nc.node();
				graph.view.AbstractNodeView nodeView = view.getRealizer(node);
				updateCorner(view, visibleRect, nodeView, offset);
				nc.next();
			}
		} else {
			// NodeをEdgeの両端が選択されたものとしている。
			y.slotmap.EdgeCursor ec = view.selectedEdges();
			while (ec.ok()) {
				y.slotmap.Edge edge = ec.edge();
				// sourceNode
				graph.view.AbstractNodeView sourceNodeView = view.getRealizer(edge.source());
				updateCorner(view, visibleRect, sourceNodeView, offset);

				// targetNode
				graph.view.AbstractNodeView targetNodeView = view.getRealizer(edge.target());
				updateCorner(view, visibleRect, targetNodeView, offset);

				ec.next();
			}
		}

		return offset;
	}

	/**
	 * 選択領域の左上に最も近いノードからオフセットを決定する。
	 * @param view	グラフ
	 * @param visibleRect	表示中矩形領域
	 * @param nodeView	ノード
	 * @param offset	選択領域左上からの差分
	 */
	private void updateCorner(@SuppressWarnings("unused") graph.view.Graph2D view, Rectangle visibleRect,
			graph.view.AbstractNodeView nodeView, double[] offset)
	{
		double x = nodeView.getX();
		double y = nodeView.getY();
		// 表示領域内部の選択領域からオフセットを決定
		if (visibleRect.contains(x, y)) {
			if (x < offset[0]) {
				offset[0] = x;
			}
			if (y < offset[1]) {
				offset[1] = y;
			}
		}
	}

	/**
	 * 貼付内容を取得する。
	 * @return	貼付内容
	 */
	public y.slotmap.NodeList2 getPastedSelection()
	{
		// Null until the first paste; after that, the list from the most recent paste, which may
		// be empty.
		return pastedSelection;
	}

}
