package app.layout;

/**
 * Common interface for layout algorithms that may be nested.
 */
public interface ChainableLayouter extends Layouter {
    /**
     * Sets the instance of the inner layouter.
     *
     * @param l the inner layouter.
     */
    public void setNext(Layouter l);

    /**
     * Returns the instance of the inner layouter.
     */
    public Layouter getNext();
}
