package y.f.b.compaction;

/**
 *
 * Class Separation
 *
 * A pair of segments of a constraint graph that are to be separated.
 * 
 */

public class Separation {
  private Segment from;
  private Segment to;
  private ConstraintGraph graph;

  /** separates these nodes */
  public Separation (Segment i, Segment j, ConstraintGraph g) {
    from = i;
    to = j;
    graph = g;
  }

  /** separates these two nodes */
  public void relax () {
    graph.separate(from, to);
  }

  /**
   * True only when the source segment reports isEnd.
   */
  public boolean isValid () {
    return from.isEnd();
  }

  public Segment getFrom () {
    return from;
  }

  public Segment getTo () {
    return to;
  }

  public String toString () {
    String str = new String();
    str += from;
    str += " -> ";
    str += to;
    return str;
  }

}
