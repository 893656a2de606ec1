package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of ChainableLayouters one after another, followed by the
 * next layouter of this instance.
 *
 * @see ChainableLayouter
 */
public class SequenceLayouter extends DelegatingLayouter {
    private List layouters = new ArrayList();

    /**
     * Creates a new instance of this class.
     */
    public SequenceLayouter() {
    }

    /**
     * Creates a new instance of this class.
     *
     * @param first First layout algorithm.
     * @param last Second layout algorithm.
     */
    public SequenceLayouter(
        final ChainableLayouter first,
        final ChainableLayouter last) {
        // The two layouters run in the order given, first and then last.
        this();
        layouters.add(first);
        layouters.add(last);
    }

    /**
     * Prepends a layout algorithm to the sequence of layout algorithms.
     *
     * @param l Layout algorithm.
     */
    public void addFirstLayouter(ChainableLayouter l) {
        layouters.add(0, l);
    }

    /**
     * Retrieves the list of desired layout algorithms.
     *
     * @return Desired layout algorithms.
     */
    public List getLayouters() {
        return layouters;
    }

    /**
     * Appends a layout algorithm to the sequence of layout algorithms.
     *
     * @param l Layout algorithm.
     */
    public void addLayouter(ChainableLayouter l) {
        layouters.add(l);
    }

    /**
     * Determines if the layout algorithm can actually work on this instance.
     *
     * @param graph Input graph.
     *
     * @return always <code>true</code>.
     */
    public boolean canLayout(final LayoutGraphAdapter graph) {
        // the chained layouters are not asked
        return true;
    }

    /**
     * Links the layouters in order and runs the first one.
     *
     * @param graph Input graph.
     */
    public void doLayout(final LayoutGraphAdapter graph) {
        // determine connections among all layouters
        for (int i = 0; i < (layouters.size() - 1); i++) {
            // Links are rebuilt on every run, so changes made to the list between runs take
            // effect. Each member's own next is overwritten.
            getLayouter(i).setNext(getLayouter(i + 1));
        }

        // The last member continues with this instance's own next, which may be null.
        getLayouter(layouters.size() - 1).setNext(getNext());

        // kick off the current chain start layouter
        getLayouter(0).doLayout(graph);
    }

    /**
     * Returns the i-th layout algorithm.
     */
    private ChainableLayouter getLayouter(final int i) {
        return (ChainableLayouter) layouters.get(i);
    }
}
