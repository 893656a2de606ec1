package app.graph.queue;

import y.slotmap.Node;

/**
 * Min-priority queue of nodes with int keys. The empty and clear operations are named isEmpty2 and
 * clear2.
 */
public interface NodeIntQueue {

	public boolean isEmpty2();

	boolean contains(final Node node);

	public void insert(final Node node, final int key);

	public Node peek();

	public Node poll();

	public void decreaseKey(final Node node, final int key);

	public void clear2();

	/**
	 * Releases internal resources.
	 */
	public void dispose();

	/**
	 * Returns the priority of the given node in this queue
	 * @param node the node
	 * @return the priority
	 */
	int priorityOf(final Node node);

}
