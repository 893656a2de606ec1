/*
 * Checks each diagram it is offered and records the diagram, its view and its hierarchy manager
 * when the diagram's FID equals searchId. When byFid is false, the diagram's LID is compared
 * instead. The getters return null until a match has been recorded.
 */
package org.weldavex.client.graph;

import org.weldavex.client.Diagram;
import org.weldavex.client.GraphUtil;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class LabelFinder extends NoOpVisitor
{
	private String searchId;
	private boolean byFid;
	
	private Diagram matchedLabel;
	private Graph2D matchedGraph;
	private HierarchyManager matchedHierarchy;
	
	public LabelFinder(String searchId, boolean byFid) {
		// If byFid = false, search by labelId
		this.searchId = searchId;
		this.byFid = byFid;
	}
	
	public Diagram getMatchedLabel() {
		return matchedLabel;
	}
	
	public Graph2D getMatchedGraph() {
		return matchedGraph;
	}
	
	public HierarchyManager getMatchedHierarchy() {
		return matchedHierarchy;
	}

	public boolean visitGraph(Graph2D view, HierarchyManager manager, Diagram graph) {
		return matchLabel(view, manager, graph);
	}
	
	private boolean matchLabel(Graph2D view, HierarchyManager manager, Diagram graph) {
		String fid;
		if (byFid)
			fid = GraphUtil.getFID(view, graph);
		else
			fid = GraphUtil.getLID(view, graph);
		// searchId is the receiver of equals, so it must be non-null. A null id read from the
		// diagram simply fails to match.
		if (searchId.equals(fid)) {
			matchedLabel = graph;
			matchedGraph = view;
			matchedHierarchy = manager;
			return false;
		} else {
			return false;
		}
	}
}
