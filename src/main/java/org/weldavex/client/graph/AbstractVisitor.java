/*
 * Base visitor that routes diagram and node callbacks to overridable hooks, and gives subclasses
 * an edge walk that offers each edge to visitEdgeHook at most once per visitor instance. The
 * visitNodeBefore, visitNodeAfter and visitNodeLeave callbacks all forward to the same node hook,
 * so the hook runs once for each of these callbacks it receives. Subclasses usually call
 * visitEdges from their node hook, which feeds each not-yet-handled edge of that node to the edge
 * hook.
 */
package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.Diagram;

import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public abstract class AbstractVisitor extends NoOpVisitor
{
	/**
	 * Edges the edge hook has accepted. The set lasts as long as the instance, so an edge shared
	 * by two visited nodes is hooked only once.
	 */
	private HashSet visitedEdges = new HashSet();
	private HashSet visitedLabels = new HashSet();
	
	protected AbstractVisitor() {
	}
	
	public boolean visitGraph(Graph2D view, HierarchyManager manager, Diagram graph) {
		// A diagram already seen returns true without running the hook again.
		if (visitedLabels.contains(graph))
			return true;
		boolean result = visitLabelHook(view, manager, graph);
		// The diagram is recorded even when the hook returned false, so it is never offered again
		// to this instance.
		visitedLabels.add(graph);
		return result;
	}

	public boolean visitNodeBefore(Graph2D view, HierarchyManager manager, Node node) {
		return visitNodeHook(view, manager, node);
	}

	public boolean visitNodeAfter(Graph2D view, HierarchyManager manager, Node node) {
		return visitNodeHook(view, manager, node);
	}

	public boolean visitNodeLeave(Graph2D view, HierarchyManager manager, Node node) {
		return visitNodeHook(view, manager, node);
	}
	
	protected boolean visitLabelHook(Graph2D view, HierarchyManager manager, Diagram graph) {
		return true;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return true;
	}
	
	protected boolean visitEdges(Graph2D view, HierarchyManager manager, Node node) {
		EdgeCursor ec = node.edges();
		while (ec.ok())
		{
			Edge targetEdge = ec.edge();
			if (! visitedEdges.contains(targetEdge))
			{
				// A false result ends the loop at once and leaves the edge unrecorded, so a later
				// call would offer that edge again.
				if (! visitEdgeHook(view, manager, targetEdge))
					return false; //break
				visitedEdges.add(targetEdge);
			}
			ec.next();
		}
		return true;
	}
	
	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return true;
	}
}
