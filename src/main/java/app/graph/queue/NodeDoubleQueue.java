package app.graph.queue;

import y.slotmap.Node;

/**
 * Min-priority queue of nodes with double keys; the key of a queued node comes from priorityOf.
 */
public interface NodeDoubleQueue {

	public boolean isEmpty();

	boolean contains(final Node node);

	public void insert(final Node node, final double key);

	public Node poll();

	public Node peek();

	public void decreaseKey(final Node node, final double key);

	public void clear();

	/**
	 * Returns the priority of the given node in this queue
	 * @param node the node
	 * @return the priority
	 */
	double priorityOf(final Node node);

	/**
	 * Releases internal resources.
	 */
	public void dispose();

}
