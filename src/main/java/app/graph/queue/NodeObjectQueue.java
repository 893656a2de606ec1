/*
 * Contract for a priority queue of graph nodes whose keys are arbitrary objects, including lookup
 * of a node's current key.
 */
package app.graph.queue;

import y.slotmap.Node;

public interface NodeObjectQueue {

	public void insert(final Node node, final Object key);

	public void decreaseKey(final Node node, final Object key);

	public Node poll();

	public Node peek();

	public void clear();

	public boolean contains(final Node node);

	public boolean isEmpty();

	public int size();

	/**
	 * Returns the current key of a given node.
	 */
	public Object valueOf(final Node node);

}
