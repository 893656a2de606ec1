/*
 * Resets each node's first label, on the node's After callback, to the node's current display
 * name. The text is passed through GraphUtil.lineBreakLabel together with the label and the node
 * view. The name is read fresh on every visit, so running the visitor again refreshes labels after
 * names change.
 */
package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.Label;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class DisplayNameLabeler extends NoOpVisitor
{
	public boolean visitNodeAfter(Graph2D view, HierarchyManager manager, Node node) {
		return labelNode(view, node);
	}

	private boolean labelNode(Graph2D view, Node node) {
		AbstractNodeView nodeView = view.getRealizer(node);
		Label nodeLabel = nodeView.getFirstLabel();
		String newName = GraphUtil.getDisplayName(view, node);
		GraphUtil.lineBreakLabel(view, node, nodeLabel, nodeView, newName);
		return true;
	}
}
