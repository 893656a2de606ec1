package app.layout;

/**
 * Attaches an optional Layout algorithm to another ChainableLayouter.
 * Subclasses perform their own work and delegate to the next layouter
 * through {@link #layoutNext} and {@link #canLayoutNext}.
 *
 * @see ChainableLayouter
 */
public abstract class DelegatingLayouter implements ChainableLayouter {
    private Layouter next;

    /**
     * Creates a new instance of this class.
     */
    public DelegatingLayouter() {
        // Without a next layouter, layoutNext does nothing and canLayoutNext answers true.
        this(null);
    }

    /**
     * Creates a new instance of this class.
     */
    public DelegatingLayouter(final Layouter next) {
        this.next = next;
    }

    /**
     * Sets the underlying layout algorithm.
     *
     * @param next Underlying layout algorithm.
     */
    public void setNext(final Layouter next) {
        this.next = next;
    }

    /**
     * Retrieves the underlying layout algorithm.
     *
     * @return the underlying layout algorithm.
     */
    public Layouter getNext() {
        return next;
    }

    /**
     * Runs the underlying layout algorithm, if there is one.
     *
     * @param graph Input graph.
     */
    protected void layoutNext(final LayoutGraphAdapter graph) {
        // A null next ends the chain quietly instead of failing.
        if (next != null) {
            next.doLayout(graph);
        }
    }

    /**
     * Asks the underlying layout algorithm whether it can work on the graph.
     *
     * @param graph Input graph.
     *
     * @return the answer of the underlying algorithm, or <code>true</code>
     * if there is none.
     */
    protected boolean canLayoutNext(final LayoutGraphAdapter graph) {
        // An empty tail is treated as able to handle any graph.
        return (next != null) ? next.canLayout(graph) : true;
    }
}
