package app.layout.orthogonal;

import y.slotmap.Node;
import layout.edgeports.j;

/**
 * Implementation of the NodeSizeProvider interface that assumes that all
 * nodes of the graph are of size 0.
 *
 */
class DefaultNodeSizer implements NodeSizeProvider {
  /**
   * Set only by setLayouter; isNodeIncluded reads it, so setLayouter must be called before any
   * inclusion query.
   */
  private j layouter;

  /**
   *
   * @return true
   */
  public boolean isOverlapAllowed() {
    // Every node is treated as zero-sized, so overlap checks have nothing to prevent.
    return true;
  }

  /**
   *
   * @param layouter the current layouter
   */
  public void setLayouter(j layouter) {
    this.layouter = layouter;
  }

  /**
   *
   * @param node the node
   * @return true if the node is included in this sub problem
   */
  public boolean isNodeIncluded(x node) {
    // Inclusion is decided by the layouter alone; this sizer adds no filter of its own.
    return layouter.new_(node);
  }

  /**
   *
   * @param node the node
   * @return 0
   */
  public int getNodeWidth(x node) {
    return 0;
  }

  /**
   *
   * @param node the node
   * @return 0
   */
  public int getNodeHeight(x node) {
    return 0;
  }

  /**
   *
   * @param node the node
   * @return false
   */
  public boolean isNodeFixed(x node) {
    return false;
  }

  /**
   *
   * @return 1.0
   */
  public double getScaleFactor() {
    return 1.0;
  }

  /**
   *
   * @return 1
   */
  public int getNodeSpacing() {
    // Spacing of one unit even though the node itself has no extent.
    return 1;
  }

  /**
   *
   * @return false
   */
  public boolean isEdgeRouted() {
    return false;
  }

  /**
   *
   * @param node the node
   * @return 0
   */
  public int getNodeOffsetX(x node) {
    return 0;
  }

  /**
   *
   * @param node the node
   * @return 0
   */
  public int getNodeOffsetY(x node) {
    return 0;
  }

  /**
   * Finishes the model. Does nothing as we have no allocated data.
   */
  public void finish() {
		/*
		 * There are no additional resources allocated for this model.
		 */
  }
}
