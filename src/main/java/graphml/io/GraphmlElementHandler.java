/*
 * Builds one node from a node scope once all of it has been read. The inherited scope dispatch
 * puts the node scope's own attributes into this handler's map and sends the graphics scope to the
 * graphics child. Each LabelGraphics scope goes to labelMapper, whose finished map is collected in
 * onChildEnd. Only onEnd, which runs after every child scope has closed, creates the realizer and
 * the node, applies the labels in order and enters the node under its id. reset must run at the
 * start of each node scope so that nothing carries over from the node before it.
 */
package graphml.io;

import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import graph.view.AbstractNodeView;
import graph.view.Graph2D;
import graph.view.ImageNodeRealizer;
import graph.view.Label;
import graph.view.LineStyle;
import graph.view.ShapeNodeRealizer;
import graph.view.hierarchy.GroupNodeRealizer;
import y.io.GraphColors;
import y.slotmap.Node;

/**
 * Handles a node scope: creates the node with the realizer that its graphics scope describes, its
 * label text and the graphics of each label, and enters it in the node map by its id.
 */
public class GraphmlElementHandler extends ElementHandler
{
	private Graph2D view;
	private Map nodeMap;
	private ElementHandler graphics = new ElementHandler();
	private GraphmlAttributeMapper labelMapper = new GraphmlAttributeMapper();
	/**
	 * Holds one attribute map per LabelGraphics scope, in document order; map i is applied to
	 * label i.
	 */
	private List labelAttributes = new ArrayList();
	private Node node;

	public GraphmlElementHandler(Graph2D view, Map nodeMap)
	{
		this.view = view;
		this.nodeMap = nodeMap;
		addChild("graphics", graphics);
		addChild("LabelGraphics", labelMapper);
	}

	public void reset()
	{
		super.reset();
		// beginScope resets a child only when that child's scope appears. Without this line, a
		// node with no graphics scope would reuse the previous node's graphics.
		graphics.reset();
		labelAttributes.clear();
		node = null;
	}

	public void onChildEnd(ElementHandler child)
	{
		if (child == labelMapper)
		{
			labelAttributes.add(labelMapper.getResult());
			// The map handed out is now stored in the list, so labelMapper needs a fresh one;
			// otherwise the next label would write into the stored map.
			labelMapper.resetAttributes();
		}
	}

	public void onEnd()
	{
		AbstractNodeView realizer = createRealizer();
		node = view.createNode(realizer);
		if (attributes.containsKey("label"))
		{
			// This is set before the label graphics are applied, so a text attribute in a
			// LabelGraphics scope wins for the label it applies to.
			realizer.setLabelText(getString("label"));
		}
		for (int i = 0; i < labelAttributes.size(); i++)
		{
			// Missing labels are added one at a time as i reaches the count. For example, one
			// existing label and three maps add a label at i=1 and another at i=2.
			if (i == realizer.getLabelCount())
			{
				realizer.addLabel(realizer.createLabel());
			}
			labelMapper.setAttributes((Map) labelAttributes.get(i));
			labelMapper.applyAttributes(realizer.getLabelAt(i));
		}
		labelMapper.resetAttributes();
		if (attributes.containsKey("id"))
		{
			// A node without an id is still created but cannot be found in the map. A repeated id
			// replaces the earlier node in the map.
			nodeMap.put(attributes.get("id"), node);
		}
	}

	/**
	 * An image node where the graphics name an image, a group node where they give border insets,
	 * else a shape node of the named type; then the bounds (x and y give the centre), colours and
	 * outline.
	 */
	private AbstractNodeView createRealizer()
	{
		AbstractNodeView r;
		// An image takes precedence, so insets, type and shadow are ignored for image nodes.
		if (graphics.attributes.containsKey("image"))
		{
			ImageNodeRealizer image = new ImageNodeRealizer();
			try
			{
				image.setImageURL(new URL(graphics.getString("image")));
			}
			catch (MalformedURLException e)
			{
				// A malformed URL is only logged; the node keeps an image realizer with no image.
				app.graph.util.Log.warn("Could not read image " + graphics.getString("image"));
			}
			r = image;
		}
		else
		{
			ShapeNodeRealizer shape;
			if (graphics.attributes.containsKey("topBorderInset"))
			{
				GroupNodeRealizer group = new GroupNodeRealizer();
				group.setBorderInsets(new Insets(graphics.getInt("topBorderInset"), graphics.getInt("leftBorderInset"),
					graphics.getInt("bottomBorderInset"), graphics.getInt("rightBorderInset")));
				shape = group;
			}
			else
			{
				shape = new ShapeNodeRealizer();
			}
			// Each code's name from the writer is compared with the type that was read. A name
			// that matches no code leaves the realizer's own shape type.
			for (byte type = 0; type <= 10; type++)
			{
				if (GraphicsWriter.a(type).equals(graphics.getString("type")))
				{
					shape.setShapeType(type);
				}
			}
			if (graphics.attributes.containsKey("dropShadowColor"))
			{
				shape.setShadowColor(GraphColors.parseColor(graphics.getString("dropShadowColor")));
				shape.setShadowOffsets(graphics.getInt("dropShadowOffsetX"), graphics.getInt("dropShadowOffsetY"));
			}
			r = shape;
		}
		// A width or height that is missing or not positive keeps the realizer's default. The size
		// is set before the centre so that the centre places the final bounds.
		r.setSize(graphics.getDouble("w") > 0 ? graphics.getDouble("w") : r.getWidth(),
			graphics.getDouble("h") > 0 ? graphics.getDouble("h") : r.getHeight());
		r.setCenter(graphics.getDouble("x"), graphics.getDouble("y"));
		// A fill attribute wins. Otherwise only an explicit hasFill of false clears the fill, and
		// with neither attribute the default fill stays.
		if (graphics.attributes.containsKey("fill"))
		{
			r.setFillColor(GraphColors.parseColor(graphics.getString("fill")));
		}
		else if (graphics.attributes.containsKey("hasFill") && !graphics.getBoolean("hasFill"))
		{
			r.setFillColor(null);
		}
		if (graphics.attributes.containsKey("fill2"))
		{
			r.setAltColor(GraphColors.parseColor(graphics.getString("fill2")));
		}
		if (graphics.attributes.containsKey("outline"))
		{
			r.setOutlineColor(GraphColors.parseColor(graphics.getString("outline")));
		}
		else if (graphics.attributes.containsKey("hasOutline") && !graphics.getBoolean("hasOutline"))
		{
			r.setOutlineColor(null);
		}
		// Without outlineWidth the width is 1, which matches the writer leaving out a width of 1.
		r.setPlacement(LineStyle.getPreset(graphics.getInt("outlineWidth", 1),
			EdgeStyleHandler.parseLineStyle(graphics.getString("outlineStyle"))));
		return r;
	}

	public Object getResult()
	{
		// This is null until onEnd has run and again after each reset.
		return node;
	}
}
