package y.g.a;

import java.io.IOException;

import graph.view.a5;
import graph.view.bj;

/**
 * Writes an edge's end points, its first label, its graphics, the anchor
 * offsets of its ports and the graphics of all its labels.
 */
public class t implements p {
  private p try_;
  private p new_;
  
  /**
   * Creates an instance without graphics and label writers.
   */
  public t() {
    this(null, null);
  }

  /**
   * Creates an instance with the given graphics and label writers.
   */
  public t(p graphics, p labelWriter) {
    this.try_ = graphics;
    this.new_ = labelWriter;
  }

  /**
   * The output order is: source, target, first label text, graphics section, edgeAnchor section,
   * then one LabelGraphics section per label.
   */
  public void a(Object obj, h tag) throws IOException {
    y.slotmap.Edge edge = (y.slotmap.Edge)obj;
    y.view.f g = (y.view.f) edge.n();
    bj er = g.h(edge);
    tag.a("source", edge.j().d());
    tag.a("target", edge.h().d());
    
    // Only the text of label 0 is written here. All labels still get their own LabelGraphics
    // section below.
    if (er.i() > 0)
      tag.if_("label", er.do__7(0).o());
    
    // The graphics writer receives er, not the edge itself.
    if (try_ != null) {
      tag.a("graphics");
      try_.a(er, tag);
      tag.if__3();
    }

    y.view.aj targetPort = er.void_();
    y.view.aj sourcePort = er.byte_();
    // The edgeAnchor section appears only if some port offset is nonzero. Inside it, each nonzero
    // coordinate is written separately.
    boolean haveAnchors = targetPort.new_() != 0.0 || targetPort.a() != 0.0;
    haveAnchors |= sourcePort.new_() != 0.0 || sourcePort.a() != 0.0;
    if(haveAnchors) {
      a5 sourceNode = g.m(edge.j());
      a5 targetNode = g.m(edge.h());
      tag.a("edgeAnchor");
      if(sourcePort.new_() != 0.0) {
        // The offset is scaled by half the node width. For example, an offset of 15 on a node 30
        // wide gives 1.0, and -15 gives -1.0.
        tag.a("xSource", (float)((2.0*sourcePort.new_())/sourceNode.if_()));
      }
      if(sourcePort.a() != 0.0) {
        tag.a("ySource", (float)((2.0*sourcePort.a())/sourceNode.for_()));
      }
      targetPort = er.void_();
      if(targetPort.new_() != 0.0) {
        tag.a("xTarget", (float)((2.0*targetPort.new_())/targetNode.if_()));
      }
      if(targetPort.a() != 0.0) {
        tag.a("yTarget", (float)((2.0*targetPort.a())/targetNode.for_()));
      }
      tag.if__3();
    }        
    
    // Sections follow label index order, 0 to i()-1.
    if(er.i() > 0 && new_ != null) {
      for(int i = 0; i < er.i(); i++) {
        tag.a("LabelGraphics");
        new_.a(er.do__7(i), tag);
        tag.if__3();
      }
    }    
  }
  
  /**
   * Getter.
   */
  public p for_() {
    return new_;
  }
  
  /**
   * Setter.
   */
  public void for__2(p labelSerializer) {
    this.new_ = labelSerializer;
  }

  /**
   * Getter.
   */
  public p int_() {
    return try_;
  }
  
  /**
   * Setter.
   */
  public void int__2(p graphicsSerializer) {
    this.try_ = graphicsSerializer;
  }

}
