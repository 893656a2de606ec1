/*
 * Answers each of its six visitor callbacks with true and does nothing else. These cover the
 * diagram visit and the before, after, children, leave and skip stages of a node. Subclasses
 * override only the callbacks they need, and the class holds no state.
 */
package org.weldavex.client.graph;

import org.weldavex.client.Diagram;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class NoOpVisitor implements ElementVisitor
{
	public boolean visitGraph(Graph2D view, HierarchyManager manager, Diagram graph) {
		return true;
	}

	public boolean visitNodeBefore(Graph2D view, HierarchyManager manager, Node node) {
		return true;
	}

	public boolean visitNodeAfter(Graph2D view, HierarchyManager manager, Node node) {
		return true;
	}

	public boolean visitNodeChildren(Graph2D view, HierarchyManager manager, Node node) {
		return true;
	}

	public boolean visitNodeLeave(Graph2D view, HierarchyManager manager, Node node) {
		return true;
	}

	public boolean visitNodeSkip(Graph2D view, HierarchyManager manager, Node node) {
		return true;
	}
}
