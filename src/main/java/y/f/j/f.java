package y.f.j;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.layout.NodeGeometry;
import app.layout.DelegatingLayouter;
import app.layout.Layouter;
import app.layout.ChainableLayouter;
import app.layout.LayoutGraphAdapter;

//##################################################
//##################################################
public class f extends DelegatingLayouter
{
//##################################################

//==================================================
// DEBUG FLAG
//==================================================

private static boolean mg = false;

//==================================================
// VARIABLES
//==================================================

/*** the threshold on graph size (number of nodes + number of edges) from which
 *   on the tiling procedure will be applied */
private int mh = 1000;

//==================================================
// CONSTRUCTION/INITIALIZATION
//==================================================

public f(Layouter coreLayouter){
  setNext(coreLayouter);
}

/**
 * Delegates to the wrapped core layouter; this class only adds tiling around its run, so it
 * accepts exactly the graphs that layouter accepts.
 */
public boolean canLayout(LayoutGraphAdapter layoutGraph){
  return getNext().canLayout(layoutGraph);}

/**
 * Threshold on nodes plus edges; doLayout also derives the starting piece size from it as
 * min(threshold/4, 200), so 1000 gives 200.
 */
public void v(int threshold){ this.mh = threshold;}
public int eB(){ return mh;}

//==================================================
// INVOCATION
//==================================================

public void doLayout(LayoutGraphAdapter layoutGraph){
  
  // The tiling needs the router found in the layouter chain, because it changes and restores that
  // router's mode while working.
  w router = eA();
  if (router == null) throw new IllegalStateException(
    "No OrthogonalEdgeRouter in coreLayouter");
  
  // Below the size threshold, or when the router's mode is not 0, the graph goes to the core
  // layouter unchanged.
  if (!a(layoutGraph, router)){
    getNext().doLayout(layoutGraph);
    return;
  }
  
  /* first we partition the nodes in the graph into several small pieces
   * directly relating to the tiling */
  y.slotmap.NodeMap subgraphs = layoutGraph.createNodeMap();
  /* best subproblem size we could find */
  int actualProblemSize = Integer.MAX_VALUE;
  /* preferred problem size */
  int idealProblemSize = Math.max(1, Math.min(eB()/4, 200));
  /* range for which we try to approximate this preferred problem size */
  int maxProblemSize = Math.max(idealProblemSize, 2000);
  /* actual subgraph count */
  int partitionCount = 0;
  /* search & choose a suitable problem size: feedback heuristic */
  for (int problemSize=idealProblemSize; problemSize<=maxProblemSize; problemSize *= 2.0)
  {
    // Piece sizes are tried by doubling, e.g. 200, 400, 800, 1600; with the cap of 2000 the next
    // value, 3200, ends the loop.
    if (mg) app.graph.util.Log.debug("problemSize = "+problemSize);
    partitionCount = int_(
      layoutGraph, subgraphs, problemSize);
    
    /* average number of nodes per piece */
    int averagePieceSize = layoutGraph.nodeCount() / partitionCount;
    
    /* calculate the number of tiles that would have be used for edge partitioning */
    Set tiles = for_(layoutGraph, subgraphs);
    /* if this number is smaller then the previous one .. */
    if (tiles.size()<actualProblemSize &&
      /* .. and this number of subproblems are not too small
       * (the one with the smallest number of tiles might have very large pieces)
       * then we prefer to choose this problem size */
      averagePieceSize < actualProblemSize){
      // A size is kept only if it lowers the tile count and its average piece node count is below
      // the best tile count so far. The same variable serves both comparisons.
      actualProblemSize = tiles.size();
      idealProblemSize = problemSize;
    }
  }
  
  /* partitioning with the best problem size */
  partitionCount = int_(layoutGraph, subgraphs, idealProblemSize);
  /* now partition the long edges: we need to consider the space's tiling which - on it's part -
   * is calculated based on the node partitioning */
  Set tiles = for_(layoutGraph, subgraphs);
  
  /* - - - - - - - - - - - - - - - - - - - - - - - */
  /* step 1: route each inter-subgraph edge       */
  /* - - - - - - - - - - - - - - - - - - - - - - - */
  /* flag which indicates whether an edge connects
   * nodes belonging to different subgraphs */
  y.slotmap.NodeMap interSubgraphNode = layoutGraph.createNodeMap();
  // Edge and node maps from the graph must be handed back at the end of doLayout, or they stay
  // registered with the graph.
  y.slotmap.EdgeMap interSubgraphEdge = layoutGraph.createEdgeMap();
  /* list of long edges */
  y.slotmap.EdgeList longEdgeList = new y.slotmap.EdgeList();
  /* node list which is not used any further */
  y.slotmap.NodeList2 tinyNodeList = new y.slotmap.NodeList2();
  /* mark all long edges */
  y.slotmap.EdgeCursor edges = layoutGraph.edges();
  while (edges.ok()){
    y.slotmap.Edge edge = edges.edge();
    // An edge is long only if its two end nodes fall into different pieces; every other edge is
    // removed before the routing of step 1.
    if (subgraphs.getInt(edge.source()) == subgraphs.getInt(edge.target()))
    {
      /* no ... it's not a long edge */
    } else
    {
      interSubgraphEdge.setBoolean(edge, true);
      longEdgeList.add(edge);
      /* the source and the target of this edge are interesting for
       * our view */
      interSubgraphNode.setBoolean(edge.source(), true);
      interSubgraphNode.setBoolean(edge.target(), true);
    }
    edges.next();
  }

  /* remove all short edges */
  app.graph.util.GraphRemover innerEdgeRemover = new app.graph.util.GraphRemover(layoutGraph);
  edges = layoutGraph.edges();
  while (edges.ok())
  {
    // Removals are queued on the remover and only flushed after the step-1 layout, so the graph
    // comes back in full.
    if (!interSubgraphEdge.getBoolean(edges.edge()))
      innerEdgeRemover.removeEdge(edges.edge());
    edges.next();
  }
  
  /* remove all nodes which do not have an interSubgraphEdge incident to them */
  app.graph.util.GraphRemover emptyNodeRemover = new app.graph.util.GraphRemover(layoutGraph);
  y.slotmap.NodeCursor nodes = layoutGraph.nodes();
  while (nodes.ok())
  {
    // Nodes with no long edge are dropped from step 1; only the end points of long edges matter
    // for the coarse routing.
    if (!interSubgraphNode.getBoolean(nodes.node()))
      emptyNodeRemover.removeNode(nodes.node());
    nodes.next();
  }
  
  /* try to improve the routing between subgraphs by introducing
   * basenodes into the graph which represent the tiling pattern
   * of the canvas */
  List tileNodes = new ArrayList(tiles.size());
  for (Iterator iter = tiles.iterator(); iter.hasNext();)
  {
    Rectangle2D tile = (Rectangle2D)iter.next();
    // Each tile becomes a temporary node with the tile's size and position, so the step-1 routing
    // goes around the tiles.
    y.slotmap.Node tileNode = layoutGraph.createNode();
    tileNodes.add(tileNode);
    layoutGraph.setSize(tileNode, tile.getWidth(), tile.getHeight());
    layoutGraph.setLocation(tileNode, tile.getX(), tile.getY());
  }
  if (mg) app.graph.util.Log.debug(
    "long edge graph: "+
    "N=" + layoutGraph.nodeCount()+ "  " 
    + "E=" + layoutGraph.edgeCount());
  /* route edges through the tiles */
  getNext().doLayout(layoutGraph);
  /* remove the basenodes */
  Iterator iter = tileNodes.iterator();
  while (iter.hasNext()) layoutGraph.removeNode((y.slotmap.Node)iter.next());
  /* flush the pending edge/node removals */
  emptyNodeRemover.flushPending();
  // Removed nodes are put back before removed edges, since an edge can only return once both its
  // end nodes are present.
  innerEdgeRemover.flushPending();
  
  /* temporarily change the router's mode and register the long edges */
  byte bendMode = router.fb();
  // The current selection under ap.if_ is saved here so it can be restored after step 2; a null
  // value means nothing was set.
  y.slotmap.DataMap selectedEdges = layoutGraph.getDataProvider(Layouter.SELECTED_EDGES);
  // Mode 2 and the selection under ap.if_ make step 2 route only the long edges; the old mode is
  // restored after the loop.
  router.g((byte)2);
  layoutGraph.addDataProvider(Layouter.SELECTED_EDGES, interSubgraphEdge);
  
  /* - - - - - - - - - - - - - - - - - - - - - - - */
  /* step 2: routing between "long" nodes         */
  /* - - - - - - - - - - - - - - - - - - - - - - - */
  /* remove all the subgraph nodes */
  app.graph.util.GroupRemover subnodeRemover = new app.graph.util.GroupRemover(layoutGraph, subgraphs);
  // All nodes are removed by piece, so that each loop pass can bring back one piece at a time.
  subnodeRemover.removeAllNodes();
  
  /* list of edges and inter-partition nodes which are removed from the graph */
  y.slotmap.NodeList2 removedNodes = new y.slotmap.NodeList2();
  y.slotmap.EdgeList removedEdges = new y.slotmap.EdgeList();
  /* step through the different subgraphs */
  for (int i=0; i<partitionCount; i++)
  {
    /* restore an isolated subgraph and some of the long edges adjacent to it */
    Integer groupIndex = new Integer(i);
    // Only piece i is in the graph here; the long edges and nodes pulled in next are removed again
    // before piece i+1 comes back.
    subnodeRemover.deleteGroup(groupIndex);
    
    a(removedEdges, removedNodes, longEdgeList, layoutGraph);
    if (mg) app.graph.util.Log.debug("patch graph "+i+": "+
      "N=" + layoutGraph.nodeCount()+ "  " +
      "E=" + layoutGraph.edgeCount());
    /* route subgraph and tubes passing through it */
    getNext().doLayout(layoutGraph);
    /* remove routing elements and restore the graph to the state
     * it had at the beginning of step 2 */
    a(removedEdges, removedNodes, layoutGraph);
    /* remove patch from graph */
    subnodeRemover.removeGroup(groupIndex);
  }
  subnodeRemover.flushPending();
  
  /* restore original layouter-configuration */
  if (selectedEdges!=null)
    layoutGraph.addDataProvider(Layouter.SELECTED_EDGES, selectedEdges);
  else
    layoutGraph.removeDataProvider(Layouter.SELECTED_EDGES);
  router.g(bendMode);
  
  /* clean up */
  layoutGraph.disposeEdgeMap(interSubgraphEdge);
  layoutGraph.disposeNodeMap(interSubgraphNode);
  layoutGraph.disposeNodeMap(subgraphs);
  
}

/**
 * Walks down the chain of wrapping layouters, each aq exposing the next through O(), and returns
 * the first w found, or null when the chain ends first.
 */
w eA(){
  Layouter layouter = getNext();
  while (layouter instanceof ChainableLayouter){
    if (layouter instanceof w) return (w)layouter;
    layouter = ((ChainableLayouter)layouter).getNext();
  }
  return null;
}

/** removes all nodes listed in removedNodes and all edges listed in removedEdges
 *  from graph */
void a(y.slotmap.EdgeList removedEdges, y.slotmap.NodeList2 removedNodes, LayoutGraphAdapter graph){
  /* for all edges listed in removedEdges */
  while (!removedEdges.isEmpty())
    /* remove the edge again */
    graph.removeEdge(removedEdges.popEdge());
  
  /* for all the nodes listed in removedNodes */
  while (!removedNodes.isEmpty())
  { 
    /* remove the node again */
    graph.removeNode(removedNodes.popNode());
  }
}

/** reinserts all edges with a path point inside the region of interest and
 *  collects them into removedEdges; their end nodes and the end nodes touching
 *  the region are reinserted and collected into removedNodes. */
void a(
    y.slotmap.EdgeList removedEdges, y.slotmap.NodeList2 removedNodes, /* output values */
    y.slotmap.EdgeList edges, /* input values */
    LayoutGraphAdapter graph)
{
  
  /* for all edges remaining in the graph */
  Rectangle box = new Rectangle();
  // Both output lists are cleared first, so they only hold what this call puts back into the
  // graph.
  removedEdges.clear(); removedNodes.clear();
  /* define the region of interest */
  Rectangle region = graph.getBoundingBox(); region.setBounds(
    region.x-10, region.y-10,
    region.width+20, region.height+20);
  
  y.slotmap.EdgeCursor ec = edges.edges();
  while (ec.ok())
  {
    y.slotmap.Edge e = ec.edge();
    /* interesting ? - does this edge lie inside our region ? */
    boolean interestingEdge = false;
    /* check the points of the edge path */
    y.slotmap.BendCursor bends = graph.getEdgePathAsCollection(e).cursor();
    while (bends.ok())
    { app.path.Point2 point = (app.path.Point2)bends.current();
      if (region.contains((int)point.xCoord, (int)point.yCoord))
      {
        interestingEdge = true;
        break;
      } else bends.next();
    }

    if (interestingEdge) {
      removedEdges.add(e);
      // An end node that is not yet in the graph is put back before its edge, and is logged so it
      // can be removed again afterwards.
      if (e.source().getGraph() == null) {
        graph.reInsertNode(e.source());
        removedNodes.add(e.source());
      }
      if (e.target().getGraph() == null) {
        graph.reInsertNode(e.target());
        removedNodes.add(e.target());
      }
      // The edge itself is reinserted only after both end nodes are present.
      graph.reInsertEdge(e);
    }
    
    NodeGeometry geom = graph.getNodeLayout(e.source());
    box.setBounds((int)geom.getX(), (int)geom.getY(), (int)geom.getWidth(), (int)geom.getHeight());

    /* .. or does the source or the target node lie inside our region ? */
    if (e.source().getGraph()==null && region.intersects(box))
    {
      graph.reInsertNode(e.source());
      removedNodes.add(e.source());
    }
    
    geom = graph.getNodeLayout(e.target());
    box.setBounds((int)geom.getX(), (int)geom.getY(), (int)geom.getWidth(), (int)geom.getHeight());

    if (e.target().getGraph()==null && region.intersects(box))
    {
      graph.reInsertNode(e.target());
      removedNodes.add(e.target());
    }
    ec.next();
  }
  
}

//==================================================
// DECOMPOSITION
//==================================================

/** classifying each node with its subgraph number, returns the number of subgraphs */
int int_(
  LayoutGraphAdapter graph, y.slotmap.NodeMap subgraphOfNodes, int preferredPieceSize)
{
  y.slotmap.Node[] nodes = graph.getNodeArray();
  // The same two comparators are passed down the whole recursion; only the sortByX flag picks
  // which one is used.
  a_2 compX = new a_2(graph, true);
  a_2 compY = new a_2(graph, false);
  return a(
    subgraphOfNodes, preferredPieceSize, nodes, 0, nodes.length,
    compX, compY, true, 0);
}

int a(
  y.slotmap.NodeMap subgraphOfNodes,
  int preferredPieceSize,
  y.slotmap.Node[] nodes, int startIdx, int endIdx,
  Comparator compX, Comparator compY,
  boolean sortByX, int actualSubgraphNumber)
{
  /* idea: recursive decomposition of the graph into pieces whose size is smaller
   * than preferredPieceSize. Whenever a subproblem is large enough to split it up
   * into smaller problems, we sort all the nodes in that regions according to their
   * x or y position. */
  int problemSize = endIdx - startIdx -1;
  if (problemSize < preferredPieceSize)
  {
    for (int i=startIdx; i<endIdx; i++)
    {
      subgraphOfNodes.setInt(nodes[i], actualSubgraphNumber);
    }
    // Returns the next free piece number; the numbers given out run from 0 up to the returned
    // value minus one.
    return ++actualSubgraphNumber; /* the number of the next subgraph */
  }
  /* split the problem recursively */
  Arrays.sort(nodes, startIdx, endIdx, sortByX ? compX : compY);
  actualSubgraphNumber = a(subgraphOfNodes,
    preferredPieceSize, nodes,
    startIdx, startIdx+Math.max(1, problemSize/2),
    compX, compY,  !sortByX, actualSubgraphNumber);
  return a(subgraphOfNodes,
    preferredPieceSize, nodes,
    startIdx+Math.max(1, problemSize/2), endIdx,
    compX, compY,  !sortByX, actualSubgraphNumber);
}

/** a comparator class sorting the nodes lexicographically by (x, y) or (y, x)
 *  (axisMajor and axisMinor) */
static class a_2 implements Comparator
{
  /* the graph to layout */
  LayoutGraphAdapter a;
  /* sort by which axis */
  boolean if_;
  
  /* construction */
  a_2(LayoutGraphAdapter graph, boolean horizontalAxisMajor)
  {
    this.a = graph; this.if_ = horizontalAxisMajor;
  }
  
  /* comparison */
  public int compare(Object o1, Object o2)
  {
    // Sorts on the main axis and breaks ties on the other one; two nodes at the same position
    // compare as equal.
    double diff = if_ ?
      (a.getX((y.slotmap.Node)o1) - a.getX((y.slotmap.Node)o2)) : (a.getY((y.slotmap.Node)o1) - a.getY((y.slotmap.Node)o2));
    if (diff > 0)
    {
      return 1;
    } else if (diff < 0)
    {
      return -1;
    } else
    {
      diff = !if_ ?
        (a.getX((y.slotmap.Node)o1) - a.getX((y.slotmap.Node)o2)) : (a.getY((y.slotmap.Node)o1) - a.getY((y.slotmap.Node)o2));
      if (diff > 0)
      {
        return 1;
      } else if (diff < 0)
      {
        return -1;
      } else
      {
        return 0;
      }
    }
  }
}

//==================================================
// TILING
//==================================================

double r(LayoutGraphAdapter graph){
  double tileSize = 0;
  // With no nodes the size is 0, which also avoids dividing by zero below.
  if (graph.isEmpty()) return 0;
  for (y.slotmap.NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()){
    tileSize += graph.getWidth(nodes.node());
    tileSize += graph.getHeight(nodes.node());
  }
  // Sums width plus height over all nodes and divides by 2·n, so the result is the mean side
  // length; e.g. 30x10 and 50x30 give 120/4 = 30.
  tileSize /= 2d * graph.nodeCount();
  return tileSize;
}

/** calculates the tiling of the canvas */
Set for_(LayoutGraphAdapter graph, y.slotmap.DataMap subgraphOfNodes)
{
  double tileSize = r(graph); /* initial tile size is the average node size */
  y.slotmap.NodeMap inbetweenFlag = app.graph.util.DataMaps.fromBooleans(new boolean[graph.nodeCount()]);
  y.slotmap.EdgeCursor ec = graph.edges();
  /* tagging all the nodes which are incident to an inter-subgraph edge */
  while (ec.ok())
  {
    y.slotmap.Edge e = ec.edge();
    if (subgraphOfNodes.getInt(e.source()) == subgraphOfNodes.getInt(e.target()))
    {
      /* no ... it's not an inter-subgraph edge */
    } else
    {
      inbetweenFlag.setBoolean(e.source(), true);
      inbetweenFlag.setBoolean(e.target(), true);
    }
    ec.next();
  }
  
  Set tiles = a(graph, inbetweenFlag, tileSize);
  if (mg) app.graph.util.Log.debug("tileDim = "+tileSize+"   tileCount = "+tiles.size());
  
  /* search for ideal size */
  /* lower boundary */
  double idealTileSize = tileSize; double idealTileCount = tiles.size();
  // Sizes down to just above 10 and up to just below 1000 are searched by halving and doubling;
  // the size with the fewest tiles wins, and ties go to the starting size.
  for (double size = tileSize / 2; size > 10; size /= 2)
  {
    Set tileSet = a(graph, inbetweenFlag, size);
    if (mg) app.graph.util.Log.debug("tileDim = "+size+"   tileCount = "+tileSet.size());
    if (tileSet.size() < idealTileCount){
      idealTileCount = tileSet.size();
      idealTileSize = size;
    }
  }
  /* upper boundary */
  for (double size = tileSize * 2; size < 1000; size *= 2)
  {
    Set tileSet = a(graph, inbetweenFlag, size);
    if (mg) app.graph.util.Log.debug("tileDim = "+size+"   tileCount = "+tileSet.size());
    if (tileSet.size() < idealTileCount){
      idealTileCount = tileSet.size();
      idealTileSize = size;
    }
  }
  return a(graph, inbetweenFlag, idealTileSize);

}

Set a(LayoutGraphAdapter graph, y.slotmap.DataMap inbetweenFlag, double tileSize)
{
  Set tiles = new HashSet();
  /* cells covered by nodes incident to inter-subgraph edges */ 
  Set occupiedTiles = new HashSet();
  Rectangle2D.Double tempRect = new Rectangle2D.Double();
    
  /* step 1: for all nodes incident to an inter-subgraph edge, mark cells
   *         containing them */
  y.slotmap.NodeCursor nc = graph.nodes();
  while (nc.ok())
  {
    y.slotmap.Node v = nc.node();
    if (inbetweenFlag.getBoolean(v))
    {
      /* bounding box */
      double x = graph.getX(v), y = graph.getY(v);
      double w = graph.getWidth(v), h = graph.getHeight(v);

      // Starting at the grid line at or before x lines the cells up with a single grid across all
      // nodes; the (int) cast truncates toward zero.
      for (double xx = ((int)(x / tileSize)) * tileSize; xx < x+w; xx += tileSize)
        for (double yy = ((int)(y / tileSize)) * tileSize; yy < y+h; yy += tileSize)
        {
          tempRect.setFrame(xx, yy, tileSize, tileSize);
          // Rectangle2D equality works by value, so a tile that is already in the set is not added
          // a second time; a copy is stored because tempRect is reused.
          if (!occupiedTiles.contains(tempRect))
            occupiedTiles.add(tempRect.getBounds2D());
        }
    }
      
    nc.next();
  }

  /* step 2: for all other nodes determine in which tiles they lie */
  nc = graph.nodes();
  while (nc.ok())
  {
    y.slotmap.Node v = nc.node();
    if (!inbetweenFlag.getBoolean(v))
    {
      /* bounding box */
      double x = graph.getX(v), y = graph.getY(v);
      double w = graph.getWidth(v), h = graph.getHeight(v);
        
      cells:
      for (double xx = ((int)(x / tileSize)) * tileSize; xx < x+w; xx += tileSize)
      for (double yy = ((int)(y / tileSize)) * tileSize; yy < y+h; yy += tileSize)
      {
        tempRect.setFrame(xx, yy, tileSize, tileSize);
        // Once a node reaches an occupied cell, its whole box becomes one tile, and no more cells
        // are scanned for that node.
        if (occupiedTiles.contains(tempRect))
        {
          /* the cell is occupied --- this node is represented
           * by its own bounding box instead */
          tempRect.setFrame(x,y,w,h);
          tiles.add(tempRect.getBounds2D());
          break cells;
        } else if (!tiles.contains(tempRect))
        {
          tiles.add(tempRect.getBounds2D());
        }
      }
    }
    nc.next();
  }

  Rectangle2D.Double[] rects = new Rectangle2D.Double[tiles.size()];
  rects = (Rectangle2D.Double[])tiles.toArray(rects);
  // An empty set is returned at once, because the merge loops below read rects[0].
  if (rects.length == 0) return tiles;
  Arrays.sort(rects, new Comparator(){
    public int compare(Object o1, Object o2){
      double diff = ((Rectangle2D.Double)o1).y -
                    ((Rectangle2D.Double)o2).y;
      if (diff<0) return -1;
      if (diff>0) return 1;
      diff = ((Rectangle2D.Double)o1).x -
                    ((Rectangle2D.Double)o2).x;
      if (diff<0) return -1;
      if (diff>0) return 1;
      return 0;
    }
  });
  Rectangle2D.Double last = rects[0];
  Rectangle2D.Double current;
  for (int i=1; i<rects.length; i++){
    current = rects[i];
    // In a row, neighbouring tiles with the same top y are joined into one wider tile. The heights
    // are not compared, so a tile of a different height is widened too.
    if ((last.getMaxX() == current.getMinX()) &&
        (last.getMinY() == current.getMinY())){
      tiles.remove(last); tiles.remove(current);
      last.setFrame(last.x, last.y, last.width+current.width, last.height);
      tiles.add(last);
    } else last = current;
  }
  
  rects = new Rectangle2D.Double[tiles.size()];
  rects = (Rectangle2D.Double[])tiles.toArray(rects);
  Arrays.sort(rects, new Comparator(){
    public int compare(Object o1, Object o2){
      double diff = ((Rectangle2D.Double)o1).x -
                    ((Rectangle2D.Double)o2).x;
      if (diff<0) return -1;
      if (diff>0) return 1;
      diff = ((Rectangle2D.Double)o1).y -
                    ((Rectangle2D.Double)o2).y;
      if (diff<0) return -1;
      if (diff>0) return 1;
      return 0;
    }
  });
  last = rects[0];
  for (int i=1; i<rects.length; i++){
    current = rects[i];
    // In a column, tiles that touch top to bottom and have exactly the same x range are joined
    // into one taller tile.
    if ((last.getMaxY() == current.getMinY()) &&
        (last.getMinX() == current.getMinX()) &&
        (last.getMaxX() == current.getMaxX())){
      tiles.remove(last); tiles.remove(current);
      last.setFrame(last.x, last.y, last.width, last.height+current.height);
      tiles.add(last);
    } else last = current;
  }
  return tiles;
}

//==================================================
// UTILITIES
//==================================================

boolean a(LayoutGraphAdapter graph, w router){
  // Tiling only runs in router mode 0 and once nodes plus edges reach the threshold; e.g. 700
  // nodes with 300 edges at 1000 qualifies.
  if (router.fb() != 0) return false;
  if (graph.nodeCount() + graph.edgeCount() >= eB()) return true;
  else return false;
}

//##################################################
}
//##################################################
