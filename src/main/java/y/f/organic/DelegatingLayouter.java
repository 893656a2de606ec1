/*
 * Wraps a GroupLayouter, whose next layouter is the core layouter (a ShuffleLayouter by default)
 * and whose bounds provider is the placer; doLayout runs any chained next layouter first, then the
 * GroupLayouter, on the same graph.
 */
package y.f.organic;

import app.layout.Layouter;
import app.layout.LayoutGraphAdapter;
import y.layout.grouping.GroupBoundsProvider;
import y.layout.grouping.GroupLayouter;

/**
 * @see y.layout.grouping.GroupLayouter
 *
 */
public class DelegatingLayouter extends app.layout.DelegatingLayouter {
    private Layouter layouter;
    private GroupLayouter core = new GroupLayouter();

    public DelegatingLayouter() {
        this(new ShuffleLayouter());
    }

    public DelegatingLayouter(Layouter coreLayouter) {
        setCoreLayouter(coreLayouter);
    }

    @Override
    public boolean canLayout(LayoutGraphAdapter graph) {
        // Returns false for a null graph or missing core layouter, or when a chained next layouter
        // refuses the graph; having no next layouter counts as accepting.
        return graph != null && (getNext() == null || getNext().canLayout(graph)) &&
                getCoreLayouter() != null;
    }

    @Override
    public void doLayout(LayoutGraphAdapter graph) {
        Layouter next = getNext();
        if (next != null) {
            next.doLayout(graph);
        }
        core.doLayout(graph);
    }

    public GroupBoundsProvider getPlacer() {
        return core.getBoundsProvider();
    }

    public void setPlacer(GroupBoundsProvider placer) {
        core.setBoundsProvider(placer);
    }

    public Layouter getCoreLayouter() {
        return core.getNext();
    }

    public void setCoreLayouter(Layouter coreLayouter) {
        core.setNext(coreLayouter);
    }
}
