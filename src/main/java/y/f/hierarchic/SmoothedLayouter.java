/*
 * Runs a layout by delegating its core step to a wrapped ClusterLayouter, copying that layouter's
 * edge-layout and label settings at construction. A ratio is turned into two threshold flags on
 * the wrapped layouter, and the max-iterations value is stored as its spacing. doLayout pushes
 * that value into a node-size-aware label layouter before handing off to the superclass.
 */
package y.f.hierarchic;

import app.layout.AbstractLayouter;
import app.layout.LayoutGraphAdapter;
import y.layout.NodeSizeAwareLayouter;
import orthogonal.cluster.ClusterLayouter;

/**
 * Layouter which delegates its core layout to a {@link ClusterLayouter}.
 * The ratio decides whether edge splitting and boundary awareness of the
 * core are enabled.
 */
public class SmoothedLayouter extends AbstractLayouter {

    private ClusterLayouter impl;
    private double ratio;

    /**
     * Creates a new instance of SmoothedLayouter
     */
    public SmoothedLayouter() {
        impl = new ClusterLayouter();
        setSelfLoopEnabled(false);
        setEdgeLayoutEnabled(impl.isEdgeLayoutEnabled());
        setLabelLayouter(impl.getLabelLayouter());
        setLabelLayoutEnabled(impl.isLabelLayoutEnabled());
        setRatio(1);
    }

    public void setRatio(double ratio) {
        // Ratio 0.3 disables edge splitting (below 0.5) but keeps boundary awareness (not below
        // 0.2).
        impl.setSplitEdges(!(ratio < 0.5));
        impl.setBoundaryAware(!(ratio < 0.2));
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public void setMaxIterations(int maxIterations) {
        // No field of its own: getMaxIterations reads the value back from the wrapped layouter.
        impl.setSpacing(maxIterations);
    }

    public int getMaxIterations() {
        return impl.getSpacing();
    }

    protected boolean canLayoutCore(LayoutGraphAdapter graph) {
        return impl.canLayoutCore(graph);
    }

    protected void layoutCore(LayoutGraphAdapter graph) {
        // Refreshed on each run so a label layouter set after construction still reaches the
        // wrapped layouter.
        impl.setLabelLayouter(getLabelLayouter());
        impl.layoutCore(graph);
    }

    public void doLayout(LayoutGraphAdapter graph) {
        if (getLabelLayouter() instanceof NodeSizeAwareLayouter) {
            NodeSizeAwareLayouter nsal = (NodeSizeAwareLayouter) getLabelLayouter();
            nsal.setNodeDistance(getMaxIterations());
            nsal.setEdgeDistance(getMaxIterations());
        }
        super.doLayout(graph);
    }

}
