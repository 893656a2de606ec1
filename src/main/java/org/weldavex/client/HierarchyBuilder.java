package org.weldavex.client;

//Creates group nodes in the graph through a hierarchy manager.
public class HierarchyBuilder extends ObjectBuilder
{
	protected y.view.hierarchy.a_2 hierarchyManager;

	HierarchyBuilder(y.view.f graph, y.view.hierarchy.a_2 hierarchyManager)
	{
		super(graph);
		this.hierarchyManager = hierarchyManager;
	}

	protected Object createObject(InohAttr object,
								  InohAttr placeObject,
								  InohAttr phenotypeObject)
	{
		// The three attributes are ignored; the node comes from the hierarchy manager for this
		// graph.
		return hierarchyManager.goto__2(graph);
	}

	protected boolean initObject(Object parent)
	{
		// parent must be the node that createObject returned.
		y.a.x node = (y.a.x) parent;

		//set up the group node realizer
		y.view.hierarchy.i realizer = (y.view.hierarchy.i) graph.m(node);

		// A null realizer fails the build with an error message instead of setting up the node.
		if (realizer == null) {
			InohUtil.errorMessage("Can't setup compound node realizer.");

			return false;
		}

		// The realizer is configured first, then passed to graph.a together with the node.
		GraphUtil.setupGroupNodeRealizer(graph, node, realizer, objectAttr, placeAttr, phenotypeAttr);
		graph.a(node, realizer);

		return true;
	}
}
