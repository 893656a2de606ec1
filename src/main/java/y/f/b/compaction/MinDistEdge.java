package y.f.b.compaction;

/** A representation for an edge, a MinDistEdge is an edge connecting two
 *  segments in a constraint graph. The constraint enforces a minimum
 *  distance between the segments.
 *
 */
public class MinDistEdge {
  protected Segment from;
  protected Segment to;
  protected double distance;

  /** creates a distance edge between from and to */
  public MinDistEdge(Segment from, Segment to, double distance) {
    this.from = from;
    this.to = to;
    this.distance = distance;
  }

  public Segment getFrom() { return from; }
  public Segment getTo() { return to; }
  public double getDistance() { return distance; }
}
