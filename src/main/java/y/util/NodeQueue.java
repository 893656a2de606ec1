package y.util;

import java.util.LinkedList;

import y.slotmap.Node;

/**
 * A first-in first-out queue of nodes (null entries allowed) for breadth-first searches.
 */
public class NodeQueue extends LinkedList {

  /** The capacity is only a hint; the queue grows as needed. */
  public NodeQueue(int capacity) {
    super();
  }

  public void append(Node node) {
    // Adds at the tail; poll and remove take from the head.
    add(node);
  }
}
