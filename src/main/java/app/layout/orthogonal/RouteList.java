package app.layout.orthogonal;

import y.f.b.compaction.ConstraintGraph;
import y.f.b.compaction.Segment;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

/**
  A list of segments.
*/
public class RouteList {
  // the List
  private CandidateList routes;

  public RouteList() {
    routes = new CandidateList();
  }

  public RouteList(Segment x) {
    this();
    addRoute(x);
  }

  /**
    Appends the specified route at the final position
  */
  public void addRoute(Segment x) {
    routes.add(x);
  }
  /**
   @return a cursor over all routes
  */
  public BendCursor routeIterator() {
    return routes.cursor();
  }

  /**
    Returns the first route
  */
  public Segment peekRoute() {
    // Needs a non-empty list.
    return (Segment)routeIterator().current();
  }

  /**
   Adds a mindistance edge with cost to the graph <code>g</code> 
   from any Segment of the first RouteList to any
   Segment of the second RouteList.
  */
  public static void connectRoutes( 
      ConstraintGraph g, RouteList first, 
      RouteList second, int cost) {
    // Adds |first| * |second| edges, e.g. 2 and 3 segments give 6.
    for (BendCursor c= first.routeIterator();
         c.ok(); c.next()) {
      Segment e0= (Segment)c.current();
      for (BendCursor c2= second.routeIterator();
           c2.ok(); c2.next())
        g.addMinDistEdge(e0,(Segment)c2.current(),cost);
    }
  }

  public String toString() {
    StringBuffer str= new StringBuffer();
    for (BendCursor c= routeIterator();
         c.ok(); c.next())
      str.append(((Segment)c.current()).toString() + "  ");
    return str.toString();
  }
}
