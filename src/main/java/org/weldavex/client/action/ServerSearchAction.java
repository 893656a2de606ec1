/*
 * Sends the current selection to a search server as text and opens the server's reply page in a
 * browser. perform reads the server settings. submitQuery validates them and asks buildQueryBody
 * for a form body around the text from buildGraphText. postQuery sends the body without following
 * redirects and returns the Location header joined to the base URI, and openInBrowser opens that
 * URL. The graph text has NODE lines for the selected nodes, followed by EDGE lines for
 * non-passing edges, for material parent-child links and for passing edges between event
 * compounds. Nodes with no MatID get a temporary id starting with '#'; these ids are kept in
 * temporaryIdOwners and cleared once the text is complete.
 */
package org.weldavex.client.action;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.Icon;

import org.weldavex.client.BrowserLauncher;
import org.weldavex.client.Configurator;
import org.weldavex.client.Const;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;

/**
 * This class represents search action which relayed to search server.
 *
 */
public abstract class ServerSearchAction extends ModeRestrictedAction {

	/** Query text key */
	private static final String QUERY_TEXT_KEY = "query_text";
	/** Mail address key */
	private static final String MAIL_ADDR_KEY = "mail_add";
	/** Don't execute key */
	private static final String NOEXEC_KEY = "noexec";
	/** Query target type key */
	private static final String QUERY_TYPE_KEY = "query_type";
	/** Event ontology value */
	private static final String EVENT_TYPE = "event";
	/** Material ontology value */
	private static final String MOLECULE_TYPE = "molecule";

	/** Query encoding */
	private static final String ENCODING = "UTF-8";
	/** Redirect header key */
	private static final String LOCATION_HEADER = "Location";

	/**
	 * A node line reads 'NODE id IOTERM [t1,t2]' and an edge line reads 'EDGE sourceId targetId
	 * INOH'; each line ends with CRLF.
	 */
	private static final String NODE_KEYWORD = "NODE";
	private static final String EDGE_KEYWORD = "EDGE";
	private static final String IOTERM_KEYWORD = "IOTERM";
	private static final String INOH_KEYWORD = "INOH";

	/** search type */
	protected Const.Ontology searchType;

	/** myrand */
	private static Random random = new Random(System.currentTimeMillis());

	/** Graph and node pairs that received a temporary MatID */
	private final List temporaryIdOwners = new ArrayList();

	/**
	 * Protected constructor
	 */
	protected ServerSearchAction(String text, Icon icon, Const.Ontology searchType) {
		super(text, icon);
		// The search type decides whether the query_type parameter is sent as event or molecule.
		this.searchType = searchType;
	}

	/**
	 * Applicable only outside reduced mode, and only when the frame shows a graph in which
	 * GraphUtil reports at least one selected node or selected edge.
	 */
	public boolean isApplicable() {
		InohApp app = InohApp.getApp();
		// not applicable on reduced mode
		if (app.isReducedMode()) {
			return false;
		}
		InohFrame frame = app.getMainFrame();
		graph.view.Graph2D view = frame.getGraph2D();
		if (view != null
				&& (GraphUtil.isNodeSelected(view) || GraphUtil
						.isEdgeSelected(view))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns submitQuery's result: false after an error message has been shown, true once the
	 * browser was asked to open the reply page.
	 */
	public boolean perform() {
		InohApp app = InohApp.getApp();

		// Base URI and submit path fall back to built-in defaults; the mail address is optional and
		// falls back to empty.
		return submitQuery(app.getProp("similarity.server-base-uri",
				"http://search-server.example/"), app.getProp(
				"similarity.submit-path", "inoh_submit.php"), app
				.getProp("similarity.mail-addr", ""), app.getPropByBool(
				"similarity.noexec", false), searchType);
	}

	/**
	 * 
	 * TODO DOCME パラメータチェック
	 * 
	 * @param baseUri ベースURI文字列
	 * @param submitPath submitパス文字列
	 * @param mailAddr 送信先メールアドレス
	 * @param noExec true: メール送信などをおこなわない
	 * @param ontologyType Eventまたはmolecule検索
	 * 
	 * @return true: 成功 false: 失敗
	 */
	private boolean submitQuery(String baseUri, String submitPath,
			String mailAddr, boolean noExec, Const.Ontology ontologyType) {

		// The checks run in order and stop at the first failure, each showing its own message. A
		// base URI without a trailing slash gets one, so 'abc' becomes 'abc/' before postQuery
		// joins it with the submit path.
		if (InohUtil.isEmpty(baseUri)) {
			InohUtil.errorMessage("Base URI string is empty.");
			return false;
		} else if (!baseUri.endsWith("/")) {
			baseUri = baseUri + "/";
		}
		if (InohUtil.isEmpty(submitPath)) {
			InohUtil.errorMessage("Submit path string is empty.");
			return false;
		}

		// The query comes back null either when the graph produced no text or when encoding
		// failed; both cases end here with the same message.
		String query = buildQueryBody(mailAddr, noExec, ontologyType);
		if (InohUtil.isEmpty(query)) {
			InohUtil.errorMessage("Query string is empty.");
			return false;
		}

		// The URL is null when the post failed or when the response had no Location header. A
		// failed post has already shown its own message, so the user then sees two messages.
		String acceptUrl = postQuery(baseUri, submitPath, query);
		if (InohUtil.isEmpty(acceptUrl)) {
			InohUtil.errorMessage("Could not get accept page URL.");
			return false;
		}
		// Opening the browser is the last step; a failure here is reported after the query has
		// already reached the server.
		if (!openInBrowser(acceptUrl)) {
			InohUtil.errorMessage("Could not goto to accept page.");
			return false;
		}
		return true;
	}

	/**
	 * 
	 * POSTパラメータを生成
	 * 
	 * @param mailAddr 送信先メールアドレス
	 * @param noExec No EXECファラグ
	 * @param ontologyType Ontology type
	 * 
	 * @return パラメータ文字列
	 */
	private String buildQueryBody(String mailAddr, boolean noExec,
			Const.Ontology ontologyType) {
		// An empty graph text stops the build before anything is encoded, so no request is sent
		// for an empty selection.
		String queryText = buildGraphText();
		if (InohUtil.isEmpty(queryText)) {
			return null;
		}

		// Produces 'query_text=<enc>&mail_add=<enc>[&noexec=on]&query_type=event|molecule'. Only
		// the two free-text values are URL-encoded in UTF-8; the keys and the other values are
		// fixed literals.
		try {
			StringBuilder builder = new StringBuilder();
			// クエリ
			builder.append(QUERY_TEXT_KEY);
			builder.append("=");
			builder.append(URLEncoder.encode(queryText, ENCODING));
			builder.append("&");
			// メール
			builder.append(MAIL_ADDR_KEY);
			builder.append("=");
			// mailAddr must not be null, because URLEncoder.encode rejects null; perform passes an
			// empty string when no address is configured.
			builder.append(URLEncoder.encode(mailAddr, ENCODING));

			// no exec
			if (noExec) {
				builder.append("&");
				builder.append(NOEXEC_KEY);
				builder.append("=");
				builder.append("on");
			}

			// ontology種別
			builder.append("&");
			builder.append(QUERY_TYPE_KEY);
			builder.append("=");
			// Any value other than EVENT_ONTOLOGY, null included, is sent as molecule.
			if (Const.Ontology.EVENT_ONTOLOGY == ontologyType) {
				builder.append(EVENT_TYPE);
			} else {
				builder.append(MOLECULE_TYPE);
			}

			return builder.toString();
		} catch (UnsupportedEncodingException e) {
			InohUtil.errorMessage("UnsupportedEncodingException: "
					+ e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * INOHのクエリテキストを生成.
	 * 
	 * @return クエリテキスト
	 */
	private String buildGraphText() {
		// ポスト用パラメータ文字列を取得
		InohApp app = InohApp.getApp();
		InohFrame frame = app.getMainFrame();
		graph.view.Graph2D view = frame.getGraph2D();
		// A missing graph, hierarchy manager or configurator yields null, and no text is built.
		if (view == null) {
			return null;
		}
		graph.view.hierarchy.HierarchyManager hierarchyManager = frame.getHierarchyManager();
		if (hierarchyManager == null) {
			return null;
		}
		Configurator conf = app.getConfigurator();
		if (conf == null) {
			return null;
		}

		// ノードをたどってノード定義を生成
		StringBuilder builder = new StringBuilder();
		// エッジ前処理
		// 2-HOPエッジ作成のための参考用エッジ集合（：このエッジは出力しない)
		LinkedHashSet firstProcedEdges = new LinkedHashSet();

		// ノード用出力文字列構築
		builder.append(buildNodeText(view));

		// ノード間エッジ用出力文字列構築
		// PASSING・擬似PASSING以外のエッジを出力し、PASSING系のエッジは集合に収集する
		builder.append(buildEdgeText(view, firstProcedEdges));

		// マテリアルノード間エッジ用出力文字列構築
		builder.append(buildMaterialNodeText(view, hierarchyManager, conf));

		// 対象グラフのトップレベル要素間エッジ（すべてが（擬似 or ）PASSINGエッジのはず）
		LinkedHashSet secondPassingEdges = new LinkedHashSet();
		// This call must come after buildEdgeText, because it reads the passing edges that
		// buildEdgeText put into firstProcedEdges. It fills secondPassingEdges with the parent
		// nodes it names, which the cleanup step then needs.
		builder.append(buildHierarchyEdgeText(view, hierarchyManager,
				firstProcedEdges, secondPassingEdges));

		// 一時的なIDを削除
		clearTemporaryMatIds(view, secondPassingEdges);
		// Temporary ids are cleared only after every section is built, so a node carries the same
		// id in its NODE line and in every EDGE line that names it. With nothing selected, every
		// section is empty and the result is an empty string.
		return builder.toString();
	}

	/**
	 * ノードのMatIDを確認し、存在しない場合は新たに生成します
	 * 
	 * @param graph
	 * @param node
	 * @return ノードに対応するmat ID
	 */
	private String ensureMatId(graph.view.Graph2D graph, y.slotmap.Node node) {
		// A node that already has a non-empty MatID keeps it unchanged.
		String id = GraphUtil.getMatID(graph, node);
		if (InohUtil.isEmpty(id)) {
			// The new id is '#' followed by a random non-negative int, zero-padded to ten digits;
			// for example, 42 gives '#0000000042'. Integer.MAX_VALUE has ten digits, so the width
			// always holds. The '#' prefix is what clearTemporaryMatId looks for.
			int next = random.nextInt(Integer.MAX_VALUE);
			id = String.format("#%1$010d", new Integer(next));
			GraphUtil.setMatID(graph, node, id);
			// The owning graph is stored with the node because material children of a subgraph get
			// their ids set on that subgraph rather than on the view.
			temporaryIdOwners.add(new Object[] { graph, node });
		}
		return id;
	}

	/**
	 * 一時的なIDを削除します
	 * 
	 * @param gv
	 * @param additionalNodes
	 */
	private void clearTemporaryMatIds(graph.view.Graph2D gv, LinkedHashSet additionalNodes) {
		// Covers every node of the view plus the leader nodes collected for passing edges, and
		// every node that received a temporary id in any graph.
		y.slotmap.NodeCursor gc = gv.selectedNodes();
		// The first two passes clear ids through the view graph. The pass over temporaryIdOwners
		// then reaches nodes whose ids were set on other graphs, and nodes outside the selection
		// that appear only as edge endpoints.
		while (gc.ok()) {
			y.slotmap.Node node = gc.node();
			clearTemporaryMatId(gv, node);
			gc.next();
		}
		for (Iterator i = additionalNodes.iterator(); i.hasNext();) {
			y.slotmap.Node node = (y.slotmap.Node) i.next();
			clearTemporaryMatId(gv, node);
		}
		for (Iterator i = temporaryIdOwners.iterator(); i.hasNext();) {
			Object[] owner = (Object[]) i.next();
			clearTemporaryMatId((graph.view.Graph2D) owner[0], (y.slotmap.Node) owner[1]);
		}
		// The list is emptied so that the next search starts with no owners. A node already
		// cleared in an earlier pass is skipped later, because its id is then empty.
		temporaryIdOwners.clear();
	}

	/**
	 * 渡されたノードの一時的なIDを削除します
	 * 
	 * @param gv
	 * @param node
	 */
	private void clearTemporaryMatId(graph.view.Graph2D gv, y.slotmap.Node node) {
		// Only ids that begin with '#' are blanked; any other MatID is left in place.
		String id = GraphUtil.getMatID(gv, node);
		if (!InohUtil.isEmpty(id)) {
			if (id.startsWith("#"))
				GraphUtil.setMatID(gv, node, "");
		}
	}

	/**
	 * 
	 * ノード用文字列を生成
	 * 
	 * @param gv グラフビュー
	 * @return ノードを表すテキストを返す
	 */
	private String buildNodeText(graph.view.Graph2D gv) {
		StringBuilder builder = new StringBuilder();

		// Writes one line for each selected node, for example 'NODE M1 IOTERM [A,B]'. ensureMatId
		// never returns an empty id, so every selected node gets a line.
		y.slotmap.NodeCursor gc = gv.selectedNodes();
		while (gc.ok()) {
			y.slotmap.Node node = gc.node();
			String id = ensureMatId(gv, node);
			if (!InohUtil.isEmpty(id)) {
				builder.append(NODE_KEYWORD);
				builder.append(" ");
				builder.append(id);
				builder.append(" ");
				builder.append(IOTERM_KEYWORD);
				builder.append(" ");
				builder.append("[");

				// IDから材料or事象用ontologyIDを抽出.(名称はもういらん)
				ArrayList ioTermIds = collectNodeTerms(gv, node);
				// Commas go between terms only, so a node with no terms is written as '[]'.
				final int len = ioTermIds.size();
				int index = 0;
				for (Iterator i = ioTermIds.iterator(); i.hasNext();) {
					String ioTermId = (String) i.next();
					builder.append(ioTermId);
					// 最後には「,」は不要
					if (index < len - 1) {
						builder.append(",");
					}
					index++;
				}

				builder.append("]");
				builder.append("\r\n");
			}
			gc.next();
		}

		return builder.toString();
	}

	/** IoTermIDを収集 */
	private ArrayList collectNodeTerms(graph.view.Graph2D gv, y.slotmap.Node node) {
		// 該当ノードのIoTermIDsを取得
		ArrayList ioTermIds = new ArrayList();

		// MoleculeRoleOntology holds ';'-separated entries of the form id:name, split by
		// InohUtil.splitEscapedMultiValue. Only the part before the first ':' is kept, so
		// 'A:x;B:y' yields A and B.
		String ioTerms = GraphUtil.getAttrValue(gv, node,
				"MoleculeRoleOntology");
		// 変換
		String[] ids = InohUtil.splitEscapedMultiValue(ioTerms, ';');
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				String rawId = ids[i];
				// IDから材料or事象用ontologyIDを抽出
				if (!InohUtil.isEmpty(rawId)) {
					// 形式：ontID:name
					String[] splitedIds = rawId.split(":");
					if (splitedIds != null && splitedIds.length > 0) {
						// IDを追加
						ioTermIds.add(splitedIds[0]);
					}
				}
			}
		}

		// EventOntology adds at most one term, placed after all the molecule role terms.
		String eventTerm = GraphUtil.getAttrValue(gv, node,
				"EventOntology");
		if (!InohUtil.isEmpty(eventTerm)) {
			// IDから材料or事象用ontologyIDを抽出
			// 形式：ontID:name
			String[] splitedIds = eventTerm.split(":");
			if (splitedIds != null && splitedIds.length > 0) {
				// IDを追加
				ioTermIds.add(splitedIds[0]);
			}
		}

		return ioTermIds;
	}

	/**
	 * エッジ用文字列を生成
	 * 
	 * @param gv グラフビュー
	 * @return エッジを表す文字列
	 */
	private String buildEdgeText(graph.view.Graph2D gv, LinkedHashSet passingEdgesOut) {
		// Passing and pseudo-passing edges, whether selected or found between selected nodes, go
		// into passingEdgesOut and are not written here.
		StringBuilder builder = new StringBuilder();

		// エッジをチェックし、PASSING以外のエッジ集合を抽出
		LinkedHashSet exclusiveCheckEdges = partitionEdgesByType(gv, passingEdgesOut);

		// 抽出したエッジ集合をもとに,各ノードの所属エッジをチェック。
		// 所属するエッジを返す
		LinkedHashSet additionalEdges = collectEdgesOfNodes(gv,
				exclusiveCheckEdges, passingEdgesOut);

		// 抽出したエッジからデータ構築
		appendEdges(gv, builder, exclusiveCheckEdges);

		// 追加したエッジからデータ構築
		appendEdges(gv, builder, additionalEdges);
		// Selected non-passing edges come first, followed by non-passing edges between two
		// selected nodes that were not themselves selected.
		return builder.toString();
	}

	/**
	 * Writes one edge line, for example 'EDGE M1 M2 INOH'.
	 */
	private void appendEdgeLine(String sourceId, String targetId,
			StringBuilder builder) {
		builder.append(EDGE_KEYWORD);
		builder.append(" ");
		builder.append(sourceId);
		builder.append(" ");
		builder.append(targetId);
		builder.append(" ");
		builder.append(INOH_KEYWORD);
		builder.append("\r\n");
	}

	/**
	 * Endpoint ids come from ensureMatId on the view graph, so an unselected endpoint also gets a
	 * temporary id; temporaryIdOwners records it, so it is cleared later.
	 */
	private void appendEdges(graph.view.Graph2D gv, StringBuilder builder, LinkedHashSet edges) {
		for (Iterator i = edges.iterator(); i.hasNext();) {
			y.slotmap.Edge edge = (y.slotmap.Edge) i.next();

			y.slotmap.Node sourceNode = edge.source();
			y.slotmap.Node targetNode = edge.target();

			// MatIDを得る（なければ一時的なIDを生成）
			String sourceId = ensureMatId(gv, sourceNode);
			String targetId = ensureMatId(gv, targetNode);

			appendEdgeLine(sourceId, targetId, builder);
		}
	}

	/** Partiton edges by edge type; passing edges are added to the given set
	 * @return edges other than passing edges
	 */
	private LinkedHashSet partitionEdgesByType(graph.view.Graph2D gv, LinkedHashSet passingEdges) {
		// エッジをチェックし、PASSINGエッジ集合を抽出
		LinkedHashSet exclusiveCheckEdges = new LinkedHashSet();
		// エッジ前処理.
		for (y.slotmap.EdgeCursor ec = gv.selectedEdges(); ec.ok(); ec
				.next()) {
			y.slotmap.Edge edge = ec.edge();
			// The type is compared exactly with "PASSING" and "PseudoPASSING"; any other type,
			// null included, lands in the returned set.
			String type = GraphUtil.getType(gv, edge);
			// 出力対象外（まず共通から）
			// ただし、擬似PASSINGのみ擬似PASSINGとしてリストへ
			if (!("PASSING".equals(type))
					&& !("PseudoPASSING".equals(type))) {
				// エッジ集合に追加
				exclusiveCheckEdges.add(edge);
			} else {
				// パッシングエッジリストへ追加
				passingEdges.add(edge);
			}
		}
		return exclusiveCheckEdges;
	}

	/**
	 * The selected nodes are copied into a set so that collectInternalEdges can test endpoints
	 * with contains.
	 */
	private LinkedHashSet collectEdgesOfNodes(graph.view.Graph2D gv, LinkedHashSet checkEdges,
			LinkedHashSet passingEdges) {
		// 列挙したノードそれぞれに対して所属エッジを参考する
		y.slotmap.NodeCursor gc = gv.selectedNodes();
		LinkedHashSet checkNodes = new LinkedHashSet();
		while (gc.ok()) {
			y.slotmap.Node node = gc.node();
			checkNodes.add(node);
			gc.next();
		}
		LinkedHashSet additionalEdges = collectInternalEdges(gv, checkNodes, checkEdges, passingEdges);
		return additionalEdges;
	}

	/**
	 * 渡されたノード集合に対してエッジ (内部エッジ)を収集します
	 * 
	 * @param gv
	 * @param checkNodes
	 * @param checkEdges
	 * @param passingEdges
	 * @return 収集されたエッジ集合
	 */
	private LinkedHashSet collectInternalEdges(graph.view.Graph2D gv,
			LinkedHashSet checkNodes, LinkedHashSet checkEdges, LinkedHashSet passingEdges) {
		LinkedHashSet additionalEdges = new LinkedHashSet();
		// An edge between two selected nodes is met from both of its endpoints, and the
		// LinkedHashSet keeps only one copy. Edges already in checkEdges are skipped, so a
		// selected edge is never written twice.
		for (Iterator i = checkNodes.iterator(); i.hasNext();) {
			y.slotmap.Node node = (y.slotmap.Node) i.next();
			// 所属エッジをチェック
			for (y.slotmap.EdgeCursor nodeEc = node.edges(); nodeEc
					.ok(); nodeEc.next()) {
				y.slotmap.Edge edge = nodeEc.edge();
				// このエッジの始点・終点がノード集合に含まれ、かつこのエッジはエッジ集合に含まれていない
				// 場合
				y.slotmap.Node sourceNode = edge.source();
				y.slotmap.Node targetNode = edge.target();
				if (checkNodes.contains(sourceNode)
						&& checkNodes.contains(targetNode)
						&& !checkEdges.contains(edge)) {
					// エッジ前処理
					String edgeType = GraphUtil.getType(gv, edge);
					// 出力対象外（まず共通から）
					// ただし、擬似PASSINGのみ擬似PASSINGとしてリストへ
					if (!("PASSING".equals(edgeType))
							&& !("PseudoPASSING".equals(edgeType))) {
						// エッジ集合に追加
						additionalEdges.add(edge);
					} else {
						// パッシングエッジリストへ追加
						passingEdges.add(edge);
					}
				}
			}
		}
		return additionalEdges;
	}

	private String buildHierarchyEdgeText(graph.view.Graph2D gv, graph.view.hierarchy.HierarchyManager hierarchyManager,
			LinkedHashSet passingEdges, LinkedHashSet passingEdgeNodes) {
		final StringBuilder builder = new StringBuilder();
		// Each passing edge whose source and target both have an EventCompound parent is written
		// as an edge between those two parents. For example, an edge a to b with parents P and Q
		// gives 'EDGE idP idQ INOH'. Any other passing edge produces no line, and two such edges
		// under the same pair of parents give two identical lines.
		for (Iterator i = passingEdges.iterator(); i.hasNext();) {
			final y.slotmap.Edge edge = (y.slotmap.Edge) i.next();
			// 始点、終点Matノードに対応する、トップレベルノード取得（イベントかマテリアル）
			final y.slotmap.Node rawSourceNode = edge.source();
			boolean isEventNode = isEventCompoundNode(gv, hierarchyManager,
					rawSourceNode);
			// イベントじゃなければ対象となるコンポーネントではない
			// 入れ子コンポーネント関連処理に任せる
			if (isEventNode) {
				final y.slotmap.Node rawTargetNode = edge.target();
				isEventNode = isEventCompoundNode(gv, hierarchyManager,
						rawTargetNode);
				// 終点ノードもイベントじゃなければ対象外
				if (isEventNode) {
					// These parents are known to be non-null, because isEventCompoundNode returned
					// true for both endpoints.
					y.slotmap.Node sourceLeaderNode = hierarchyManager
							.getParentNode(rawSourceNode);
					y.slotmap.Node targetLeaderNode = hierarchyManager
							.getParentNode(rawTargetNode);
					// 始点終点ノードをノード集合に追加（一時IDの削除に使う）
					passingEdgeNodes.add(sourceLeaderNode);
					passingEdgeNodes.add(targetLeaderNode);

					String sourceId = ensureMatId(gv, sourceLeaderNode);
					String targetId = ensureMatId(gv, targetLeaderNode);

					appendEdgeLine(sourceId, targetId, builder);
				}
			}
		}

		return builder.toString();
	}

	/**
	 * ノードがEventCompoundかどうかを確認します
	 * 
	 * @param gv
	 * @param hierarchyManager
	 * @param rawSourceNode
	 * @return true = EventCompoundである
	 */
	private boolean isEventCompoundNode(graph.view.Graph2D gv, graph.view.hierarchy.HierarchyManager hierarchyManager,
			y.slotmap.Node rawSourceNode) {
		// null は EventCompoundではない
		if (rawSourceNode == null)
			return false;
		// A null node, or a node with no parent, is not an event compound; otherwise the parent's
		// type must equal "EventCompound" exactly.
		y.slotmap.Node sourceLeaderNode = hierarchyManager.getParentNode(rawSourceNode);
		// トップノードがない
		if (sourceLeaderNode == null)
			return false;
		String nodeType = GraphUtil.getType(gv, sourceLeaderNode);
		if (!InohUtil.isEmpty(nodeType) && nodeType.equals("EventCompound")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * マテリアルノード間のエッジを出力します
	 * 
	 * @param gv グラフビュー
	 * @param hierarchyManager 階層マネージャ
	 * @param conf コンフィグレータ
	 * @return エッジを表す文字列
	 */
	private String buildMaterialNodeText(graph.view.Graph2D gv,
			graph.view.hierarchy.HierarchyManager hierarchyManager, Configurator conf) {
		// Only selected nodes that the configurator marks as material can produce lines. A grouped
		// node walks its hierarchy children, a node with a subgraph walks the subgraph's nodes,
		// and a plain material node writes nothing here. firedNodes marks nodes already handled,
		// so a child reached twice is written once.
		final StringBuilder builder = new StringBuilder();
		// 必要なノードを抽出

		// 出力済みノード集合
		final HashSet firedNodes = new HashSet();
		// 該当ノードをたどって材料オントロジを取得、さらに入れ子を確認
		y.slotmap.NodeCursor gc = gv.selectedNodes();
		while (gc.ok()) {
			y.slotmap.Node rootNode = gc.node();
			String nodeType = GraphUtil.getType(gv, rootNode);
			// 出力対象外（すべてのマテリアルタイプが出力対象だが、とりあえず）
			if (!conf.isMaterialNode(nodeType)) {
				// 一応追加
				firedNodes.add(rootNode);
			} else {
				if (hierarchyManager.isGrouped(rootNode)) {
					// コンパクト
					// あればここで子呼び出し
					// コンパクトしているこのノードも含めて構築
					y.slotmap.NodeCursor childNodes = hierarchyManager
							.getChildNodes(rootNode);
					appendMaterialChildren(rootNode, childNodes, gv,
							hierarchyManager, firedNodes, conf, builder);
					// 出力済みノード集合に追加
					firedNodes.add(rootNode);
				} else {
					// For a node with a subgraph, the children are read and checked through the
					// subgraph, and their ids are set on it, not on the view.
					if (hierarchyManager.hasSubgraph(rootNode)) {
						// グラフ分割モードの場合の処理
						graph.view.Graph2D subGraph = (graph.view.Graph2D) hierarchyManager
								.getGroupGraph(rootNode);
						// あればここで子呼び出し
						// コンパクトしているこのノードも含めて構築
						y.slotmap.NodeCursor childNodes = subGraph.nodes();
						appendMaterialChildren(rootNode, childNodes, subGraph,
								hierarchyManager, firedNodes, conf, builder);
						// 出力済みノード集合に追加
						firedNodes.add(rootNode);
					}
				}
			}
			gc.next();
		}
		return builder.toString();
	}

	private void appendMaterialChildren(y.slotmap.Node rootNode, y.slotmap.NodeCursor childNodes,
			graph.view.Graph2D gv, graph.view.hierarchy.HierarchyManager hierarchyManager,
			HashSet firedNodes, Configurator conf, StringBuilder builder) {
		// A child that is already handled, not material, or not selected in the graph being walked
		// writes nothing. Unselected material children are also left out of firedNodes.
		while (childNodes.ok()) {
			y.slotmap.Node childNode = childNodes.node();
			// すでに出されている？
			if (!firedNodes.contains(childNode)) {
				String nodeType = GraphUtil.getType(gv, childNode);
				// 出力対象外（すべてのマテリアルタイプが出力対象だが、とりあえず）
				if (!conf.isMaterialNode(nodeType)) {
					firedNodes.add(childNode);
				} else {
					// 目的ノードが何らかの実ノードとわかっている状態だが、
					// それがcompactか単体で存在するかわからない
					// またさらに孫がいるかもわからない
					// 最終的にfiredノードリストに追加することとする
					boolean isEdgeSourceNodeFound = false;
					// The selection test uses the graph passed in, which inside a subgraph walk is
					// the subgraph itself.
					if (gv.isSelected(childNode)) {
						// 1)compactの場合、さらに孫を探してからエッジを構築
						if (hierarchyManager.isGrouped(childNode)) {
							// 独自バッファの生成
							StringBuilder subBuilder = new StringBuilder();
							// childNode(かつ親)をコンパクトしているノード取得
							y.slotmap.NodeCursor grandChildNodes = hierarchyManager
									.getChildNodes(childNode);
							// あればここで子呼び出し
							// コンパクトしているこのノードも含めて構築
							appendMaterialChildren(childNode, grandChildNodes,
									gv, hierarchyManager, firedNodes, conf,
									subBuilder);
							firedNodes.add(childNode);
							// An empty sub-buffer means no selected material descendant was found;
							// the child is then marked handled but gets no edge to rootNode.
							if (subBuilder.length() > 0) {

								// マテリアルノード間のエッジデータを移送
								// エッジをrootNodeと現在のノードの間で構築してしまう
								// （親又は祖先とはエッジとしての関連はないが、
								// コントロールノードを通じて祖先とも関連を持っているのとみなす)
								builder.append(subBuilder);
								isEdgeSourceNodeFound = true;
							}
						} else {
							if (hierarchyManager.hasSubgraph(childNode)) {
								// 独自バッファの生成
								StringBuilder subBuilder = new StringBuilder();
								// childNodeのサブグラフを取得
								graph.view.Graph2D subGraph = (graph.view.Graph2D) hierarchyManager
										.getGroupGraph(childNode);
								// あればここで子呼び出し
								// コンパクトしているこのノードも含めて構築
								y.slotmap.NodeCursor grandChildNodes = subGraph.nodes();
								appendMaterialChildren(childNode,
										grandChildNodes, subGraph,
										hierarchyManager, firedNodes, conf,
										subBuilder);
								firedNodes.add(childNode);
								// マテリアルノード間のエッジデータを移送
								if (subBuilder.length() > 0) {
									// エッジをrootNodeと現在のノードの間で構築してしまう
									// （親又は祖先とはエッジとしての関連はないが、
									// コントロールノードを通じて祖先とも関連を持っているのとみなす)
									builder.append(subBuilder);
									isEdgeSourceNodeFound = true;
								}
							} else {
								// 出力済みノード集合に追加
								firedNodes.add(childNode);
								// 非グループ・非サブグラフ
								isEdgeSourceNodeFound = true;
							}
						}

						if (isEdgeSourceNodeFound) {
							// The line is written child first, for example 'EDGE idC idR INOH'.
							// With root R, grouped child C and plain grandchild G, the sub-buffer
							// line 'EDGE idG idC INOH' comes before 'EDGE idC idR INOH'.
							String sourceId = ensureMatId(gv, rootNode);
							String targetId = ensureMatId(gv, childNode);
							// エッジ構築
							appendEdgeLine(targetId, sourceId, builder);
						}
					}
				}
			}
			// 次の子とかいるか？
			childNodes.next();
		}
	}

	/**
	 * InputStreamを使わないhttp接続メソッド
	 * 
	 * @param baseUri ベースURI文字列
	 * @param submitPath submitパス文字列
	 * @param query　クエリ
	 * @return 主に、URL
	 */
	private String postQuery(String baseUri, String submitPath, String query) {
		// Returns null after showing a message when any step fails; the finally block disconnects
		// the connection in every case.
		HttpURLConnection http = null;
		String redirectUrl = null;
		String urlString = baseUri + submitPath;
		try {
			http = openConnection2(urlString);

			// クエリ送信などを行う場合は true
			http.setDoOutput(true);
			// POSTメソッドの指定
			http.setRequestMethod("POST");
			// コンテントタイプの指定
			http.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Content-Length is a character count, which matches the UTF-8 byte count here because
			// the body is entirely URL-encoded ASCII.
			http.setRequestProperty("Content-Length", query.length() + "");
			// POST用に出力の内容を取り出す
			OutputStream os = http.getOutputStream();
			// 出力ストリームに文字列を接続
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,
					ENCODING));
			// POSTするクエリ
			bw.write(query);
			// 出力とともにクローズ
			bw.flush();
			bw.close();
			// The Location header can only be read once the body has been written and closed,
			// because reading a header makes the connection fetch the response.
			redirectUrl = getRedirectUrl(http, baseUri);
		} catch (FileNotFoundException fe) {
			// FileNotFoundException and MalformedURLException both extend IOException, so their
			// catch blocks must stay above the IOException one. When a connection object exists,
			// the message shows the HTTP status from detail(http) instead of the exception text.
			String detail = "FileNotFoundException: " + fe.getMessage();
			if (http == null) {
				InohUtil.errorMessage(detail(detail, urlString));
			} else {
				InohUtil.errorMessage(detail(detail(http), urlString));
			}
			fe.printStackTrace();
		} catch (MalformedURLException e) {
			String detail = "MalformedURLException: " + e.getMessage();
			if (http == null) {
				InohUtil.errorMessage(detail(detail, urlString));
			} else {
				InohUtil.errorMessage(detail(detail(http), urlString));
			}
			e.printStackTrace();
		} catch (IOException e) {
			String detail = "IOException: " + e.getMessage();
			if (http == null) {
				InohUtil.errorMessage(detail(detail, urlString));
			} else {
				InohUtil.errorMessage(detail(detail(http), urlString));
			}
			e.printStackTrace();
		} finally {
			// 接続を切断
			disconnect(http);
		}
		return redirectUrl;
	}

	/**
	 * 
	 * HTTPレスポンスのエラー詳細情報を取得します
	 * 
	 * @param http 対象となる現在のHTTPコネクション
	 * @return エラー情報文字列
	 */
	private String detail(HttpURLConnection http) {
		// Formats 'code: message', for example '404: Not Found'; if reading the status itself
		// fails, a fixed message is returned instead.
		if (http != null) {
			try {
				int responseCode = http.getResponseCode();
				String msg = http.getResponseMessage();
				StringBuilder builder = new StringBuilder();
				builder.append(responseCode);
				builder.append(": ");
				if (!InohUtil.isEmpty(msg)) {
					builder.append(msg);
				}
				return builder.toString();
			} catch (IOException e) {
				e.printStackTrace();
				return "Could not connect to server or unknown error.";
			}
		}
		return "Could not connect to server or unknown error.";
	}

	/**
	 * 2つの文字列を改行で連結します
	 * 
	 * @param hd1
	 * @param hd2
	 * @return 連結した文字列
	 */
	private String detail(String hd1, String hd2) {
		// Puts the error detail on the first line and the requested URL on the second.
		return hd1 + "\n" + hd2;
	}

	/**
	 * 
	 * @param urlString
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private HttpURLConnection openConnection2(String urlString)
			throws FileNotFoundException, IOException {
		// The URL constructor throws MalformedURLException when the joined base URI and submit
		// path do not form a valid URL.
		URL urlBase = new URL(urlString);
		HttpURLConnection http = (HttpURLConnection) urlBase.openConnection();
		http.setRequestProperty("User-Agent", "INOH client");

		// リダイレクト処理代替
		http.setInstanceFollowRedirects(false);

		// JREにあるキープアライブ
		http.setRequestProperty("Keep-Alive", "300");
		http.setRequestProperty("Connection", "keep-alive");
		// Automatic redirects are off, so the 3xx response and its Location header stay visible to
		// getRedirectUrl instead of being followed.
		return http;
	}

	/**
	 * 
	 * TODO DOCME HTTP接続の切断を行う
	 * 
	 * @param http
	 */
	private void disconnect(HttpURLConnection http) {
		// Skips the call when no connection was opened.
		if (http == null)
			return;
		// 全て閉じる
		http.disconnect();
	}

	/**
	 * リダイレクトURLを生成します
	 * 
	 * @param http
	 * @param baseUri
	 * @return リダイレクトURL文字列
	 * @throws IOException
	 */
	private String getRedirectUrl(HttpURLConnection http, String baseUri)
			throws IOException {
		// ロケーション名をヘッダーから取得
		String location = http.getHeaderField(LOCATION_HEADER);
		// The status code is not checked; any response without a Location header yields null.
		if (InohUtil.isEmpty(location)) {
			return null;
		}
		// Location is appended to the base URI as it stands, so base 'srv/' and Location
		// 'accept?id=1' give 'srv/accept?id=1'.
		return baseUri + location;
	}

	/**
	 * Webブラウザを起動して、指定のURLへ飛びます.
	 * 
	 * @param url 対象となるURL文字列
	 * @return true: 成功 false: 失敗
	 */
	private boolean openInBrowser(String url) {
		// An IOException from BrowserLauncher is shown as a warning and turned into false, after
		// which submitQuery adds its own error message.
		try {
			BrowserLauncher.openURL(url);
			return true;
		} catch (IOException e) {
			InohUtil.warningMessage(e.toString());
		}
		return false;
	}

	/**
	 * Prints each response header to standard output as 'name: v1 v2'. The status line is listed
	 * under a null key.
	 */
	private void printHeaders(HttpURLConnection c) {
		Map headers = c.getHeaderFields();
		Set keys = headers.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			List values = (List) headers.get(key);
			System.out.print(key + ": ");
			for (Iterator it2 = values.iterator(); it2.hasNext();) {
				String value = (String) it2.next();
				System.out.print(value + " ");
			}
			System.out.print("\n");
		}
	}

}
