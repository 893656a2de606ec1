package app.layout.orthogonal;

import layout.edgeports.j;

/**
 * A subclass of {@link y.f.b.e.j j} that supports marking. Each data
 * object carries a marked flag, and nodes can be put into the
 * marked state.
 **/
public class NodeMarkingLayouter extends j {
  /**
   * State value that isNodeMarked and markNode share; a node counts as marked only while its state
   * equals it.
   */
  private static final int MARKED_STATE = 3;

  /**
   * Constructor
   * @param gr the graph
   */
  public NodeMarkingLayouter(y.slotmap.Graph2 gr) {
    super(gr);
  }

  /**
   * Checks if the given element was marked
   * @param e the element to check
   * @return true if it was marked
   */
  public boolean isMarked(y.slotmap.Edge e) {
    // Casts the element's data to NodeMarkData, which holds only if do__4 created that data.
    return ((NodeMarkData) try__3(e)).isMarked();
  }

  /**
   * Puts the element in the marked status.
   * @param e the element to set
   */
  public void setMarked(y.slotmap.Edge e) {
    ((NodeMarkData) try__3(e)).setMarked(true);
  }

  /**
   * Creates the data objects that carry the marked flag.
   */
  protected j.b do__4() {
    // Factory override, so every data object carries the marked flag that isMarked and setMarked
    // rely on.
    return new NodeMarkData();
  }

  /**
   * Checks if the given node was marked
   * @param v the node to check
   * @return true if it was marked
   */
  public boolean isNodeMarked(y.slotmap.Node v) {
    // Node marking uses the state value, not the marked flag of the data object.
    return if_(v) == MARKED_STATE;
  }

  /**
   * Puts the node in the marked status.
   * @param v the node to set
   */
  public void markNode(y.slotmap.Node v) {
    a(v, MARKED_STATE);
  }

  /**
   * The class NodeMarkData extends the basic data with a marked flag.
   */
  public class NodeMarkData extends j.b {
    private boolean marked;

    /**
     * Constructor
     */
    public NodeMarkData() {
      super();
    }

    /**
     * Checks if the element is marked
     * @return true if it is marked
     */
    public boolean isMarked() {
      return marked;
    }

    /**
     * Sets if the element is marked
     * @param marked if the element is marked
     */
    public void setMarked(boolean marked) {
      this.marked = marked;
    }
  }

}
