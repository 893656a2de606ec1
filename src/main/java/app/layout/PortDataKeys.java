package app.layout;

/**
 * Keys under which a graph carries the {@link NumericValue} port side of each edge end, the labels
 * kept at each edge end, and the group ids of edge ends that share their port.
 */
public interface PortDataKeys {
    /**
     * Each key is a string named after its own constant, which keeps the six keys distinct.
     */
    public static final Object SOURCE_PORT_KEY = "app.layout.PortDataKeys.SOURCE_PORT_KEY";

    public static final Object TARGET_PORT_KEY = "app.layout.PortDataKeys.TARGET_PORT_KEY";

    public static final Object SOURCE_LABEL_KEY = "app.layout.PortDataKeys.SOURCE_LABEL_KEY";

    public static final Object TARGET_LABEL_KEY = "app.layout.PortDataKeys.TARGET_LABEL_KEY";

    /**
     * Edge ends with the same id under these keys share their port.
     */
    public static final Object SOURCE_GROUP_KEY = "app.layout.PortDataKeys.SOURCE_GROUP_KEY";

    public static final Object TARGET_GROUP_KEY = "app.layout.PortDataKeys.TARGET_GROUP_KEY";
}
