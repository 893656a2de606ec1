package layout.hierarchic.sequencing;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;

/**Algorithm that determines the rows of the hierarchic layout starting
 * from a set of source nodes.
 * If a data provider is registered under <code>rowKey</code>, all nodes for which
 * it returns <code>true</code> are used as source nodes.
 * Otherwise all nodes without incoming edges are used, and if there are none,
 * the first node of the graph.
 * Afterwards all edges that point from a higher to a lower layer are reversed
 * and collected in the given edge list.
 * */
public class RowBuilder implements Sequencer{
  
  public static final Object rowKey = new Object();
  
  public int applySequence(LayoutGraphAdapter graph, NodeMap layers, EdgeList reversedEdges) {

    //first gather all original nodes
    DataMap sourceNodesDP = null;
    
    // prefer data provider approach versus empty-predecessor approach
    if (sourceNodesDP == null) {
      // Nodes marked true by a provider under rowKey take priority over in-degree-zero nodes as
      // the roots of row 0.
      sourceNodesDP = graph.getDataProvider(rowKey);
    }

    NodeList2 sources = new NodeList2();
    if( sourceNodesDP != null) {  
      // use the nodes marked by the data provider
      for (NodeCursor nc = graph.nodes();nc.ok();nc.next()) {
        if (sourceNodesDP.getBoolean(nc.node()))
          sources.add(nc.node());
      }
    }
    // Also reached when a provider exists but marks no node.
    if (sources.isEmpty()) {
    for(NodeCursor nc = graph.nodes();nc.ok();nc.next()) {
          //else determine all top nodes without incoming edges
          if (nc.node().inDegree() == 0)
            sources.add(nc.node());
        }
      }
    
    // With every node on a cycle there is no in-degree-zero node, so the first node is used to
    // seed the search.
    if ( sources.isEmpty() && ! graph.isEmpty() )
      sources.add( graph.firstNode() );
    
    //now sources contains all sources that will be located in row 0
    NodeList2[] rows = qualevio.LayerAssigner.layersFromSourcesLabeled(graph,sources,layers);
    reversedEdges.clear();
    for (EdgeCursor ec = graph.edges();ec.ok();ec.next()) {
      Edge e = ec.edge();
      // Edges whose source has a larger layer index than their target are reversed in place and
      // recorded, so every edge points downward afterwards.
      if (layers.getInt(e.source()) > layers.getInt(e.target())){
        reversedEdges.addLast(e);
        graph.reverseEdge(e);
      }
    }
    return rows.length;
  }

}
