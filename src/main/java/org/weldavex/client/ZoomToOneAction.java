/*
 * A mode whose action resets the graph view's zoom to exactly 1.0. setup must run first because
 * createHandler builds its ZoomableGraphView from the graph, hierarchy and filter stored there.
 */
package org.weldavex.client;

import java.awt.event.ActionEvent;

public class ZoomToOneAction extends BaseMode {

	private graph.view.Graph2D viewObject;

	private graph.view.hierarchy.HierarchyManager hierarchy;
	private OverviewNavigator searchFilter;

	public void setup(graph.view.Graph2DView graph, graph.view.Graph2D viewObject, graph.view.hierarchy.HierarchyManager hierarchy, OverviewNavigator searchFilter) {

		this.viewObject = viewObject;
		this.hierarchy = hierarchy;
		this.searchFilter = searchFilter;

		setView(graph);

		getButton().setToolTipText("Zoom to 1.0");
	}

	public DelegatingView createHandler(graph.view.Graph2DView graph) {

		return new ZoomableGraphView(graph, viewObject, hierarchy, searchFilter);
	}

	public void onAction(ActionEvent ae) {

		// The zoom is set to 1.0 whatever the current zoom level is.
		setZoom(1.0d);
	}
}
