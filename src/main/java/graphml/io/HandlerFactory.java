/*
 * Creates the parse handler for each level of the file (root, graph, node and edge); each is built
 * for the view being filled and, below the root, gets the parent handler whose shared data it
 * reads.
 */
package graphml.io;

import graphml.io.Parser.Handler;
import graph.view.Graph2D;

public interface HandlerFactory
{

	public Handler createRootHandler(Graph2D view);
	public Handler createGraphHandler(Graph2D view, Handler rootParser);
	public Handler createNodeHandler(Graph2D view, Handler graphParser);
	public Handler createEdgeHandler(Graph2D view, Handler graphParser);
}
