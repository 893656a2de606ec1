package y.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import graph.view.Graph2D;
import graphml.io.GraphMLWriterFactory;
import graphml.io.ai;
import y.g.a.w;

/**
 * Reads and writes GML over XML: the keys and scopes of GML as attribute and section elements in
 * one xgml section.
 */
public class q extends e {

  public void write(Graph2D graph, OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    // The declared encoding must match the UTF-8 charset of the writer above.
    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.getProperty("line.separator"));
    w xml = new w(writer);
    xml.beginScope("xgml");
    new GraphMLWriterFactory().createRootWriter().write(graph, xml);
    // Flushes but never closes the writer, so the caller's stream stays open.
    xml.endScope();
    writer.flush();
  }

  public void read(Graph2D graph, InputStream in) throws IOException {
    new ai().parse(in, f.createRootHandler(graph));
  }
}
