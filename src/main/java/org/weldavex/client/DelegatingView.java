package org.weldavex.client;

//Base class for views that show the graph of another view.
public abstract class DelegatingView extends graph.view.Graph2DView
{
	protected graph.view.Graph2DView delegate;

	protected DelegatingView(graph.view.Graph2DView view)
	{
		// Built from the delegate's getGraph2D(); the delegate is kept for later calls.
		super(view.getGraph2D());
		delegate = view;
	}

	public void setZoom(double newZoom)
	{
		super.setZoom(newZoom);
		updateView();
	}

	public void long_(double factor)
	{
		super.setZoom(getZoom() * factor);
		updateView();
	}
}
