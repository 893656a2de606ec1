package y.g;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import graph.view.Graph2D;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Reads and writes the trivial graph format: one line per node with its id and label, a line
 * holding #, then one line per edge with the ids of its ends and its label. Node and edge labels
 * can each be left out.
 */
public class j extends e {
  private boolean ignoreNodeLabels;
  private boolean ignoreEdgeLabels;

  /**
   * Sets whether node labels are left out when writing and not set when reading.
   */
  public void for__2(boolean ignore) {
    ignoreNodeLabels = ignore;
  }

  /**
   * Sets whether edge labels are left out when writing and not set when reading.
   */
  public void int__2(boolean ignore) {
    ignoreEdgeLabels = ignore;
  }

  public void write(Graph2D graph, OutputStream out) throws IOException {
    PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Ids are node indices; read uses them only as keys, so any unique word would do.
      writer.println(line(Integer.toString(nc.node().index()), ignoreNodeLabels ? "" : graph.getLabelText(nc.node())));
    }
    writer.println("#");
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // An edge without labels gets empty text, so only its ids are written.
      String label = ignoreEdgeLabels || graph.getRealizer(edge).getLabelCount() == 0 ? "" : graph.getRealizer(edge).getLabelText();
      writer.println(line(edge.source().index() + " " + edge.target().index(), label));
    }
    writer.flush();
  }

  private static String line(String ids, String label) {
    // Newlines become spaces so each item stays on one line; an empty label gives the ids alone.
    return label.length() == 0 ? ids : ids + " " + label.replace('\n', ' ');
  }

  public void read(Graph2D graph, InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    Map nodes = new HashMap();
    boolean edges = false;
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      // Blank lines are skipped anywhere.
      line = line.trim();
      if (line.length() == 0) {
        continue;
      }
      // Any line starting with # switches to edges for good; the rest of that line is ignored.
      if (line.startsWith("#")) {
        edges = true;
        continue;
      }
      // The limit keeps spaces in labels: "1 2 a  b" gives 1, 2 and "a  b", unchanged.
      String[] parts = line.split("\\s+", edges ? 3 : 2);
      if (!edges) {
        Node node = graph.createNode();
        if (parts.length > 1 && !ignoreNodeLabels) {
          graph.setLabelText(node, parts[1]);
        }
        // A repeated id makes another node, and later edges use the newer one.
        nodes.put(parts[0], node);
      } else if (parts.length > 1 && nodes.containsKey(parts[0]) && nodes.containsKey(parts[1])) {
        Edge edge = graph.createEdge((Node) nodes.get(parts[0]), (Node) nodes.get(parts[1]));
        if (parts.length > 2 && !ignoreEdgeLabels) {
          graph.getRealizer(edge).setLabelText(parts[2]);
        }
      } else {
        throw new IOException("Edge between unknown nodes: " + line);
      }
    }
  }
}
