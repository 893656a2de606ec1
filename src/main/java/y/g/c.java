/*
 * Serialises a Graph2D through Java object streams, mapping each node to its array index so that
 * edge ends and group parents are stored as integers. read consumes fields in exactly the order
 * write produces them, so a change to one method needs the same change in the other.
 */
package y.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import graph.view.AbstractNodeView;
import graph.view.ClassNames;
import graph.view.EdgeRealizer;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeList2;

/**
 * Reads and writes the library's binary graph format: the nodes with their realizers, the edges
 * with the positions of their ends and their realizers, each realizer by class name and its own
 * stream form, then for every node whether it is a group node and the position of its group.
 */
public class c extends e {
  /**
   * Written first and checked first; any other leading byte makes read throw IOException.
   */
  private static final byte FORMAT = 1;
  /** The objects that realizers write: strings, numbers, colours, fonts with their attributes, icons. */
  private static final String ALLOWED =
      "java.lang.*;java.awt.*;java.awt.font.*;java.awt.geom.*;java.text.*;java.util.Hashtable;java.util.Map$Entry;javax.swing.ImageIcon;!*";

  public void write(Graph2D graph, OutputStream out) throws IOException {
    ObjectOutputStream oos = new ObjectOutputStream(out);
    HierarchyManager hm = HierarchyManager.findManager(graph);
    Node[] nodes = graph.getNodeArray();
    Map positions = new HashMap();
    oos.writeByte(FORMAT);
    oos.writeInt(nodes.length);
    for (int i = 0; i < nodes.length; i++) {
      // A node's index in this map is its position in the stream, and read rebuilds the same array
      // from it.
      positions.put(nodes[i], new Integer(i));
      AbstractNodeView r = graph.getRealizer(nodes[i]);
      oos.writeObject(ClassNames.toPersistentName(r.getClass().getName()));
      r.writeTo(oos);
    }
    oos.writeInt(graph.edgeCount());
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      oos.writeInt(((Integer) positions.get(edge.source())).intValue());
      oos.writeInt(((Integer) positions.get(edge.target())).intValue());
      EdgeRealizer r = graph.getRealizer(edge);
      oos.writeObject(ClassNames.toPersistentName(r.getClass().getName()));
      r.write(oos);
    }
    for (int i = 0; i < nodes.length; i++) {
      Node parent = hm == null ? null : hm.getParentNode(nodes[i]);
      oos.writeBoolean(hm != null && hm.isGrouped(nodes[i]));
      // A null parent, or a parent with no index, is written as -1, since the map holds no null
      // key.
      oos.writeInt(positions.containsKey(parent) ? ((Integer) positions.get(parent)).intValue() : -1);
    }
    oos.flush();
  }

  /**
   * The groups are made only where the graph has a hierarchy manager.
   */
  public void read(Graph2D graph, InputStream in) throws IOException {
    ObjectInputStream ois = new ObjectInputStream(in);
    // Set before the first readObject, so realizer data read later is checked too; the closing !*
    // rejects any class not matched by the earlier patterns.
    ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(ALLOWED));
    try {
      if (ois.readByte() != FORMAT) {
        throw new IOException("Unknown format");
      }
      Node[] nodes = new Node[ois.readInt()];
      for (int i = 0; i < nodes.length; i++) {
        AbstractNodeView r = (AbstractNodeView) newInstance((String) ois.readObject(), AbstractNodeView.class);
        r.readFrom(ois);
        nodes[i] = graph.createNode(r);
      }
      // Counts down from the stored edge count; zero reads no edges.
      for (int i = ois.readInt(); i > 0; i--) {
        Node source = nodes[ois.readInt()];
        Node target = nodes[ois.readInt()];
        EdgeRealizer r = (EdgeRealizer) newInstance((String) ois.readObject(), EdgeRealizer.class);
        r.read(ois);
        graph.createEdge(source, target, r);
      }
      HierarchyManager hm = HierarchyManager.findManager(graph);
      int[] parents = new int[nodes.length];
      for (int i = 0; i < nodes.length; i++) {
        // The flag is read even without a hierarchy manager, so the parent index that follows
        // stays aligned.
        if (ois.readBoolean() && hm != null) {
          hm.convertToGroup(nodes[i]);
        }
        parents[i] = ois.readInt();
      }
      // Runs as a second pass after every group flag is applied, so a parent that appears later in
      // the array is already a group.
      for (int i = 0; i < nodes.length; i++) {
        if (hm != null && parents[i] >= 0) {
          hm.placeNodesUnder(new NodeList2(nodes[i]), nodes[parents[i]]);
        }
      }
    } catch (ClassNotFoundException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  private static Object newInstance(String persistentName, Class type) throws IOException, ClassNotFoundException {
    try {
      // Loads the class without initialising it and checks its type before creating anything; a
      // name of any other type fails with IOException.
      Class realizerClass = Class.forName(ClassNames.fromPersistentName(persistentName), false, c.class.getClassLoader());
      if (!type.isAssignableFrom(realizerClass)) {
        throw new IOException("Unexpected realizer class: " + persistentName);
      }
      // Needs an accessible no-argument constructor; construction failures become IOException.
      return realizerClass.newInstance();
    } catch (InstantiationException ex) {
      throw new IOException(ex.getMessage());
    } catch (IllegalAccessException ex) {
      throw new IOException(ex.getMessage());
    }
  }
}
