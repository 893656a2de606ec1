/*
 * Builds one edge of the Graph2D from an edge element. Child handlers collect its graphics, label
 * attributes and anchor values, and onEnd creates the edge between the nodes that its source and
 * target ids name. nodeMap supplies the endpoints and edgeMap receives the new edge under its id;
 * both maps are shared with the graph builder. onEnd depends on onChildEnd having run for each
 * child first, because the realizer, anchors and label attributes it applies are captured there.
 */
package graphml.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.EdgeLabel;
import graph.view.EdgeRealizer;
import graph.view.Graph2D;
import graph.view.Port;

public class EdgeHandler extends ElementHandler
{
	private EdgeStyleHandler styleHandler;
	private ElementHandler edgeAnchorHandler;

	private List labelAttributes = new ArrayList();;
	private GraphmlAttributeMapper labelMapper;
	private EdgeRealizer realizer;
	/**
	 * Anchor values stay 0 unless an edgeAnchor child sets them, and 0,0 means no port is set.
	 */
	private double sourceX, sourceY, targetX, targetY;
	private Point2 sourcePoint, targetPoint;
	private Map nodeMap, edgeMap;
	private Edge edge;
	private Graph2D view;

	public EdgeHandler(Graph2D view, Map nodeMap, Map edgeMap)
	{
		this.view = view;
		this.nodeMap = nodeMap;
		this.edgeMap = edgeMap;

		edgeAnchorHandler = new ElementHandler();
		styleHandler = new EdgeStyleHandler();		
		labelMapper = new GraphmlAttributeMapper();
		addChild("graphics", styleHandler);
		addChild("LabelGraphics", labelMapper);
		addChild("edgeAnchor", edgeAnchorHandler);
	}

	/**
	 * Clears all per-edge state, so one handler instance can parse edge after edge.
	 */
	public void reset()
	{
		super.reset();
		realizer = null;
		edge = null;
		sourcePoint = null;
		targetPoint = null;
		sourceX = sourceY = targetX = targetY = 0;
		labelAttributes.clear();		
	}

	public void onChildEnd(ElementHandler child)
	{
		if (child == styleHandler)
		{
			realizer = styleHandler.getEdgeRealizer();
		}
		else if (child == edgeAnchorHandler)
		{
			sourceX = edgeAnchorHandler.getDouble("xSource");
			sourceY = edgeAnchorHandler.getDouble("ySource");
			targetX = edgeAnchorHandler.getDouble("xTarget");
			targetY = edgeAnchorHandler.getDouble("yTarget");
		}
		else if (child == labelMapper)
		{
			// Each LabelGraphics element adds one attribute map; resetting the mapper keeps one
			// label's values out of the next.
			labelAttributes.add(labelMapper.getResult());
			labelMapper.resetAttributes();
		}
	}

	/**
	 * Applies the plain label text, then styles label i from the i-th collected map, creating
	 * labels on the realizer as needed. Empty maps are skipped but still use up their index.
	 */
	protected void applyLabels()
	{
		if (realizer == null)
		{
			return;
		}
		String text = getString("label");
		if (text.length() > 0)
		{
			realizer.setLabelText(text);
		}

		if (labelMapper == null)
		{
			return;
		}

		EdgeLabel label;
		for (int i = 0; i < labelAttributes.size(); i++)
		{
			Map attributes = (Map) labelAttributes.get(i);
			if (!attributes.isEmpty())
			{
				while (i >= realizer.getLabelCount()) realizer.addLabel(realizer.createLabel());
				label = realizer.getLabel(i);
				labelMapper.setAttributes(attributes);
				labelMapper.applyAttributes(label);
				// An index_label shows the edge element's own id attribute rather than any text.
				if ("index_label".equals(attributes.get("type")))
				{
					label.setText(Integer.toString(getInt("id")));
				}
			}
		}
	}

	/**
	 * If either endpoint id is not in nodeMap, no edge is made and getResult stays null.
	 */
	public void onEnd()
	{
		Node source = (Node) nodeMap.get(attributes.get("source"));
		Node target = (Node) nodeMap.get(attributes.get("target"));

		if (source != null && target != null)
		{

			edge = view.createEdge(source, target);
			Object id = attributes.get("id");
			if (realizer != null)
			{
				view.setRealizer(edge, realizer);
				AbstractNodeView sourceView = view.getRealizer(edge.source());
				AbstractNodeView targetView = view.getRealizer(edge.target());
				// Anchors are scaled by half the node size: xSource 1.0 on a node 30 wide gives a
				// port x of 15.
				if(sourceX!=0 || sourceY!=0)
				{
					realizer.setSourcePort(new Port(sourceX * sourceView.getWidth()/2,
						sourceY * sourceView.getHeight()/2));
				}
				
				if(targetX!=0 || targetY!=0)
				{
					realizer.setTargetPort(new Port(targetX * targetView.getWidth()/2,
						targetY * targetView.getHeight()/2));
				}				
				applyLabels();

			}
			// Edges without an id are created but not registered, so later lookups by id cannot
			// find them.
			if (id != null)
			{
				edgeMap.put(id, edge);
			}
		}
	}

	public Object getResult()
	{
		return edge;
	}

}
