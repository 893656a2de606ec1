package app.layout.sequence;

import app.layout.NumericValue;

/**
 * The layout data of one edge: the port constraints at its ends, its routing costs, whether it
 * was reversed to point downwards, the side on which it runs when both ends share a layer, and the
 * keys of the edge groups it belongs to at its source and target.
 */
public class PortInfo {
  /**
   * Swapped with targetValue when the edge is reversed, so each constraint stays with the same
   * node.
   */
  NumericValue sourceValue;
  NumericValue targetValue;
  RoutingCosts costs;
  boolean reversed;
  byte type;
  /**
   * When true, a same-layer edge is routed above its layer, otherwise below.
   */
  boolean flipped;
  Object sourceGroup;
  Object targetGroup;

  public NumericValue getSourceValue() {
    return sourceValue;
  }

  public NumericValue getTargetValue() {
    return targetValue;
  }

  public RoutingCosts getCosts() {
    return costs;
  }

  public boolean isReversed() {
    return reversed;
  }

  /**
   * 4 marks an edge that is left out of the same-layer routing; 0 any other edge.
   */
  public byte getType() {
    return type;
  }

  public boolean isFlipped() {
    return flipped;
  }

  public void setFlipped(boolean flipped) {
    this.flipped = flipped;
  }

  /**
   * The group key of the edge at its source, or null.
   */
  public Object getInfo() {
    return sourceGroup;
  }

  /**
   * The group key of the edge at its target, or null.
   */
  public Object payload() {
    return targetGroup;
  }

  /**
   * Copies field by field. The constraints, costs and group keys are shared with the copy.
   */
  PortInfo copy() {
    PortInfo data = new PortInfo();
    data.sourceValue = sourceValue;
    data.targetValue = targetValue;
    data.costs = costs;
    data.reversed = reversed;
    data.type = type;
    data.flipped = flipped;
    data.sourceGroup = sourceGroup;
    data.targetGroup = targetGroup;
    return data;
  }
}
