package y.util;

/**
 * Ids of edge groups at a node: the id made for a node and a point equals every other id made for
 * them.
 */
public final class Port {
  private final Object node;
  private final Object point;

  private Port(Object node, Object point) {
    this.node = node;
    this.point = point;
  }

  public static Object createId(Object node, Object point) {
    return new Port(node, point);
  }

  public boolean equals(Object o) {
    // node and point must not be null, or equals and hashCode throw NullPointerException.
    return o instanceof Port && ((Port) o).node.equals(node) && ((Port) o).point.equals(point);
  }

  public int hashCode() {
    // Built from both parts, so equal ids give equal hash codes.
    return 31 * node.hashCode() + point.hashCode();
  }

  public String toString() {
    return node + "@" + point;
  }
}
