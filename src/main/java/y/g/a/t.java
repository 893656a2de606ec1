/*
 * Writes an edge as attributes and nested sections, in a fixed order. First come the source and
 * target node indices and the text of the first label. Next comes an optional "graphics" section
 * that the try_ writer fills from the edge realizer. An "edgeAnchor" section follows when either
 * port has a non-zero offset. Last comes one "LabelGraphics" section per label, filled by the new_
 * writer. A null delegate writer skips its section.
 */
package y.g.a;

import java.io.IOException;

import graph.view.AbstractNodeView;
import graph.view.EdgeRealizer;
import graph.view.Graph2D;
import graph.view.Port;
import graphml.io.ItemWriter;
import graphml.io.XmlWriter;

/**
 * Writes an edge's end points, its first label, its graphics, the anchor
 * offsets of its ports and the graphics of all its labels.
 */
public class t implements ItemWriter {
  private ItemWriter try_;
  private ItemWriter new_;
  
  /**
   * Creates an instance without graphics and label writers.
   */
  public t() {
    this(null, null);
  }

  /**
   * Creates an instance with the given graphics and label writers.
   */
  public t(ItemWriter graphics, ItemWriter labelWriter) {
    this.try_ = graphics;
    this.new_ = labelWriter;
  }

  public void write(Object obj, XmlWriter tag) throws IOException {
    y.slotmap.Edge edge = (y.slotmap.Edge)obj;
    Graph2D g = (Graph2D) edge.getGraph();
    EdgeRealizer er = g.getRealizer(edge);
    tag.writeAttribute("source", edge.source().index());
    tag.writeAttribute("target", edge.target().index());
    
    // Only the first label's text goes into this attribute; the other labels appear only in the
    // LabelGraphics sections.
    if (er.getLabelCount() > 0)
      tag.writeStringAttribute("label", er.getLabel(0).getText());
    
    if (try_ != null) {
      tag.beginScope("graphics");
      try_.write(er, tag);
      tag.endScope();
    }

    Port targetPort = er.getTargetPort();
    Port sourcePort = er.getSourcePort();
    // Anchors are written if any of the four offset components is non-zero.
    boolean haveAnchors = targetPort.getOffsetX() != 0.0 || targetPort.getOffsetY() != 0.0;
    haveAnchors |= sourcePort.getOffsetX() != 0.0 || sourcePort.getOffsetY() != 0.0;
    if(haveAnchors) {
      AbstractNodeView sourceNode = g.getRealizer(edge.source());
      AbstractNodeView targetNode = g.getRealizer(edge.target());
      tag.beginScope("edgeAnchor");
      if(sourcePort.getOffsetX() != 0.0) {
        // Offsets are scaled by half the node size, so the node center gives 0 and its border
        // gives ±1. For example, an x offset of 15 on a node 60 wide gives 2*15/60 = 0.5. Only
        // non-zero components are written.
        tag.writeAttribute("xSource", (float)((2.0*sourcePort.getOffsetX())/sourceNode.getWidth()));
      }
      if(sourcePort.getOffsetY() != 0.0) {
        tag.writeAttribute("ySource", (float)((2.0*sourcePort.getOffsetY())/sourceNode.getHeight()));
      }
      targetPort = er.getTargetPort();
      if(targetPort.getOffsetX() != 0.0) {
        tag.writeAttribute("xTarget", (float)((2.0*targetPort.getOffsetX())/targetNode.getWidth()));
      }
      if(targetPort.getOffsetY() != 0.0) {
        tag.writeAttribute("yTarget", (float)((2.0*targetPort.getOffsetY())/targetNode.getHeight()));
      }
      tag.endScope();
    }        
    
    // Every label, including the first, gets its own LabelGraphics section.
    if(er.getLabelCount() > 0 && new_ != null) {
      for(int i = 0; i < er.getLabelCount(); i++) {
        tag.beginScope("LabelGraphics");
        new_.write(er.getLabel(i), tag);
        tag.endScope();
      }
    }    
  }
  
  /**
   * Getter.
   */
  public ItemWriter for_() {
    return new_;
  }
  
  /**
   * Setter.
   */
  public void for__2(ItemWriter labelSerializer) {
    // The new writer is used from the next call to write onward.
    this.new_ = labelSerializer;
  }

  /**
   * Getter.
   */
  public ItemWriter int_() {
    return try_;
  }
  
  /**
   * Setter.
   */
  public void int__2(ItemWriter graphicsSerializer) {
    // A null graphics writer makes write skip the graphics section.
    this.try_ = graphicsSerializer;
  }

}
