package app.layout.orthogonal;

import y.slotmap.Node;
import layout.edgeports.j;

/**
 * Interface that a Node Size Provider must implement to be usable
 * by the rest of this layout model.
 *
 */
interface NodeSizeProvider {

  /**
   * Initializes this NodeSizeProvider for the given layouter.
   *
   * @param layouter the active layouter
   */
  public void setLayouter(j layouter);

  /**
   * Tells whether it is okay to have nodes being placed on top of each
   * other.
   */
  public boolean isOverlapAllowed();

  /**
   * Scaling factor for this graph.
   */
  public double getScaleFactor();

  /**
   * The spacing reserved around each node.
   */
  public int getNodeSpacing();

  /**
   * Tells whether the edges are routed by this model.
   */
  public boolean isEdgeRouted();

  /**
   * Called when the layout process is finished. Cleanup work should be
   * done here.
   */
  public void finish();

  /**
   * Accessor method to the node's inclusion within the layout model.
   * @param node the node to test
   * @return true if node is included
   */
  public boolean isNodeIncluded(x node);

  /**
   * Accessor method to the node's fixation within the corresponding model.
   * @param node the node to test
   * @return true if node is fixed
   */
  public boolean isNodeFixed(x node);

  /**
   * Returns the unscaled width of the node.
   * @param node the node to test
   * @return the width
   */
  public int getNodeWidth(x node);

  /**
   * Returns the unscaled height of the node.
   * @param node the node to test
   * @return the height
   */
  public int getNodeHeight(x node);

  /**
   * Returns the horizontal offset of this node.
   *
   * @param node the node to test
   * @return the offset
   */
  public int getNodeOffsetX(x node);

  /**
   * Returns the vertical offset of this node.
   *
   * @param node the node to test
   * @return the offset
   */
  public int getNodeOffsetY(x node);

}
