package app.layout.orthogonal;

/**
 * Constants to describe the kind of layout to use.
 */
public interface LayoutConstants {

  // connection types
  static final short EDGE_STYLE_STRAIGHT = 0;
  /**
   * Only STRAIGHT and ORTHOGONAL have an edge style in LayoutConfigurator; the others produce
   * null.
   */
  static final short EDGE_STYLE_ORTHOGONAL = 1;
  static final short EDGE_STYLE_POLYLINE = 2;
  static final short EDGE_STYLE_CURVED = 3;
  static final short EDGE_STYLE_ROUNDED = 4;

  /**
   * LayoutConfigurator switches on these values as layout styles, not only as alignments.
   */
  static final short NODE_ALIGN_TOP = 0;
  static final short NODE_ALIGN_CENTER = 1;
  static final short NODE_ALIGN_BOTTOM = 2;
  static final short NODE_ALIGN_LEFT = 3;
  static final short NODE_ALIGN_RIGHT = 4;

  static final short LABEL_POS_HEAD = 0;
  static final short LABEL_POS_CENTER = 1;
  static final short LABEL_POS_TAIL = 2;

  /**
   * Passed on to the options unchanged by LayoutConfigurator.
   */
  static final short ROUTE_FIXED = 0;
  static final short ROUTE_FREE = 1;

  /** No spacing.
   * */
  static final int SPACING_NONE = 0;
  /** One unit of spacing.
   */
  static final int SPACING_SMALL = 1;
  /** Two units of spacing.
   */
  static final int SPACING_MEDIUM = 2;
  /** Three units of spacing.
   */
  static final int SPACING_LARGE = 3;

}
