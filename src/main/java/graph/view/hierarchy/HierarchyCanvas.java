/*
 * Holds a private copy of selected nodes, together with their group hierarchy, in its own
 * HierarchyManager over a fresh Graph2D, and pastes new copies of it into a target graph.
 * rebuildHierarchy replaces the held copy from a source graph, and copyHierarchy copies it out
 * again into a graph whose manager is found with findManager. Both directions use copyGraphInto,
 * which recurses into subgraphs. An "empty" property change fires when rebuilding flips whether
 * anything is held.
 */
package graph.view.hierarchy;

import java.util.HashMap;
import java.util.Map;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import graph.view.ClipboardActions;
import graph.view.Graph2D;
import graph.view.ViewContext;

public class HierarchyCanvas extends ClipboardActions {
  /**
   * Stays null until rebuildHierarchy is given a non-empty cursor; until then isEmpty is true and
   * copyHierarchy throws.
   */
  HierarchyManager manager;

  public HierarchyCanvas(ViewContext ctx)
  {
    super(ctx);
  }

  public boolean isEmpty() {
    if (manager == null) {
      return true;
    }
    return manager.getRootGraph().isEmpty();
  }

  public void rebuildHierarchy(Graph2 rootGraph, NodeCursor nodeEnum) {
    HierarchyManager rootManager = HierarchyManager.findManager(rootGraph);

    // An empty cursor leaves the held copy untouched.
    if (nodeEnum.ok()) {
      boolean wasEmpty = isEmpty();

      if (manager != null) {
        // The previous copy is cleared and its manager unregistered before a new manager replaces
        // it.
        manager.getRootGraph().clear();
        manager.unregister();
      }

      manager = new HierarchyManager(new Graph2D());
      // The new manager uses the source's node factory, so subgraphs in the copy are created the
      // same way.
      manager.setNodeFactory(rootManager.getNodeFactory());
      Graph2D newRoot = (Graph2D) manager.getRootGraph();

      copyGraphInto(rootManager, (Graph2D) rootGraph,
                    manager, newRoot,
                    nodeEnum, new HashMap());

      if (wasEmpty != isEmpty()) {
        changeSupport.firePropertyChange("empty", wasEmpty, !wasEmpty);
      }
    }
  }

  private void copyGraphInto(HierarchyManager oldManager, Graph2D oldGraph,
                             HierarchyManager newManager, Graph2D newGraph,
                             NodeCursor nodeEnum, Map nodePairs) {
    // Works in three passes between pre and post events: copy nodes (recursing into subgraphs),
    // rebuild group membership, then copy edges. nodePairs maps old nodes to new ones across every
    // recursion level, so the later passes can find copies made at any depth.
    newGraph.firePreEvent();
    for (nodeEnum.toFirst(); nodeEnum.ok(); nodeEnum.next()) {
      Node n = nodeEnum.node();
      Node n2 = newGraph.createNode(oldGraph.getRealizer(n).copy());
      nodePairs.put(n, n2);

      // A node with a subgraph gets a new subgraph from the factory, attached by moveNode, and
      // that subgraph's nodes are then copied into it recursively.
      if (oldManager.hasSubgraph(n)) {
        Graph2D newSubgraph = (Graph2D)
                                newManager.getNodeFactory().createGraph(newGraph);
        Graph2D oldSubgraph = (Graph2D)
                                oldManager.getGroupGraph(n);
        newManager.moveNode(n2, newSubgraph);

        copyGraphInto(oldManager, oldSubgraph, newManager, newSubgraph,
                      oldSubgraph.nodes(), nodePairs);
      } else if (oldManager.isGrouped(n)) {
        newManager.convertToGroup(n2);
      }
    }

    // Runs after all nodes are copied; children that were not part of the copy map to null and are
    // left out of the group.
    for (nodeEnum.toFirst(); nodeEnum.ok(); nodeEnum.next()) {
      Node n = nodeEnum.node();
      if (oldManager.isGrouped(n)) {
        NodeList2 nodes = new NodeList2();

        NodeCursor e = oldManager.getChildNodes(n);
        while (e.ok()) {
          Node child = e.node();
          Object mapped = nodePairs.get(child);
          if (mapped != null) {
            nodes.add(mapped);
          }
          e.next();
        }

        newManager.placeNodesUnder(nodes, (Node) nodePairs.get(n));
      }
    }

    EdgeCursor edges = oldGraph.edges();
    while (edges.ok()) {
      Edge old = edges.edge();
      Node from = old.source();
      Node to = old.target();

      Node from2 = (Node) nodePairs.get(from);
      Node to2 = (Node) nodePairs.get(to);

      // Edges are copied only when both endpoints were copied, so edges leading outside the
      // selection are dropped.
      if (from2 != null && to2 != null) {
        Edge new2 = newGraph.createEdge(from2, to2,
                               oldGraph.getRealizer(old).copy());
        if (oldManager.isRegisteredEdge(old)) {
          // The registered endpoints are translated through nodePairs just like the edge's own
          // endpoints.
          newManager.registerEdge(new2,
                                  (Node) nodePairs.get(oldManager.getEdgeSource(old)),
                                  (Node) nodePairs.get(oldManager.getEdgeTarget(old)));
        }
      }
      edges.next();
    }

    newGraph.firePostEvent();
  }

  public NodeList2 copyHierarchy(Graph2 root, double x, double y) {
    if (manager != null) {
      Graph2D gv = (Graph2D)manager.getRootGraph();
      // Moves the held copy itself, so the position is kept for later pastes.
      gv.moveTo(x, y);

      return copyHierarchy(root);
    }
    // Reached when nothing has been copied in yet.
    throw new IllegalStateException("no HierarchyManager found");
  }

  public NodeList2 copyHierarchy(Graph2 root) {
    HierarchyManager rootManager = HierarchyManager.findManager(root);
    if (manager != null) {
      Graph2D myRoot = (Graph2D) manager.getRootGraph();
      Map map = new HashMap();
      // Each call creates fresh nodes, so repeated pastes never share nodes with one another or
      // with the held copy.
      copyGraphInto(manager, myRoot,
                    rootManager, (Graph2D) root,
                    myRoot.nodes(), map);

      // The list holds every new node at every depth, in the map's iteration order, which HashMap
      // leaves undefined.
      return new NodeList2((Node[]) map.values().toArray(new Node[map.size()]));
    } else {
      throw new IllegalStateException("no HierarchyManager found");
    }
  }

}
