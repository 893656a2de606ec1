package y.layout.grouping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.layout.LayoutGraphAdapter;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.AbstractMapper;
import app.graph.util.LayoutUtils;

/**
 * Hierarchy view of a graph, built from the data of the <code>GroupingKeys</code>.
 */
public class GraphView implements GroupingKeys {

  /**
   * children == null means a plain node. inEdges and outEdges are set only for group nodes,
   * including the root.
   */
  static final class NodeInfo {

    Node parent;
    NodeList2 children;
    EdgeList inEdges;
    EdgeList outEdges;

    NodeInfo(Node parent, NodeList2 children) {
      this.parent = parent;
      this.children = children;
    }
  }
  private LayoutGraphAdapter graph;
  private NodeMap nodeInfoMap;
  private NodeInfo rootInfo;

  /**
   * Creates a new instance.
   *
   * @param graph The graph to create this view for.
   */
  public GraphView(LayoutGraphAdapter graph) {
    this.graph = graph;
    initialize();
  }

  /**
   * Initialize the structures. By default, the following logic is used:
   * <ul>
   * <li><code>GroupingKeys.parentNodeIdKey</code> will be used to define a
   * parent child hierarchy</li>
   * <li>Nodes with no parent will be children of the root node</li>
   * <li><code>GroupingKeys.nodeIdKey</code> will be used to detect these
   * relations. If no ids are given it will be assumed that the id is the same
   * as the node itself</li>
   * <li>nodes marked with <code>KEY_GROUP</code> are group nodes, even without
   * children</li>
   * </ul>
   */
  protected void initialize() {
    //get all data providers
    DataMap idProvider = graph.getDataProvider(GroupingKeys.nodeIdKey);
    if (idProvider == null) {
      // Without an id map, every node serves as its own id.
      idProvider = new AbstractMapper() {

        @Override
        public Object getObject(Object key) {
          return key;
        }
      };
    }

    DataMap parentIdProvider = graph.getDataProvider(GroupingKeys.parentNodeIdKey);
    if (parentIdProvider == null) {
      // Without a parent map, every node becomes a child of the root.
      parentIdProvider = LayoutUtils.constantMap((Object) null);
    }

    DataMap groupProvider = graph.getDataProvider(GroupingKeys.groupKey);
    if (groupProvider == null) {
      // Without a group map, only nodes that have children are groups.
      groupProvider = LayoutUtils.constantMap(Boolean.FALSE);
    }

    nodeInfoMap = createNodeMap(graph);
    rootInfo = new NodeInfo(null, new NodeList2());
    Map id2Node = new HashMap();
    //map ids to nodes
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.current();
      Object id = idProvider.getObject(node);
      // Null is rejected as an id because a null parent id stands for the root.
      if (id == null) {
        throw new IllegalArgumentException("no id defined for node " + node);
      }
      // If ids repeat, the last node with that id wins.
      id2Node.put(id, node);
    }
    //collect nodes and parent structure
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.current();
      Object parentId = parentIdProvider.getObject(node);
      // An unknown or null parent id yields null, which is the root.
      Node parent = (Node) id2Node.get(parentId);
      // getInfo keeps any info already created, so children added while this node was still
      // unvisited are kept.
      NodeInfo info = getInfo(node);
      addChild(getInfo(parent), node);
      info.parent = parent;

      // A flagged group gets an empty child list, so hasChildren is true even with no children.
      if (groupProvider.getBoolean(node)) {
        if (info.children == null) {
          info.children = new NodeList2();
        }
      }
    }

    rebuildEdges(getRoot(), rootInfo);
  }

  /**
   * For a group, collects the edges that cross its border. Children are handled before this
   * group's lists are read.
   */
  private void rebuildEdges(Node node, NodeInfo info) {
    if (info.children == null) {
      return;
    }
    //if there are children:
    //edges of the children that cross the group border become in/out edges of the group node.
    //edges between children are not collected: do not add twice in/out edges!
    Map removeOut = new HashMap();
    Map removeIn = new HashMap();
    EdgeList outEdges = new EdgeList();
    EdgeList inEdges = new EdgeList();

    for (ListCell cell = info.children.firstCell(); cell != null; cell = cell.getNext()) {
      Node n = (Node) cell.getValue();
      for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
        Node parent = getParent(e.source());
        //keep internal edges
        if (parent == node) {
          // An edge whose other end has the same parent stays inside the group and is not
          // recorded.
          continue;
        }
        removeIn.put(e, inEdges.addLast(e));
      }
      for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Node parent = getParent(e.target());
        //keep internal edges
        if (parent == node) {
          continue;
        }
        removeOut.put(e, outEdges.addLast(e));
      }
      //recursion
      rebuildEdges(n, (NodeInfo) nodeInfoMap.getObject(n));
    }

    //set new hierarchy edges
    for (ListCell cell = info.children.firstCell(); cell != null; cell = cell.getNext()) {
      Node n = (Node) cell.getValue();
      NodeInfo ni = (NodeInfo) nodeInfoMap.getObject(n);
      // inEdges and outEdges are always set together, so checking one is enough.
      if (ni.outEdges == null) {
        continue;
      }
      for (ListCell cellE = ni.outEdges.firstCell(); cellE != null; cellE = cellE.getNext()) {
        Edge e = (Edge) cellE.getValue();
        // If the edge was already recorded as entering, it joins two children: its cell is taken
        // out of the in-list again. Otherwise it counts as leaving this group.
        ListCell newCell = (ListCell) removeIn.get(e);
        if (newCell != null) {
          inEdges.removeCell(newCell);
          removeIn.remove(e);
        } else {
          removeOut.put(e, outEdges.addLast(e));
        }
      }
      for (ListCell cellE = ni.inEdges.firstCell(); cellE != null; cellE = cellE.getNext()) {
        Edge e = (Edge) cellE.getValue();
        // Same as above, with in and out swapped.
        ListCell newCell = (ListCell) removeOut.get(e);
        if (newCell != null) {
          outEdges.removeCell(newCell);
          removeOut.remove(e);
        } else {
          removeIn.put(e, inEdges.addLast(e));
        }
      }
    }
    info.inEdges = inEdges;
    info.outEdges = outEdges;
  }

  /**
   * @return The <code>LayoutGraph</code> this instance is a view for.
   */
  public LayoutGraphAdapter getGraph() {
    return graph;
  }

  //register child to parent
  private void addChild(NodeInfo info, Node child) {
    if (info.children == null) {
      info.children = new NodeList2();
    }
    info.children.add(child);
  }

  //create if missing
  private NodeInfo getInfo(Node node) {
    //assume root
    if (node == null) {
      return rootInfo;
    }
    NodeInfo info = (NodeInfo) nodeInfoMap.getObject(node);
    if (info == null) {
      info = new NodeInfo(null, null);
      nodeInfoMap.setObject(node, info);
    }
    return info;
  }

  protected NodeMap createNodeMap(LayoutGraphAdapter graph) {
    return graph.createNodeMap();
  }

  /**
   * Method called by <code>dispose()</code> to hand the node info map back to
   * the graph.
   */
  protected void placeNodes(LayoutGraphAdapter graph, NodeMap nimap) {
    graph.disposeNodeMap(nimap);
  }

  /**
   * @return The parent node of <code>node</code> or <code>null</code> if node
   * is a top level node.
   * @see #getRoot()
   */
  public Node getParent(Node node) {
    // Null is the root, which has no parent.
    if (node == null) {
      throw new IllegalArgumentException("node is root!");
    }
    return ((NodeInfo) nodeInfoMap.getObject(node)).parent;
  }

  /**
   * @return <code>Node</code> instance representing the root element of this
   * hierarchy.
   */
  public Node getRoot() {
    // The root is virtual and represented by null. Methods here take null to mean the root.
    return null;
  }

  /**
   * @return A NodeList containing the children of <code>node</code> or
   * <code>null</code> if <code>node</code> is no group node.
   */
  public NodeList2 getChildren(Node node) {
    // Returns null for plain nodes.
    return node == null ? rootInfo.children : ((NodeInfo) nodeInfoMap.getObject(node)).children;
  }

  /**
   * @return A NodeList containing all transitive children of
   * <code>node</code>.
   */
  public NodeList2 getDescendants(Node node) {
    NodeList2 nodes = new NodeList2();
    collectDescendants(node, nodes);
    return nodes;
  }

  /**
   * Preorder: each node comes before its own descendants. Only call it for nodes where hasChildren
   * is true.
   */
  private void collectDescendants(Node node, NodeList2 nodes) {
    NodeInfo info = node == null ? rootInfo
            : (NodeInfo) nodeInfoMap.getObject(node);
    for (ListCell cell = info.children.firstCell(); cell != null; cell = cell.getNext()) {
      Node child = (Node) cell.getValue();
      nodes.add(child);
      if (hasChildren(child)) {
        collectDescendants(child, nodes);
      }
    }
  }

  /**
   * Convenience method detecting group nodes.
   *
   * @see #getChildren(Node)
   */
  public boolean hasChildren(Node node) {
    // The root always counts as a group.
    return node == null || ((NodeInfo) nodeInfoMap.getObject(node)).children != null;
  }

  /**
   * @return Whether an edge is internal, ie both its nodes have the same parent
   * (including root node as parent). To check, if an edge is connected to a
   * parent, call <code>findRepresentative(node, parent) != null</code>
   */
  public boolean isIntraEdge(Edge e) {
    // Two top-level endpoints both give null, so such an edge is internal.
    return getParent(e.source()) == getParent(e.target());
  }

  /**
   * @return an EdgeList containing list cells of all edges that enter the
   * children of <code>node</code> from outside the group.
   */
  public EdgeList getInEdges(Node node) {
    // A node without info gets one created, and then its lists are null.
    return getInfo(node).inEdges;
  }

  /**
   * @return an EdgeList containing list cells of all edges that leave the
   * children of <code>node</code> to outside the group.
   */
  public EdgeList getOutEdges(Node node) {
    return getInfo(node).outEdges;
  }

  /**
   * @see #getParent(Node)
   */
  public Node findRepresentative(Node node, Node parent) {
    //virtual root does not exist as node anywhere
    if (node == null) {
      throw new IllegalArgumentException("no representative for virtual root!");
    }

    Node curr;
    //get hierarchy upwards
    for (curr = getParent(node); curr != parent && curr != null; curr = getParent(node)) {
      node = curr;
    }
    // parent is not an ancestor of node.
    if (curr == null && parent != null) {
      return null;
    }

    return node;
  }

  /**
   * In case the provided graph inside the constructor is not <code>null</code>,
   * this method should be called at least once before discarding this group
   * instance.
   */
  public void dispose() {
    placeNodes(graph, nodeInfoMap);
    // All accessors need these fields, so the view cannot be used after dispose.
    this.graph = null;
    this.nodeInfoMap = null;
    this.rootInfo = null;
  }

  /**
   * Convenience method.
   */
  public static boolean hasAllKeys(Graph2 graph) {
    return graph.getDataProvider(GroupingKeys.groupKey) != null
            && graph.getDataProvider(GroupingKeys.nodeIdKey) != null
            && graph.getDataProvider(GroupingKeys.parentNodeIdKey) != null;
  }

  /**
   * @return <code>false</code> if the id of a node is also used as a parent id,
   * <code>true</code> otherwise or if not all keys are present.
   */
  public static boolean isConsistent(Graph2 graph) {
    if (!hasAllKeys(graph)) {
      return true;
    }
    DataMap idp = graph.getDataProvider(GroupingKeys.nodeIdKey);
    DataMap pidp = graph.getDataProvider(GroupingKeys.parentNodeIdKey);
    //collect all parent ids
    Set parents = new HashSet();
    NodeCursor nc = graph.nodes();
    // First pass exits early: a node matching its own or an earlier node's parent id. The second
    // pass checks against all parent ids.
    while (nc.ok()) {
      parents.add(pidp.getObject(nc.current()));
      if (parents.contains(idp.getObject(nc.current()))) {
        return false;
      }
      nc.next();
    }
    //no node id may be a parent id
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      if (parents.contains(idp.getObject(nc.current()))) {
        return false;
      }
    }
    return true;
  }
}
