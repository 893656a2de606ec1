/*
 * Maps a graph object to d, nodes to x, and edges to i.
 */
package y.slotmap;

public interface ab {
	d a(Object graph);

	x a(d graph,
		Object node);

	i a(d graph,
		x source,
		x target,
		Object edge);
}
