package graph.view;

import java.awt.geom.Point2D;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import app.path.Point2;
import app.layout.NodeGeometry;
import app.layout.SnapStrategy;
import app.graph.util.AbstractMapper;

/**
 * A SnapStrategy provider which returns a shared SnapStrategy, set up for the
 * requested Edge.
 */
public class PortSnapperProvider extends AbstractMapper implements DataMap {
  /**
   * One snapper serves every edge; get rewrites its edge, so a returned strategy is valid only
   * until the next get.
   */
  private PortSnapper snapper;

  /**
   * Creates a new instance of PortSnapperProvider which looks at a GraphView to
   * determine the location of the node views. Locations outside the node are
   * snapped onto the node boundary.
   * 
   * @param gv
   *          The GraphView to query for the node views.
   * @param forSourceNodes
   *          Whether the source node or the target node of the edge is used.
   */
  public PortSnapperProvider(Graph2D gv, boolean forSourceNodes) {
    this(gv, true, forSourceNodes);
  }

  /**
   * Creates a new instance of PortSnapperProvider which looks at a GraphView to
   * determine the location of the node views.
   * 
   * @param gv
   *          The GraphView to query for the node views.
   * @param forSourceNodes
   *          Whether the source node or the target node of the edge is used.
   * @param cornerPoints
   *          Whether a location outside the node is snapped onto the node
   *          boundary instead of being rejected.
   */
  public PortSnapperProvider(Graph2D gv, boolean cornerPoints, boolean forSourceNodes) {
    super();
    if (gv == null)
      throw new NullPointerException();
    this.snapper = new PortSnapper(gv, cornerPoints, forSourceNodes);
  }

  /**
   * Non-edge keys yield null instead of a strategy.
   */
  public Object getObject(Object key) {
    if (!(key instanceof Edge))
      return null;
    Edge e = (Edge) key;
    snapper.edge = e;
    return snapper;
  }

  final static class PortSnapper implements SnapStrategy {
    private Graph2D view;

    private boolean sourcePorts;

    private boolean postferCornerPoints;

    Edge edge;

    Point2D.Double scratchPoint = new Point2D.Double();
        
    public PortSnapper(Graph2D view, boolean cornerPoints, boolean sourcePorts) {
      this.view = view;
      this.sourcePorts = sourcePorts;
      this.postferCornerPoints = cornerPoints;
    }

    /**
     * Offsets in and out are relative to the node center; (fvx_, fvy_) is the step direction of
     * the walk.
     */
    public Point2 calculateIntersection(NodeGeometry g, double _x, double _y, double fvx_, double fvy_) {
      AbstractNodeView nv = null;
      if (sourcePorts) {
        nv = view.getRealizer(edge.source());
      } else {
        nv = view.getRealizer(edge.target());
      }
      double centerX = nv.getCenterX();
      double centerY = nv.getCenterY();

      // the offset already lies inside the node
      if (nv.containsPoint(centerX + _x, centerY + _y))
        return new Point2(_x, _y);

      // Starts the walk 5 steps back against the direction, so a point just past the boundary can
      // still meet the node.
      double _fvx = centerX + _x - fvx_ * 5;
      double _fvy = centerY + _y - fvy_ * 5;

      // Walks unit steps up to twice the larger side plus 20; e.g. a 100 x 40 node allows 220
      // steps.
      double distance = 10 + Math.max(nv.getWidth(), nv.getHeight());
      double belX = centerX;
      double belY = centerY;
      boolean hit = false;
    
      // walk along the direction until the first point inside the node
      for (double l = 0; l < distance * 2; ++l) {
        double nelx = _fvx + fvx_ * l;
        double nely = _fvy + fvy_ * l;

        if (!nv.containsPoint(nelx, nely))
          continue;

        belX = nelx;
        belY = nely;
        hit = true;
        // Moves the outside reference 2 steps back from the hit so the boundary search spans the
        // edge.
        _fvx = belX - fvx_ * 2;
        _fvy = belY - fvy_ * 2;
        break;
      }

      if (hit) {
        if (nv.findBoundaryPoint(belX, belY, _fvx, _fvy, scratchPoint))
          return new Point2(scratchPoint.x - centerX, scratchPoint.y - centerY);
        else
          return new Point2(_x, _y);
      }

      // Nothing was hit: snap along center-to-offset onto the boundary, or reject with null when
      // corner points are off.
      if (postferCornerPoints) {
        if (nv.findBoundaryPoint(centerX, centerY, _fvx, _fvy, scratchPoint))
          return new Point2(scratchPoint.x - centerX, scratchPoint.y - centerY);
        else
          return new Point2(_x, _y);        
      }
      return null;
    }

  }
}
