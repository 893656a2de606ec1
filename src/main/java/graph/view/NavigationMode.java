package graph.view;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.Timer;

import app.graph.util.Log;

/**
 * A view edit mode which allows to handle navigation events. This sub class allows the user to
 * pan the view by dragging, and to scroll it continuously with the right mouse button. 
 * 
 * 
 * @see GraphView
 */
public class NavigationMode extends InteractiveMouseHandler
{
	private int pressedX;
	private int pressedY;

	private double scrollStartX;
	private double scrollStartY;
	
	private Timer scrollTimer;
	private MovingLinePreview scrollTask;
	
	/**
	 * A popup controller that can be added to the view's navigation mode.
	 * If one is added the right-click popup behaviour will be handed over
	 * to the popup. Default is <code>null</code>.
	 */
	private PopupController popup;
	
	/**
	 * Creates a default view edit mode for graph views. 
	 * 
	 * @param view the graph view associated with this view edit mode
	 */
	public NavigationMode( ViewContext view )
	{
		super( view );
		setInfo( "NAVIGATION_MODE" );
	}

	/**
	 * Creates a default view edit mode for graph views, without an initial
	 * association to a graph view.
	 */
	public NavigationMode()
	{
		super();
		setInfo( "NAVIGATION_MODE" );
	}
	
	/**
	 * Overridden to reset the cursor and repaint the view when activated.
	 */
	public void onEditingChanged( boolean activate )
	{
		super.onEditingChanged( activate );

		if ( activate == true )
		{
			view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			view.repaint();
		}
	}
	
	/**
	 * @return The navigation mode's popup controller or
	 * <code>null</code>. Default is <code>null</code>,
	 * i.e. no popup controller is present.
	 */
	public PopupController getPopup()
	{
		return popup;
	}

	/**
	 * Sets the navigation mode's PopupController. Default is <code>null</code>,
	 * i.e. no popup controller is present. When set to an existing
	 * popup controller, this handler hands control over to that controller
	 * when the right mouse button is pressed. This effectively suppresses
	 * the built in navigation behaviour for the right mouse button.
	 * <p></p>
	 * @param popup 	A popup controller that takes over right presses.
	 * Specify <code>null</code> to revert back to the built in navigation
	 * behaviour for the right mouse button.
	 */
	public void setPopup( PopupController popup )
	{
		Log.debug( this, "setting the popup" );
		this.popup = popup;
	}
	
	/**
	 * Initializes a new move operation.
	 */
	public void onPress( double x, double y )
	{
		// Records the inherited lastX and lastY rather than the arguments, so onLeftDrag measures
		// the offset in the same units.
		pressedX = lastX;
		pressedY = lastY;

		// The view position at press is the fixed base. Every drag scrolls relative to it, not
		// incrementally.
		Point2D dp = view.getViewPoint();
		scrollStartX = dp.getX();
		scrollStartY = dp.getY();

		view.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
	}
	
	
		/**
	 * Starts timer driven scrolling of the canvas when the right mouse button
	 * is pressed and no popup controller is set.
	 */
	public void onRightPress( double x, double y )
	{
		if ( getPopup() == null )
		{
			pressedX = lastX;
			pressedY = lastY;
	
			scrollTask = new MovingLinePreview( view, x, y );
			
			// Fires every 20 ms from the first tick. Coalescing merges ticks that pile up while
			// the event queue is busy.
			scrollTimer = new Timer( 20, scrollTask );
			scrollTimer.setCoalesce( true );
			scrollTimer.setDelay( 20 );
			scrollTimer.setInitialDelay( 20 );
			scrollTimer.setRepeats( true ); 
	
			// attach the scroll task before the timer starts
			scrollTask.attach();
			
			scrollTimer.start();
		}
		// hand over the right press behaviour
		else
		{
			delegateWithEvents(getPopup(), pressEvent, null, null);
		}
	}

	/**
	 * Ends the automatic scrolling process started by a right press. Has no
	 * effect while a popup controller is set.
	 *
	 * @param x double x coordinate of the mouse location in the world
	 *      coordinate system
	 * @param y double y coordinate of the mouse location in the world
	 *      coordinate system
	 */
	public void onRightRelease(double x, double y) {
		// this handler is only active if there is no external popup set
		if (getPopup() == null) {
				// Without an active scroll, for example after a release with no matching press,
				// there is nothing to stop.
				if (scrollTimer != null) {
					scrollTimer.stop();
					scrollTask.detach();
					scrollTimer = null;
					scrollTask = null;
				}
		}
	}

	/**
	 * Restores the default cursor.
	 */
	public void onLeftRelease(double x, double y)
	{
		view.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
	}

	/**
	 * Scrolls during a move operation.
	 */
	public void onLeftDrag(double xPos, double yPos)
	{
		// Screen offset is divided by the zoom. At zoom 2, a 100-pixel drag shifts the view
		// position by 50.
		double xdiff = (lastX - pressedX);
		double ydiff = (lastY - pressedY);
		view.setViewPoint( scrollStartX - xdiff / view.getZoom(), scrollStartY - ydiff / view.getZoom() );

		view.repaint();
	}

	/**
	 * Modifies the scrolling vector if scrolling is active.
	 */
	public void onRightDrag(double x, double y)
	{
		if (scrollTask != null) {
			// The vector is the offset from the right-press point. Null scrollTask means no
			// scrolling is running.
			scrollTask.setVector(lastX-pressedX, lastY-pressedY);
		}
	}

}
