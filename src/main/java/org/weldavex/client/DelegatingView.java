package org.weldavex.client;

//Base class for views that show the graph of another view.
public abstract class DelegatingView extends y.view.ab
{
	protected y.view.ab delegate;

	protected DelegatingView(y.view.ab view)
	{
		// Built from the delegate's a(); the delegate is kept for later calls.
		super(view.a());
		delegate = view;
	}

	public void else__3(double newZoom)
	{
		super.else__3(newZoom);
		if_();
	}

	public void long_(double factor)
	{
		super.else__3(Z() * factor);
		if_();
	}
}
