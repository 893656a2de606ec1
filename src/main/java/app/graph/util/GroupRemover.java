package app.graph.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import y.slotmap.BendCursor;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Helper class for removing, deleting and restoring whole node groups.
 * A group is represented by all nodes that have the same group attribute
 * in the DataMap passed to {@link #setMapper(DataMap)}.
 * The group attribute passed to the methods is only used as a key and
 * is compared by equals() or identity.
 */
public class GroupRemover {

  /**
   * Each bucket holds one group's nodes, its internal edges (each recorded once), and its edges to
   * other groups.
   */
  static final class GroupBucket {
    List nodes = new ArrayList(32);
    List internalEdges = new ArrayList(32);
    List edges = new ArrayList(16);
  }

  private Graph2 graph;
  private List removedEdges;
  private List removedNodes;
  private boolean notRemoving = true;
  private DataMap mapper;
  private Map groups;

  /**
   * Stands in for a <code>null</code> group as key in <code>groups</code>.
   */
  private final static Object NULL_KEY = new Object();

  /**
   * Create a new group remover for the given graph.
   * All available nodes are added to this structure using the
   * given DataMap for grouping them.
   * <p>
   * It is therefore advised to recompute these nodes by calling
   * {@link #setMapper(DataMap)} if the graph is likely to change while this
   * object is referenced.
   * </p>
   */
  public GroupRemover(Graph2 graph, DataMap mapper) {
    this.graph = graph;
    // These are initial capacities from the current counts. The lists still grow.
    removedEdges = new ArrayList(graph.edgeCount());
    removedNodes = new ArrayList(graph.nodeCount());
    setMapper(mapper);
  }

  /**
   * Calculates an internal map that links groups to containing and affected nodes.
   */
  public void setMapper(DataMap mapper) {
    // The map is rebuilt from scratch, so buckets from an earlier mapper are dropped.
    this.groups = new HashMap();
    this.mapper = mapper;

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      //retrieve group info
      Object group = mapper.getObject(node);

      GroupBucket gb = (GroupBucket) groups.get(group == null ? NULL_KEY : group);

      if (gb == null) {
        //there is none yet, create and add
        gb = new GroupBucket();
        groups.put(group == null ? NULL_KEY : group, gb);
      }
      gb.nodes.add(node);
      //handle outgoing edges first
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Object onGroup = mapper.getObject(e.target());
        if (onGroup == group || (onGroup != null && onGroup.equals(group))) {
          //do nothing
        } else {
          // An edge between two groups lands in both endpoint buckets: as an out-edge at its
          // source and as an in-edge at its target.
          gb.edges.add(e);
        }
      }

      //handle incoming edges
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        Object onGroup = mapper.getObject(e.source());
        if (onGroup == group || (onGroup != null && onGroup.equals(group))) {
          // A self-loop is recorded here as internal.
          gb.internalEdges.add(e);
        } else {
          gb.edges.add(e);
        }
      }
    }
  }

  /**
   * Removes all nodes recorded for the given group.
   * <p>
   * Call setMapper when the group to element mapping has been changed, which
   * ensures that the internal structure is recalculated.
   * </p>
   *
   * @param group the group to remove
   */
  public void removeGroup(Object group) {
    GroupBucket gb = (GroupBucket) groups.get(group == null ? NULL_KEY : group);
    if (gb != null) {
      // The nodes are visited in reverse order of recording. removeNode ignores nodes no longer in
      // the graph.
      for (int i = gb.nodes.size() - 1; i >= 0; i--) {
        removeNode((Node) gb.nodes.get(i));
      }
    }
  }

  /**
   * Calls <code>deleteNode</code> for the recorded nodes of the given group that are
   * not in the graph, <code>deleteEdge</code> for its internal edges that are not
   * in the graph, and <code>deleteEdge</code> for its edges to other groups that are
   * not in the graph while both their end nodes are.
   * <p>
   * Call setMapper when the group to element mapping has been changed, which
   * ensures that the internal structure is recalculated.
   * </p>
   *
   * @param group the group to delete
   */
  public void deleteGroup(Object group) {
    GroupBucket gb = (GroupBucket) groups.get(group == null ? NULL_KEY : group);
    if (gb != null) {
      //nodes of the current group
      for (int i = gb.nodes.size() - 1; i >= 0; i--) {
        Node n = (Node) gb.nodes.get(i);
        if (!graph.contains(n)) {
          deleteNode(n);
        }
      }
      // Nodes are handled before edges, so both ends of an internal edge are present first.
      for (int i = gb.internalEdges.size() - 1; i >= 0; i--) {
        Edge e = (Edge) gb.internalEdges.get(i);
        if (!graph.contains(e)) { //cheap check against multiple insertion using deleteNode before
          deleteEdge(e);
        }
      }
      for (int i = gb.edges.size() - 1; i >= 0; i--) {
        Edge e = (Edge) gb.edges.get(i);
        // An edge to another group is handled only when that group's end node is in the graph too.
        if (graph.contains(e.target()) && graph.contains(e.source()) && !graph.contains(e)) {
          deleteEdge(e);
        }
      }
    }
  }

  /**
   * Removes all nodes of the graph that are not in the given group, then calls
   * <code>deleteNode</code> for the recorded nodes of the group that are not in the
   * graph and <code>deleteEdge</code> for its internal edges that are not in the graph.
   * <p>
   * Call setMapper when the group to element mapping has been changed, which
   * ensures that the internal structure is recalculated.
   * </p>
   *
   * @param group the group to keep, remove all others
   */
  public void removeOtherGroups(Object group) {
    //remove all nodes not within the given group
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      //retrieve group info
      Object onGroup = mapper.getObject(node);
      // Same identity-or-equals test as in setMapper, so nodes of the kept group stay.
      if (onGroup == group || (group != null && group.equals(onGroup))) {
        //do nothing
      } else {
        // Edges to the kept group are removed along with these nodes and are not restored below.
        removeNode(node);
      }
    }
    GroupBucket gb = (GroupBucket) groups.get(group == null ? NULL_KEY : group);
    if (gb != null) {
      //nodes of the current group
      for (int i = gb.nodes.size() - 1; i >= 0; i--) {
        Node n = (Node) gb.nodes.get(i);
        if (!graph.contains(n)) {
          deleteNode(n);
        }
      }
      for (int i = gb.internalEdges.size() - 1; i >= 0; i--) {
        Edge e = (Edge) gb.internalEdges.get(i);
        if (!graph.contains(e)) { //cheap check against multiple insertion using deleteNode before
          deleteEdge(e);
        }
      }
    }
  }

  /**
   * Selects the graph operations used by {@link #removeNode removeNode},
   * {@link #removeEdge removeEdge}, <code>deleteNode</code> and <code>deleteEdge</code>.
   * <p>
   * Default: <code>false</code>.</p>
   *
   * @param b True to hide and unhide the objects, false to remove and reinsert them.
   */
  public void setNotRemoving(boolean b) {
    notRemoving = !b;
  }

  /**
   * @return True if the objects are hidden and unhidden,
   *         false if they are removed and reinserted.
   */
  public boolean getNotRemoving() {
    return !notRemoving;
  }

  /**
   * Removes all nodes in the graph.
   */
  public void removeAllNodes() {
    for (NodeCursor cur = graph.nodes(); cur.ok(); cur.next()) {
      removeNode(cur.node());
    }
  }

  /**
   * Removes all edges in the graph.
   */
  public void removeAllEdges() {
    for (EdgeCursor cur = graph.edges(); cur.ok(); cur.next()) {
      removeEdge(cur.edge());
    }
  }

  /**
   * Removes all edges for which {@link Edge#isSelfLoop()} holds.
   */
  public void removeMarkedEdges() {
    for (EdgeCursor cur = graph.edges(); cur.ok(); cur.next()) {
      if (cur.edge().isSelfLoop()) {
        removeEdge(cur.edge());
      }
    }
  }

  /**
   * Convenience method which calls {@link #removeMarkedEdges removeMarkedEdges}
   * and {@link #rebindEdgeEndpoints rebindEdgeEndpoints} in this order.
   */
  public void cleanup() {
    removeMarkedEdges();
    rebindEdgeEndpoints();
  }

  /**
   * Removes all but one edge between each pair of nodes that are connected
   * by more than one edge.
   */
  public void rebindEdgeEndpoints() {
    NodeMap tmp = graph.createNodeMap();
    for (NodeCursor nCur = graph.nodes(); nCur.ok(); nCur.next()) {
      Node sNode = nCur.node();
      Node tNode;

      //fill temporary map with the first edge found to each neighbour of sNode
      for (EdgeCursor ec = sNode.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        tNode = e.opposite(sNode);
        Edge cand = (Edge) tmp.getObject(tNode);
        if (cand != e) {
          if (cand == null) {
            tmp.setObject(tNode, e);
          } else {
            //there is another edge connecting sNode and tNode
            removeEdge(e);
          }
        }
      }
      //delete links in temporary map
      for (EdgeCursor ec = sNode.edges(); ec.ok(); ec.next()) {
        tNode = ec.edge().opposite(sNode);
        tmp.setObject(tNode, null);
      }
    }
    graph.disposeNodeMap(tmp);
  }

  /**
   * Calls {@link #flushRemovedNodes()} and then {@link #flushRemovedEdges()}.
   */
  public void flushPending() {
    flushRemovedNodes();
    flushRemovedEdges();
  }

  /**
   * Calls the <code>deleteNode</code> method for each node that has
   * been removed via <code>removeNode</code> and is not in the graph,
   * then clears the removed nodes.
   */
  public void flushRemovedNodes() {
    // Entries are processed newest first, then the list is cleared whether or not each entry was
    // handled.
    for (int i = removedNodes.size() - 1; i >= 0; i--) {
      Node v = (Node) removedNodes.get(i);
      if (!graph.contains(v)) {
        deleteNode(v);
      }
    }
    removedNodes.clear();
  }

  /**
   * Calls the <code>deleteEdge</code> method for each edge that has
   * been removed via <code>removeEdge</code> or by the
   * <code>removeNode</code> method and is not in the graph,
   * then clears the removed edges.
   */
  public void flushRemovedEdges() {
    // Edges are processed newest first, then the list is cleared.
    for (int i = removedEdges.size() - 1; i >= 0; i--) {
      Edge e = (Edge) removedEdges.get(i);
      if (!graph.contains(e)) {
        deleteEdge(e);
      }
    }
    removedEdges.clear();
  }

  /**
   * Removes the given node and adjacent edges and records them, if the node is in the graph.
   * <p/>
   * Depending on the state of <code>{@link #notRemoving}</code>, this method calls
   * either {@link Graph2#removeEdge(Edge)} and {@link Graph2#removeNode(Node)}
   * or {@link Graph2#hideEdge(Edge)} and {@link Graph2#hideNode(Node)}
   * on the corresponding graph.
   *
   * @param v The node to be removed.
   */
  public void removeNode(Node v) {
    //check if node is still there (could already be deleted)
    if (!graph.contains(v)) {
      // Nodes already removed or hidden are skipped, which keeps repeated calls from recording
      // them twice.
      return;
    }
    //remove incident edges
    Edge adj, tmp;
    // The next edge is read before tmp leaves the out-edge chain.
    for (adj = v.firstOutEdge(); adj != null; ) {
      tmp = adj;
      adj = adj.nextOutEdge();
      removedEdges.add(tmp);
      if (notRemoving) {
        graph.removeEdge(tmp);
      } else {
        graph.hideEdge(tmp);
      }
    }
    for (adj = v.firstInEdge(); adj != null; ) {
      tmp = adj;
      adj = adj.nextInEdge();
      removedEdges.add(tmp);
      if (notRemoving) {
        graph.removeEdge(tmp);
      } else {
        graph.hideEdge(tmp);
      }
    }

    //remove node
    removedNodes.add(v);
    if (notRemoving) {
      graph.removeNode(v);
    } else {
      graph.hideNode(v);
    }
  }

  /**
   * Removes the given edge and records it, if the edge is in the graph.
   * <p/>
   * Depending on the state of <code>{@link #notRemoving}</code>, this method calls
   * either {@link Graph2#removeEdge(Edge)} or {@link Graph2#hideEdge(Edge)}
   * on the corresponding graph.
   *
   * @param e The edge to remove.
   */
  public void removeEdge(Edge e) {
    //check if edge is still there
    if (!graph.contains(e)) {
      // Only edges present in the graph are recorded, so an edge removed by an earlier removeNode
      // is not listed again.
      return;
    }
    removedEdges.add(e);
    if (notRemoving) {
      graph.removeEdge(e);
    } else {
      graph.hideEdge(e);
    }
  }

  /**
   * Called by {@link #flushRemovedEdges()}, {@link #deleteGroup(Object)}
   * and {@link #removeOtherGroups(Object)}.
   */
  protected void deleteEdge(Edge e) {
    if (notRemoving) {
      graph.reInsertEdge(e);
    } else {
      graph.unhideEdge(e);
    }
  }

  /**
   * Called by {@link #flushRemovedNodes()}, {@link #deleteGroup(Object)}
   * and {@link #removeOtherGroups(Object)}.
   */
  protected void deleteNode(Node v) {
    if (notRemoving) {
      graph.reInsertNode(v);
    } else {
      graph.unhideNode(v);
    }
  }

  /**
   * @return The graph.
   */
  public Graph2 getGraph() {
    return graph;
  }

  /**
   * Removes the edges in the given list.
   * This method calls the <code>removeEdge</code> method for
   * each edge in the given list.
   *
   * @param edges A list of edges to be removed.
   * @see #removeEdge(Edge)
   */
  public void removeEdges(EdgeList edges) {
    ListCell c = edges.firstCell();
    while (c != null) {
      removeEdge((Edge) c.getValue());
      c = c.getNext();
    }
  }

  /**
   * Removes the nodes in the given list.
   * This method calls the <code>removeNode</code> method for
   * each node in the given list.
   *
   * @param nodes A list of nodes to be removed.
   * @see #removeNode(Node)
   */
  public void removeNodes(NodeList2 nodes) {
    ListCell c = nodes.firstCell();
    while (c != null) {
      removeNode((Node) c.getValue());
      c = c.getNext();
    }
  }

  /**
   * Removes the edges returned by the given cursor.
   * This method calls the <code>removeEdge</code> method for
   * each edge returned by the cursor.
   * Afterwards the cursor is past its last element.
   *
   * @param cur A cursor of edges to be removed.
   * @see #removeEdge(Edge)
   */
  public void removeEdgeCursor(EdgeCursor cur) {
    while (cur.ok()) {
      removeEdge(cur.edge());
      cur.next();
    }
  }

  /**
   * Removes the nodes returned by the given cursor.
   * This method calls the <code>removeNode</code> method for
   * each node returned by the cursor.
   * Afterwards the cursor is past its last element.
   *
   * @param cur A cursor of nodes to be removed.
   * @see #removeNode(Node)
   */
  public void removeNodeCursor(NodeCursor cur) {
    while (cur.ok()) {
      removeNode(cur.node());
      cur.next();
    }
  }

  /**
   * Removes the nodes and edges returned by the given cursor.
   * This method calls the <code>removeEdge</code> respectively
   * <code>removeNode</code> method for each edge / node returned
   * by the cursor.
   * Afterwards the cursor is past its last element.
   *
   * @param cur A cursor of nodes / edges to be removed.
   * @see #removeNode(Node)
   * @see #removeEdge(Edge)
   */
  public void removeItems(BendCursor cur) {
    while (cur.ok()) {
      Object o = cur.current();
      if (o instanceof Node) {
        removeNode((Node) o);
      } else if (o instanceof Edge) {
        removeEdge((Edge) o);
      } else {
        throw new ClassCastException("Node or Edge expected");
      }
      cur.next();
    }
  }

}
