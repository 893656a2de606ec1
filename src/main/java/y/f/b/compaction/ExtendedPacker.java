/*
 * Compacts the x constraint graph and then the y graph. For each graph, it copies every edge's
 * required distance and cost into int maps. Unless skipped, it runs a VerticalPacker first. It
 * then reads segment positions and raises the cost of edges that carry a segment's distance edge.
 * Finally it passes the graph, positions, costs and distances to QualeVio.solve and writes the
 * resulting positions back to the segments.
 */
package y.f.b.compaction;

import app.graph.util.Log;
import y.layout.orthogonal.edgeports.GraphSource;
import y.qualevio.QualeVio;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/**
 * QualeVio style compactor.
 *
 */
public class ExtendedPacker implements Compactor {
  private boolean skipPostProcess;

  public ExtendedPacker() {
    skipPostProcess = false;
  }


  public void compact (GraphSource si, ConstraintGraph xconstraints, ConstraintGraph yconstraints) {
    Log.log(this, 3, "Simplex Compaction");
    compactGraph (xconstraints);
    compactGraph (yconstraints);    
  }

  public void setSkipPostProcess (boolean b) {
    skipPostProcess = b;
  }

  /**
   * transform the layout in the constraint graph
   */
  public void compactGraph (ConstraintGraph constraints) {
    Graph2 graph = constraints.getGraph();

    // u holds edge costs, c holds required distances, and p holds node positions.
    EdgeMap u = graph.createEdgeMap();
    EdgeMap c = graph.createEdgeMap();
    NodeMap p = graph.createNodeMap();
    NodeMap adjList = graph.createNodeMap();
    NodeCursor aNodeCursor;
    EdgeCursor aEdgeCursor;

    // attach an empty edge list to each node
    aNodeCursor = graph.nodes();
    while (aNodeCursor.ok()) {
      EdgeList eList = new EdgeList();
      adjList.setObject (aNodeCursor.node(), eList);
      aNodeCursor.next();
    }

     
    // foreach edge (int) 
    aEdgeCursor = graph.edges();
    while (aEdgeCursor.ok()) {
      // In matrix mode getWeight yields the longest-path distance rather than the edge's own
      // weight.
      c.setInt (aEdgeCursor.getData(), (int)constraints.getWeight (aEdgeCursor.getData()));
      u.setInt (aEdgeCursor.getData(), constraints.getEdgeValue (aEdgeCursor.getData()));
      aEdgeCursor.next();
    }

    // The packer runs before positions are copied into p.
    if (skipPostProcess == false) {
      VerticalPacker vp = new VerticalPacker();
      vp.pack(constraints);
    }
    // store the positions in an int
    aNodeCursor = graph.nodes();
    while (aNodeCursor.ok()) {
      Segment node = constraints.getNode(aNodeCursor.node());      
      p.setInt (aNodeCursor.node(), node.getPosition());
      aNodeCursor.next();
    }

    // raise the cost of the edges along distance edges
    aNodeCursor = graph.nodes();
    // Only the segment where a distance edge starts sets the cost to 20000, on its constraint edge
    // to that edge's target. This overrides the cost copied earlier.
    while (aNodeCursor.ok()) {    
      Node n = aNodeCursor.node();
      Segment segment = constraints.getNode(n);
      MinDistEdge distEdge = constraints.getDistanceEdge (segment);
      if (distEdge != null) {
        if (distEdge.getFrom() == segment) {
          u.setInt (n.getEdgeTo(distEdge.getTo().getNode()), 
                    20000);
        }
      }
      aNodeCursor.next();
    } 

    // The positions are read back from p after solving.
    QualeVio.solve(graph, p, u, c);
    // Copy the positions to constraint graph
    aNodeCursor = graph.nodes();
    while (aNodeCursor.ok()) {
      Segment segment = constraints.getNode(aNodeCursor.node());      
      segment.setPosition (p.getInt (aNodeCursor.node()));
      aNodeCursor.next();
    }

    graph.disposeNodeMap (p);
    graph.disposeEdgeMap (u);
    graph.disposeEdgeMap (c);
  }

}
