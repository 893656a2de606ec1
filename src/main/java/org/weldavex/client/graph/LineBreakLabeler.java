/*
 * Re-breaks the first label of nodes whose type is MolecularComplexCompound or DNACompound, during
 * the node-children callback. A matching node is first expanded through the hierarchy manager. Its
 * current label text is then passed back through GraphUtil.lineBreakLabel with the node view.
 * Other types are left alone, and the callback always answers true.
 */
package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.GraphUtil;

import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.Label;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class LineBreakLabeler extends NoOpVisitor
{
	/**
	 * Exact type names to match; the constructor is the only place that fills this set.
	 */
	private HashSet lineBreakTypes = new HashSet();

	public LineBreakLabeler() {
		lineBreakTypes.add("MolecularComplexCompound");
		lineBreakTypes.add("DNACompound");
	}
	
	public boolean visitNodeChildren(Graph2D view, HierarchyManager manager, Node node) {
		return breakLineIfNeeded(view, manager, node);
	}

	protected boolean breakLineIfNeeded(Graph2D view, HierarchyManager manager, Node node) {
		String type = GraphUtil.getType(view, node);
		if (lineBreakTypes.contains(type)){
			// Expanding first means the realizer fetched next is the one the node has after
			// expansion.
			manager.expandNode(node);
			AbstractNodeView nodeView = view.getRealizer(node);
			Label nodeLabel = nodeView.getFirstLabel();
			GraphUtil.lineBreakLabel(view, node, nodeLabel, nodeView, nodeLabel.getText());
		}
		return true;
	}
}
