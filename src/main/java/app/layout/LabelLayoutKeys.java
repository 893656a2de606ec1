package app.layout;

/**
 * Datamap keys indicating that labels on nodes or edges are to be automatically
 * laid out by a graph layouter.
 */
public interface LabelLayoutKeys {

  public static final Object EDGE_LABEL_LAYOUT_KEY = initEdgeLabelLayoutKey();
  public static final Object NODE_LABEL_LAYOUT_KEY = initNodeLabelLayoutKey();

  /**
   * Both keys are distinct strings, so lookups by these constants match even across separate key
   * objects.
   */
  static Object initEdgeLabelLayoutKey() {
    return "LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY";
  }
  static Object initNodeLabelLayoutKey() {
    return "LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY";
  }
}
