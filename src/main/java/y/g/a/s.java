/*
 * Extends af by writing an edge label's placement after whatever the superclass writes, and only
 * for labels with non-empty text. The model name always comes from map c. Labels whose model is
 * free or one of the sliders then get their absolute x and y location. All other labels get a
 * position name from map b instead.
 */
package y.g.a;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.path.Point2;
import graph.view.EdgeLabel;
import graphml.io.XmlWriter;

public class s extends af {
	
  public static final Map c = new HashMap(23);
  public static final Map b = new HashMap(23);
  public static final Map void_ = new HashMap(23);
  
  static {
    // Keys are the byte returned by getModel; the name is written as the "model" attribute.
    c.put(new Byte((byte)1), "centered");
    c.put(new Byte((byte)5), "center_slider");
    c.put(new Byte((byte)6), "side_slider");
    c.put(new Byte((byte)4), "free");
    c.put(new Byte((byte)0), "two_pos");
    c.put(new Byte((byte)3), "three_center");
    c.put(new Byte((byte)2), "six_pos");

    // Keys are the byte returned by getPosition; the name is written as the "position" attribute
    // for models without free placement.
    b.put(new Byte((byte)12), "center");
    b.put(new Byte((byte)18), "tcentr");
    b.put(new Byte((byte)17), "scentr");
    b.put(new Byte((byte)99), "anywhere");
    b.put(new Byte((byte)15), "stail");
    b.put(new Byte((byte)16), "ttail");
    b.put(new Byte((byte)11), "tail");
    b.put(new Byte((byte)13), "shead");
    b.put(new Byte((byte)14), "thead");
    b.put(new Byte((byte)10), "head");
    
    void_.put(new Byte((byte)2), "target");
    void_.put(new Byte((byte)34), "target_right");
    void_.put(new Byte((byte)18), "target_left");
    void_.put(new Byte((byte)10), "target_on_edge");
    void_.put(new Byte((byte)1), "source");
    void_.put(new Byte((byte)33), "source_right");
    void_.put(new Byte((byte)17), "source_left");
    void_.put(new Byte((byte)9), "source_on_edge");
    void_.put(new Byte((byte)4), "center");
    void_.put(new Byte((byte)36), "center_right");
    void_.put(new Byte((byte)20), "center_left");
    void_.put(new Byte((byte)12), "center_on_edge");
    void_.put(new Byte((byte)0), "anywhere");
    void_.put(new Byte((byte)8), "on_edge");
    void_.put(new Byte((byte)16), "left");
    void_.put(new Byte((byte)32), "right");
  }

	public void write(Object obj, XmlWriter xmlWriter) throws IOException {
	  super.write(obj, xmlWriter);
		EdgeLabel el = (EdgeLabel)obj;
		if(el.getText() != null && !el.getText().equals("")) {
		  // The model is written before the branch, so every label with text gets one; a model
		  // missing from c passes null.
		  xmlWriter.writeAttribute("model", s.c.get(new Byte(el.getModel())));
		  byte b = el.getModel();
		  // Models 4, 5 and 6 (free, center_slider, side_slider in c) store a location rather than
		  // a discrete position.
		  if(b == 4 || b == 6 || b == 5) {
        Point2 p = el.getLocation();
  			xmlWriter.writeAttribute("x", p.xCoord);
  			xmlWriter.writeAttribute("y", p.yCoord);
      } else {
  			xmlWriter.writeAttribute("position", s.b.get(new Byte(el.getPosition())));
      }
		}
	}
}
