package y.layout.grouping;

/**
 * Provides data provider keys used by the grouping related layout algorithms.
 */
public interface GroupingKeys {

  /**
   * Key of the data provider that stores an identifier for every node.
   */
  public static final Object nodeIdKey = initNodeIdKey();

  /**
   * The keys are plain strings, so any data provider registered under an equal string is found by
   * them.
   */
  static Object initNodeIdKey() {
    return "y.layout.grouping.GroupingKeys.NODE_ID_DPKEY";
  }

  /**
   * Key of the data provider that stores for every node the identifier of its
   * parent node.
   */
  public static final Object parentNodeIdKey = initParentNodeIdKey();

  static Object initParentNodeIdKey() {
    return "y.layout.grouping.GroupingKeys.PARENT_NODE_ID_DPKEY";
  }

  /**
   * Key of the data provider that marks group nodes.
   */
  public static final Object groupKey = initGroupKey();

  static Object initGroupKey() {
    return "y.layout.grouping.GroupingKeys.GROUP_DPKEY";
  }

  /**
   * Key of the data provider that stores the insets of group nodes.
   */
  public static final Object groupNodeInsetsKey = initGroupNodeInsetsKey();

  static Object initGroupNodeInsetsKey() {
    return "y.layout.grouping.GroupingKeys.GROUP_NODE_INSETS_DPKEY.";
  }
}
