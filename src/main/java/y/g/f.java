package y.g;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import graph.view.Graph2D;
import graphml.io.DefaultHandlerFactory;
import graphml.io.ElementHandler;
import graphml.io.GraphMLWriterFactory;
import graphml.io.Parser;
import graphml.io.XmlWriter;
import y.g.a.y_2;

/**
 * Reads and writes GML: bracketed keys and values, the graph with its nodes and edges and their
 * graphics.
 */
public class f extends e {

  public void write(Graph2D graph, OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    new GraphMLWriterFactory().createRootWriter().write(graph, new XmlWriter(writer));
    writer.flush();
  }

  public void read(Graph2D graph, InputStream in) throws IOException {
    new Parser(createRootHandler(graph)).parse(new BufferedReader(new InputStreamReader(in, "UTF-8")));
  }

  /**
   * The handlers of the reader, with a graph builder that also puts the nodes read into the
   * groups read, where the graph has a hierarchy manager.
   */
  static Parser.Handler createRootHandler(Graph2D graph) {
    return new DefaultHandlerFactory() {
      public Parser.Handler createGraphHandler(Graph2D view, Parser.Handler rootParser) {
        y_2 builder = new y_2(view);
        builder.addChild("node", (ElementHandler) createNodeHandler(view, builder));
        builder.addChild("edge", (ElementHandler) createEdgeHandler(view, builder));
        return builder;
      }
    }.createRootHandler(graph);
  }

  /**
   * Writes a colour as #RRGGBB, with its alpha value appended where it is not opaque.
   */
  public static String a(Color color) {
    String s = "#" + hex(color.getRed()) + hex(color.getGreen()) + hex(color.getBlue());
    return color.getAlpha() == 255 ? s : s + hex(color.getAlpha());
  }

  private static String hex(int value) {
    return value < 16 ? "0" + Integer.toHexString(value) : Integer.toHexString(value);
  }
}
