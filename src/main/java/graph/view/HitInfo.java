package graph.view;

import y.slotmap.CandidateList;
import y.slotmap.BendCursor;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import graph.view.hierarchy.HierarchyManager;

/**
 * This class provides convenient query methods for the results of
 * a hit test at a point of a <code>GraphView</code>.
 */
public class HitInfo {
  /**
   * One list per hit type. Each is filled in the order its elements are found, so first() is the
   * earliest hit of that type.
   */
  private CandidateList edges, nodes, bends, edgeLabels, nodeLabels, ports;

  /**
   * Instantiates HitInfo objects that test the hit types in the following 
   * order: ports, bends, edge labels, edges, nodes and node labels.
   * @see #HitInfo(graph.view.GraphView, double, double, 
   *                                     boolean, int, int, int, int, int, int)
   */
  public HitInfo(Graph2D graph, double x, double y, 
                   boolean onlyFirstHit) {
    // Passing the type constants in index order makes the testing order ports, bends, edge labels,
    // edges, nodes, node labels.
    this(graph, x, y, onlyFirstHit, PORT, BEND, EDGE_LABEL, EDGE, NODE, NODE_LABEL);
  }
  
  /**
   * Creates new <code>HitInfo</code> instance.
   * @param graph the hit-tested <code>GraphView</code>
   * @param x the x-coordinate of the point to test.
   * @param y the y-coordinate of the point to test.
   * @param firstHitOnly <code>true</code> iff testing stops after the 
   *                     first hit.
   * @param portHitType the hit type tested first.
   * @param bendHitType the hit type tested second.
   * @param edgeLabelHitType the hit type tested third.
   * @param edgeHitType the hit type tested fourth.
   * @param nodeHitType the hit type tested fifth.
   * @param nodeLabelHitType the hit type tested sixth.
   */
  public HitInfo(Graph2D graph, double x, double y, 
                   boolean firstHitOnly, int portHitType, int bendHitType, 
                   int edgeLabelHitType, int edgeHitType, int nodeHitType,
                   int nodeLabelHitType)
  {
    edges = new CandidateList();
    nodes = new CandidateList();
    bends = new CandidateList();
    edgeLabels = new CandidateList();
    nodeLabels = new CandidateList();
    ports = new CandidateList();

    // Slot i holds the hit type tested i-th. Its length of six must match the six setKinds
    // parameters.
    kinds = new int[6];
    // Must run after kinds is allocated, since setKinds writes into the array.
    setKinds(portHitType, bendHitType, edgeLabelHitType, edgeHitType, nodeHitType, nodeLabelHitType);
    
    // Testing follows slot order, not constant order. A value outside 0..5 matches no case and is
    // skipped. A repeated value runs that test again and adds its hits twice.
    for(int i = 0; i < kinds.length; i++)
      switch(kinds[i])
      {
        case PORT:
        {
          EdgeCursor ec = graph.edges();
          for(ec.toFirst(); ec.ok(); ec.next())
          {
            EdgeRealizer er = graph.getRealizer(ec.getData());
            // Source is tested before target, and both ports of one edge can be recorded. With
            // firstHitOnly, returning here leaves every other list empty.
            if(er.getSourcePort().containsPoint(x, y))
            {
              ports.add(er.getSourcePort());
              if(firstHitOnly)
                return;
            }
            if(er.getTargetPort().containsPoint(x, y))
            {
              ports.add(er.getTargetPort());
              if(firstHitOnly)
                return;
            }
          }
        }
        break;
        case BEND:
        {
          graph.view.BendCursor bc = graph.bends();
          for(bc.toFirst(); bc.ok(); bc.next())
          {
            if(bc.bend().containsPoint(x, y))
            {
              bends.add(bc.bend());
              if(firstHitOnly)
                return;
            }
          }
        }
        break;
        case EDGE_LABEL:
        {
          EdgeCursor ec = graph.edges();
          for(ec.toFirst(); ec.ok(); ec.next())
          {
            EdgeRealizer er = graph.getRealizer(ec.getData());
            // Labels are scanned from the highest index down, so a later label is found before an
            // earlier one that overlaps it.
            for(int j = er.getLabelCount()-1; j >= 0; j--)
            {
              EdgeLabel el = er.getLabel(j);
              if(el.getBox().contains(x, y))
              {
                edgeLabels.add(el);
                if(firstHitOnly)
                  return;
              }
            }
          }
        }
        break;
        case EDGE:
        {
          EdgeCursor ec = graph.edges();
          for(ec.toFirst(); ec.ok(); ec.next())
          {
            // The realizer's own hitTest decides what counts as touching the edge path. A bounding
            // box is not used here.
            if(graph.getRealizer(ec.getData()).hitTest(x, y))
            {
              edges.add(ec.getData());
              if(firstHitOnly)
                return;
            }
          }
        }
        break;
        case NODE:
          HierarchyManager manager = null;
          manager = manager.findManager(graph);
          if(manager != null)
          {
            // With firstHitOnly, the visitor keeps walking the hierarchy but records only the
            // first node hit, and no later hit types are tested.
            HierarchyManager.NodeVisitor visitor = new HierarchyManager.NodeVisitor(){
              // Set once the first containing node is recorded, so later hits are ignored when
              // firstHitOnly is set.
              boolean visited = false;
              public void visitNode(Node node){
                if(graph.getRealizer(node).containsPoint(x, y))
                  if(firstHitOnly)
                    if(!visited){
                      nodes.add(node);
                      visited = true;
                    }else
                      visited = true;
                  else
                    nodes.add(node);
              }
            };
            // Only nodes reached from the graph's root through visitChildren are tested.
            manager.visitChildren(manager.getRootNodeOf(graph), visitor);
            if(firstHitOnly && !nodes.isEmpty())
              return;
          }else
          {
            // Without a hierarchy manager, every node is tested in cursor order.
            NodeCursor nc = graph.nodes();
            for(nc.toFirst(); nc.ok(); nc.next())
            {
              if(graph.getRealizer(nc.node()).containsPoint(x, y))
              {
                nodes.add(nc.node());
                if(firstHitOnly)
                  return;
              }
            }
          }
        break;
        case NODE_LABEL:
        {
          NodeCursor nc = graph.nodes();
          for(nc.toFirst(); nc.ok(); nc.next())
          {
            AbstractNodeView nv = graph.getRealizer(nc.node());
            // As with edge labels, the label at the highest index is tested first.
            for(int j = nv.getLabelCount()-1; j >= 0; j--)
            {
              Label nl = nv.getLabelAt(j);
              if(nl.getBox().contains(x, y))
              {
                nodeLabels.add(nl);
                if(firstHitOnly)
                  return;
              }
            }
          }
        }
        break;
      }
  }
  
  /**
   * @return <code>true</code> iff some kind of hit was registered.
   */
  public boolean hasHits() 
  {
    // Returns false only when all six lists are empty. This is always the case if no slot held a
    // valid hit type.
    return !edges.isEmpty() || !nodes.isEmpty() || !bends.isEmpty() ||
           !nodeLabels.isEmpty() || !edgeLabels.isEmpty() || 
           !ports.isEmpty();
  }
  
  /**
   * @return <code>true</code> iff multiple hits were registered.
   */
  public boolean hasMultiple() 
  {
    // Counts hits of all types together. For example, one node plus one node label gives 2, which
    // is true.
    return  (edges.size() + nodes.size() + bends.size() + 
             nodeLabels.size() + edgeLabels.size() + ports.size()) > 1;
  }
 
  /**
   * @return a <code>Cursor</code> containing the {@link Node}s.
   */
  public BendCursor nodeCursor() 
  {
    return nodes.cursor();
  }

  /**
   * @return a <code>Cursor</code> containing the {@link Bend}s.
   */
  public BendCursor bendCursor() 
  {
    return bends.cursor();
  }

  /**
   * @return a <code>Cursor</code> containing the {@link Edge}s.
   */
  public BendCursor edgeCursor() 
  {
    return edges.cursor();
  }

  /**
   * @return a <code>Cursor</code> containing the {@link Port}s.
   */
  public BendCursor portCursor() 
  {
    return ports.cursor();
  }

  /**
   * @return a <code>Cursor</code> containing the node {@link Label}s.
   */
  public BendCursor nodeLabelCursor() 
  {
    return nodeLabels.cursor();
  }

  /**
   * @return a <code>Cursor</code> containing the {@link EdgeLabel}s.
   */
  public BendCursor edgeLabelCursor() 
  {
    return edgeLabels.cursor();
  }

  /**
   * @return the first Node to be hit or <tt>null</tt>.
   */
  public Node firstNode() 
  {
    // The cast holds because only Node objects are ever added to nodes.
    return nodes.isEmpty() ? null : (Node)nodes.first();
  }

  /**
   * @return the first Bend to be hit or <tt>null</tt>.
   */
  public Bend firstBend() 
  {
    return bends.isEmpty() ? null : (Bend)bends.first();
  }

  /**
   * @return the first Edge to be hit or <tt>null</tt>.
   */
  public Edge firstEdge() 
  {
    return edges.isEmpty() ? null : (Edge)edges.first();
  }

  /**
   * @return the first node label to be hit or <tt>null</tt>.
   */
  public Label firstNodeLabel() 
  {
    return nodeLabels.isEmpty() ? null : (Label)nodeLabels.first();
  }

  /**
   * @return the first EdgeLabel to be hit or <tt>null</tt>.
   */
  public EdgeLabel firstEdgeLabel() 
  {
    return edgeLabels.isEmpty() ? null : (EdgeLabel)edgeLabels.first();
  }

  /**
   * @return the first Port to be hit or <tt>null</tt>.
   */
  public Port firstPort() 
  {
    return ports.isEmpty() ? null : (Port)ports.first();
  }
  
  /**
   * @return <code>true</code> iff a Port has been hit.
   */
  public boolean hasPorts() 
  {
    return !ports.isEmpty();
  }
  
  /**
   * @return <code>true</code> iff an EdgeLabel has been hit.
   */
  public boolean hasEdgeLabels() 
  {
    return !edgeLabels.isEmpty();
  }
  
  /**
   * @return <code>true</code> iff a node label has been hit.
   */
  public boolean hasNodeLabels() 
  {
    return !nodeLabels.isEmpty();
  }
  
  /**
   * @return <code>true</code> iff a Node has been hit.
   */
  public boolean hasNodes() 
  {
    return !nodes.isEmpty();
  }
  
  /**
   * @return <code>true</code> iff an Edge has been hit.
   */
  public boolean hasEdges() 
  {
    return !edges.isEmpty();
  }
  
  /**
   * @return <code>true</code> iff a Bend has been hit.
   */
  public boolean hasBends() 
  {
    return !bends.isEmpty();
  }
  
  /**
   * Package-visible and overwritten by setKinds. Changing it after construction does not redo the
   * hit test.
   */
  int[] kinds;
  public static final int PORT = 0;
  public static final int BEND = 1;
  public static final int EDGE_LABEL = 2;
  public static final int EDGE = 3;
  public static final int NODE = 4;
  public static final int NODE_LABEL = 5;
  
  /**
   * Sets the hit types to test, in the order they are tested.
   */
  public void setKinds(int portHitType, int bendHitType, 
                          int edgeLabelHitType, int edgeHitType, 
                          int nodeHitType, int nodeLabelHitType)
  {
    // The constants here are used only as slot positions. For example, kinds[PORT] stores
    // whichever type is tested first, which need not be PORT.
    kinds[PORT]       = portHitType; 
    kinds[BEND]       = bendHitType;
    kinds[EDGE_LABEL] = edgeLabelHitType;
    kinds[EDGE]       = edgeHitType; 
    kinds[NODE]       = nodeHitType;
    kinds[NODE_LABEL] = nodeLabelHitType;
  }
}
