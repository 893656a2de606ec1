/*
 * Visitor that restyles nodes of type Process as small icons with the name below, and clears the
 * labels of their IN, OUT, Control and Catalyze edges. Other node types are passed over, and every
 * node visit returns true. A set of handled edges, kept across visits, makes each edge's label
 * reset happen once.
 */
package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.GraphUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import graph.view.AbstractNodeView;
import graph.view.Label;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class ProcessNodeFormatter extends AbstractVisitor {

	private HashSet labeledNodes = new HashSet();
	
	protected boolean visitNodeHook(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		
		if ("Process".equals(GraphUtil.getType(graph, node))) {
			formatProcessNode(graph, hierarchy, node);
		}
		return true;
	}

	private boolean formatProcessNode(Graph2D graph,
			HierarchyManager hierarchy, Node node) {
		String displayName = GraphUtil.getDisplayName(graph, node);
		setupProcessIcon(graph, node);
		EdgeCursor edges = node.edges();
		while (edges.ok()) {
			Edge edge = edges.edge();
			// プロセスノードの辺ラベルを消去する
			if (!labeledNodes.contains(edge)) {
				resetLabel(graph, edge, "");
				labeledNodes.add(edge);
			}
			edges.next();
		}
		return true;
	}
	
	/**
	 * Shrinks the realizer to 16 by 16, sets the label model, position and text, and when a
	 * Graphics store exists records that the label text is not to be cut and sits at S.
	 */
	private void setupProcessIcon(Graph2D graph, Node node) {
		AbstractNodeView nodeView = graph.getRealizer(node);
		nodeView.setSize(16.0, 16.0);
		Label label = nodeView.getFirstLabel();
		label.setModel((byte) 3);
		label.setPosition((byte) 109);
		label.setText(GraphUtil.getDisplayName(graph, node));
		AttributeStore attrStore = (AttributeStore) graph
				.getDataProvider("Graphics");
		if (attrStore != null) {
			final String TRUE = "true";
			attrStore.setValue(node, "NoCutLabelText", TRUE);
			final String SOUTH = "S";
			attrStore.setValue(node, "LabelPosition", SOUTH);
		}
	}
	
	/**
	 * Only edges of the four listed types change; both the stored display name and the drawn label
	 * text get the new value, which formatProcessNode always passes as empty.
	 */
	private void resetLabel(Graph2D graph, Edge edge, String label) {
		String type = GraphUtil.getType(graph, edge);
		if ("IN".equals(type)
			|| "OUT".equals(type) 
			|| "Control".equals(type) 
			|| "Catalyze".equals(type)) {
			GraphUtil.setDisplayName(graph, edge, label);
			graph.getRealizer(edge).getFirstLabel().setText(label);
		}
	}
}
