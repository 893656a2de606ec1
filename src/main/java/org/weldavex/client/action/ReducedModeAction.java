/*
 * Builds a reduced copy of the editor graph in the view's content graph and shows it. perform
 * copies the editor graph into the content graph, unless the view is unswitched with nothing
 * selected. reduceFolders and reduceCompounds then merge the nodes joined by each connected set of
 * PassingCollector edges into the first of them and delete the rest. reduceGraphs selects the
 * content elements whose LIDs match the editor selection, and spreadParallelEdges bends duplicate
 * edges apart. Finally the content view takes the editor view's center and zoom.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.weldavex.client.ChildRuleChecker;
import org.weldavex.client.ChildRuleChecker.EdgeCandidate;
import org.weldavex.client.ContentInfo;
import org.weldavex.client.Diagram;
import org.weldavex.client.GraphVisitor;
import org.weldavex.client.EditorView;
import org.weldavex.client.ErrorFrame;
import org.weldavex.client.GraphClipboard;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.ViewContext;
import org.weldavex.client.graph.EdgeCollector;
import org.weldavex.client.graph.EventRelationChecker;
import org.weldavex.client.graph.LineBreakLabeler;
import org.weldavex.client.graph.PassingCollector;
import org.weldavex.client.graph.ProcessNodeFormatter;
import org.weldavex.client.graph.TypeErrorCollector;
import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.hierarchy.HierarchyManager;

/**
 * 縮約モードでビューを表示する。
 */
public class ReducedModeAction extends InohAction {
	
	/**
	 * Helper used only by rerouteEdges to list a group's members, key them into candidate lists
	 * and describe a node pair by type.
	 */
	private ChildRuleChecker edgeHelper = new ChildRuleChecker();
	
	public ReducedModeAction() {
		super("View in reduced mode", InohApp.getApp().getIcon("ViewReducedMode"));
		putValue(AbstractAction.SHORT_DESCRIPTION, "View in reduced mode");

		super.mnemonicKey = new Integer(KeyEvent.VK_C);
		putValue(Action.ACTION_COMMAND_KEY, "ViewReducedMode");
		setEnabled(false);
	}

	public boolean isApplicable() {
		EditorView v = InohApp.getApp().getMainFrame().getView();
		if (v == null) return false;
		if (v.isGraphView()) return false;
		return true;
	}

	public boolean perform() {
		if (!isApplicable()) return false;

		InohFrame mf = InohApp.getApp().getMainFrame();
		EditorView ev = mf.getView();
		ViewContext evc = ev.getViewContext();
		Graph2DView eg = evc.getGraphView();
		Graph2D egv = evc.getGraph();
		HierarchyManager ehm = evc.getHierarchyManager();
		ContentInfo ci = ev.getContentInfo();
		Graph2D hgv = ci.getGraph();
		Graph2DView hg = ci.getGraphView();
		HierarchyManager hhm = ci.getHierarchyManager();
		//--------------------------
		boolean onPaste = (!ev.isSwitched() && egv.isSelectionEmpty());
		if (!onPaste) {
			// A throwaway clipboard carries the whole editor graph with its hierarchy; clearing
			// the content graph first keeps the paste from mixing with its earlier contents.
			GraphClipboard tempbuf = new GraphClipboard();
			tempbuf.copyAll(egv, ehm);
			GraphUtil.clearGraph(hgv);
			tempbuf.paste(hgv, hhm, false, false, false, null);
            Diagram lid = GraphVisitor.getInstance();
            // The LID the editor graph holds for the shared GraphVisitor instance is copied to the
            // content graph under the same key.
            GraphUtil.setLID(hgv, lid, GraphUtil.getLID(egv, lid));
            // The arguments go content-first, so inside reduceFolders and reduceCompounds gv/hm
            // are the fresh copy and hgv/hhm are the editor graph, whose selection gets extended
            // there.
            reduceFolders(ev, hgv, hhm, egv, ehm);
            ci.getDocument().update();
		}
        ev.resetView();
        ev.showGraphView();
		reduceGraphs(egv, ehm, hgv, hhm, hg);
		// Rerouting can leave several edges with the same source and target; they are bent apart
		// before fitContent measures the graph.
		spreadParallelEdges(hgv);
		GraphUtil.fitContent(hgv, hg, hhm);
        //--------------------------
        mf.zoomSelected();
		// The content view takes the editor view's center point and zoom factor, so it opens at
		// the same coordinates and scale.
		Point2D sp = eg.getCenter();
		hg.setCenter(sp.getX(), sp.getY());
		hg.setZoom(eg.getZoom());
		hgv.updateViews();
		ev.refreshOverviewLater();
		return true;
	}

	/* 
	 * G 上のノードにつながっている S 上のノードを処理する。
	 */
	private void reduceGraphs(Graph2D gv, HierarchyManager ghm, Graph2D hgv, HierarchyManager hhm, Graph2DView hg) {
		// These sets record the folders opened below; the content set feeds hasRelatedNode, and
		// both sets decide which folders are closed at the end.
		HashSet g_opened = new HashSet();
		HashSet h_opened = new HashSet();
		// フォルダノードを展開。
		GraphUtil.openFolderNodes(gv, ghm, g_opened);
		GraphUtil.openFolderNodes(hgv, hhm, h_opened);
		// G のノード ID のリストを作る。
		HashSet g_nodeids = new HashSet();
		for (y.slotmap.NodeCursor nc = gv.selectedNodes(); nc.ok(); nc.next()) {
			y.slotmap.Node g_node = (y.slotmap.Node)nc.node();
			String lid = GraphUtil.getLID(gv, g_node);
			g_nodeids.add(lid);
		}
		for (y.slotmap.EdgeCursor ec = gv.selectedEdges(); ec.ok(); ec.next()) {
			y.slotmap.Edge g_edge = (y.slotmap.Edge)ec.edge();
			String lid = GraphUtil.getLID(gv, g_edge);
			g_nodeids.add(lid);
		}
		// S のノードを調べる。
		hgv.unselectAll();
		for (y.slotmap.NodeCursor nc = hgv.nodes(); nc.ok(); nc.next()) {
			y.slotmap.Node h_node = nc.node();
			String h_nlid = GraphUtil.getLID(hgv, h_node);
			if (g_nodeids.contains(h_nlid)) {
				// A match stays unselected when an opened folder other than itself contains it;
				// for example, a node inside opened folder F is skipped, while F itself can still
				// be selected.
				if (!hasRelatedNode(hhm, h_opened, h_node)) {
					hgv.setSelected(h_node, true);
				}
			}
		}
		for (y.slotmap.EdgeCursor ec = hgv.edges(); ec.ok(); ec.next()) {
			y.slotmap.Edge h_edge = ec.edge();
			String h_elid = GraphUtil.getLID(hgv, h_edge);
			if (g_nodeids.contains(h_elid)) {
				y.slotmap.Node sn = h_edge.source();
				y.slotmap.Node tn = h_edge.target();
				if (!hasRelatedNode(hhm, h_opened, sn) && !hasRelatedNode(hhm, h_opened, tn)) {
					hgv.setSelected(h_edge, true);
				}
			}
		}
		// フォルダを閉じる。
		GraphUtil.closeGroupNodes(gv, ghm, g_opened);
		GraphUtil.closeGroupNodes(hgv, hhm, h_opened);
	}

	/**
	 * Returns true when a node in the set other than node itself is an ancestor of node. Example:
	 * with the set {F}, a child of F gives true and F itself gives false; an empty set always
	 * gives false.
	 */
	private boolean hasRelatedNode(HierarchyManager hm, HashSet selected, y.slotmap.Node node) {
		Iterator it = selected.iterator();
		while (it.hasNext()) {
			y.slotmap.Node elem = (y.slotmap.Node)it.next();
			if (elem == node) continue;
			if (hm.isAncestor(elem, node)) {
				return true;
			}
		}
		return false;
	}

//------------------------------------------------------------------------------
// モデルのチェック
//------------------------------------------------------------------------------
	
	private boolean traverseAndReport(EditorView ev, Graph2D gv, HierarchyManager hm, ArrayList selectedTypes) {
		// Runs TypeErrorCollector over the whole hierarchy and hands the list to showErrors even
		// when it is empty. It returns true only when no error was collected.
		ArrayList errors = new ArrayList();
		GraphUtil.traverse(gv, hm, new TypeErrorCollector(ev, errors, selectedTypes));
		showErrors(errors);
		if (errors.size() > 0) return false;
		//---
    	return true;
	}

	/**
	 * エラーリストをエラーウィンドウに表示する。
	 */
	private void showErrors(ArrayList errors) {
		// Without an error frame the list is dropped; otherwise the results are loaded before the
		// frame is docked and shown.
		InohFrame mf = InohApp.getApp().getMainFrame();
		ErrorFrame ef = mf.getErrorFrame();
		if (ef == null) return;
		ef.showResults(errors);
		InohApp.getApp().getMainFrame().getDockingManager().showFrame(ef.getTitle());
		ef.setVisible(true);
	}
	
//------------------------------------------------------------------------------
// フォルダの処理
//------------------------------------------------------------------------------
	
	// フォルダを展開して中身を処理する。
	private void reduceFolders(EditorView ev, Graph2D gv, HierarchyManager hm, Graph2D hgv, HierarchyManager hhm) {
		HashSet cache = new HashSet();
		GraphUtil.openFolderNodes(gv, hm, cache);
		reduceCompounds(ev, gv, hm, hgv, hhm);
		// Formatting, ex-folder attribute removal and line-break labelling run after
		// reduceCompounds, so they act on the reduced graph.
		GraphUtil.traverse(gv, hm, new ProcessNodeFormatter());
		GraphUtil.removeExFolderAttrFromGroupNodes(gv, hm);
		//---
		GraphUtil.traverse(gv, hm, new LineBreakLabeler());
	}
	
//------------------------------------------------------------------------------
// 複合ノードの処理
//------------------------------------------------------------------------------
	
	// 複合ノードのグループを処理する。
	private void reduceCompounds(EditorView ev, Graph2D gv, HierarchyManager hm, Graph2D hgv, HierarchyManager hhm) {
		// Event compounds are marked on the second graph before its groups are collected, so
		// restoreGroupEdges sees that selection.
		hideEventCompounds(hgv, hhm);
		GraphUtil.traverse(gv, hm, new EventRelationChecker());
		//--- G のグループを取得。
		LinkedHashSet groups = new LinkedHashSet();
		collectGroups(ev, gv, hm, groups);
		// With no collected edges, the second graph is not examined and nothing is rerouted or
		// deleted.
		if (groups.size() == 0) return;
		ArrayList edgeGroups = new ArrayList();
		buildEdgeGroups(groups, edgeGroups, gv);
		//--- H のグループを取得。
		LinkedHashSet hgroups = new LinkedHashSet();
		collectGroups(ev, hgv, hhm, hgroups);
		ArrayList hEdgeGroups = new ArrayList();
		buildEdgeGroups(hgroups, hEdgeGroups, hgv);
		// The second graph's edge groups only spread its selection to whole groups; nothing is
		// rerouted there.
		restoreGroupEdges(hgv, hhm, hEdgeGroups);
		//--- G のグループ処理。
		LinkedHashSet selected = new LinkedHashSet();	// 処理対象のノードリスト
		// Every group is rerouted before any node is deleted; selected gathers the non-root nodes
		// of all groups.
		processGroupList(ev, gv, hm, edgeGroups, groups, selected);
		//--- 処理したノードを削除。
		removeNodesRecursive(gv, hm, selected);
	}

	/**
	 * A fresh empty list serves as traverseAndReport's selected types and then goes to
	 * PassingCollector, which fills groups; buildEdgeGroups casts every entry to an edge.
	 */
	private void collectGroups(EditorView ev, Graph2D gv, HierarchyManager hm, LinkedHashSet groups) {
		ArrayList errors = new ArrayList();
		traverseAndReport(ev, gv, hm, errors);
		GraphUtil.traverse(gv, hm, new PassingCollector(groups, errors));
	}
	
	/**
	 * Each selected grouped node typed EventCompound or EventRelation gets its descendants
	 * selected. One shared skip set means each node or edge is handled at most once across all
	 * compounds.
	 */
	private void hideEventCompounds(Graph2D hgv, HierarchyManager hhm) {
		HashSet skip = new HashSet();
		// EventCompound,EventRelation ノードを調べる。
		for (y.slotmap.NodeCursor nc = hgv.selectedNodes(); nc.ok(); nc.next()) {
			y.slotmap.Node n = nc.node();
			if (hhm.isGrouped(n)) {
				String type = GraphUtil.getType(hgv, n);
				if ("EventCompound".equals(type) || "EventRelation".equals(type)) {
					y.slotmap.NodeCursor cnc = hhm.getChildNodes(n);
					markConnectedNodes(n, cnc, hgv, hhm, skip);
					skip.add(n);
				}
			}
		}
	}
	
	/**
	 * Depth-first walk that selects each node not yet in skip, then its nested children. Nodes and
	 * edges share skip, which stops revisits and ends the recursion. On recursion the child group
	 * becomes eventNode. An incident edge joins skip even when it is not selected, so the first
	 * node to reach it decides.
	 */
	private void markConnectedNodes(y.slotmap.Node eventNode, y.slotmap.NodeCursor nc, Graph2D hgv, HierarchyManager hhm, HashSet skip) {
		for (; nc.ok(); nc.next()) {
			y.slotmap.Node n = nc.node();
			if (!skip.contains(n)) {
				hgv.setSelected(n, true);
				skip.add(n);
				// 子ノードに対して再帰。
				if (hhm.isGrouped(n)) {	
					y.slotmap.NodeCursor cnc = hhm.getChildNodes(n);
					markConnectedNodes(n, cnc, hgv, hhm, skip);
				}
				//---
				y.slotmap.EdgeCursor ec = n.edges();
				for (; ec.ok(); ec.next()) {
					y.slotmap.Edge e = ec.edge();
					if (!skip.contains(e)) {
						boolean withEventNode = GraphUtil.isUnderSameGroup(hgv, hhm, e, eventNode);
						if (withEventNode) {
							hgv.setSelected(e, true);
						}
						skip.add(e);
					}
				}
			}
		}
	}
	
	/**
	 * Splits the collected edges into connected sets of nodes, each source before its target, so
	 * the first node reached becomes processGroup's root. Example: edges a->b and b->c give one
	 * set [a, b, c]; b->c is already used when the outer loop reaches it.
	 */
	private void buildEdgeGroups(LinkedHashSet groups, ArrayList edgeGroups, Graph2D gv) {
		// 接続辺のグルーピング。
		HashSet selected = new HashSet();
		Iterator it1 = groups.iterator();
		while (it1.hasNext()) {
			y.slotmap.Edge e = (y.slotmap.Edge)it1.next();
			if (selected.contains(e)) continue;
			selected.add(e);
			y.slotmap.Node sn = e.source();
			y.slotmap.Node tn = e.target();
			LinkedHashSet edgeGroup = new LinkedHashSet();
			edgeGroup.add(sn);
			collectEdgeGroup(sn, groups, selected, edgeGroup, gv);
			edgeGroup.add(tn);
			collectEdgeGroup(tn, groups, selected, edgeGroup, gv);
			edgeGroups.add(edgeGroup);
		}
	}
	
	/**
	 * Gathers this node's unused group edges before marking any of them; termination rests on
	 * selected, since only edges not in it are gathered and each is added before its recursion.
	 */
	private void collectEdgeGroup(y.slotmap.Node node, LinkedHashSet groups, HashSet selected, LinkedHashSet result, Graph2D gv) {
		LinkedHashSet cont = new LinkedHashSet();
		for (y.slotmap.EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
			y.slotmap.Edge e = ec.edge();
			if (!selected.contains(e)) {
				if (groups.contains(e)) cont.add(e);
			}
		}
		// 接続辺に対して再帰。
		Iterator it = cont.iterator();
		while (it.hasNext()) {
			y.slotmap.Edge e = (y.slotmap.Edge)it.next();
			selected.add(e);
			y.slotmap.Node sn = e.source();
			y.slotmap.Node tn = e.target();
			if (node != sn) {
				result.add(sn);
				collectEdgeGroup(sn, groups, selected, result, gv);
			}
			if (node != tn) {
				result.add(tn);
				collectEdgeGroup(tn, groups, selected, result, gv);
			}
		}
	}

	/**
	 * グループ内のいずれかのノードが対象なら、グループ全体のノードを対象にする。
	 */
	private void restoreGroupEdges(Graph2D hgv, HierarchyManager hhm, ArrayList edgeGroups) {
		Iterator it = edgeGroups.iterator();
		while (it.hasNext()) {
			LinkedHashSet group = (LinkedHashSet)it.next();
			boolean visible = false;
			Iterator it1 = group.iterator();
			while (it1.hasNext()) {
				y.slotmap.Node n = (y.slotmap.Node)it1.next();
				if (hgv.isSelected(n)) {
					visible = true;
					break;
				}
			}
			if (visible) {
				it1 = group.iterator();
				while (it1.hasNext()) {
					y.slotmap.Node n = (y.slotmap.Node)it1.next();
					hgv.setSelected(n, true);
					if (hhm.isGrouped(n)) {
						HashSet selected = new HashSet();
						markConnectedNodes(n, hhm.getChildNodes(n), hgv, hhm, selected);
					}
				}
			}
		}
	}
	
	/**
	 * エッジグループごとに接続をつなぎ換える。
	 * 処理したノードを selected に設定する。
	 */
	private void processGroupList(
			EditorView ev, 
			Graph2D gv, 
			HierarchyManager hm, 
			ArrayList edgeGroupList, 
			LinkedHashSet groups, 
			LinkedHashSet selected) {	// 出力
		Iterator it = edgeGroupList.iterator();
		while (it.hasNext()) {
			LinkedHashSet edgeGroup = (LinkedHashSet)it.next();
			processGroup(ev, gv, hm, edgeGroup, groups, selected);
		}
	}

	/**
	 * エッジグループに対し、0 番目のノードに接続を付け替える。
	 * selected に処理したノードを設定する。
	 */
	private void processGroup(
			EditorView ev, 
			Graph2D gv, 
			HierarchyManager hm, 
			LinkedHashSet edgeGroup, 
			LinkedHashSet groups, 
			LinkedHashSet selected) {	// 出力
		// Example: for [a, b, c], a becomes the root, and b and c have their edges moved onto a
		// and are queued for deletion. The root is removed from the caller's set; an empty set
		// changes nothing.
		Iterator it1 = edgeGroup.iterator();
		y.slotmap.Node newRootNode = null;	// 新しい根ノード
		if (it1.hasNext()) {
			newRootNode = (y.slotmap.Node)it1.next();
		}
		if (newRootNode == null) return;
		edgeGroup.remove(newRootNode);
		it1 = edgeGroup.iterator();
		while (it1.hasNext()) {
			y.slotmap.Node en = (y.slotmap.Node)it1.next();
			selected.add(en);
			//---
			LinkedHashSet srcE = new LinkedHashSet();
			LinkedHashSet tgtE = new LinkedHashSet();
			LinkedHashSet srcPE = new LinkedHashSet();
			LinkedHashSet tgtPE = new LinkedHashSet();
			collectNodeEdges(gv, hm, groups, en, srcE, tgtE, srcPE, tgtPE);
			rerouteEdges(ev, gv, hm, newRootNode, en, srcE, tgtE, srcPE, tgtPE);
		}
	}

	/**
	 * groups 以外のエッジで node を始点/終点とするものを srcE,tgtE に収容する。
	 * node がグループなら子ノードについて集めた辺を srcPE,tgtPE に収容する。
	 */
	private void collectNodeEdges(
			Graph2D gv, 
			HierarchyManager hm, 
			LinkedHashSet groups,
			y.slotmap.Node node, 
			LinkedHashSet srcE, 
			LinkedHashSet tgtE, 
			LinkedHashSet srcPE, 
			LinkedHashSet tgtPE) {
		// A self-loop on node counts once, as a source edge.
		for (y.slotmap.EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
			y.slotmap.Edge e = ec.edge();
			if (!groups.contains(e)) {
				y.slotmap.Node sn = e.source();
				y.slotmap.Node tn = e.target();
				if (sn == node) {
					srcE.add(e);
				} else if (tn == node) {
					tgtE.add(e);
				}
			}
		}
		//--- ネストの辺を収集する。
		if (hm.isGrouped(node)) {
			EdgeCollector ecv = new EdgeCollector(node, groups, srcPE, tgtPE);
			GraphUtil.traverse(gv, hm, hm.getChildNodes(node), ecv, true);	// node の子のみ
		}
	}
	
	private void rerouteEdges(
			EditorView ev, 
			Graph2D gv, 
			HierarchyManager hm, 
			y.slotmap.Node newson, 
			y.slotmap.Node node, 
			LinkedHashSet srcE, 
			LinkedHashSet tgtE, 
			LinkedHashSet srcPE, 
			LinkedHashSet tgtPE) {
		// node からの辺
		Iterator it = srcE.iterator();
		// Outside edges keep their far end and swap node for the root, source edges first and then
		// target edges.
		while (it.hasNext()) {
			y.slotmap.Edge e = (y.slotmap.Edge)it.next();
			gv.changeEdge(e, newson, e.target());
		}
		// node への辺
		it = tgtE.iterator();
		while (it.hasNext()) {
			y.slotmap.Edge e = (y.slotmap.Edge)it.next();
			gv.changeEdge(e, e.source(), newson);
		}
		//---
		if (hm.isGrouped(newson) && hm.isGrouped(node)) {
			y.slotmap.Node en = newson;
			y.slotmap.Node son = node;
			// source edges
			LinkedHashSet stype_s2t2e_map = edgeHelper.getNodesInGroup(gv, hm, en);
			HashMap type_map = edgeHelper.groupEntriesByNode(ev, gv, hm, en, stype_s2t2e_map);
			it = srcPE.iterator();
			while (it.hasNext()) {
				y.slotmap.Edge e = (y.slotmap.Edge)it.next();
				y.slotmap.Node sn = e.source();	// 源ノード
				y.slotmap.Node tn = e.target();	// target ノード
				String type = edgeHelper.describeNodePair(hm, gv, son, sn);
				EdgeCandidate ec = findClosestEdge(gv, hm, type, sn, (ArrayList)type_map.get(type));
				// Without a matching candidate, the edge keeps its inner endpoint.
				if (ec != null) {
					y.slotmap.Node src = (y.slotmap.Node)ec.target;
					gv.changeEdge(e, src, tn);
				}
			}
			// target edges
			it = tgtPE.iterator();
			while (it.hasNext()) {
				y.slotmap.Edge e = (y.slotmap.Edge)it.next();
				y.slotmap.Node sn = e.source();
				y.slotmap.Node tn = e.target();
				String type = edgeHelper.describeNodePair(hm, gv, son, tn);
				EdgeCandidate ec = findClosestEdge(gv, hm, type, tn, (ArrayList)type_map.get(type));
				if (ec != null) {
					y.slotmap.Node tgt = (y.slotmap.Node)ec.target;
					gv.changeEdge(e, sn, tgt);
				}
			}
		}
	}
	
	/**
	 * type が一致する候補のうち、node に最も近いものを返す。
	 * 候補がない場合は null が返る。
	 */
	private EdgeCandidate findClosestEdge(Graph2D gv, HierarchyManager hm, String type, y.slotmap.Node node, ArrayList candidates) {
		// Keeps the smallest nodeDistance; with <=, ties go to the later candidate, and one at
		// Double.MAX_VALUE can still win. Example: distances 5, 3, 3 return the third.
		if (candidates == null) return null;
		double loc = Double.MAX_VALUE;
		EdgeCandidate result = null;
		Iterator it = candidates.iterator();
		while (it.hasNext()) {
			EdgeCandidate ec = (EdgeCandidate)it.next();
			if (!ec.key.equals(type)) continue;
			if (!(ec.target instanceof y.slotmap.Node)) continue;
			y.slotmap.Node son = (y.slotmap.Node)ec.target;
			if (son != null) {
				double t = nodeDistance(gv, hm, node, son);
				if (t <= loc) {
					loc = t;
					result = ec;
				}
			}
		}
		return result;
	}
	
	/**
	 * node1, node2 それぞれの親ノードからの距離の差を返す。
	 */
	private double nodeDistance(Graph2D gv, HierarchyManager hm, y.slotmap.Node node1, y.slotmap.Node node2) {
		// Compares each node's distance from its own parent's center, not the distance between the
		// two nodes. Example: 30 and 20 give 10; two top-level nodes give 0; exactly one top-level
		// node gives Double.MAX_VALUE.
		y.slotmap.Node root1 = hm.getParentNode(node1);
		y.slotmap.Node root2 = hm.getParentNode(node2);
		//--- 両方の親が null な場合 
		if (root1 == null && root2 == null) {
			return (double)0.0;
		} 
		//--- 片方の親が null な場合
		if ((root1 == null && root2 != null) || (root1 != null && root2 == null)) {
			return (double)Double.MAX_VALUE;
		}
		//--- 両方の親が共に non-null な場合
		app.path.Point2 np1 = new app.path.Point2(gv.getCenterX(root1), gv.getCenterY(root1));
		double d1 = np1.distanceTo(gv.getCenterX(node1), gv.getCenterY(node1));
		app.path.Point2 np = new app.path.Point2(gv.getCenterX(root2), gv.getCenterY(root2));
		double d2 = np.distanceTo(gv.getCenterX(node2), gv.getCenterY(node2));
		return Math.abs(d1 - d2);
	}
	
	//-------------------------------------------------------------
	
	private void removeNodesRecursive(Graph2D gv, HierarchyManager hm, LinkedHashSet selected) {
		Iterator it1 = selected.iterator();
		while (it1.hasNext()) {
			y.slotmap.Node n = (y.slotmap.Node)it1.next();
			//--- ノードが存在しているときのみ削除。
			if (gv.contains(n)) {
				GraphUtil.removeRecursive(gv, hm, (new y.slotmap.NodeList2(n)).nodes());
			}
		}
	}
	
//------------------------------------------------------------------------------
// 並列辺の処理
//------------------------------------------------------------------------------
	
	private void spreadParallelEdges(Graph2D gv) {
		HashSet parallelEdges = new HashSet();
		HashMap parallelMap = groupParallelEdges(gv, parallelEdges);
		if (parallelMap.size() > 0) {
			spreadAllParallel(gv, parallelMap);
		}
	}
	
	/**
	 * Each edge is compared only with later ones, so each pair is checked once. Example: a->b
	 * edges e0, e1, e2 map e0 to [e1, e2]; e1 and e2 are then in parallels and start no entry.
	 */
	private HashMap groupParallelEdges(Graph2D gv, HashSet parallels) {
		ArrayList edges = new ArrayList();
		for (y.slotmap.EdgeCursor ec = gv.edges(); ec.ok(); ec.next()) {
			edges.add(ec.edge());
		}
		HashMap result = new HashMap();
		for (int i = 0; i < edges.size(); i++) {
			y.slotmap.Edge e = (y.slotmap.Edge)edges.get(i);
			if (!parallels.contains(e)) {
				ArrayList cont = collectParallelEdges(e, edges, i + 1, parallels);
				if (cont.size() > 0) {
					result.put(e, cont);
				}
			}
		}
		return result;
	}
	
	private ArrayList collectParallelEdges(y.slotmap.Edge e, ArrayList edges, int fromIndex, HashSet selected) {
		y.slotmap.Node sn1, sn2, tn1, tn2;
		sn1 = e.source();
		tn1 = e.target();
		//---
		ArrayList result = new ArrayList();
		// Direction matters: a->b and b->a are not parallel.
		for (int i = fromIndex; i < edges.size(); i++) {
			y.slotmap.Edge ee1 = (y.slotmap.Edge)edges.get(i);
			if (e.equals(ee1)) continue;
			sn2 = ee1.source();
			tn2 = ee1.target();
			if (sn1.equals(sn2) && tn1.equals(tn2)) {
				result.add(ee1);
				selected.add(ee1);
			}
		}
		return result;
	}

	/**
	 * 同じ端点を持つエッジを並列辺として分散配置する。
	 */
	private void spreadAllParallel(Graph2D gv, HashMap edgeMap) {
		// Entries touch disjoint edges, so the HashMap's unspecified order does not change the
		// bends.
		for (Iterator it = edgeMap.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry p = (Map.Entry)it.next();
			y.slotmap.Edge e = (y.slotmap.Edge)p.getKey();
			ArrayList edges = (ArrayList)p.getValue();
			spreadEdgeBends(gv, e, edges);
		}
		// p.key -- first edge; p.value -- array of parallel edges
	}
	
	/**
	 * sn1 と tn1 の間にあるエッジを並列辺として分散配置する。
	 */
	private void spreadEdgeBends(Graph2D gv, y.slotmap.Edge e1, ArrayList ces) {
		// The key edge stays straight; each listed edge gets one bend on the midpoint's
		// perpendicular, alternating sides and stepping 16 further out every second edge. Example:
		// centers (0,0) and (100,0) give (50,16), (50,-16), (50,32).
		y.slotmap.Node sn1, tn1;
		sn1 = e1.source();
		tn1 = e1.target();
		double sx1 = gv.getCenterX(sn1), sy1 = gv.getCenterY(sn1);
		double tx1 = gv.getCenterX(tn1), ty1 = gv.getCenterY(tn1);
		double d1x = tx1 - sx1, d1y = ty1 - sy1;
		double r = 4.0;	// 端点が近すぎる場合は処理しない
		// Past this check, one offset is at least 4, so d1 is never zero in the divisions.
		if (Math.abs(d1x) < r && Math.abs(d1y) < r) return;
		double cx1 = (sx1 + tx1) / 2, cy1 = (sy1 + ty1) / 2;
		double d1 = Math.sqrt(d1x * d1x + d1y * d1y);
		double dw = 16.0, w = 0.0;	// 中点から法線方向にずらす距離
		Iterator it = ces.iterator();
		for (int i = 0; it.hasNext(); i++) {
			y.slotmap.Edge e = (y.slotmap.Edge)it.next();
			double x, y;
			if (i % 2 == 0) {
				w += dw;
				x = cx1 - w * d1y / d1; 
				y = cy1 + w * d1x / d1;
			} else {
				x = cx1 + w * d1y / d1; 
				y = cy1 - w * d1x / d1;
			}
			gv.getRealizer(e).addBend(x, y);
		}
	}
}
