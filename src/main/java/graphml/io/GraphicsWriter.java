/*
 * Writes one node realizer's graphics as attributes of the current scope: centre and size, then
 * attributes that depend on the realizer's kind (shape, image or generic), then fill, outline and
 * line style, and finally border insets when the realizer is a group realizer or a composite whose
 * selected child is one. GraphmlElementHandler reads these same names back. It takes the shape
 * type from the names of a(), and it takes the presence of topBorderInset as the cue to build a
 * group realizer.
 */
package graphml.io;

import java.awt.Insets;
import java.io.IOException;

import app.graph.util.ConverterRegistry;
import app.graph.util.Log;
import graph.view.AbstractNodeView;
import graph.view.CompositeNode;
import graph.view.GenericNodeRealizer;
import graph.view.ImageNodeRealizer;
import graph.view.LineStyle;
import graph.view.ShapeNodeRealizer;
import graph.view.hierarchy.GroupNodeRealizer;
import y.g.a.ab;

public class GraphicsWriter implements ItemWriter {
  
	public void write(Object obj, XmlWriter xmlWriter) throws IOException {
		AbstractNodeView v = (AbstractNodeView)obj;

		// x and y are the centre, not the top-left corner, and the reader passes them back through
		// setCenter.
		xmlWriter.writeAttribute("x", (float)v.getCenterX());
		xmlWriter.writeAttribute("y", (float)v.getCenterY());
		xmlWriter.writeAttribute("w", (float)v.getWidth());
		xmlWriter.writeAttribute("h", (float)v.getHeight());

    String type = "rectangle";
    if(v instanceof ShapeNodeRealizer) {
      ShapeNodeRealizer shadowed = (ShapeNodeRealizer)v;

			xmlWriter.writeStringAttribute("type", a(shadowed.getShapeType()));
      // The shadow is written only when it has a colour and at least one nonzero offset. With
      // offsets (0,0) nothing is written, so the reader leaves the shadow unset.
      if(shadowed.getShadowColor() != null && (shadowed.getShadowOffsetX() != 0 || shadowed.getShadowOffsetY() != 0)) {
  			xmlWriter.writeStringAttribute("dropShadowColor", y.g.f.a(shadowed.getShadowColor()));
  			xmlWriter.writeAttribute("dropShadowOffsetX", shadowed.getShadowOffsetX());
  			xmlWriter.writeAttribute("dropShadowOffsetY", shadowed.getShadowOffsetY());
      }
    }
    else if(v instanceof ImageNodeRealizer) {
      ImageNodeRealizer cached = (ImageNodeRealizer)v;
      if(cached.getImageURL() != null) {
        xmlWriter.writeStringAttribute("image", cached.getImageURL().toString());
      }
    }
		else if(v instanceof GenericNodeRealizer) {
			GenericNodeRealizer gen = (GenericNodeRealizer)v;
			xmlWriter.writeStringAttribute("customconfiguration", gen.getConfigurationName());
			if (gen.getUserData() != null) {
				try {
					// The value is formatted before any attribute is written, so a failing
					// converter leaves out both userdataclass and userdata, not just one of them.
					String ud = ConverterRegistry.getDefaultConverter().format(gen.getUserData(), gen.getUserData().getClass());
					xmlWriter.writeStringAttribute("userdataclass", gen.getUserData().getClass().getName());
					xmlWriter.writeStringAttribute("userdata", ud);
				} catch (Exception e) {
				  Log.warn("Could not write userdata " + gen.getUserData()+ " " + e);
				}
			}
		}

    // fill color
    if(v.getFillColor() != null) {
      xmlWriter.writeStringAttribute("fill", y.g.f.a(v.getFillColor()));
    }
    else {
      // An explicit false here lets the reader clear the fill. Without it, an absent fill would
      // leave the reader's default colour in place.
      xmlWriter.writeAttribute("hasFill", false);
    }
		if(v.getAltColor() != null)
			xmlWriter.writeStringAttribute("fill2", y.g.f.a(v.getAltColor()));
		
    if(v.getOutlineColor() != null) {
	  	
      xmlWriter.writeStringAttribute("outline", y.g.f.a(v.getOutlineColor()));
    }
    else {
      xmlWriter.writeAttribute("hasOutline", false);
    }

    LineStyle lt = v.getPlacement();
    // The width is written only when it differs from 1, which is the reader's default. The int
    // cast truncates, so 2.5 is stored as 2.
    if(lt.getLineWidth() != 1.0f) {
      xmlWriter.writeAttribute("outlineWidth", (int)lt.getLineWidth());
    }
    if(lt.getKind() != 0) {
      xmlWriter.writeStringAttribute("outlineStyle", ab.if_(lt.getKind()));
    }

		AbstractNodeView nodeToQuery = v;
		// A composite's own bounds and colours are written above, but its insets come from
		// whichever child is selected.
		if (v instanceof CompositeNode) {
			nodeToQuery = ((CompositeNode) v).getSelectedChild();
		}
		if (nodeToQuery instanceof GroupNodeRealizer) {
			GroupNodeRealizer gp = (GroupNodeRealizer) nodeToQuery;
			Insets ins = gp.getBorderInsets();
			xmlWriter.writeAttribute("topBorderInset", ins.top);
			xmlWriter.writeAttribute("bottomBorderInset", ins.bottom);
			xmlWriter.writeAttribute("leftBorderInset", ins.left);
			xmlWriter.writeAttribute("rightBorderInset", ins.right);
		}
	}

  /**
   * Returns the name for shape codes 0 to 10 and "rectangle" for any other code. For example, 6
   * gives "rectangle3d", while 11 gives "rectangle" and so reads back as code 0.
   */
  public static String a(byte shapeType) {
    String type;
    switch(shapeType) {
      case 0:
        type = "rectangle";
        break;
      case 1:
        type = "roundrectangle";
        break;
      case 2:
        type = "ellipse";
        break;
      case 3:
        type = "parallelogram";
        break;
      case 4:
        type = "hexagon";
        break;
      case 5:
        type = "triangle";
        break;
      case 6:
        type = "rectangle3d";
        break;
      case 7:
        type = "octagon";
        break;
      case 8:
        type = "diamond";
        break;
      case 9:
        type = "trapezoid";
        break;
      case 10:
        type = "trapezoid2";
        break;
      default:
        type = "rectangle";
        break;
    }
    return type;
  }

}
