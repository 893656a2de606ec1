package graphml.io;

import java.awt.Font;
import java.util.Iterator;
import java.util.Map;

import graph.view.AbstractLabel;
import graph.view.EdgeLabel;
import graph.view.Label;
import y.g.a.af;
import y.g.a.s;
import y.io.GraphColors;

/**
 * Reads a LabelGraphics scope and applies its attributes to a label: text, font, colours,
 * visibility, and the model and position that the label writers write by name.
 */
public class GraphmlAttributeMapper extends ElementHandler
{
	/**
	 * The attributes read; the map is handed out and a new one is started by resetAttributes.
	 */
	public Object getResult()
	{
		return attributes;
	}

	public void resetAttributes()
	{
		// A new map is created rather than calling clear, because getResult has handed the
		// previous map out and it is still held.
		attributes = new java.util.HashMap();
	}

	public void setAttributes(Map attributes)
	{
		// The given map is used as is, not copied. applyAttributes reads from it.
		this.attributes = attributes;
	}

	public void applyAttributes(AbstractLabel label)
	{
		if (attributes.containsKey("text"))
		{
			label.setText(getString("text"));
		}
		if (attributes.containsKey("fontName"))
		{
			label.setFontName(getString("fontName"));
		}
		if (attributes.containsKey("fontSize"))
		{
			// The size goes through getInt, so "12.0" gives 12.
			label.setFontSize(getInt("fontSize"));
		}
		if (attributes.containsKey("fontStyle"))
		{
			label.setFontStyle(af.parseFontStyle(getString("fontStyle")));
		}
		if (attributes.containsKey("color"))
		{
			label.setTextColor(GraphColors.parseColor(getString("color")));
		}
		if (attributes.containsKey("fill"))
		{
			label.setBackgroundColor(GraphColors.parseColor(getString("fill")));
		}
		if (attributes.containsKey("outline"))
		{
			label.setLineColor(GraphColors.parseColor(getString("outline")));
		}
		if (attributes.containsKey("visible"))
		{
			label.setVisible(getBoolean("visible"));
		}
		boolean edgeLabel = label instanceof EdgeLabel;
		// A name found in no entry of the map leaves the label's model unchanged.
		Byte model = codeOf(edgeLabel ? s.c : LabelWriter2.e, getString("model"));
		if (model != null)
		{
			label.setModel(model.byteValue());
		}
		// Node labels read the position from anchor, the key LabelWriter2 writes. Edge labels read
		// it from position.
		Byte position = codeOf(edgeLabel ? s.b : LabelWriter2.d, getString(edgeLabel ? "position" : "anchor"));
		if (position != null)
		{
			label.setPosition(position.byteValue());
		}
		if (label instanceof Label)
		{
			Label nodeLabel = (Label) label;
			// Without borderDistance the current distance is kept. The cast to byte wraps, so 300
			// becomes 44.
			nodeLabel.setDistance((byte) getInt("borderDistance", nodeLabel.getDistance()));
			if (attributes.containsKey("autoSizePolicy"))
			{
				String policy = getString("autoSizePolicy");
				// Any name other than node_width or node_height, content included, gives 0,
				// matching LabelWriter2.int_.
				nodeLabel.setAutoSizePolicy((byte) (policy.equals("node_width") ? 1 : policy.equals("node_height") ? 2 : 0));
			}
		}
	}

	/**
	 * The code that the name map gives the name, or null.
	 */
	private static Byte codeOf(Map names, String name)
	{
		// Linear search by value. If two codes share a name, either one may be returned.
		for (Iterator it = names.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue().equals(name))
			{
				return (Byte) e.getKey();
			}
		}
		return null;
	}
}
