/*
 * Event sent by a HierarchyManager, carrying a kind byte, a subject that may or may not be a
 * graph, and a payload whose type depends on the kind.
 */
package graph.view.hierarchy;

import java.util.EventObject;

import y.slotmap.Graph2;

public class HierarchyEvent extends EventObject {
  private byte kind;
  private Object payload;
  private Object subject;

  /**
   * No constant has the value 9.
   */
  public static final byte
      TYPE_NONE = 0,
      TYPE_INIT = 1,
      TYPE_SOURCE = 2,
      TYPE_NEW = 3,
      TYPE_SUBGRAPH_CREATED = 4,
      TYPE_SUBGRAPH_REMOVED = 5,
      TYPE_NODE_CHANGED = 6,
      TYPE_EDGE_CHANGED = 7,
      TYPE_PARENT_CHANGED = 8,
      TYPE_GROUP_CREATED = 10,
      TYPE_GROUP_REMOVED = 11;

  public HierarchyEvent(HierarchyManager source, byte kind,
                        Graph2 subj, Object payload) {
    super(source);
    this.kind = kind;
    this.subject = subj;
    this.payload = payload;
  }

  /**
   * Accepts any subject, for example a node; getGraph returns the subject only when it is a
   * Graph2.
   */
  public HierarchyEvent(HierarchyManager source, byte kind,
                        Object subj, Object payload) {
    super(source);
    this.kind = kind;
    this.subject = subj;
    this.payload = payload;
  }

  public HierarchyManager getManager() {
    return (HierarchyManager)getSource();
  }

  public byte getKind() {
    return kind;
  }

  public Graph2 getGraph() {
    // Returns null for subjects that are not graphs, such as the node subject of a
    // TYPE_PARENT_CHANGED event.
    return (subject instanceof Graph2) ? (Graph2)subject
        : null;
  }

  public Object getSubject() {
    return subject;
  }

  public Object getPayload() {
    return payload;
  }
}
