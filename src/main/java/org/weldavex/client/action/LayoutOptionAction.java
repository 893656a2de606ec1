/*
 * Edits layout options for the diagram or for the selected group nodes and edges. editLayoutOption
 * loads the relevant options into the handler, the handler's doOption dialog edits them, and
 * storeOptions writes them back only if doOption returns true. For a multi-selection, keys whose
 * values differ are set to null when loading, and null values are skipped when storing. Mixed
 * settings are therefore left as they were unless the user sets them.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.Set;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohAttr;
import org.weldavex.client.InohFrame;
import org.weldavex.client.LayoutOptionHandler;

/**
 * Node, Edge のレイアウト情報を編集する。
 */
public class LayoutOptionAction extends InohAction {
	public LayoutOptionAction() {
		super("Layout option", InohApp.getApp().getIcon("LayoutOption"));
		putValue(SHORT_DESCRIPTION, "Set layout option");

		mnemonicKey = new Integer(KeyEvent.VK_O);
		putValue(ACTION_COMMAND_KEY, "LayoutOption");

		setEnabled(false);
	}

	public boolean isApplicable() {
		// override
		if ((InohApp.getApp().getLayoutOptionHandler()) == null) {
			return false;
		}

		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D graph2D = mainFrame.getGraph2D();
		graph.view.hierarchy.HierarchyManager hierarchyManager = mainFrame.getHierarchyManager();
		if (graph2D == null || hierarchyManager == null) {
			return false;
		}

		// Usable when nothing is selected (diagram options) or when a group node is among the
		// selection.
		return !GraphUtil.isNodeSelected(graph2D) || GraphUtil.isGroupNodeSelected(graph2D, hierarchyManager);
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		LayoutOptionHandler layoutOptionHandler = InohApp.getApp().getLayoutOptionHandler();
		if (layoutOptionHandler == null) {
			return false;
		}

		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D graph2D = mainFrame.getGraph2D();
		editLayoutOption(graph2D, mainFrame.getHierarchyManager(), layoutOptionHandler);
		boolean doOption = layoutOptionHandler.doOption();
		if (doOption) {
			storeOptions(graph2D, layoutOptionHandler);
			mainFrame.getDocument().setDirty(true);
		}

		return doOption;
	}

	private void editLayoutOption(graph.view.Graph2D graph2D, graph.view.hierarchy.HierarchyManager hierarchyManager, LayoutOptionHandler layoutOptionHandler) {
		// Group Node のみ or Edge のみ選択＝それ
		// それ以外＝diagram
		if (GraphUtil.isGroupNodeOnlyOrEdgeSelected(graph2D, hierarchyManager)) {
			layoutOptionHandler.setDiagramOption(null);
			loadNodeOptions(graph2D, layoutOptionHandler);
			loadEdgeOptions(graph2D, layoutOptionHandler);
		} else {
			layoutOptionHandler.setNodeOption(null);
			layoutOptionHandler.setEdgeOption(null);
			applyDiagramOption(graph2D, layoutOptionHandler);
		}
	}
	
	private void applyDiagramOption(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		InohAttr diagramAttr = GraphUtil.getDiagramLayoutOption(graph2D);
		layoutOptionHandler.setDiagramOption(diagramAttr);
	}

	private void loadNodeOptions(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		if (!GraphUtil.isNodeSelected(graph2D)) {
			layoutOptionHandler.setNodeOption(null);
			return;
		}

		InohAttr nodeAttr = null;
		// The first selected node's options are cloned as the starting set, so narrowing them down
		// never changes the node's own attributes. If that node has none, the result stays null.
		y.slotmap.NodeCursor nodeCursor = graph2D.selectedNodes();
		y.slotmap.Node node = nodeCursor.node();
		InohAttr attr = GraphUtil.getNodeLayoutOption(graph2D, node);
		if (attr != null) {
			nodeAttr = (InohAttr)attr.clone();
			for (nodeCursor.next(); nodeCursor.ok(); nodeCursor.next()) {
				node = nodeCursor.node();
				attr = GraphUtil.getNodeLayoutOption(graph2D, node);
				retainCommonValues(nodeAttr, attr);
			}
		}
		layoutOptionHandler.setNodeOption(nodeAttr);
	}

	private void loadEdgeOptions(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		if (!GraphUtil.isEdgeSelected(graph2D)) {
			layoutOptionHandler.setEdgeOption(null);
			return;
		}

		InohAttr edgeAttr = null;
		y.slotmap.EdgeCursor edgeCursor =graph2D.selectedEdges();
		y.slotmap.Edge edge = edgeCursor.edge();
		InohAttr attr = GraphUtil.getEdgeLayoutOption(graph2D, edge);
		if (attr != null) {
			edgeAttr = (InohAttr)attr.clone();
			for (edgeCursor.next(); edgeCursor.ok(); edgeCursor.next()) {
				edge = edgeCursor.edge();
				attr = GraphUtil.getEdgeLayoutOption(graph2D, edge);
				retainCommonValues(edgeAttr, attr);
			}
		}
		layoutOptionHandler.setEdgeOption(edgeAttr);
	}

	/**
	 * Sets to null every key of attr whose value differs from, or is missing in, common. Keys
	 * found only in common are kept. Example: common {a=1,b=2} and attr {a=1,b=3} leave
	 * {a=1,b=null}. A null argument leaves common unchanged.
	 */
	private void retainCommonValues(InohAttr common, InohAttr attr) {
		if (common == null || attr == null) {
			return;
		}
		// maybe attr have more values than common,
		// we have to handle attr values only
		Set<Map.Entry> set = attr.entrySet();
		for (Map.Entry entry : set) {
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			String commonValue = common.getValue(key);
			if (commonValue == null || !commonValue.equals(value)) {
				common.setValue(key, null);
			}
		}
	}

	private void storeOptions(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		storeDiagramOption(graph2D, layoutOptionHandler);
		storeNodeOptions(graph2D, layoutOptionHandler);
		storeEdgeOptions(graph2D, layoutOptionHandler);
	}

	private void storeDiagramOption(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		InohAttr attr = layoutOptionHandler.getDiagramOption();
		InohAttr diagramAttr = GraphUtil.getDiagramLayoutOption(graph2D);
		// Only non-null edited values overwrite the stored diagram options, and the merged set is
		// written back.
		copyNonNullValues(diagramAttr, attr);
		GraphUtil.setDiagramLayoutOption(graph2D, diagramAttr);
	}

	private void storeNodeOptions(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		InohAttr attr = layoutOptionHandler.getNodeOption();
		if (attr == null) {
			return;
		}
		if (!GraphUtil.isNodeSelected(graph2D)) {
			return;
		}

		y.slotmap.NodeCursor nodeCursor = graph2D.selectedNodes();
		y.slotmap.Node node;
		// Each selected node gets the edited non-null values merged into its own options. Values
		// that were mixed, and so null, keep each node's existing setting.
		while (nodeCursor.ok()) {
			node = nodeCursor.node();
			InohAttr nodeAttr = GraphUtil.getNodeLayoutOption(graph2D, node);
			copyNonNullValues(nodeAttr, attr);
			GraphUtil.setNodeLayoutOption(graph2D, node, nodeAttr);
			nodeCursor.next();
		}
	}

	private void storeEdgeOptions(graph.view.Graph2D graph2D, LayoutOptionHandler layoutOptionHandler) {
		InohAttr attr = layoutOptionHandler.getEdgeOption();
		if (attr == null) {
			return;
		}
		if (!GraphUtil.isEdgeSelected(graph2D)) {
			return;
		}

		y.slotmap.EdgeCursor edgeCursor = graph2D.selectedEdges();
		y.slotmap.Edge edge;
		while (edgeCursor.ok()) {
			edge = edgeCursor.edge();
			InohAttr edgeAttr = GraphUtil.getEdgeLayoutOption(graph2D, edge);
			copyNonNullValues(edgeAttr, attr);
			GraphUtil.setEdgeLayoutOption(graph2D, edge, edgeAttr);
			edgeCursor.next();
		}
	}

	/**
	 * Copies every non-null entry from src into target and leaves target's other keys alone. The
	 * method does nothing if either argument is null.
	 */
	private void copyNonNullValues(InohAttr target, InohAttr src) {
		if (target == null || src == null) {
			return;
		}
		Set<Map.Entry> set = src.entrySet();
		for (Map.Entry entry : set) {
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			if (value != null) {
				target.setValue(key, value);
			}
		}
	}
}
