/*
 * Builds the tree of parse handlers that turns a bracketed graph file into a Graph2D: a root
 * handler owns a graph handler, which owns a node handler and an edge handler. The graph builder
 * is created before the node and edge handlers because both take their maps from its graphData and
 * nodeData fields.
 */
package graphml.io;

import graphml.io.Parser.Handler;
import graph.view.Graph2D;

public class DefaultHandlerFactory implements HandlerFactory
{

	public Handler createRootHandler(Graph2D view)
	{
		ElementHandler rootHandler = new ElementHandler();
		ElementHandler graphHandler =
			(ElementHandler) createGraphHandler(view, rootHandler);
		rootHandler.addChild("graph", graphHandler);
		return rootHandler;
	}
	public Handler createEdgeHandler(Graph2D view, Handler graphParser)
	{
		// The cast requires graphParser to be the GraphmlGraphBuilder made in createGraphHandler;
		// any other Handler throws ClassCastException.
		GraphmlGraphBuilder graphBuilder = (GraphmlGraphBuilder) graphParser;
		EdgeHandler edgeHandler =
			new EdgeHandler(view, graphBuilder.graphData, graphBuilder.nodeData);
		return edgeHandler;
	}
	public Parser.Handler createNodeHandler(Graph2D view, Parser.Handler graphParser)
	{
		GraphmlGraphBuilder graphBuilder = (GraphmlGraphBuilder) graphParser;
		GraphmlElementHandler nodeHandler =
			new GraphmlElementHandler(view, graphBuilder.graphData);
		return nodeHandler;
	}
	public Parser.Handler createGraphHandler(Graph2D view, Parser.Handler rootParser)
	{
		// Children are registered by element name, so "node" and "edge" scopes inside a "graph"
		// scope reach these handlers.
		GraphmlGraphBuilder graphHandler = new GraphmlGraphBuilder(view);

		ElementHandler nodeHandler =
			(ElementHandler) createNodeHandler(view, graphHandler);

		graphHandler.addChild("node", nodeHandler);

		ElementHandler edgeHandler =
			(ElementHandler) createEdgeHandler(view, graphHandler);

		graphHandler.addChild("edge", edgeHandler);

		return graphHandler;

	}

}
