/*
 * Treats the editor view's graph as one document, with the file it came from, a dirty flag and a
 * free attribute map, and routes loading, importing and saving through GraphXmlIo. Each load path
 * first clears the current graph, which also drops the file name and dirty flag. It then reads
 * four graph and hierarchy handles from the view's ViewContext and ContentInfo, and sets the
 * view's switched state from the importer's result. Saving is refused unless GraphUtil.checkId
 * accepts the graph's IDs. The constructor hands the holder to its view, so each refers to the
 * other from the start.
 */
package org.weldavex.client;

import com.jidesoft.document.DocumentComponent;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * <p>
 * Description: グラフ＋ドキュメンテーション情報へのクライアントからのアクセッサ
 * </p>
 *
 */
public class DocumentHolder {

	private DocumentComponent documentComponent; // 画面へ表示するコンポーネント

	private EditorView owner; // モデル情報を保持するビュー

	private boolean dirty = false; // このドキュメントに対する編集が実行されているかどうかを示すフラグです。

	private String fileName = null; // 編集中の文書

	private HashMap attributes = new HashMap(); // 属性情報を保持する

	/**
	 * Constructor
	 * 
	 * @param owner
	 */
	public DocumentHolder(EditorView owner) {
		this.owner = owner;
		// Registers this holder with the view during construction; a null owner fails here with a
		// NullPointerException.
		this.owner.setDocumentModel(this);
	}

	public DocumentComponent getDocumentComponent() {
		return this.documentComponent;
	}

	public void setDocumentComponent(DocumentComponent documentComponent) {
		this.documentComponent = documentComponent;
	}

	public EditorView getOwner() {
		return this.owner;
	}

	//
	// モデル情報の参照ゲッタ
	//

	public HierarchyManager getHierarchy() {
		return getOwner().getHierarchyManager();
	}

	public Graph2D getGraph() {
		return this.owner.getGraphView();
	}

	/**
	 * Returns the same graph as getGraph, not the one from the view context that the getEdit* and
	 * getSelectedGraph methods use.
	 */
	public Graph2D getCurrentGraph() {
		return this.owner.getGraphView();
	}

	//
	// 編集用のモデル情報
	//

	public HierarchyManager getEditHierarchy() {
		return this.owner.getViewContext().getHierarchyManager();
	}

	public Graph2D getEditGraph() {
		return this.owner.getViewContext().getRootGraph();
	}

	public Graph2D getSelectedGraph() {
		return this.owner.getViewContext().getGraph();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * In reduced mode only a false value is applied and the view is left alone. Otherwise the
	 * value is always stored, and a true value also marks the view as switched.
	 */
	public void setDirty(boolean dirty) {
		if (InohApp.getApp().isReducedMode()) {
			// 還元モードではdirtyにtrueをセットしない
			if (dirty == false) {
				this.dirty = dirty;
			}
		} else {
			this.dirty = dirty;

			if (dirty) {
				owner.setSwitched(true);
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * UI表示用の安全なファイル名を返す
	 * 
	 * @return
	 */
	public String getSafeFileName() {
		return InohUtil.safeString(fileName);
	}

	public HashMap getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}

	/**
	 * 現在のグラフを消去する
	 */
	public void clearGraph() {
		// Sets the dirty field directly instead of calling setDirty, so the reset happens the same
		// way in reduced mode. It then marks the view as switched.
		GraphUtil.clearGraph(getCurrentGraph());
		this.fileName = null;
		this.dirty = false;

		owner.setSwitched(true);
	}

	/**
	 * The reduced graph has been rebuilt from the current graph, so it is no longer outdated.
	 */
	public void update() {
		owner.setSwitched(false);
	}

	/**
	 * リセットする
	 */
	public void reset() {
		clearGraph();
	}

	/**
	 * ファイルを読み込む
	 * 
	 * @param fileName
	 * @return 実行結果
	 */
	public boolean loadFile(String fileName) {
		// A null name fails before anything is cleared, so the current graph survives.
		if (fileName == null) {
			return false;
		}

		// The graph is cleared before the read is tried. A failure from NG, an exception or a
		// missing context therefore leaves an empty, untitled graph.
		clearGraph();

		GraphXmlIo xml = new GraphXmlIo();
		try {
			// グラフの読み込みを試みる
			GraphContext ctx = buildContext(owner);
			if (ctx == null) {
				return false;
			}

			DocumentImporter.ImportResult result = xml.loadFromUri(ctx.graph, ctx.hierarchy,
					ctx.selectedGraph, ctx.selectedHierarchy, fileName);

			if (result == DocumentImporter.ImportResult.NG) {
				// 読み込みに失敗
				return false;
			}

			// Switched stays true only for MUST_UPDATE_REDUCED_GRAPH; any other non-NG result
			// resets it to false after clearGraph set it. The file name is recorded only after
			// this succeeds, so every earlier return leaves it null.
			owner.setSwitched(result == DocumentImporter.ImportResult.MUST_UPDATE_REDUCED_GRAPH);
			owner.refreshOverviewLater();

		} catch (IOException ioex) {
			InohUtil.errorMessage(ioex.getMessage());
			return false;
		} catch (SAXException saxex) {
			InohUtil.errorMessage(saxex.getMessage());
			return false;
		}

		// 読み込み成功
		this.fileName = fileName;
		return true;
	}

	/**
	 * XML文字列からインポートする
	 * 
	 * @param xmlString
	 * @return
	 */
	public boolean importFile(String xmlString, String uri) {
		// An empty string counts as success and keeps the current graph. The uri goes only to the
		// loader: fileName stays null after clearGraph, so the imported document has no file name.
		if (InohUtil.isEmpty(xmlString)) {
			return true; // OK
		}
		clearGraph();

		GraphXmlIo xml = new GraphXmlIo();

		try {
			// グラフの読み込みを試みる
			GraphContext ctx = buildContext(owner);
			if (ctx == null) {
				return false;
			}
			DocumentImporter.ImportResult result = xml.loadFromText(ctx.graph, ctx.hierarchy,
					ctx.selectedGraph, ctx.selectedHierarchy, xmlString, uri);

			if (result == DocumentImporter.ImportResult.NG) {
				// 読み込みに失敗
				return false;
			}

			owner.setSwitched(result == DocumentImporter.ImportResult.MUST_UPDATE_REDUCED_GRAPH);
			owner.refreshOverviewLater();

			// 読み込み成功
			return true;

		} catch (IOException ioex) {
			InohUtil.errorMessage(ioex.getMessage());
			return false;
		} catch (SAXException saxex) {
			InohUtil.errorMessage(saxex.getMessage());
			return false;
		}
	}

	/**
	 * import xml document
	 * 
	 * @param document
	 * @return
	 */
	public boolean importXml(Document document) {
		// A null document counts as success and keeps the graph untouched. No checked exceptions
		// are caught on this path.
		if (document == null) {
			return true; // OK
		}
		clearGraph();

		GraphXmlIo xml = new GraphXmlIo();

		// グラフの読み込みを試みる
		GraphContext ctx = buildContext(owner);
		if (ctx == null) {
			return false;
		}
		DocumentImporter.ImportResult result = xml.loadFromDocument(ctx.graph, ctx.hierarchy,
				ctx.selectedGraph, ctx.selectedHierarchy, document);
		if (result == DocumentImporter.ImportResult.NG) {
			// 読み込みに失敗
			return false;
		}

		owner.setSwitched(result == DocumentImporter.ImportResult.MUST_UPDATE_REDUCED_GRAPH);
		owner.refreshOverviewLater();

		// 読み込み成功
		return true;
	}

	/**
	 * Holds the four handles every GraphXmlIo call takes: the view context's graph and hierarchy,
	 * then the content info's graph and hierarchy.
	 */
	private class GraphContext {
		public Graph2D graph;
		public HierarchyManager hierarchy;
		public Graph2D selectedGraph;
		public HierarchyManager selectedHierarchy;
	}

	/**
	 * 指定のビューのグラフコンテキストを構築
	 * 
	 * @param view
	 * @return
	 */
	private GraphContext buildContext(EditorView view) {
		GraphContext ctx = new GraphContext();

		ViewContext vctx = view.getViewContext();
		ContentInfo cinfo = view.getContentInfo();
		// If either source is missing the method returns null, and each caller then returns false.
		if (vctx == null || cinfo == null) {
			return null;
		}
		ctx.graph = vctx.getGraph();
		ctx.hierarchy = vctx.getHierarchyManager();
		ctx.selectedGraph = cinfo.getGraph();
		ctx.selectedHierarchy = cinfo.getHierarchyManager();

		return ctx;
	}

	/**
	 * グラフをXMLファイルとして保存
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean saveFile(String fileName) {
		if (fileName == null) {
			return false;
		}

		// ID重複もしくはID未入力の場合はここでファイルの入出力をストップする
		if (!hasValidId()) {
			return false;
		}

		GraphXmlIo xml = new GraphXmlIo();
		try {
			ViewContext vctx = owner.getViewContext();
			ContentInfo cinfo = owner.getContentInfo();
			if (vctx == null || cinfo == null) {
				return false;
			}
			// Only a true result records the file name and clears dirty, and setDirty(false)
			// applies in reduced mode too. A false result falls through to return false.
			if (xml.saveToFile(vctx.getGraph(), vctx.getHierarchyManager(),
					cinfo.getGraph(), cinfo.getHierarchyManager(), fileName)) {
				this.fileName = fileName;
				setDirty(false);
				return true;
			}
		} catch (IOException ioex) {
			InohUtil.errorMessage(ioex.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * そのドキュメントを指定された書き込み先に保存する
	 * 
	 * @param writer
	 * @return
	 */
	public boolean writeTo(Writer writer) {
		if (writer == null) {
			return false;
		}

		// ID重複もしくはID未入力の場合はここでファイルの入出力をストップする
		if (!hasValidId()) {
			return false;
		}

		GraphXmlIo xml = new GraphXmlIo();
		try {
			ViewContext vctx = owner.getViewContext();
			ContentInfo cinfo = owner.getContentInfo();
			if (vctx == null || cinfo == null) {
				return false;
			}

			// Unlike saveFile, this leaves fileName and dirty unchanged.
			if (xml.saveToWriter(vctx.getGraph(), vctx.getHierarchyManager(),
					cinfo.getGraph(), cinfo.getHierarchyManager(), writer)) {
				return true;
			}
		} catch (IOException ioex) {
			InohUtil.errorMessage(ioex.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * 新規ファイル作成
	 */
	public void newDocument() {
		clearGraph();
	}

	/**
	 * 現在の画面のグラフがIDに関して不正な状態(IDが未入力、或いは同一IDが存在する)か
	 * チェックする。 不正の場合は通常は保存が出来ない。
	 * 
	 * @return 実行結果 true-現在のグラフは正常
	 */
	public boolean hasValidId() {
		ViewContext ctx = this.owner.getViewContext();
		// Without a view context the IDs count as invalid, so both save paths stop.
		if (ctx != null) {
			return GraphUtil.checkId(ctx.getGraph(), ctx.getHierarchyManager());
		}

		return false;
	}
}
