/*
 * Turns an edge realizer into XML through the ItemWriter interface: write casts the object to
 * EdgeRealizer, emits its settings as attributes, then opens a nested Line scope. The helper type
 * names the realizer kind, and point writes one point element. The path is written as the source
 * point, each bend point in order, then the target point.
 */
package y.g.a;

import java.io.IOException;

import graph.view.ArcHandle;
import graph.view.BezierEdgeRealizer;
import graph.view.EdgeRealizer;
import graph.view.QuadCurveEdgeRealizer;
import graph.view.SplineEdgeRealizer;
import graphml.io.ItemWriter;
import graphml.io.XmlWriter;

/**
 * Writes edge graphics: the realizer type, the line width, style and colour, the arrows, the
 * path as a Line of points from the source point over the bends to the target point, and the
 * settings of smoothed, quad-curve and arc edges.
 */
public class ab implements ItemWriter {

  public void write(Object obj, XmlWriter xmlWriter) throws IOException {
    EdgeRealizer er = (EdgeRealizer) obj;
    xmlWriter.writeStringAttribute("type", type(er));
    // The line width is cast to int, so a width of 1.5 is written as 1.
    xmlWriter.writeAttribute("width", (int) er.getLineStyle().getLineWidth());
    xmlWriter.writeStringAttribute("style", if_(er.getLineStyle().getKind()));
    // When the line colour is null, no fill attribute is written.
    if (er.getLineColor() != null) {
      xmlWriter.writeStringAttribute("fill", y.g.f.a(er.getLineColor()));
    }
    xmlWriter.writeStringAttribute("sourceArrow", er.getSourceArrow().getName());
    xmlWriter.writeStringAttribute("targetArrow", er.getTargetArrow().getName());
    // smoothBends and reversedPathRendering are written only when true, so a missing attribute
    // stands for false.
    if (er.isSmoothed()) {
      xmlWriter.writeAttribute("smoothBends", true);
    }
    if (er.isReversedPathRendering()) {
      xmlWriter.writeAttribute("reversedPathRendering", true);
    }
    if (er instanceof QuadCurveEdgeRealizer) {
      xmlWriter.writeAttribute("quadCurveStraigtness", ((QuadCurveEdgeRealizer) er).getStraightness());
    }
    // Both ratio and height are written whatever the mode; arcType records which one is fixed, and
    // any mode other than FIXED_HEIGHT is written as fixedRatio.
    if (er instanceof ArcHandle) {
      ArcHandle arc = (ArcHandle) er;
      xmlWriter.writeStringAttribute("arcType", arc.getMode() == ArcHandle.FIXED_HEIGHT ? "fixedHeight" : "fixedRatio");
      xmlWriter.writeAttribute("arcRatio", arc.getRatio());
      xmlWriter.writeAttribute("arcHeight", arc.getHeight());
    }
    // The Line scope comes after all attributes; an edge with two bends gives four points: source,
    // both bends, target.
    xmlWriter.beginScope("Line");
    point(xmlWriter, er.getSourcePoint2().getX(), er.getSourcePoint2().getY());
    for (int i = 0; i < er.getPointCount(); i++) {
      point(xmlWriter, er.getPoint(i).getXCoord(), er.getPoint(i).getYCoord());
    }
    point(xmlWriter, er.getTargetPoint2().getX(), er.getTargetPoint2().getY());
    xmlWriter.endScope();
  }

  private static void point(XmlWriter xmlWriter, double x, double y) throws IOException {
    xmlWriter.beginScope("point");
    xmlWriter.writeAttribute("x", x);
    xmlWriter.writeAttribute("y", y);
    xmlWriter.endScope();
  }

  private static String type(EdgeRealizer er) {
    // ArcHandle is tested first, so a realizer that also matches another type is written as arc;
    // an unmatched one is polyline.
    if (er instanceof ArcHandle) {
      return "arc";
    } else if (er instanceof SplineEdgeRealizer) {
      return "spline";
    } else if (er instanceof BezierEdgeRealizer) {
      return "bezier";
    } else if (er instanceof QuadCurveEdgeRealizer) {
      return "quadCurve";
    }
    return "polyline";
  }

  /**
   * The name written for a line kind: line, dashed or dotted.
   */
  public static String if_(byte kind) {
    // Any kind other than 1 or 2, including 0, is written as line.
    switch (kind) {
      case 1:
        return "dashed";
      case 2:
        return "dotted";
      default:
        return "line";
    }
  }
}
