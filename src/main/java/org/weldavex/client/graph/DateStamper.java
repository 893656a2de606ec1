/*
 * Writes one shared timestamp into the "Date" attribute of the diagram, nodes and edges whose
 * snapshots show a change. For each element it looks up the LID in both nodeMap and edgeMap. When
 * a stamp is due, it sets the element's live basic attribute and also the basic attribute inside
 * the edgeMap snapshot. Nodes are stamped before their unseen edges are walked.
 */
package org.weldavex.client.graph;

import java.sql.Timestamp;
import java.util.HashMap;

import org.weldavex.client.AttrSnapshot;
import org.weldavex.client.AttributeStore;
import org.weldavex.client.Diagram;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohAttr;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class DateStamper extends AbstractVisitor
{
	private HashMap nodeMap;
	private HashMap edgeMap;
	private String timestamp;

	public DateStamper(HashMap nodeMap, HashMap edgeMap){
		this.nodeMap = nodeMap;
		this.edgeMap = edgeMap;
		// Taken once in the constructor, so every element stamped by this instance gets the same
		// text, in java.sql.Timestamp's string form.
		timestamp = new Timestamp(System.currentTimeMillis()).toString();
	}

	protected boolean visitLabelHook(Graph2D view, HierarchyManager manager, Diagram graph) {
		stamp(view, manager, graph);
		return true;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return stampNode(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return stampEdge(view, manager, edge);
	}

	private boolean stampNode(Graph2D view, HierarchyManager manager, Node node) {
		stamp(view, manager, node);
		return visitEdges(view, manager, node);
	}

	private boolean stampEdge(Graph2D view, HierarchyManager manager, Edge edge) {
		stamp(view, manager, edge);
		return true;
	}

	private void stamp(Graph2D view, HierarchyManager manager, Object object) {
		String lid = GraphUtil.getLID(view, object);
		// Elements without a LID cannot be matched in either map, so they are skipped.
		if (InohUtil.isEmpty(lid))
			return;
		AttrSnapshot nodeSnapshot = (AttrSnapshot)nodeMap.get(lid);
		AttrSnapshot edgeSnapshot = (AttrSnapshot)edgeMap.get(lid);
		AttributeStore basicStore = (AttributeStore)view.getDataProvider("Basic");
		// There are three outcomes. If the LID is absent from edgeMap, nothing is stamped. If it
		// is present only in edgeMap, the element is stamped. If it is present in both maps, the
		// element is stamped only when sameAs reports the two snapshots differ; equal snapshots
		// leave it unchanged.
		if (nodeSnapshot == null){
			if (edgeSnapshot == null)
				return;
			InohAttr basicAttr = basicStore.getAttr(object);
			setDate(basicAttr, edgeSnapshot);
		} else {
			if (edgeSnapshot == null)
				return;
			else if (! nodeSnapshot.sameAs(edgeSnapshot)){
				InohAttr basicAttr = basicStore.getAttr(object);
				setDate(basicAttr, edgeSnapshot);
			}
		}
	}
	
	private void setDate(InohAttr basicAttr, AttrSnapshot snapshot){
		// Each target is written on its own, so a missing live attribute still lets the snapshot
		// be stamped, and the reverse.
		if (basicAttr != null)
			basicAttr.setValue("Date", timestamp);
		if (snapshot != null && snapshot.basicAttr != null)
			snapshot.basicAttr.setValue("Date", timestamp);
	}
}
