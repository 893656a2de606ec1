package org.weldavex.client;

import java.awt.event.ActionEvent;

/**
 * Toolbar action that sets the view zoom to exactly 1.0.
 */
public class ZoomToOneAction extends ViewAction {

	private y.view.f viewObject;

	private y.view.hierarchy.a_2 hierarchy;
	private SearchFilter searchFilter;

	public void setup(y.view.ab graph, y.view.f viewObject, y.view.hierarchy.a_2 hierarchy, SearchFilter searchFilter) {

		this.viewObject = viewObject;
		this.hierarchy = hierarchy;
		this.searchFilter = searchFilter;

		// Fields are set before init so that tasks created from the graph see them.
		super.init(graph);

		getButton().setToolTipText("Zoom to 1.0");
	}

	public ViewTask createTask(y.view.ab graph) {

		return new ViewUpdateTask(graph, viewObject, hierarchy, searchFilter);
	}

	public void performAction(ActionEvent ae) {

		setZoom(1.0d);
	}
}
