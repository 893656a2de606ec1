package layout.hierarchic.sequencing;

import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.graph.util.LayoutUtils;
import app.path.Point2;

/**
 * Helper class that inserts bend points to all long edges.
 * An edge is considered as long iff the source and target node
 * of the edge are not on adjacent ranks.
 */
class BendInserter implements EdgeRouteStage {

  /**
   * Creates a new instance of BendInserter.
   */
  public BendInserter() {
  }

  /**
   * For all long edges dummy nodes are inserted at all intermediate ranks.
   * The dummy nodes are added to the long edge map.
   * @param graph the LayoutGraph containing the nodes and edges to be layed out
   * @param ranks the rank indices 
   * @param edgeOf the map of dummy nodes to their long edge
   */
  public void insertBends(LayoutGraphAdapter graph, NodeMap ranks, NodeMap edgeOf) {
    for (ListCell cell = graph.getEdgeList().firstCell(); cell != null; cell = cell.getNext()) {
      insertBendChain(graph,(Edge)cell.getValue(),ranks,edgeOf);
    }
  }

  /**
   * Creates dummy nodes for the intermediate ranks.
   * @param graph the Graph containing the nodes and edges to be layed out
   * @param edge the edge that spans the multiple ranks
   * @param ranks the rank indices
   * @param edgeOf the map of dummy nodes to their long edge
   * @return the final dummy node of the chain, or <code>null</code> if the edge was not long
   */
  public Node insertBendChain(LayoutGraphAdapter graph, Edge edge, NodeMap ranks, NodeMap edgeOf) {
    Node source = edge.source();
    Node target = edge.target();
    // Positive only when the target lies at least two ranks below the source; a span of 3 creates
    // two dummy nodes, one on each intermediate rank.
    int sourceIndex = ranks.getInt(target) - ranks.getInt(source);
    if (sourceIndex > 1) {
      NodeMap bendIndex = LayoutUtils.getDummyMap(graph);
      Node bendNode = null;
      Edge last = null;
      Node last_bend = source;
      while (sourceIndex > 1 ) {
        bendNode = graph.createNode();
        bendIndex.setObject(bendNode, LayoutUtils.BEND_DUMMY );
        graph.setSize(bendNode, 1.0, 1.0);
        graph.setLocation(bendNode, Point2.origin);
        last = graph.createEdge(last_bend,bendNode);
        // Only the first segment takes the original edge's first bend, so the start of the path
        // survives the split.
        if (last_bend == source)
          graph.setRelativeSourcePort(last,graph.getRelativeSourcePort(edge));

        // Each dummy sits exactly one rank below its predecessor, so the chain fills every rank
        // between source and target.
        ranks.setInt(bendNode, ranks.getInt(last_bend) + 1);
        // Every dummy maps to the original edge; restoreEdges relies on this mark to find the
        // chain and later delete its nodes.
        edgeOf.setObject(bendNode, edge);
        last_bend = bendNode;
        sourceIndex--;
      }
      // The closing segment takes the original's last bend; the original is removed only after
      // both bends have been copied.
      graph.setRelativeTargetPort(graph.createEdge(last_bend,target),graph.getRelativeTargetPort(edge));
      graph.removeEdge(edge);
      // Returns the dummy nearest the target, not the first one created.
      return bendNode;
    }
    return null;
  }

  /**
   * Replaces all chains of dummy nodes by a single edge.
   * @param graph the Graph containing the nodes and edges to be layed out
   * @param ranks the rank index of all nodes
   * @param edgeOf the map of bend nodes to their "long" edge
   */
  public void restoreEdges(LayoutGraphAdapter graph, NodeMap ranks, NodeMap edgeOf) {
    for (NodeCursor b = graph.nodes(); b.ok();) {
      Node n = b.node();
      Edge orig = (Edge)edgeOf.getObject(n);
      // The original edge is reinserted on the first visit to any of its dummies, so the contains
      // check makes later dummies of the same chain skip.
      if (orig != null && !graph.contains(orig)) {
        // find the first dummy node of the chain
        for (Node m = n.firstInEdge().source(); edgeOf.getObject(m) != null; m = n.firstInEdge().source()) {
          n = m;
        }
        graph.reInsertEdge(orig);

        // collect the points along the chain
        Edge cur = n.firstInEdge();
        CandidateList bends = new CandidateList();
        // Loops while the segment ends in a dummy; the last segment, which ends at the real
        // target, is handled after the loop.
        while (edgeOf.getObject(cur.target()) != null) {
          Point2 p = graph.getSourcePort(cur);
          bends.add(p);
          bends.addAll(graph.getEdgePathAsCollection(cur));
          Point2 target = graph.getTargetPort(cur);
          // A target port equal to the source port is not added twice, which avoids a zero-length
          // step in the path.
          if (!target.equals(p)) {
            bends.add(target);
          }
          cur = cur.target().firstOutEdge();
        }
        Point2 p = graph.getSourcePort(cur);
        bends.add(p);
        bends.addAll(graph.getEdgePathAsCollection(cur));
        Point2 target = graph.getTargetPort(cur);
        if (!target.equals(p)) {
          bends.add(target);
        }

        graph.setPathFromCollection(orig, bends);
      }
      b.next();
    }
    // Dummies are removed in a separate pass, after every chain has been read, so no chain loses
    // segments while it is still being walked.
    for (NodeCursor c = graph.nodes(); c.ok();) {
      if (edgeOf.getObject(c.node()) != null) {
        graph.removeNode(c.node());
      }
      c.next();
    }
  }

}
