package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.Diagram;

import y.a.i;
import y.a.x;
import y.a.y_2;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Base visitor that sends node events to visitNodeHook and lets nodes visit their edges, each
 * diagram and edge only once per instance.
 */
public abstract class AbstractVisitor extends NoOpVisitor
{
	/**
	 * Kept for the life of the instance, so a reused visitor will skip edges and diagrams it has
	 * already seen.
	 */
	private HashSet visitedEdges = new HashSet();
	private HashSet visitedLabels = new HashSet();
	
	protected AbstractVisitor() {
	}
	
	public boolean visitGraph(f view, a_2 manager, Diagram graph) {
		if (visitedLabels.contains(graph))
			return true;
		// The diagram is marked visited even if the hook returns false.
		boolean result = visitLabelHook(view, manager, graph);
		visitedLabels.add(graph);
		return result;
	}

	public boolean visitNodeBefore(f view, a_2 manager, x node) {
		return visitNodeHook(view, manager, node);
	}

	public boolean visitNodeAfter(f view, a_2 manager, x node) {
		return visitNodeHook(view, manager, node);
	}

	public boolean visitNodeLeave(f view, a_2 manager, x node) {
		return visitNodeHook(view, manager, node);
	}
	
	protected boolean visitLabelHook(f view, a_2 manager, Diagram graph) {
		return true;
	}

	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return true;
	}
	
	/**
	 * Returns false and stops as soon as an edge hook returns false; that edge is not marked as
	 * visited.
	 */
	protected boolean visitEdges(f view, a_2 manager, x node) {
		y_2 ec = node.case_();
		while (ec.do_())
		{
			i targetEdge = ec.else_();
			if (! visitedEdges.contains(targetEdge))
			{
				if (! visitEdgeHook(view, manager, targetEdge))
					return false; //break
				visitedEdges.add(targetEdge);
			}
			ec.if_();
		}
		return true;
	}
	
	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return true;
	}
}
