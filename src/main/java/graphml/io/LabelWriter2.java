/*
 * Extends af by writing a node label's placement after whatever the superclass writes. Labels with
 * null or empty text get nothing extra. Model 4 writes absolute x and y, models 1 and 5 write only
 * an anchor name, and any other model writes both a model name and an anchor name, looked up in
 * the static maps e and d. A border distance other than 4 and a non-zero auto-size policy are
 * added after that.
 */
package graphml.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.path.Point2;
import graph.view.Label;
import y.g.a.af;

public class LabelWriter2 extends af {
	
  public static final Map d;

	public static final Map e = new HashMap(11);
  static {
    // Keys are the byte returned by getModel; the name becomes the "model" attribute.
    e.put(new Byte((byte)4), "free");
    e.put(new Byte((byte)3), "sides");
    e.put(new Byte((byte)0), "corners");
    e.put(new Byte((byte)5), "eight_pos");
    e.put(new Byte((byte)2), "sandwich");
    e.put(new Byte((byte)1), "internal");
    
    // Keys are the byte returned by getPosition; a position missing here makes get return null,
    // and that null is what gets passed to writeAttribute.
    d = new HashMap(23);
    d.put(new Byte((byte)108), "n");
    d.put(new Byte((byte)104), "nw");
    d.put(new Byte((byte)105), "ne");
    d.put(new Byte((byte)111), "w");
    d.put(new Byte((byte)110), "e");
    d.put(new Byte((byte)107), "sw");
    d.put(new Byte((byte)109), "s");
    d.put(new Byte((byte)114), "anywhere");
    d.put(new Byte((byte)100), "c");
    d.put(new Byte((byte)117), "tl");
    d.put(new Byte((byte)102), "t");
    d.put(new Byte((byte)118), "tr");
    d.put(new Byte((byte)116), "r");
    d.put(new Byte((byte)115), "l");
    d.put(new Byte((byte)119), "bl");
    d.put(new Byte((byte)101), "b");
    d.put(new Byte((byte)120), "br");
  }

	public void write(Object obj, XmlWriter xmlWriter) throws IOException {
	  super.write(obj, xmlWriter);
	  Label l = (Label)obj;
		if(l.getText() != null && !l.getText().equals("")) {
		  // Model 4, named "free" in e, uses the label's location, so no anchor is written.
		  if(l.getModel() == 4) {
        Point2 p = l.getLocation();
  			xmlWriter.writeAttribute("x", p.xCoord);
  			xmlWriter.writeAttribute("y", p.yCoord);
      } else if(l.getModel() != 1 && l.getModel() != 5) {
		    xmlWriter.writeAttribute("model", e.get(new Byte(l.getModel())));
		    xmlWriter.writeAttribute("anchor", d.get(new Byte(l.getPosition())));
      } else {
        xmlWriter.writeAttribute("anchor", d.get(new Byte(l.getPosition())));
      }
		  // A distance of exactly 4 is left out and only other distances are written.
		  if(l.getDistance() != 4) {
		    xmlWriter.writeAttribute("borderDistance", l.getDistance());
      }
		  if(l.getAutoSizePolicy() != 0) {
		    xmlWriter.writeStringAttribute("autoSizePolicy", int_(l.getAutoSizePolicy()));
      }
      
		}
	}
  
  /**
   * Returns the name written for a given label auto-size policy.
   */
  public static String int_(byte policy) {
    // Policy 1 gives node_width and 2 gives node_height; every other value, such as 3, gives
    // content. The write method only calls this for non-zero policies.
    switch (policy) {
      case 1:
        return("node_width");
      case 2:
        return("node_height");
      default:
        return("content");
        
    }
  }
}
