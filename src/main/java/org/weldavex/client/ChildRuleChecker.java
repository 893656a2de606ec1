/*
 * Checks a PASSING child edge by requiring its two endpoint nodes to agree with each other.
 * checkPassing first runs a grouping test against the nearest common ancestor. It then compares
 * Type, DisplayName, Comment and every extended attribute of the endpoints. Only when all of those
 * pass, and both endpoints are grouped, does it compare the endpoints' contents member by member.
 * For that comparison, every descendant node and every edge lying wholly inside a group becomes a
 * text key relative to its group; the keys are bucketed in maps and the two sides are matched
 * bucket by bucket. Each failure appends a ValidationError to errorLists and the PASSING edge to
 * errorEdges, so one edge can appear there many times.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * @class ChildRuleChecker
 * @brief Childエッジのチェック関連だけを集めたヘルパークラスです。
 */
public class ChildRuleChecker {

	/**
	 * Prepended to every message this class builds itself, so PASSING errors stand out in the
	 * list, e.g. "PASSING: Type of source node and target node is different."
	 */
	static private final String PASSING_PREFIX = "PASSING: ";

	/**
	 * 
	 * @brief ペアごとに解析に必要な要素を保持する構造体です。
	 */
	public class EdgeCandidate {

		/*
		 * Nodeに関する複数要素がキーになるときは、それを適切に連結するか冗長表現を用いてください。
		 */
		/** エッジの対を識別するためのキー */
		public String key;
		/** エッジのみでなくノードも対象となるため、OBJECT型で受けます */
		public Object target;
		/** チェック対象のグラフ */
		public EditorView context;
		/** 検出時のグラフ情報 */
		public graph.view.Graph2D view;
		/** 検出時の階層情報 */
		public graph.view.hierarchy.HierarchyManager hierarchy;

		/**
		 * Holds one group member together with its identifying key and the graph, view and
		 * hierarchy it was found in, so a ValidationError can be built for it later without
		 * passing those again. addToGroup uses the same key to pick the bucket, so all candidates
		 * in one bucket share one key.
		 */
		public EdgeCandidate(String key, Object e, EditorView context, 
				graph.view.Graph2D view, graph.view.hierarchy.HierarchyManager hier) {
			this.key = key;
			target = e;
			this.context = context;
			this.view = view;
			hierarchy = hier;
		}
	}

	/**
	 * Childエッジのチェックの内、PASSING属性に固有の処理です。
	 * 
	 * @param context チェック対象のグラフ
	 * @param view チェック対象のグラフ
	 * @param hier 階層情報
	 * @param edge PASSING属性のChildエッジオブジェクト
	 * @param errorLists エラー情報リスト
	 * @param errorEdges エラーとなったエッジリスト
	 * @param isInTrace フォルダノードを一時的に開いてチェックするか
	 */
	public void checkPassing(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, ArrayList errorLists, ArrayList errorEdges, boolean isInTrace) {
		// The same set objects are handed first to the open calls and then to the close calls, so
		// whatever the open step records in them is what the close step restores once the checks
		// are done.
		HashSet expandedSourceNodes = new HashSet();
		HashSet expandedTargetNodes = new HashSet();

		if (isInTrace) {
			// 開く。
			GraphUtil.openFolderNodes(view, hier, expandedSourceNodes);
			GraphUtil.openFolderNodes(view, hier, expandedTargetNodes);
		}

		// エッジの端点のNodeを取得
		y.slotmap.Node source = edge.source();
		y.slotmap.Node target = edge.target();

		// The grouping test runs before the detail checks and does not depend on them; a grouping
		// error does not stop the detail checks.
		checkPassingGrouping(context, view, hier, edge, errorLists, errorEdges);

		checkPassingDetails(context, view, hier, edge, source, target, errorLists, errorEdges);

		if (isInTrace) {
			// 開いたノードを閉じて元に戻す。
			GraphUtil.closeGroupNodes(view, hier, expandedSourceNodes);
			GraphUtil.closeGroupNodes(view, hier, expandedTargetNodes);
		}
	}

	/**
	 * 検出したPASSINGエッジがグラウンピングルールに準拠するかのチェックを行います。
	 * 
	 * @param context チェック対象のグラフ
	 * @param view チェック対象のグラフ
	 * @param hier 階層情報
	 * @param edge PASSING属性のChildエッジオブジェクト
	 * @param errorLists エラー情報リスト
	 * @param errorEdges エラーとなったエッジリスト
	 */
	public void checkPassingGrouping(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, ArrayList errorLists, ArrayList errorEdges) {
		// 共通のParentが取得できない場合はチェックしない
		y.slotmap.Node parent = GraphUtil.getNearestCommonAncestor(view, hier, edge);
		// Without a nearest common ancestor there is no group to test against, so the grouping
		// check is skipped and no error is added.
		if( parent == null ) {
			return;
		}
		// 準備ができたので、検査開始
		String errorMessage = GraphUtil.isValidPassingGrouping(view, hier, edge);
		// A non-null message from GraphUtil means the edge breaks the grouping rule; that message
		// is stored as returned, without PASSING_PREFIX.
		if (errorMessage != null) {
			// エラーを検出
			String type = GraphUtil.getType(view, parent);
			// The error points at the edge and uses the edge's display name, but its type column
			// shows the common ancestor's type.
			errorLists.add(new ErrorFrame.ValidationError(context, view, hier, edge, type, 
					GraphUtil.getDisplayName(view, edge), errorMessage));
			errorEdges.add(edge);
		}
	}

	/**
	 * Membership is compared only when every property and attribute check passed and
	 * hier.isGrouped is true for both endpoints; each endpoint then serves as the group whose
	 * contents are listed.
	 */
	private void checkPassingDetails(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, y.slotmap.Node source, y.slotmap.Node target, ArrayList errorLists, ArrayList errorEdges) {
		// 2ステップのチェックが全て成功した時のみ次の処理へ進む。
		if (checkPassingConditions(context, view, hier, edge, source, target, errorLists, errorEdges)) {
			// 両端のノードについて所属要素の一致をチェックする
			if (hier.isGrouped(source) && hier.isGrouped(target)) {
				checkPassingMembership(context, view, hier, edge, source, target, errorLists, errorEdges);
			}
		}
	}

	/**
	 * Returns true only when all four checks pass. The &= operator does not short-circuit, so
	 * every check runs even after an earlier one failed, and all their errors come out in one
	 * pass; a Type mismatch and a differing attribute are both reported.
	 */
	private boolean checkPassingConditions(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, y.slotmap.Node source, y.slotmap.Node target, ArrayList errorLists, ArrayList errorEdges) {
		boolean hasError = true;

		hasError &= checkPassingProperty(context, view, hier, edge, source, target, errorLists, errorEdges, 0);
		hasError &= checkPassingProperty(context, view, hier, edge, source, target, errorLists, errorEdges, 1);
		hasError &= checkPassingProperty(context, view, hier, edge, source, target, errorLists, errorEdges, 2);
		hasError &= checkPassingAttributesMatch(context, view, hier, edge, source, target, errorLists, errorEdges);

		return hasError;
	}

	/**
	 * Compares one property of the two endpoints, chosen by type: 0 is Type, 1 is DisplayName and
	 * 2 is the Comment attribute. It stops at the first failure, adds exactly one error plus the
	 * edge, and returns false.
	 */
	private boolean checkPassingProperty(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, y.slotmap.Node source, y.slotmap.Node target, ArrayList errorLists, ArrayList errorEdges, int type) {
		String name = "";
		String left = "";
		String right = "";
		boolean passComment = false;

		switch( type ) {
		case 0:
			name = "Type";
			left = GraphUtil.getType(view, source);
			right = GraphUtil.getType(view, target);
			break;
		case 1:
			name = "DisplayName";
			left = GraphUtil.getDisplayName(view, source);
			right = GraphUtil.getDisplayName(view, target);
			break;
		case 2:
			// コメントは空値でもエラーとしない。
			passComment = true;
			name = "Comment";
			left = GraphUtil.getAttrValue(view, source, "Comment");
			right = GraphUtil.getAttrValue(view, target, "Comment");
			break;
		}

		// それぞれの属性値を取得して比較します。
		if( passComment == false && InohUtil.isEmpty(left) ) {
			// An empty source value is reported against the source node itself, not the edge; the
			// message reads e.g. "PASSING: Can't get DisplayName."
			errorLists.add(new ErrorFrame.ValidationError(context, view, hier, source, 
					GraphUtil.getType(view, source), GraphUtil.getDisplayName(view, source), 
					new StringBuffer().append(PASSING_PREFIX).append("Can't get ").append(name).append(".").toString()));
			errorEdges.add(edge);
			return false;
		}

		if( passComment == false && InohUtil.isEmpty(right) ) {
			// In the same way, an empty target value is reported against the target node.
			errorLists.add(new ErrorFrame.ValidationError(context, view, hier, target, 
					GraphUtil.getType(view, target), GraphUtil.getDisplayName(view, target), 
					new StringBuffer().append(PASSING_PREFIX).append("Can't get ").append(name).append(".").toString()));
			errorEdges.add(edge);
			return false;
		}

		// 左右それぞれの値を比較して、一致しない場合はエラーとします。
		if (left.equals(right) == false) {
			// Both values are present but differ, so the error points at the edge; DisplayName "A"
			// against "B" gives "PASSING: DisplayName of source node and target node is
			// different."
			errorLists.add(new ErrorFrame.ValidationError(context, view, hier, edge, GraphUtil.getType(view, edge), GraphUtil.getDisplayName(view, edge),
					new StringBuffer().append(PASSING_PREFIX).append(name).append(" of source node and target node is different.").toString()));
			errorEdges.add(edge);
			return false;
		}

		// ここに来れたらエラーなしを返す。
		return true;
	}

	/**
	 * Checks the extended attributes of the source node (left) against those of the target node
	 * (right). Only keys present on the left are visited, so an attribute set on the right alone
	 * is not compared here. Unlike checkPassingProperty, it keeps going after a mismatch, adds one
	 * error per differing attribute, and returns false if any differed. The first parameter named
	 * source is the EditorView.
	 */
	private boolean checkPassingAttributesMatch(EditorView source, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, y.slotmap.Node left, y.slotmap.Node right, ArrayList errorLists, ArrayList errorEdges) {
		boolean hasPassed = true;

		// 属性値格納領域を取得
		AttributeStore attrHold = (AttributeStore) view.getDataProvider("Extended");
		// Without the "Extended" data provider no attributes can be read, so the check fails at
		// once and the error points at the edge.
		if (attrHold == null) {
			errorLists.add(new ErrorFrame.ValidationError(source, view, hier, edge, 
					GraphUtil.getType(view, edge), GraphUtil.getDisplayName(view, edge), 
					new StringBuffer().append(PASSING_PREFIX).append("Can't get attribute holder.").toString()));
			errorEdges.add(edge);
			return false;
		}

		// 属性値を取得
		InohAttr leftAttr = attrHold.getAttr(left);
		// A node without an attribute record is reported against that node, and the whole
		// comparison ends there.
		if (leftAttr == null) {
			errorLists.add(new ErrorFrame.ValidationError(source, view, hier, left, 
					GraphUtil.getType(view, left), GraphUtil.getDisplayName(view, left), 
					new StringBuffer().append(PASSING_PREFIX).append("Can't get biological attributes.").toString()));
			errorEdges.add(edge);
			return false;
		}
		InohAttr rightAttr = attrHold.getAttr(right);
		if (rightAttr == null) {
			errorLists.add(new ErrorFrame.ValidationError(source, view, hier, right, 
					GraphUtil.getType(view, right), GraphUtil.getDisplayName(view, right), 
					new StringBuffer().append(PASSING_PREFIX).append("Can't get biological attributes.").toString()));
			errorEdges.add(edge);
			return false;
		}

		// 属性を比較
		for (Iterator iter = leftAttr.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();

			// 属性・値
			String attr = (String) entry.getKey();
			String leftValue = (String) entry.getValue();

			// rightNodeからも該当属性を取得
			String rightValue = rightAttr.getValue(attr);

			// leftAttr・rightAttr両方で空値だったら次の行へ
			boolean leftEmpty = InohUtil.isEmpty(leftValue);
			boolean rightEmpty = InohUtil.isEmpty(rightValue);
			// Both sides empty counts as agreement, so an attribute that neither node sets never
			// raises an error.
			if (leftEmpty && rightEmpty) {
				continue;
			}

			// 片方のみ空値の場合もエラーとします。
			boolean matched = false;
			// Worked cases: "a" against "a" matches; "a" against "b" fails here; "a" against an
			// empty value fails through the else branch, because matched stays false.
			if (leftEmpty == false && rightEmpty == false) {
				matched = leftValue.equals(rightValue);
				if (matched == false){
					hasPassed = false;
				}
			}
			else {
				hasPassed = false;
			}

			// 一致しない場合
			if (matched == false) {
				// One error per differing attribute, naming it, e.g. "PASSING: Value of 'X' of
				// source node and target node is different."
				errorLists.add(new ErrorFrame.ValidationError(source, view, hier, edge, 
						GraphUtil.getType(view, edge), GraphUtil.getDisplayName(view, edge), 
						new StringBuffer().append(PASSING_PREFIX).append("Value of '").append(attr).append("' of source node and target node is different.").toString()));
				errorEdges.add(edge);
			}
		}

		return hasPassed;
	}

	/**
	 * Lists each endpoint's descendants and the edges lying wholly among them, turns each side
	 * into a key-to-candidates map, then compares nodes and edges in separate passes, so a node
	 * can only match a node and an edge only an edge.
	 */
	private void checkPassingMembership(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Edge edge, y.slotmap.Node leftParent, y.slotmap.Node rightParent, ArrayList errorLists, ArrayList errorEdges) {
		// 左右のそれぞれの所属要素をリストアップします。
		LinkedHashSet leftNodes = getNodesInGroup(view, hier, leftParent);
		LinkedHashSet rightNodes = getNodesInGroup(view, hier, rightParent);

		// 要素間にまたがるエッジをリストアップ
		ArrayList leftEdges = getEdgesWithin(view, leftNodes);
		ArrayList rightEdges = getEdgesWithin(view, rightNodes);

		// 右辺・左辺それぞれの要素のキーをリストアップします。
		HashMap leftNodeList = groupEntriesByNode(context, view, hier, leftParent, leftNodes);
		// Each side's keys are built relative to its own group node, so keys from the two groups
		// can be compared with each other directly.
		HashMap rightNodeList = groupEntriesByNode(context, view, hier, rightParent, rightNodes);
		HashMap leftEdgeList = groupEntriesByEdge(context, view, hier, leftParent, leftEdges);
		HashMap rightEdgeList = groupEntriesByEdge(context, view, hier, rightParent, rightEdges);

		// まずはNodeから比較します。
		compareGroupMembers(edge, leftNodeList, rightNodeList, errorLists, errorEdges);

		// 次はエッジです。
		compareGroupMembers(edge, leftEdgeList, rightEdgeList, errorLists, errorEdges);			
	}

	/**
	 * Matches the two maps bucket by bucket. A key found on both sides goes to compareGroupEntries
	 * and is then removed from rightEntries, so after the first loop rightEntries holds only keys
	 * the left side lacks; this changes the caller's map. A left key with no right bucket yields
	 * one "missing in target" error per candidate.
	 */
	private void compareGroupMembers(y.slotmap.Edge edge, HashMap leftEntries, HashMap rightEntries, ArrayList errorLists, ArrayList errorEdges) {
		// 現在のエントリーと一致するものがRightにあるかを判別する
		// イテレータ取得
		for (Iterator iter = leftEntries.entrySet().iterator(); iter.hasNext();) {
			// エントリ取得
			Map.Entry mapEntry = (Map.Entry) iter.next();
			// 要素を識別するキー
			String containerKey = (String) mapEntry.getKey();
			// キーに対応する要素一覧を取得
			ArrayList leftEntry = (ArrayList) mapEntry.getValue();
			// Rightからもエントリを取得
			ArrayList rightEntry = (ArrayList) rightEntries.get(containerKey);

			// 一致するものが存在した場合、さらに詳細に分解。
			if (rightEntry != null) {
				// Left側・Right側双方に対応する要素が存在する場合は、比較
				compareGroupEntries(edge, containerKey, leftEntry, rightEntry, errorLists, errorEdges);
				// Without this removal, the second loop would report every matched bucket again as
				// missing in the source group.
				rightEntries.remove(containerKey);
			}
			else {
				// 対応する要素が存在しない場合はエラー。
				if (leftEntry != null) {
					for (Iterator iter2 = leftEntry.iterator(); iter2.hasNext();) {
						ChildRuleChecker.EdgeCandidate candidate = (ChildRuleChecker.EdgeCandidate) iter2.next();
						// 該当なしをエラーとして追加
						errorLists.add(new ErrorFrame.ValidationError(candidate.context, candidate.view, 
								candidate.hierarchy, candidate.target, GraphUtil.getType(candidate.view, candidate.target), 
								GraphUtil.getDisplayName(candidate.view, candidate.target), PASSING_PREFIX + "Object is missing in target group node."));
						errorEdges.add(edge);
					}
				}
			}
		}

		// RightListに残りが残っている場合はエラーとして扱う
		for (Iterator iter = rightEntries.entrySet().iterator(); iter.hasNext();) {
			// エントリ取得
			Map.Entry mapEntry = (Map.Entry) iter.next();
			// キーに対応する要素一覧を取得
			ArrayList value = (ArrayList) mapEntry.getValue();
			// Every key left here existed only on the right, so each of its candidates is reported
			// as missing in the source group.
			if (value != null) {
				for (Iterator iter2 = value.iterator(); iter2.hasNext();) {
					ChildRuleChecker.EdgeCandidate candidate = (ChildRuleChecker.EdgeCandidate) iter2.next();
					// 該当なしをエラーとして追加
					errorLists.add(new ErrorFrame.ValidationError(candidate.context, candidate.view, 
							candidate.hierarchy, candidate.target, GraphUtil.getType(candidate.view, candidate.target), 
							GraphUtil.getDisplayName(candidate.view, candidate.target), PASSING_PREFIX + "Object is missing in source group node."));
					errorEdges.add(edge);
				}
			}
		}
	}

	/**
	 * Pairs the candidates of one bucket one-to-one by key. addToGroup stores the bucket key as
	 * each candidate's key, so all keys in a bucket are equal and this amounts to comparing
	 * counts. With 3 left and 2 right entries, two are matched and one left entry is reported
	 * missing in target. With 1 left and 3 right entries, two right entries are left over and
	 * reported missing in source.
	 */
	private void compareGroupEntries(y.slotmap.Edge edge, String containerKey, ArrayList leftEntry, ArrayList rightEntry, ArrayList errorLists, ArrayList errorEdges) {
		// 各要素のキーを比較
		if (leftEntry != null && rightEntry != null) {
			for (Iterator iter2 = leftEntry.iterator(); iter2.hasNext();) {
				ChildRuleChecker.EdgeCandidate leftEntity = (ChildRuleChecker.EdgeCandidate) iter2.next();
				boolean entityMatched = false;

				// 存在したら:残りから削除 
				int i = 0;
				// i follows the iterator's position so that a match can be removed by index.
				for (Iterator iter3 = rightEntry.iterator(); iter3.hasNext(); i++) {
					ChildRuleChecker.EdgeCandidate rightEntity = (ChildRuleChecker.EdgeCandidate) iter3.next();

					// キーが一致したら削除
					if (leftEntity.key.equals(rightEntity.key)) {
						entityMatched = true;
						// The list is changed outside the iterator, so the loop must stop at once,
						// because advancing the iterator after this removal would throw
						// ConcurrentModificationException. The removal also keeps one right entry
						// from matching two left ones.
						rightEntry.remove(i);
						break;
					}
				}

				// 見つからなかった場合
				if (entityMatched == false) {
					errorLists.add(new ErrorFrame.ValidationError(leftEntity.context, leftEntity.view, 
							leftEntity.hierarchy, leftEntity.target, GraphUtil.getType(leftEntity.view, leftEntity.target), 
							GraphUtil.getDisplayName(leftEntity.view, leftEntity.target), PASSING_PREFIX + "Object is missing in target group node."));
					errorEdges.add(edge);
				}
			}

			// 最後に、Rightに残っているものをエラーへ。
			for (Iterator iter2 = rightEntry.iterator(); iter2.hasNext();) {
				// Whatever remains in rightEntry found no left partner.
				ChildRuleChecker.EdgeCandidate rightEntity = (ChildRuleChecker.EdgeCandidate) iter2.next();

				// エラーに移す
				errorLists.add(new ErrorFrame.ValidationError(rightEntity.context, rightEntity.view, 
						rightEntity.hierarchy, rightEntity.target, GraphUtil.getType(rightEntity.view, rightEntity.target), 
						GraphUtil.getDisplayName(rightEntity.view, rightEntity.target), PASSING_PREFIX + "Object is missing in source group node."));
				errorEdges.add(edge);
			}
		}
	}

	/**
	 * 指定のノードの階層に含まれるノードのリストを返す。
	 * 
	 * @param view ノードの所有者を含むグラフ
	 * @param hier 階層情報
	 * @param container 親ノード
	 * @return 含まれるノードの一覧
	 */
	public LinkedHashSet getNodesInGroup(graph.view.Graph2D view, graph.view.hierarchy.HierarchyManager hier, y.slotmap.Node container) {
		// 順番を保持したまま、重複を除外した要素が欲しい
		LinkedHashSet result = new LinkedHashSet();

		// Nodeを巡回
		y.slotmap.NodeCursor nodes = view.nodes();
		// Walks every node of the view in cursor order and keeps those that hier.isAncestor places
		// under container. The container itself is excluded, so a group with no descendants yields
		// an empty set.
		for (;nodes.ok();nodes.next()) {
			y.slotmap.Node node = nodes.node();
			// 条件：同じNodeでない・階層に含まれている
			if (container != node && hier.isAncestor(container, node)) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * Keeps only edges with both endpoints in nodes. Edges that leave the group, or that touch the
	 * group node itself, are dropped, since the group node is not in the set. The order follows
	 * the view's edge cursor.
	 */
	private ArrayList getEdgesWithin(graph.view.Graph2D view, LinkedHashSet nodes) {
		ArrayList result = new ArrayList();

		// Edgeを巡回
		y.slotmap.EdgeCursor edges = view.edges();
		for (;edges.ok(); edges.next()) {
			y.slotmap.Edge edge = edges.edge();
			// エッジの端が両方とも、nodesに含まれる場合のみ利用する
			y.slotmap.Node source = edge.source();
			y.slotmap.Node target = edge.target();
			if( nodes.contains(source) == true && nodes.contains(target) == true ) {
				result.add(edge);
			}
		}
		return result;
	}

	/**
	 * ノードを識別キーごとにまとめたマップを返します。
	 * 
	 * @param context チェック対象のグラフ
	 * @param view チェック対象のグラフ
	 * @param hier 階層情報
	 * @param leftContainer 親ノード
	 * @param nodes 対象のノード一覧
	 * @return キーと要素リストのマップ
	 */
	public HashMap groupEntriesByNode(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Node leftContainer, LinkedHashSet nodes) {
		// KEY・LISTMap
		HashMap entries = new HashMap();

		// Each node goes into the bucket for its describeNodePair key; nodes with identical
		// descriptions share one bucket, which is why the buckets are lists.
		for (Iterator iter=nodes.iterator(); iter.hasNext();) {
			y.slotmap.Node currentNode = (y.slotmap.Node)iter.next();
			String key = describeNodePair(hier, view, leftContainer, currentNode);
			addToGroup(context, view, hier, currentNode, entries, key);
		}
		return entries;
	}

	private HashMap groupEntriesByEdge(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, y.slotmap.Node leftContainer, ArrayList nodes) {
		HashMap entries = new HashMap();

		// Buckets edges in the same way; the parameter named nodes holds the Edge objects from
		// getEdgesWithin.
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			y.slotmap.Edge currentEdge = (y.slotmap.Edge) iter.next();
			String key = describeEdge(hier, view, leftContainer, currentEdge);
			addToGroup(context, view, hier, currentEdge, entries, key);
		}
		return entries;
	}

	/**
	 * 親ノードから見たノードの識別キーを生成します。
	 * 
	 * @param hier 階層情報
	 * @param view 対象のグラフ
	 * @param leftNode 親ノード
	 * @param rightNode 対象のノード
	 * @return 識別キー
	 */
	public String describeNodePair(graph.view.hierarchy.HierarchyManager hier, graph.view.Graph2D view, y.slotmap.Node leftNode, y.slotmap.Node rightNode) {
		// 512 is only the starting capacity; the buffer grows as needed.
		StringBuffer result = new StringBuffer(512);

		appendNodeDetails(hier, view, leftNode, rightNode, result);

		return result.toString();
	}

	/**
	 * An edge's key joins its own description with those of its source and its target. Two edges
	 * therefore match only when they have the same description and connect nodes with the same
	 * descriptions in the same direction.
	 */
	private String describeEdge(graph.view.hierarchy.HierarchyManager hier, graph.view.Graph2D view, y.slotmap.Node commonParentNode, y.slotmap.Edge currentEdge) {
		StringBuffer query = new StringBuffer(512);

		// エッジ自身の情報
		appendNodeDetails(hier, view, commonParentNode, currentEdge, query);

		// 端点のNodeの情報追加
		y.slotmap.Node source = currentEdge.source();
		y.slotmap.Node target = currentEdge.target();
		appendNodeDetails(hier, view, commonParentNode, source, query);
		appendNodeDetails(hier, view, commonParentNode, target, query);

		return query.toString();
	}

	/**
	 * Appends the object's hierarchy-based description first, then the values of its extended
	 * attributes.
	 */
	private void appendNodeDetails(graph.view.hierarchy.HierarchyManager hier, graph.view.Graph2D view, 
			y.slotmap.Node commonParent, Object edge, StringBuffer queryResult) {
		appendNodeAttributes(hier, view, commonParent, edge, queryResult);

		// 属性情報を採取
		AttributeStore attributes = (AttributeStore) view.getDataProvider("Extended");
		// StringBuffer.append with a null reference writes the text "null", so a missing store or
		// record still gives a key that can be compared, instead of stopping the build.
		if (attributes == null) {
			queryResult.append(attributes);
			return;
		}

		InohAttr attr = attributes.getAttr(edge);
		if (attr == null) {
			queryResult.append(attr);
			return;
		}

		// ソートしつつ値を追加
		ArrayList keys = new ArrayList();
		// Values are appended in sorted key order so that equal attributes give equal text
		// whatever order the map iterates in; only values are appended, not attribute names.
		keys.addAll(attr.keySet());
		Collections.sort(keys);

		// 属性情報追加
		for (Iterator attrIter = keys.iterator(); attrIter.hasNext();) {
			String key = (String) attrIter.next();
			String value = (String) attr.get(key);
			queryResult.append(value);
		}
	}

	/**
	 * Appends Type, DisplayName and Comment with no separators between them. For a Node, the nodes
	 * that GraphUtil.getAncestorNodes collects between it and commonParent come first, in the
	 * order returned, so the key also reflects where the node sits inside the group. Edges get
	 * only their own three values.
	 */
	private void appendNodeAttributes(graph.view.hierarchy.HierarchyManager hier, graph.view.Graph2D view, 
			y.slotmap.Node commonParent, Object edge, StringBuffer query) {
		// Nodeの場合は、祖先のNodeの情報まで含める
		if (edge instanceof y.slotmap.Node) {
			ArrayList containerList = new ArrayList();

			GraphUtil.getAncestorNodes(view, hier, (y.slotmap.Node)edge, commonParent, containerList);

			for (Iterator iter = containerList.iterator();iter.hasNext();) {
				y.slotmap.Node node = (y.slotmap.Node)iter.next();
				String type = GraphUtil.getType(view, node);
				String displayName = GraphUtil.getDisplayName(view, node);
				String comment = GraphUtil.getAttrValue(view, node, "Comment");

				// その後を追加
				query.append(type);
				query.append(displayName);
				query.append(comment);
			}
		}

		// Type・DisplayName・Comment属性を取得
		String type = GraphUtil.getType(view, edge);
		String displayName = GraphUtil.getDisplayName(view, edge);
		String comment = GraphUtil.getAttrValue(view, edge, "Comment");

		// その後を追加
		query.append(type);
		query.append(displayName);
		query.append(comment);
	}

	/**
	 * キーに対応するリストへ要素を追加します。
	 * 
	 * @param context チェック対象のグラフ
	 * @param view チェック対象のグラフ
	 * @param hier 階層情報
	 * @param obj 追加する要素
	 * @param entries キーと要素リストのマップ
	 * @param key 識別キー
	 */
	private void addToGroup(EditorView context, graph.view.Graph2D view, 
			graph.view.hierarchy.HierarchyManager hier, Object obj, HashMap entries, String key) {
		// 1toN
		ArrayList container = (ArrayList) entries.get(key);

		// コンテナーが存在しない場合
		if (container == null) {
			// The first object for a key creates its bucket; later objects with the same key are
			// appended. Duplicates are kept, so their number counts when the groups are compared.
			container = new ArrayList();
			entries.put(key, container);
		}

		// オブジェクトを保持
		ChildRuleChecker.EdgeCandidate entity = new ChildRuleChecker.EdgeCandidate(key, obj, context, view, hier);
		container.add(entity);
	}
}
