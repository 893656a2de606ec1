package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.GraphUtil;

import y.a.i;
import y.a.x;
import y.a.y_2;
import graph.view.a5;
import graph.view.ac;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Gives "Process" nodes a 16 by 16 icon look with the label below and clears the labels of their
 * edges; other node types are left alone.
 */
public class ProcessNodeFormatter extends AbstractVisitor {

	private HashSet labeledNodes = new HashSet();
	
	protected boolean visitNodeHook(f graph, a_2 hierarchy,
			x node) {
		
		if ("Process".equals(GraphUtil.getType(graph, node))) {
			formatProcessNode(graph, hierarchy, node);
		}
		return true;
	}

	private boolean formatProcessNode(f graph,
			a_2 hierarchy, x node) {
		String displayName = GraphUtil.getDisplayName(graph, node);
		setupProcessIcon(graph, node);
		y_2 edges = node.case_();
		while (edges.do_()) {
			i edge = edges.else_();
			// プロセスノードの辺ラベルを消去する
			if (!labeledNodes.contains(edge)) {
				resetLabel(graph, edge, "");
				labeledNodes.add(edge);
			}
			edges.if_();
		}
		return true;
	}
	
	private void setupProcessIcon(f graph, x node) {
		a5 nodeView = graph.m(node);
		nodeView.if__2(16.0, 16.0);
		ac label = nodeView.f();
		label.if__3((byte) 3);
		label.new__2((byte) 109);
		label.if__6(GraphUtil.getDisplayName(graph, node));
		// Without a "Graphics" store the icon is still set up, but the label flags are not
		// recorded.
		AttributeStore attrStore = (AttributeStore) graph
				.byte_("Graphics");
		if (attrStore != null) {
			final String TRUE = "true";
			attrStore.setValue(node, "NoCutLabelText", TRUE);
			final String SOUTH = "S";
			attrStore.setValue(node, "LabelPosition", SOUTH);
		}
	}
	
	private void resetLabel(f graph, i edge, String label) {
		String type = GraphUtil.getType(graph, edge);
		// Only these four edge types lose their label; all other edges keep it.
		if ("IN".equals(type)
			|| "OUT".equals(type) 
			|| "Control".equals(type) 
			|| "Catalyze".equals(type)) {
			GraphUtil.setDisplayName(graph, edge, label);
			graph.h(edge).int__2().if__6(label);
		}
	}
}
