package app.layout.sequence;

/**
 * A swimlane: a vertical band that holds the nodes given it. Lanes are ordered by their index;
 * the insets keep nodes away from the lane borders, the minimum width and the weight (how strongly
 * the lane is kept narrow) shape it. The layout writes back the lane's left border and width.
 */
public class Head {
  private final int index;
  private final double leftInset;
  private final double rightInset;
  private final double minimumWidth;
  private final double weight;
  private double position;
  private double width;

  public Head(int index, double leftInset, double rightInset, double minimumWidth, double weight) {
    this.index = index;
    this.leftInset = leftInset;
    this.rightInset = rightInset;
    this.minimumWidth = minimumWidth;
    this.weight = weight;
  }

  /**
   * Returns the lane index. The core uses it as the sequence value of every node in the lane, in
   * place of any value given for the node.
   */
  public int layer() {
    return index;
  }

  public double leftOffset() {
    return leftInset;
  }

  public double rightOffset() {
    return rightInset;
  }

  /**
   * Returns the minimum width, not a gap between lanes.
   */
  public double spacing() {
    return minimumWidth;
  }

  public double weight() {
    return weight;
  }

  /**
   * Writes the left border read by getPosition; leftOffset keeps returning the inset.
   */
  public void setLeftOffset(double position) {
    this.position = position;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  /**
   * The x coordinate of the lane's left border after a layout.
   */
  public double getPosition() {
    return position;
  }

  public double getWidth() {
    return width;
  }
}
