package app.layout.orthogonal;

import y.slotmap.EdgeList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;

/** A NodeChain holds a chain of elements of the graph. Beside the elements
 * it stores some flags, an index and a level.
 */
public class NodeChain {
  /** the elements of the chain.
   */
  public EdgeList nodeList;
  /** the elements of the chain as an array.
   */
  public Edge[] nodeArray;
  /** some flags.
   */
  public int flags;
  /** the index of this chain.
   */
  public int index;
  /** the level of this chain.
   */
  public int level;

  public static final int MODE_HORIZONTAL = 0;
  public static final int MODE_VERTICAL = 1;
  public static final int MODE_RADIAL = 2;


  /**
   * Leaves nodeArray null until the first addNode, so getNodes and getOtherNode must not be called
   * on an empty chain.
   */
  public NodeChain(int index) {
    flags = 0;
    nodeList = new EdgeList();
    this.index = index;
  }

  public NodeChain(Edge v1, int index) {
    flags = 0;
    nodeList = new EdgeList();
    this.index = index;
    nodeList.add(v1);
    // The array is rebuilt from the list so both views always hold the same elements.
    nodeArray = (Edge[])nodeList.toArray(new Edge[1]);
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void addNode(Edge v) {
    nodeList.add(v);
    // Each add copies the whole list into a new array, so building a chain of n nodes costs
    // O(n^2).
    nodeArray = (Edge[])nodeList.toArray(new Edge[nodeList.size()]);
  }

  public EdgeCursor nodeIterator() {
    return nodeList.edges();
  }

  public Edge[] getNodes() {
    return nodeArray;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public Edge getOtherNode(Edge v) {
    // Assumes a chain of at least two nodes; with one node and v equal to it, index 1 is out of
    // bounds.
    if (nodeArray[0] != v)
      return nodeArray[0];
    else
      return nodeArray[1];
  }

}
