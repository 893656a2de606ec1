/*
 * Creates group nodes for the builder base class. createObject asks the hierarchy manager for a
 * new node in the graph, and initObject then configures that node's group realizer from the
 * inherited basic, extended and graphics stores before storing it back on the node.
 */
package org.weldavex.client;

//Creates group nodes in the graph through a hierarchy manager.
public class HierarchyBuilder extends ObjectBuilder
{
	protected graph.view.hierarchy.HierarchyManager hierarchyManager;

	HierarchyBuilder(graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchyManager)
	{
		super(graph);
		this.hierarchyManager = hierarchyManager;
	}

	protected Object createObject(InohAttr object,
								  InohAttr placeObject,
								  InohAttr phenotypeObject)
	{
		return hierarchyManager.duplicateNodeIn(graph);
	}

	protected boolean initObject(Object parent)
	{
		y.slotmap.Node node = (y.slotmap.Node) parent;

		//set up the group node realizer
		graph.view.hierarchy.GroupNodeRealizer realizer = (graph.view.hierarchy.GroupNodeRealizer) graph.getRealizer(node);

		// A missing realizer stops setup with an error message and false; a realizer of another
		// type fails at the cast above instead.
		if (realizer == null) {
			InohUtil.errorMessage("Can't setup compound node realizer.");

			return false;
		}

		GraphUtil.setupGroupNodeRealizer(graph, node, realizer, basicStore, extendedStore, graphicsStore);
		graph.setRealizer(node, realizer);

		return true;
	}
}
