package y.layout.grouping;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import app.layout.DelegatingLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;
import app.path.LabelInfo;
import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Layouter that makes use of grouping information. It lays out the different levels of the hierarchy
 * one after the other and aligns the bounds of the group representative nodes to a grid.
 */
public class GridLayouter extends DelegatingLayouter
{
  private GraphView hierarchy;
  private GroupBoundsProvider boundsCalculator = new DefaultGroupBounds();
  private double gridSpacing;
  
  public GridLayouter(Layouter layouter) {
    super(layouter);
  }

  public GridLayouter() {
  }
  
  public boolean canLayout(LayoutGraphAdapter graph)
  {
    return canLayoutNext(graph);
  }
  
  /**
   * Layers are numbered bottom up, from the last descendant in preorder back. Each group with no
   * crossing edges claims its still-unassigned descendants as one layer, so the content of a nested
   * group is a layer below its own. The return value is the number of layers used.
   */
  protected int assignLayers(LayoutGraphAdapter graph, NodeMap layerMap) {
    //collect all descendants of the root
    NodeList2 stack = hierarchy.getDescendants(hierarchy.getRoot());
    stack.reverse();

    //initialize layer ids:
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      // -1 marks a node as not yet layered.
      layerMap.setInt(nc.current(), -1);
      nc.next();
    }
    
    //assign layer numbers recursively:
    int maxLayer = 0;
    for (NodeCursor sc = stack.nodes(); sc.ok(); sc.next()) {
      Node node = sc.current();
      if (hierarchy.hasChildren(node)) {
        //generate new layer for group nodes without in and out edges
        if (hierarchy.getInEdges(node).isEmpty() && hierarchy.getOutEdges(node).isEmpty()) {
          // A layer number is used only if some node received it, so no layer is empty.
          if (assignLayer(graph, node, layerMap, maxLayer) > 0) //really added some nodes!
            maxLayer++;
        }
      }
    }
    
    //layer for the remaining nodes (if not empty after all layers are assigned)
    if (assignLayer(graph, null, layerMap, maxLayer) > 0)
      maxLayer++;

    return maxLayer;  
  }

  //assign maxLayer to selected node and children recursively
  int assignLayer(Graph2 graph, Node node, NodeMap layerMap, int maxLayer)
  {
    int count = 0;
    NodeCursor nc = hierarchy.getChildren(node).nodes();
    for (; nc.ok(); nc.next()) {
      Node child = nc.current();
      // The first assignment wins; already layered nodes are neither relabelled nor counted again.
      if (layerMap.getInt(child) < 0) {
        layerMap.setInt(child, maxLayer);
        ++count;
        if (hierarchy.hasChildren(child))
          count += assignLayer(graph, child, layerMap, maxLayer);
      }
    }
    return count;
  }

  public void doLayout(LayoutGraphAdapter graph)
  {
    if (graph.isEmpty())
      return;

    final double GRID_SIZE = getGridSpacing();

    // The hierarchy is rebuilt from the graph's data maps on every call.
    hierarchy = new GraphView(graph);

    //generate layer ids:
    NodeMap layerMap = graph.createNodeMap();
    int maxLayer = assignLayers(graph, layerMap);

    //init structures:
    NodeList2[] nodes = new NodeList2[maxLayer];
    EdgeList[] cutEdges = new EdgeList[maxLayer];
    LabelInfo[] bboxes = new LabelInfo[maxLayer];
    Node[] representatives = new Node[maxLayer];
    for (int i = 0; i < maxLayer; ++i) {
      nodes[i] = new NodeList2();
      cutEdges[i] = new EdgeList();
    }
 
    //assign edges and nodes to cut sets and hide them so they don't interfere with the layout:
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.getData();
      // Every layer value must lie in 0..maxLayer-1; an edge belongs to its source's layer.
      cutEdges[layerMap.getInt(e.source())].add(e);
      // Everything is hidden first so each pass below sees exactly one layer.
      graph.hideEdge(e);
    }
    NodeCursor nc = graph.nodes();        
    for (; nc.ok(); nc.next()) {
      Node node = nc.current();
      nodes[layerMap.getInt(node)].add(node);
      graph.hideNode(nc.current());
    }

    //layout layer by layer bottom up:
    for (int i = 0; i < maxLayer; ++i) {
      //restore current nodes and edges:
      for (NodeCursor nodeCursor = nodes[i].nodes(); nodeCursor.ok(); nodeCursor.next())
        graph.unhideNode(nodeCursor.current());
      for (EdgeCursor ecc = cutEdges[i].edges(); ecc.ok(); ecc.next())
        graph.unhideEdge(ecc.getData());

      //layout the current layer:
      layoutNext(graph);
      
      //find representative node on a higher layer:
      for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
        // The first visible node whose parent sits on a later layer supplies this layer's
        // representative.
        Node representative = hierarchy.getParent(nodeCursor.current());
        if (representative == null || layerMap.getInt(representative) <= i)
          continue;
        representatives[i] = representative;
        break;
      }
      //there may be no representative, e.g. on the topmost layer
      if (representatives[i] != null) {
        //grow the group bounds so that their center lies on the grid:
        Rectangle natbbox = graph.getBoundingBox();
        LabelInfo gbbox;
        Rectangle2D bbox = boundsCalculator.getGroupBounds(graph, representatives[i], hierarchy.getChildren(representatives[i]));        
        // cdx is the shift that moves the centre onto the grid. With grid 10 and centre 23,
        // round(2.3)=2, so cdx=20-23=-3.
        double cdx = GRID_SIZE <= 0 ? 0 : GRID_SIZE * Math.round(bbox.getCenterX() / GRID_SIZE) - bbox.getCenterX();
        double cdy = GRID_SIZE <= 0 ? 0 : GRID_SIZE * Math.round(bbox.getCenterY() / GRID_SIZE) - bbox.getCenterY();
        // Growing by 2*|cd| on one side moves the centre by cd. For x=10, w=26: x becomes 4 and w
        // becomes 32, and the centre moves from 23 to 20.
        if (cdx < 0)
          bbox.setFrame(bbox.getX() + 2*cdx, bbox.getY(), bbox.getWidth() - 2*cdx, bbox.getHeight());
        else 
          bbox.setFrame(bbox.getX(), bbox.getY(), bbox.getWidth() + 2 * cdx, bbox.getHeight());
        if (cdy < 0)
          bbox.setFrame(bbox.getX(), bbox.getY() + 2*cdy, bbox.getWidth(), bbox.getHeight() - 2 * cdy);
        else
          bbox.setFrame(bbox.getX(), bbox.getY(), bbox.getWidth(), bbox.getHeight() + 2 * cdy);
        // The origin comes from the grown bounds; width and height come from the layout's own
        // bounding box.
        gbbox = new LabelInfo(bbox.getX(), bbox.getY(), natbbox.width, natbbox.height);
        bboxes[i] = gbbox;
        graph.setSize(representatives[i], bbox.getWidth(), bbox.getHeight());
      }

      //retain layout but hide cut edges
      for (EdgeCursor ecc = cutEdges[i].edges(); ecc.ok(); ecc.next())
        graph.hideEdge(ecc.getData());

      //re-hide current layer
      for (nc = nodes[i].nodes(); nc.ok(); nc.next())
        graph.hideNode(nc.current());
    }
    
    //re-restore all elements:
    for (int i = 0; i < maxLayer; ++i)
      for (nc = nodes[i].nodes(); nc.ok(); nc.next()) 
        graph.unhideNode(nc.current());
    for (int i = 0; i < maxLayer; ++i)
      for (EdgeCursor ec = cutEdges[i].edges(); ec.ok(); ec.next())
          graph.unhideEdge(ec.getData());

    //place each layer relative to its representative
    if (GRID_SIZE <= 0)
      for (int i = maxLayer - 2; i >= 0; --i) { //skip the last layer
        Node rep = representatives[i];
        placeLayer(graph, nodes[i], cutEdges[i], graph.getLocation(rep), bboxes[i]);
      }
    else
      for (int i = maxLayer - 2; i >= 0; --i) {
        Node rep = representatives[i];
        // Snapping is relative to the layer's origin, not absolute. With grid 10, rep x 47 and
        // origin 5: round(4.2)*10=40, so xc=45.
        double xc = GRID_SIZE * Math.round((graph.getX(rep) - bboxes[i].getX()) / GRID_SIZE); 
        double yc = GRID_SIZE * Math.round((graph.getY(rep) - bboxes[i].getY()) / GRID_SIZE);
        xc = bboxes[i].getX() + xc;
        yc = bboxes[i].getY() + yc;
        placeLayer(graph, nodes[i], cutEdges[i], new Point2(xc, yc), bboxes[i]);
      }

    graph.disposeNodeMap(layerMap);
  }

  /**
   * The spacing of the grid the group centers and the layers are aligned to; 0 or less aligns
   * nothing.
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  /**
   * Moves a layer that was laid out on its own, bends included, by the offset that takes the
   * origin of its bounds to location.
   */
  void placeLayer(LayoutGraphAdapter graph, NodeList2 nodes, EdgeList edges, Point2 location, LabelInfo bounds) {
    double dx = location.getXCoord() - bounds.getX();
    double dy = location.getYCoord() - bounds.getY();
    EdgeLayoutUtils.moveNodes(graph, nodes.nodes(), dx, dy);
    EdgeLayoutUtils.moveAllEdgeBends(graph, edges.edges(), dx, dy);
  }
}
