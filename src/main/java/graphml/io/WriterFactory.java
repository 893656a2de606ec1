/*
 * Creates the root, graph, node and hierarchy output writers, each receiving its parent writer to
 * attach to.
 */
package graphml.io;

public interface WriterFactory
{
	public ItemWriter createRootWriter();
	public ItemWriter createHierarchyWriter(ItemWriter parent);
	public ItemWriter createGraphWriter(ItemWriter parent);
	public ItemWriter createNodeWriter(ItemWriter parent);
}
