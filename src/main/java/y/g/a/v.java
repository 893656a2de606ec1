package y.g.a;

import java.awt.Insets;
import java.io.IOException;

import graph.view.a5;
import graph.view.ax;
import graph.view.az;
import graph.view.br;

/**
 * Writes node graphics: the bounds as floats, shape-specific keys, colors, outline and group
 * insets.
 */
public class v implements p {
  
	public void a(Object obj, h xmlWriter) throws IOException {
		a5 v = (a5)obj;

		xmlWriter.a("x", (float)v.char_());
		xmlWriter.a("y", (float)v.else_());
		xmlWriter.a("w", (float)v.if_());
		xmlWriter.a("h", (float)v.for_());

    String type = "rectangle";
    if(v instanceof br) {
      br shadowed = (br)v;

			// The shape type is written only for br instances.
			xmlWriter.if_("type", a(shadowed.w()));
      // The shadow is written only when a color is set and at least one offset is nonzero.
      if(shadowed.z() != null && (shadowed.y() != 0 || shadowed.A() != 0)) {
  			xmlWriter.if_("dropShadowColor", y.g.f.a(shadowed.z()));
  			xmlWriter.a("dropShadowOffsetX", shadowed.y());
  			xmlWriter.a("dropShadowOffsetY", shadowed.A());
      }
    }
    else if(v instanceof y.view.p) {
      y.view.p cached = (y.view.p)v;
      if(cached.q() != null) {
        xmlWriter.if_("image", cached.q().toString());
      }
    }
		else if(v instanceof y.view.x) {
			y.view.x gen = (y.view.x)v;
			xmlWriter.if_("customconfiguration", gen.t());
			if (gen.r() != null) {
				try {
					// Serialization runs before either key is written. On failure the exception is
					// logged, and neither userdataclass nor userdata appears.
					String ud = y.d.n.a().a(gen.r(), gen.r().getClass());
					xmlWriter.if_("userdataclass", gen.r().getClass().getName());
					xmlWriter.if_("userdata", ud);
				} catch (Exception e) {
				  y.d.o.int_("Could not write userdata " + gen.r()+ " " + e);
				}
			}
		}

    // fill color
    if(v.e() != null) {
      // A null fill is written explicitly as hasFill false rather than left out. The outline is
      // handled the same way.
      xmlWriter.if_("fill", y.g.f.a(v.e()));
    }
    else {
      xmlWriter.a("hasFill", false);
    }
		if(v.null_() != null)
			xmlWriter.if_("fill2", y.g.f.a(v.null_()));
		
    if(v.g() != null) {
	  	
      xmlWriter.if_("outline", y.g.f.a(v.g()));
    }
    else {
      xmlWriter.a("hasOutline", false);
    }

    az lt = v.j();
    if(lt.getLineWidth() != 1.0f) {
      // The width is truncated to int, so 2.5 is written as 2. The value 1.0 is left out.
      xmlWriter.a("outlineWidth", (int)lt.getLineWidth());
    }
    if(lt.if_() != 0) {
      xmlWriter.if_("outlineStyle", ab.if_(lt.if_()));
    }

		// For ax the insets come from C(). Insets are written only when that node is a
		// y.view.hierarchy.i.
		a5 nodeToQuery = v;
		if (v instanceof ax) {
			nodeToQuery = ((ax) v).C();
		}
		if (nodeToQuery instanceof y.view.hierarchy.i) {
			y.view.hierarchy.i gp = (y.view.hierarchy.i) nodeToQuery;
			Insets ins = gp.D();
			xmlWriter.a("topBorderInset", ins.top);
			xmlWriter.a("bottomBorderInset", ins.bottom);
			xmlWriter.a("leftBorderInset", ins.left);
			xmlWriter.a("rightBorderInset", ins.right);
		}
	}

  /**
   * Codes outside 0..10 fall back to "rectangle", the same as 0.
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
