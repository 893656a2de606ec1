package y.g.a;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes node label settings. Nothing beyond the superclass output is written when o() is null or
 * empty.
 */
public class u extends af {
	
  public static final Map d;

	public static final Map e = new HashMap(11);
  static {
    e.put(new Byte((byte)4), "free");
    e.put(new Byte((byte)3), "sides");
    e.put(new Byte((byte)0), "corners");
    e.put(new Byte((byte)5), "eight_pos");
    e.put(new Byte((byte)2), "sandwich");
    e.put(new Byte((byte)1), "internal");
    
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

	public void a(Object obj, h xmlWriter) throws IOException {
	  super.a(obj, xmlWriter);
	  y.view.ac l = (y.view.ac)obj;
		if(l.o() != null && !l.o().equals("")) {
		  // Model 4 ("free" in e) writes only x/y. Models 1 ("internal") and 5 ("eight_pos") write
		  // an anchor without a model name. All others write both.
		  if(l.v() == 4) {
        y.h.s p = l.k();
  			xmlWriter.a("x", p.if_);
  			xmlWriter.a("y", p.for_);
      } else if(l.v() != 1 && l.v() != 5) {
		    xmlWriter.a("model", e.get(new Byte(l.v())));
		    xmlWriter.a("anchor", d.get(new Byte(l.B())));
      } else {
        xmlWriter.a("anchor", d.get(new Byte(l.B())));
      }
		  // A border distance of 4 and an auto-size policy of 0 are left out of the output.
		  if(l.G() != 4) {
		    xmlWriter.a("borderDistance", l.G());
      }
		  if(l.H() != 0) {
		    xmlWriter.if_("autoSizePolicy", int_(l.H()));
      }
      
		}
	}
  
  /**
   * Returns the name written for a given label auto-size policy.
   */
  public static String int_(byte policy) {
    // Only 1 and 2 have their own names. Every other value, including 0, maps to "content".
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
