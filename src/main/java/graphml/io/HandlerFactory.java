package graphml.io;

import graphml.io.Parser.Handler;
import graph.view.GraphView;

/**
 * Builds parse handlers for each level; parent handlers are passed as Handler and cast by the
 * implementation.
 */
public interface HandlerFactory
{

	public Handler createRootHandler(GraphView view);
	public Handler createGraphHandler(GraphView view, Handler rootParser);
	public Handler createNodeHandler(GraphView view, Handler graphParser);
	public Handler createEdgeHandler(GraphView view, Handler graphParser);
}
