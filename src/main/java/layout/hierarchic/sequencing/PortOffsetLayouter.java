package layout.hierarchic.sequencing;

import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeLabelLayout;
import app.layout.NodeGeometry;
import app.path.LabelInfo;

/**
 * A Layerer implementation decorator that extends the space reported for nodes
 * to cover their node labels.
 *
 * <p>This is done by wrapping the data maps registered with the graph
 * for the duration of the layering by the nested Layerer.</p>
 */
public class PortOffsetLayouter implements Layerer {
    /**
     * The Layerer implementation to wrap.
     */
    private Layerer delegate;
    /**
     * Graph currently being processed, or null if idle.
     * Used for node layout and label lookup.
     */
    private LayoutGraphAdapter graph;

    /**
     * Creates a new PortOffsetLayouter.
     * @param delegate the Layerer instance to decorate and to delegate work to.
     */
    public PortOffsetLayouter(Layerer delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the layering data maps and passes through the call.
     * See class description for further explanation.
     * @param graph the LayoutGraph to layer
     * @param orientation passed through to the wrapped layerer.
     * @param sensor passed through to the wrapped layerer.
     */
    public void doLayout(LayoutGraphAdapter graph, NodeList2[] orientation, DataMap sensor) {
        // save current layering input
        DataMap old_v = graph.getDataProvider(BORDER_LEFT_KEY);
        // The previous maps are saved so they can be put back afterwards, even if they were null.
        DataMap old_u = graph.getDataProvider(BORDER_RIGHT_KEY);

        //create the wrapping data maps
        DataMap new_in = new OffsetAdjustedMapper(old_v, true);
        DataMap new_out = new OffsetAdjustedMapper(old_u, false);

        // This must be set before delegating, because the wrapping maps call portOverhang, which
        // reads this field.
        this.graph = graph;
        // install wrapped layering data maps
        graph.addDataProvider(BORDER_LEFT_KEY, new_in);
        graph.addDataProvider(BORDER_RIGHT_KEY, new_out);
        // The finally block restores the caller's maps and clears the graph even if the delegate
        // throws, so the wrappers never outlive this call.
        try {
            // pass through call
            delegate.doLayout(graph, orientation, sensor);
        } finally {
            // clean up, and restore layering input
            this.graph = null;

            graph.addDataProvider(BORDER_LEFT_KEY, old_v);
            graph.addDataProvider(BORDER_RIGHT_KEY, old_u);
        }
    }

    /**
     * Determines whether/how far node labels hang over the node's bounds.
     * @throws NullPointerException if no graph is being processed, i.e.
     *  outside of a method invocation
     */
    protected double portOverhang(Node node, boolean checkLeftSide) {
        // Fails with a NullPointerException if called outside assignLayers, since graph is null
        // then.
        NodeGeometry geometry = graph.nodeLayoutOf(node);
        NodeLabelLayout[] labels = graph.getNodeLabels(node);
        if (labels != null && labels.length > 0) {
            // The result starts at 0, so labels lying inside the node give 0 rather than a
            // negative overhang. For example, node x=10 and label x=4 give a left overhang of 6.
            double result = 0;
            for (int i = 0; i < labels.length; i++) {
                LabelInfo layout = labels[i].getLabelInfo();

                if (checkLeftSide) {
                    double leftOverhang = geometry.getX() - layout.getX();
                    result = Math.max(result, leftOverhang);
                } else {
                    // Right overhang: label x=8 with width 20 ends at 28; node x=10 with width 10
                    // ends at 20, so the overhang is 8.
                    double rightOverhang = (layout.getX() + layout.getWidth()) - (geometry.getX() + geometry.getWidth());
                    result = Math.max(result, rightOverhang);
                }
            }

            return result;
        } else
            return 0;
    }

    /**
     * Delegates to the wrapped layerer.
     */
    public void setNodeMap(NodeMap backloopNodes) {
        delegate.setNodeMap(backloopNodes);
    }

    /**
     * Delegates to the wrapped layerer.
     */
    public void setBorderTop(final double weakness) {
        delegate.setBorderTop(weakness);
    }

    /**
     * Delegates to the wrapped layerer.
     */
    public void setLayerDistance(double dist) {
        delegate.setLayerDistance(dist);
    }

    /**
     * Delegates to the wrapped layerer.
     */
    public void setNodeDistance(double gap) {
        delegate.setNodeDistance(gap);
    }

    /**
     * Delegates to the wrapped layerer.
     */
    public void setBorderBottom(double gap) {
        delegate.setBorderBottom(gap);
    }

    /**
     * A data map decorator that reports at least the overhang of the node labels
     * on one side of the node.
     */
    final class OffsetAdjustedMapper implements DataMap {
        /**
         * The data map to wrap.
         */
        DataMap delegate;
        /**
         * Whether the overhang on the left side of the node is used,
         * otherwise the overhang on the right side.
         */
        boolean sourceSide;

        /**
         * Creates a new instance which is ready to use.
         * @param delegate the data map to wrap.
         * @param sourceSide true to use the left overhang, false to use the right one.
         */
        OffsetAdjustedMapper(DataMap delegate, boolean sourceSide) {
            this.delegate = delegate;
            this.sourceSide = sourceSide;
        }

        /**
         * Delegates lookup.
         */
        public Object getObject(Object batch) {
            return delegate.getObject(batch);
        }

        /**
         * Delegates lookup.
         */
        public boolean getBoolean(Object batch) {
            return delegate.getBoolean(batch);
        }

        /**
         * Returns the larger of the wrapped value and the label overhang.
         */
        public double getDouble(Object batch) {
            // Only getDouble is adjusted; the other getters pass values through unchanged. The key
            // must be a Node, or the cast fails.
            return Math.max(delegate != null ? delegate.getDouble(batch) : 0,
                    portOverhang((Node) batch, sourceSide));
        }

        /**
         * Delegates lookup.
         */
        public int getInt(Object batch) {
            return delegate.getInt(batch);
        }
    }
}
