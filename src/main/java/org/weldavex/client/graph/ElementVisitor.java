package org.weldavex.client.graph;

import org.weldavex.client.Diagram;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Callbacks of GraphUtil.traverse: the diagram, then each node before, after, around and instead
 * of its children. Returning false stops the traversal.
 */
public interface ElementVisitor
{
	boolean visitGraph(Graph2D view, HierarchyManager manager, Diagram graph);

	boolean visitNodeBefore(Graph2D view, HierarchyManager manager, Node node);

	boolean visitNodeAfter(Graph2D view, HierarchyManager manager, Node node);

	boolean visitNodeChildren(Graph2D view, HierarchyManager manager, Node node);

	boolean visitNodeLeave(Graph2D view, HierarchyManager manager, Node node);

	boolean visitNodeSkip(Graph2D view, HierarchyManager manager, Node node);
}
