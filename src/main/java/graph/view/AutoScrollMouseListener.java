package graph.view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.Timer;

/**
 * A mouse handler that scrolls the view while the mouse is dragged close to
 * one of the borders of the visible area.
 * For the current mouse position, <code>mouseDragged(MouseEvent)</code>
 * determines whether the mouse is within the autoscroll insets of the
 * drawable area and passes the resulting displacement to
 * <code>updateScroll(int, int, MouseEvent)</code>. If the displacement is
 * non-zero, a Swing <code>Timer</code> conducts a delayed but recurrent
 * scrolling while forwarding the last registered <code>MouseEvent</code>.
 * This provides the user with the possibility to move the mouse cursor out of
 * the visible area but to still be able to continue editing, e.g., by
 * dragging a node.
 *
 * @see Timer
 */
public class AutoScrollMouseListener extends InteractiveMouseHandler {
	/**
	 * Stores the <code>Timer</code> used for recurrent scrolling.
	 */
	private Timer scrollTimer;
	/**
	 * Stores the <code>ActionListener</code> invoked by the Swing timer.
	 */
	private ScrollTimerAction scrollAction = new ScrollTimerAction();



	/**
	 * The canvas component must implement Autoscroll, or this cast throws.
	 */
	Autoscroll getAutoscroller() {
		return (Autoscroll) view.getCanvasComponent();
	}

	/**
	 * Explicitly stops a previously started recurrent scrolling.
	 */
	public void stopScrolling() {
		// After this, the timer stays stopped until a later drag near a border restarts it.
		if (scrollAction != null) {
			scrollAction.dx = 0;
			scrollAction.dy = 0;
			scrollAction.triggerEvent = null;
		}
		if (scrollTimer != null) {
			scrollTimer.stop();
			scrollTimer = null;
		}
	}

	/**
	 * Updates scrolling using the displacement of the mouse from the
	 * visible area and the specified <code>MouseEvent</code>.
	 * @param dx the horizontal displacement of visible area
	 * @param dy the vertical displacement of visible area
	 * @param me the <code>MouseEvent</code> that shoul be forwarded while
	 * scrolling
	 */
	public void updateScroll(int dx, int dy, MouseEvent me) {
		// nothing to do once scrolling has been stopped explicitly
		if (scrollAction == null)
			return;

		boolean scroll = !(dx == 0 && dy == 0);
		
		// Stored even when scrolling stops, so the next timer tick always uses the latest
		// displacement and event.
		scrollAction.dx = dx;
		scrollAction.dy = dy;
		scrollAction.triggerEvent = me;

		if (scroll) {
			if (scrollTimer == null) {
				// Created lazily: first tick after 200 ms, then every 100 ms. Coalescing is off,
				// so queued ticks are not merged.
				scrollTimer = new Timer(100, scrollAction);
				scrollTimer.setCoalesce(false);
				scrollTimer.setInitialDelay(200);
			}
			// Only started when idle, so repeated drags do not keep resetting the initial delay.
			if (!scrollTimer.isRunning())
				scrollTimer.restart();

		} else if (scrollTimer != null && scrollTimer.isRunning()) {
			scrollTimer.stop();
		}
	}

	// event handlers

	public void mouseExited(MouseEvent me) {
		// Every mouse event other than a drag stops scrolling.
		updateScroll(0, 0, null);
	}

	public void mouseClicked(MouseEvent me) {
		updateScroll(0, 0, null);
	}

	public void mousePressed(MouseEvent me) {
		updateScroll(0, 0, null);
	}

	public void mouseReleased(MouseEvent me) {
		updateScroll(0, 0, null);
	}

	public void mouseDragged(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		Dimension dim = view.getCanvasSize();
		int dx = 0;
		int dy = 0;
		Insets insets = getAutoscroller().getAutoscrollInsets();
		if (x < insets.left) {
			// Negative near the left or top edge, positive near the right or bottom. E.g. inset 20
			// and x 5 give dx = -15.
			dx = x - insets.left;
		} else if (x > dim.width - insets.right) {
			dx = x - (dim.width - insets.right);
		}
		if (y < insets.top) {
			dy = y - insets.top;
		} else if (y > dim.height - insets.bottom) {
			dy = y - (dim.height - insets.bottom);
		}
		updateScroll(dx, dy, me);
	}

	final class ScrollTimerAction implements ActionListener {
		MouseEvent triggerEvent;
		int dx, dy;

		public void actionPerformed(ActionEvent evt) {
			if (view == null)
				return;
			Point2D center = view.getCenter();
			double zoom = view.getZoom();
			// Dividing by zoom keeps the on-screen speed steady. E.g. dx -15 at zoom 1 moves the
			// center 5 units left per tick.
			view.setCenter(center.getX() + dx / (3 * zoom), center.getY() + dy / (3 * zoom));
			view.updateView();
			if (triggerEvent != null) {

				MouseEvent me = null;

				if (!useLegacyMouseEvent)
					try {
						// 506 is MouseEvent.MOUSE_DRAGGED. Replaying the last drag lets drag
						// handlers follow the scrolled view while the mouse stays still.
						me = new MouseEvent(view.getCanvasComponent(), 506, evt.getWhen(), triggerEvent.getModifiers(), triggerEvent
								.getX(), triggerEvent.getY(), triggerEvent.getClickCount(), triggerEvent
								.isPopupTrigger(), triggerEvent.getButton());
					} catch (LinkageError ex) {
						// Static, so the failing constructor is tried only once for all instances.
						useLegacyMouseEvent = true;
				}

				if(useLegacyMouseEvent)
					me = new MouseEvent(view.getCanvasComponent(), 506, 0, triggerEvent.getModifiers(), triggerEvent.getX(),
						triggerEvent.getY(), triggerEvent.getClickCount(), triggerEvent.isPopupTrigger());

				view.getCanvasComponent().dispatchEvent(me);
			}
		}
	}

	/**
	 * Set when the <code>MouseEvent</code> constructor taking a button is
	 * not available, so that the older constructor is used instead.
	 */
	private static boolean useLegacyMouseEvent = false;
}
