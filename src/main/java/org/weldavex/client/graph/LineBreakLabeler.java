package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.GraphUtil;

import y.a.x;
import graph.view.a5;
import graph.view.ac;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Line-breaks the labels of the two compound types listed below.
 */
public class LineBreakLabeler extends NoOpVisitor
{
	private HashSet lineBreakTypes = new HashSet();

	public LineBreakLabeler() {
		lineBreakTypes.add("MolecularComplexCompound");
		lineBreakTypes.add("DNACompound");
	}
	
	public boolean visitNodeChildren(f view, a_2 manager, x node) {
		return breakLineIfNeeded(view, manager, node);
	}

	protected boolean breakLineIfNeeded(f view, a_2 manager, x node) {
		String type = GraphUtil.getType(view, node);
		// Matching is by exact type name; a null or unknown type is not in the set.
		if (lineBreakTypes.contains(type)){
			manager.e(node);
			a5 nodeView = view.m(node);
			ac nodeLabel = nodeView.f();
			// The label's current text is re-wrapped.
			GraphUtil.lineBreakLabel(view, node, nodeLabel, nodeView, nodeLabel.o());
		}
		return true;
	}
}
