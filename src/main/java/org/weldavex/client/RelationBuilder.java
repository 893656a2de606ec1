package org.weldavex.client;

import java.util.ArrayList;
import java.util.HashMap;

//Creates the edges between the nodes the other builders made, with their bends and end points.
public class RelationBuilder extends ListProcessor
{
	private HierarchyBuilder compoundBuilder;
	private ObjectBuilder objectBuilder;
	private HashMap sourceIds;
	private HashMap targetIds;
	private HashMap bendPoints;
	private HashMap edgePoints;

	/**
	 * The maps are keyed by the edge's "GID:LID": source and target node ids, the list of bend
	 * points, and the source and target end points.
	 */
	RelationBuilder(graph.view.Graph2D graph, HierarchyBuilder compoundBuilder, ObjectBuilder objectBuilder,
					HashMap sourceIds, HashMap targetIds, HashMap bendPoints, HashMap edgePoints)
	{
		super(graph);
		this.compoundBuilder = compoundBuilder;
		this.objectBuilder = objectBuilder;
		this.sourceIds = sourceIds;
		this.targetIds = targetIds;
		this.bendPoints = bendPoints;
		this.edgePoints = edgePoints;
	}

	/**
	 * Null, after a message, when an end of the edge names no created node.
	 */
	protected Object createObject(InohAttr basicAttrs, InohAttr extendedAttrs, InohAttr graphicsAttrs)
	{
		// Built the same way as in initObject, so both read the entries the constructor's maps
		// hold for this edge.
		String id = basicAttrs.getValue("GID") + ':' + basicAttrs.getValue("LID");
		y.slotmap.Node source = findNode((String) sourceIds.get(id));
		y.slotmap.Node target = findNode((String) targetIds.get(id));
		if (source == null || target == null) {
			InohUtil.errorMessage("Edge end node is missing. Edge ID = " + id);
			return null;
		}
		return graph.createEdge(source, target);
	}

	private y.slotmap.Node findNode(String id)
	{
		// Group nodes from compoundBuilder are tried first; an object node is used only when no
		// group has that id.
		Object node = compoundBuilder.getObjectMap().get(id);
		return (y.slotmap.Node) (node != null ? node : objectBuilder.getObjectMap().get(id));
	}

	protected boolean initObject(Object object)
	{
		y.slotmap.Edge edge = (y.slotmap.Edge) object;
		String id = basicStore.getValue(edge, "GID") + ':' + basicStore.getValue(edge, "LID");
		// Each edge gets a copy of the default realizer, so bends and ports set here leave the
		// default unchanged.
		graph.view.EdgeRealizer realizer = graph.getDefaultEdgeRealizer().copy();
		GraphUtil.setupEdgeRealizer(graph, edge, realizer, 1.0);
		ArrayList bends = (ArrayList) bendPoints.get(id);
		// No bend list gives a straight edge.
		for (int i = 0; bends != null && i < bends.size(); i++) {
			app.path.Point2 p = (app.path.Point2) bends.get(i);
			realizer.addBend(p.getXCoord(), p.getYCoord());
		}
		ArrayList ends = (ArrayList) edgePoints.get(id);
		// ends holds the source point at 0 and the target point at 1. A null entry keeps that
		// port's default offset.
		if (ends != null && ends.get(0) != null) {
			realizer.getSourcePort().setOffset(((app.path.Point2) ends.get(0)).getXCoord(), ((app.path.Point2) ends.get(0)).getYCoord());
		}
		if (ends != null && ends.get(1) != null) {
			realizer.getTargetPort().setOffset(((app.path.Point2) ends.get(1)).getXCoord(), ((app.path.Point2) ends.get(1)).getYCoord());
		}
		graph.setRealizer(edge, realizer);
		return true;
	}
}
