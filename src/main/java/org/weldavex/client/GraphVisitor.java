/*
 * A list processor whose createObject ignores its three arguments and returns one shared Diagram,
 * built on first request; initObjects always reports success.
 */
package org.weldavex.client;

public class GraphVisitor extends ListProcessor
{
	private static Diagram instance = null;

	public GraphVisitor(graph.view.Graph2D gView)
	{
		super(gView);
	}

	public static Diagram getInstance()
	{
		if (instance == null) {
			instance = new Diagram();
		}

		return instance;
	}

	protected Object createObject(InohAttr elem1,
							InohAttr elem2,
							InohAttr childElem)
	{
		return getInstance();
	}

	protected boolean initObjects()
	{
		return true;
	}
}
