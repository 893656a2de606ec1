package y.g;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import graph.view.Graph2D;

/**
 * Writes graphs to files in one format and reads them back.
 */
public abstract class e {

  /**
   * Writes the graph to the named file.
   */
  public void a(Graph2D graph, String fileName) throws IOException {
    OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
    try {
      write(graph, out);
    } finally {
      out.close();
    }
  }

  /**
   * Replaces the content of the graph by the graph read from the URL, which the graph then keeps
   * as its URL.
   */
  public void a(Graph2D graph, URL url) throws IOException {
    InputStream in = new BufferedInputStream(url.openStream());
    try {
      graph.clear();
      read(graph, in);
      graph.setURL(url);
    } finally {
      in.close();
    }
  }

  public abstract void write(Graph2D graph, OutputStream out) throws IOException;

  public abstract void read(Graph2D graph, InputStream in) throws IOException;
}
