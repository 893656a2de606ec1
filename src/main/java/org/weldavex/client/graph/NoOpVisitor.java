package org.weldavex.client.graph;

import org.weldavex.client.Diagram;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Visitor base whose every callback returns true, so subclasses override only the events they need
 * and traversal goes on.
 */
public class NoOpVisitor implements ElementVisitor
{
	public boolean visitGraph(f view, a_2 manager, Diagram graph) {
		return true;
	}

	public boolean visitNodeBefore(f view, a_2 manager, x node) {
		return true;
	}

	public boolean visitNodeAfter(f view, a_2 manager, x node) {
		return true;
	}

	public boolean visitNodeChildren(f view, a_2 manager, x node) {
		return true;
	}

	public boolean visitNodeLeave(f view, a_2 manager, x node) {
		return true;
	}

	public boolean visitNodeSkip(f view, a_2 manager, x node) {
		return true;
	}
}
