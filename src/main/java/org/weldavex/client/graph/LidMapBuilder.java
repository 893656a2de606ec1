package org.weldavex.client.graph;

import java.sql.Timestamp;
import java.util.HashMap;

import org.weldavex.client.AttrSnapshot;
import org.weldavex.client.Diagram;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeList2;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Maps the LID of the diagram and of every visited node and edge to a snapshot of its attributes;
 * elements without a LID are skipped.
 */
public class LidMapBuilder extends AbstractVisitor
{
	private HashMap lidMap;
	private NodeList2 diagramChildren;
	private HashMap componentMap;
	private String date;

	public LidMapBuilder(HashMap lidMap, NodeList2 diagramChildren, HashMap componentMap) {
		this.lidMap = lidMap;
		this.diagramChildren = diagramChildren;
		this.componentMap = componentMap;
		// Blank dates in the snapshots get this one time.
		this.date = new Timestamp(System.currentTimeMillis()).toString();
	}

	/**
	 * The diagram is recorded like a node, keyed by its own LID.
	 */
	protected boolean visitLabelHook(Graph2D view, HierarchyManager manager, Diagram graph) {
		record(view, manager, graph);
		return true;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		record(view, manager, node);
		// Edges are recorded through each node's visitEdges.
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		record(view, manager, edge);
		return true;
	}

	private void record(Graph2D view, HierarchyManager manager, Object object) {
		String lid = GraphUtil.getLID(view, object);
		// No LID gives no entry; a repeated LID replaces the earlier snapshot.
		if (InohUtil.isEmpty(lid))
			return;
		AttrSnapshot snapshot = new AttrSnapshot();
		snapshot.populate(view, manager, object, diagramChildren, componentMap, date);
		lidMap.put(lid, snapshot);
	}
}
