/*
 * Builds the chain of ItemWriters used to save a graph: a header writer wraps a graph writer whose
 * ElementMapping is passed to the node, hierarchy and edge writers so they share one id lookup.
 * createGraphWriter must create the mapping before its children, because each child factory method
 * casts its parent argument to ElementMapping.
 */
package graphml.io;

public class GraphMLWriterFactory implements WriterFactory
{

	public ItemWriter createHierarchyWriter(ItemWriter parent)
	{
		ElementMapping mapping = (ElementMapping) parent;
		// Each hierarchy writer gets its own IdRegistry and EdgeDataWriter.
		IdRegistry idRegistry = new IdRegistry();
		EdgeDataWriter edgeDataWriter = new EdgeDataWriter();
		IdWriter idWriter = new IdWriter(idRegistry, edgeDataWriter);
		return new HierarchyNodeWriter(idWriter, mapping);
	}
	public ItemWriter createRootWriter()
	{
		GraphmlHeaderWriter root = new GraphmlHeaderWriter();
		// The graph writer ignores its parent, so passing the header here only keeps the call
		// uniform.
		ItemWriter graph = createGraphWriter(root);
		root.setContent(graph);
		return root;
	}
	/* (non-Javadoc)
	 * @see graphml.io.WriterFactory#createNodeWriter(graphml.io.ItemWriter)
	 */
	public ItemWriter createNodeWriter(ItemWriter parent)
	{
		GraphicsWriter graphics = new GraphicsWriter();
		LabelWriter2 labels = new LabelWriter2();
		ItemWriter node = new NodeWriter(graphics, labels);
		ElementMapping mapping = (ElementMapping) parent;
		return new GraphElementWriter(node, mapping, this);
	}
	public ItemWriter createEdgeWriter(ItemWriter parent)
	{
		ElementMapping mapping = (ElementMapping) parent;
		return new EdgeWriter(mapping);
	}
	/* (non-Javadoc)
	 * @see graphml.io.WriterFactory#createGraphWriter(graphml.io.ItemWriter)
	 */
	public ItemWriter createGraphWriter(ItemWriter parent)
	{
		// collect our pure content handlers (nodes/edges)
		GraphContentWriter graph = new GraphContentWriter();

		//create the id lookup map
		ElementMapping mapping = new ElementMapping(null);
		ItemWriter nodeHandler = createNodeWriter(mapping);

		ItemWriter hierarchyHandler = createHierarchyWriter(mapping);
		// The graph content writer's edge slot gets the hierarchy writer, while the plain
		// EdgeWriter is attached to the mapping.
		graph.setEdgeWriter(hierarchyHandler);
		graph.setNodeWriter(nodeHandler);

		ItemWriter edge = createEdgeWriter(mapping);
		mapping.setGraphContentWriter(graph);
		mapping.setEdgeWriter(edge);
		return mapping;
	}
}
