package y.layout.grouping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.layout.DelegatingLayouter;
import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;

/**
 * Makes the parent relation given by the node id and parent node id data
 * providers explicit by temporary edges from each node to its parent while
 * the next layouter runs.
 */
public class GroupedNodesLayouter extends DelegatingLayouter {

  /**
   * Adds an edge from every node to its parent, asks the next layouter
   * whether it can handle the graph and removes the added edges again.
   * @return true if there is no next layouter or the next layouter can handle the graph
   */
  public boolean canLayout(LayoutGraphAdapter graph) {
    // Stays true when there is no next layouter, so a grouped graph with no delegate counts as
    // layoutable.
    boolean subResult = true;

    // check whether we have a compound graph
    if (GraphView.hasAllKeys(graph)) {

      Layouter subLayouter = getNext();
      if (subLayouter != null) {

        DataMap nodeToIdMap = graph.getDataProvider(GroupingKeys.nodeIdKey);
        DataMap nodeToParentMap = graph.getDataProvider(GroupingKeys.parentNodeIdKey);

        // register all used indices
        Map idMap = new HashMap();
        NodeCursor nodes = graph.nodes();
        while (nodes.ok()) {
          // Nodes with the same identifier overwrite each other, so the last such node becomes the
          // parent for that id.
          idMap.put(nodeToIdMap.getObject(nodes.node()), nodes.node());
          nodes.next();
        }

        // introduce all child->parent relations by explicit 'dummy' edges
        ArrayList edges = new ArrayList(graph.edgeCount());

        nodes = graph.nodes();
        Object parentId;
        while (nodes.ok()) {
          Node v = nodes.node();
          parentId = nodeToParentMap.getObject(v);
          if (parentId != null) {
            Node parent = (Node) idMap.get(parentId);
            // A parent id matching no node adds no edge.
            if (parent != null) {
              edges.add(graph.createEdge(v, parent));
            }
          }
          nodes.next();
        }

        // The temporary edges are removed afterwards even though the result has already been
        // taken; if canLayout throws, they stay in the graph.
        subResult &= subLayouter.canLayout(graph);

        // remove all 'dummy' edges from the graph.
        for (int i = 0; i < edges.size(); ++i) {
          graph.removeEdge((Edge) edges.get(i));
        }

      }

    } else {

      // pass-through
      Layouter subChecker = getNext();
      if (subChecker != null) {
        subResult = subChecker.canLayout(graph);
      }

    }

    return subResult;
  }

  /**
   * Adds an edge from every node to its parent, runs the next layouter and
   * removes the added edges again.
   */
  public void doLayout(LayoutGraphAdapter graph) {

    // check whether we have a compound graph
    if (GraphView.hasAllKeys(graph)) {

      Layouter subLayouter = getNext();
      if (subLayouter != null) {

        DataMap nodeToIdMap = graph.getDataProvider(GroupingKeys.nodeIdKey);
        DataMap nodeToParentMap = graph.getDataProvider(GroupingKeys.parentNodeIdKey);

        // register all used indices
        Map idMap = new HashMap();
        NodeCursor nodes = graph.nodes();
        while (nodes.ok()) {
          idMap.put(nodeToIdMap.getObject(nodes.node()), nodes.node());
          nodes.next();
        }

        // introduce a new 'dummy' edge for every child->parent relation
        ArrayList edges = new ArrayList(graph.edgeCount());

        nodes = graph.nodes();
        Object parentId;
        while (nodes.ok()) {
          Node v = nodes.node();
          parentId = nodeToParentMap.getObject(v);
          if (parentId != null) {
            Node parent = (Node) idMap.get(parentId);
            if (parent != null) {
              edges.add(graph.createEdge(v, parent));
            }
          }
          nodes.next();
        }

        // do the layout with the adopted structure
        subLayouter.doLayout(graph);

        // remove all 'dummy' edges from the graph.
        for (int i = 0; i < edges.size(); ++i) {
          graph.removeEdge((Edge) edges.get(i));
        }
      }

    } else {

      // pass-through
      Layouter subLayouter = getNext();
      if (subLayouter != null) {
        subLayouter.doLayout(graph);
      }

    }

  }

}
