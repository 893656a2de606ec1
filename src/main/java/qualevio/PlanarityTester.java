/*
 * Tests whether a graph is planar by splitting it into a cycle and fragments attached to that
 * cycle. isPlanar splits the edges into chains and tests each large chain on its own, rejecting it
 * at once if it has too many edges. Otherwise it finds a cycle, breaks the rest into fragments
 * attached to it, and recurses into fragments whose isTree is false. It then checks that the graph
 * of pairwise interlacing fragments is two-colorable. The graph field is shared by all methods;
 * they remove and restore parts through GraphRemover and reverse edges, and isPlanar restores
 * every edge direction at the end.
 */
package qualevio;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.GraphRemover;

class PlanarityTester
{
  Graph2 graph;
  
  public boolean isPlanar(Graph2 g)
  {
    // Every other method works on this field, so isPlanar must set it first.
    this.graph = g;
    
    GraphRemover remover1 = new GraphRemover(g);
    remover1.cleanup();
    
    // remember the original source of every edge so reversed edges can be restored
    EdgeMap edgeMap = g.createEdgeMap();
    EdgeCursor edgeCursor = g.edges();
    while (edgeCursor.ok()) {
      edgeMap.setObject(edgeCursor.edge(), edgeCursor.edge().source());
      edgeCursor.next();
    }
    
    EdgeList[] chains = NodePartitions.partitionEdges(g);
    
    GraphRemover remover2 = new GraphRemover(g);
    // With all nodes removed, each chain's edges are restored and pruned on their own in the loop
    // below.
    remover2.removeAllNodes();
    
    boolean ok = true;
    // Stops at the first failing chain. Chains with fewer than nine edges are not searched and
    // leave ok unchanged.
    for (int i = 0; (i < chains.length) && ok; i++) {
      EdgeList chain = chains[i];
      if (chain.size() >= 9) {
        GraphRemover.restoreEdges(g, chain.edges());
        
        // A simple planar graph with n ≥ 3 nodes has at most 3n − 6 edges. For example, 5 nodes
        // with 10 edges exceed 3·5 − 6 = 9 and fail without a search.
        if (g.edgeCount() <= 3 * g.nodeCount() - 6) {
          ok = searchPathFromStart();
        } else {
          ok = false;
        }
        GraphRemover.pruneEdges(g, chain.edges());
      }
    }
    remover2.flushPending();
    
    EdgeCursor edgeCursor2 = g.edges();
    while (edgeCursor2.ok()) {
      Edge edge = edgeCursor2.edge();
      // Edges whose source differs from the recorded one were reversed during the search and are
      // turned back.
      if ((Node)edgeMap.getObject(edge) != edge.source()) {
        g.reverseEdge(edge);
      }
      edgeCursor2.next();
    }
    
    g.disposeEdgeMap(edgeMap);
    
    remover1.flushPending();
    return ok;
  }
  
  boolean searchPathFromStart()
  {
    EdgeList chain = findPath();
    // No cycle, or nothing attached to it, leaves nothing to check.
    if (chain.isEmpty())
    {
      return true;
    }
    return searchPath(chain);
  }
  
  boolean searchPath(EdgeList chain)
  {
    clearMarks(chain);
    
    log(">>>isPlanar");
    // Fragments are built on the whole graph; adding them all to the graph takes their nodes and
    // edges out of it, so only the chain is left before the loop below.
    CandidateList comps = buildComponents(chain);
    
    BendCursor cursor1 = comps.cursor();
    while (cursor1.ok())
    {
      ((PathBuilder)cursor1.current()).addTo(graph);
      cursor1.next();
    }
    boolean ok = true;
    
    BendCursor cursor2 = comps.cursor();
    while (cursor2.ok())
    {
      PathBuilder frag = (PathBuilder)cursor2.current();
      // Each fragment that is not a plain path is tested recursively on its own, with only that
      // fragment put back during the recursion.
      if (!frag.isTree())
      {
        frag.removeFrom(graph);
        
        log("---findPath--");
        // The recursion runs on the cycle returned by splitPath(chain).
        ok = searchPath(splitPath(chain));
        
        frag.addTo(graph);
        // frag.addTo has already run, so on a break every fragment is in the same state for the
        // removeFrom loop below.
        if (!ok) {
          break;
        }
      }
      cursor2.next();
    }
    BendCursor cursor3 = comps.cursor();
    while (cursor3.ok())
    {
      ((PathBuilder)cursor3.current()).removeFrom(graph);
      cursor3.next();
    }
    if (ok) {
      // The sub-tests passed, so planarity now depends only on whether the fragment conflicts can
      // be two-colored.
      ok = !checkSegments(comps, chain);
    }
    clearMarks(chain);
    
    log(new StringBuffer().append("<<<isPlanar ").append(ok).toString());
    return ok;
  }
  
  boolean checkSegments(CandidateList comps, EdgeList chain)
  {
    // one node per conflicting fragment, one edge per pair of interlacing fragments
    Graph2 conflicts = new Graph2();
    // Chain nodes are set in nodeMap and other nodes are left unset, which lets getObject tell
    // chain nodes apart below.
    NodeMap nodeMap = collectEdgeSet(chain);
    EdgeMap edgeMap = graph.createEdgeMap();
    int cellIndex = 0;
    
    for (ListCell cell = comps.firstCell(); cell != null; cell = cell.getNext()) {
      ((PathBuilder)cell.getValue()).collectIncident(nodeMap, edgeMap);
    }
    for (ListCell cell = comps.firstCell(); cell != null; cell = cell.getNext())
    {
      PathBuilder frag = (PathBuilder)cell.getValue();
      // Walks the chain in order and labels its nodes for frag. The k-th attachment node (from 0)
      // gets 2k, nodes after it and before the next attachment get 2k+1, and nodes before the
      // first attachment get -1.
      int lastAttachment = -1;
      EdgeCursor ec = chain.edges();
      while (ec.ok())
      {
        Node node = ec.edge().source();
        
        int attached = 0;
        EdgeCursor adj = node.edges();
        while (adj.ok())
        {
          if ((PathBuilder)edgeMap.getObject(adj.edge()) == frag)
          {
            attached = 1;break;
          }
          adj.next();
        }
        // attachment points get even labels, the stretches between them odd ones
        if (attached != 0)
        {
          lastAttachment++;
          nodeMap.setInt(node, lastAttachment * 2);
        }
        else
        {
          nodeMap.setInt(node, lastAttachment * 2 + 1);
        }
        ec.next();
      }
      for (ListCell otherCell = cell.getNext(); otherCell != null; otherCell = otherCell.getNext())
      {
        PathBuilder other = (PathBuilder)otherCell.getValue();
        // Both bounds start outside any reachable label, so a fragment touching no chain node
        // gives no conflict.
        int maxLabel = -3;
        int minLabel = lastAttachment * 4 + 1;
        int between = 0;
        EdgeCursor otherEdges = other.arcIterator();
        while (otherEdges.ok())
        {
          Edge edge = otherEdges.edge();
          if (nodeMap.getObject(edge.source()) != null)
          {
            int label = nodeMap.getInt(edge.source());
            if (label < 0)
            {
              // Nodes before frag's first attachment get the label of the stretch after its last
              // attachment, so both ends count as one stretch.
              label = lastAttachment * 2 + 1;
            }
            else if ((label > 0) && (label < lastAttachment * 2))
            {
              // between records a touch strictly inside frag's attachment range.
              between = 1;
            }
            maxLabel = Math.max(maxLabel, label);
            minLabel = Math.min(minLabel, label);
          }
          if (nodeMap.getObject(edge.target()) != null)
          {
            int label = nodeMap.getInt(edge.target());
            if (label < 0)
            {
              label = lastAttachment * 2 + 1;
            }
            else if ((label > 0) && (label < lastAttachment * 2))
            {
              between = 1;
            }
            maxLabel = Math.max(maxLabel, label);
            minLabel = Math.min(minLabel, label);
          }
          otherEdges.next();
        }
        int flag = 0;
        // It is a conflict when other's touches do not all fit in one stretch between attachments.
        // If they reach from the first attachment to the last, only an extra interior touch
        // counts. Example with attachments 0,2,4: touches 1 and 3 give 2−0=2>1, a conflict;
        // touches 1 and 2 give 1; touches 0 and 4 give none, but adding 3 does.
        if ((maxLabel + 1) / 2 - minLabel / 2 > 1) {
          if ((minLabel == 0) && (maxLabel >= lastAttachment * 2))
          {
            if (between != 0) {
              flag = 1;
            }
          }
          else {
            flag = 1;
          }
        }
        if (flag != 0)
        {
          // Conflict-graph nodes are created on first use and kept on the fragment through
          // setRoot.
          Node fragNode = frag.getRoot();
          if (fragNode == null)
          {
            fragNode = conflicts.createNode();
            frag.setRoot(fragNode);
          }
          Node otherNode = other.getRoot();
          if (otherNode == null)
          {
            otherNode = conflicts.createNode();
            other.setRoot(otherNode);
          }
          conflicts.createEdge(fragNode, otherNode);
        }
      }
    }
    graph.disposeNodeMap(nodeMap);
    graph.disposeEdgeMap(edgeMap);
    
    // True means the conflict graph is not bipartite, so the fragments cannot be split into two
    // sides without interlacing.
    boolean result = !ConflictCheck.isBipartite(conflicts);
    resetGraph(conflicts);
    return result;
  }
  
  /**
   * Each edge joining two chain nodes becomes its own one-edge fragment. Each connected group of
   * non-chain nodes becomes one fragment with all its incident edges, including those reaching
   * chain nodes. Edges go to the GraphRemover as they are claimed, and addFirst leaves comps in
   * reverse discovery order.
   */
  CandidateList buildComponents(EdgeList chain)
  {
    CandidateList comps = new CandidateList();
    NodeMap inChain = graph.createNodeMap();
    GraphRemover remover = new GraphRemover(graph);
    EdgeCursor ec = chain.edges();
    while (ec.ok())
    {
      Edge edge = ec.edge();
      inChain.setBoolean(edge.source(), true);
      remover.removeEdge(edge);
      ec.next();
    }
    EdgeCursor ec1 = graph.edges();
    while (ec1.ok())
    {
      Edge edge = ec1.edge();
      if ((inChain.getBoolean(edge.source())) && (inChain.getBoolean(edge.target())))
      {
        PathBuilder frag = new PathBuilder();
        frag.addArc(edge);
        remover.removeEdge(edge);
        comps.addFirst(frag);
      }
      ec1.next();
    }
    NodeMap visited = graph.createNodeMap();
    NodeCursor nc = graph.nodes();
    while (nc.ok())
    {
      Node start = nc.node();
      if ((!inChain.getBoolean(start)) && (!visited.getBoolean(start)))
      {
        visited.setBoolean(start, true);
        
        NodeList2 queue = new NodeList2();
        queue.addLast(start);
        PathBuilder frag = new PathBuilder();
        // Breadth-first search bounded by the chain: edges to chain nodes are added to the
        // fragment, but chain nodes are never queued.
        while (!queue.isEmpty())
        {
          Node current = queue.popNode();
          frag.addNode(current);
          EdgeCursor ec2 = current.edges();
          while (ec2.ok())
          {
            Edge edge = ec2.edge();
            Node neighbor = edge.opposite(current);
            frag.addArc(edge);
            remover.removeEdge(edge);
            if ((!inChain.getBoolean(neighbor)) && (!visited.getBoolean(neighbor)))
            {
              visited.setBoolean(neighbor, true);
              queue.addLast(neighbor);
            }
            ec2.next();
          }
        }
        comps.addFirst(frag);
      }
      nc.next();
    }
    remover.flushPending();
    
    graph.disposeNodeMap(visited);
    graph.disposeNodeMap(inChain);
    
    return comps;
  }
  
  NodeMap collectEdgeSet(EdgeList chain)
  {
    NodeMap nodeMap = graph.createNodeMap();
    EdgeCursor ec = chain.edges();
    while (ec.ok())
    {
      nodeMap.setBoolean(ec.edge().source(), true);
      ec.next();
    }
    return nodeMap;
  }
  
  public EdgeList findPath()
  {
    EdgeList chain = EdgeClassifier.cycleEdges(graph, false);
    if (chain.isEmpty()) {
      return chain;
    }
    orientEdges(chain);
    
    CandidateList comps = buildComponents(chain);
    // No fragments means the cycle is all there is, which is signalled by an empty list.
    if (comps.size() == 0) {
      return new EdgeList();
    }
    if (comps.size() == 1) {
      // With a single fragment, the cycle is rerouted through splitPath.
      return splitPath(chain);
    }
    return chain;
  }
  
  void orientEdges(EdgeList chain)
  {
    if (chain.size() > 1)
    {
      Edge first = (Edge)chain.elementAt(0);
      Edge second = (Edge)chain.elementAt(1);
      // If first's target touches the second edge, the chain runs along first's own direction, so
      // it starts at first's source; otherwise it starts at first's target. Example: a→b then c→b
      // starts at a, and orientChain turns c→b into b→c.
      if ((first.target() == second.target()) || (first.target() == second.source())) {
        orientChain(chain, first.source());
      } else {
        orientChain(chain, first.target());
      }
    }
    else if (chain.size() == 1)
    {
      orientChain(chain, chain.firstEdge().source());
    }
  }
  
  void orientChain(EdgeList chain, Node start)
  {
    EdgeCursor ec = chain.edges();
    Edge previous = ec.edge();
    // Consecutive edges must share an endpoint. Each edge is reversed where needed so that its
    // source equals the previous edge's target.
    if (previous.source() != start) {
      graph.reverseEdge(previous);
    }
    ec.next();
    while (ec.ok())
    {
      Edge current = ec.edge();
      if (current.source() != previous.target()) {
        graph.reverseEdge(current);
      }
      previous = current;
      ec.next();
    }
  }
  
  EdgeList splitPath(EdgeList chain)
  {
    ListCell firstCell = null;ListCell secondCell = null;
    for (ListCell cell = chain.firstCell(); cell != null; cell = cell.getNext()) {
      // Takes the first two chain edges whose source has degree above two, so at least two such
      // edges must exist.
      if (((Edge)cell.getValue()).source().degree() > 2) {
        if (firstCell == null) {
          firstCell = cell;
        } else if (secondCell == null) {
          secondCell = cell;
        }
      }
    }
    Node start = ((Edge)firstCell.getValue()).source();
    Node end = ((Edge)secondCell.getValue()).source();
    
    GraphRemover remover = new GraphRemover(graph);
    EdgeCursor ec = chain.edges();
    while (ec.ok())
    {
      Edge edge = ec.edge();
      if (graph.contains(edge)) {
        remover.removeEdge(edge);
      }
      // Chain nodes other than start and end leave along with the chain edges, so the path found
      // next cannot reuse the chain.
      if ((firstCell.getValue() != edge) && (secondCell.getValue() != edge)) {
        remover.removeNode(edge.source());
      }
      ec.next();
    }
    // replace the part of the chain between start and end by a path through the rest of the graph
    EdgeList result = PathUtils.getShortestPath(graph, end, start, false, PathUtils.createUnitWeights(graph));
    // Unit weights give a path with the fewest edges, which orientChain then reorients edge by
    // edge.
    orientChain(result, start);
    // Chain edges before firstCell are prepended in their original order, and those from
    // secondCell on are appended, giving prefix, new path, suffix.
    for (ListCell cell = firstCell.getPrev(); cell != null; cell = cell.getPrev()) {
      result.addFirst(cell.getValue());
    }
    for (; secondCell != null; secondCell = secondCell.getNext()) {
      result.addLast(secondCell.getValue());
    }
    remover.flushPending();
    
    return result;
  }
  
  void log(String message) {}
  
  void clearMarks(EdgeList chain) {}
  
  void resetGraph(Graph2 g) {}
}
