package graph.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A handler that performs rubber band selection.
 */
public abstract class SelectionHandler extends InteractiveMouseHandler {
	/** Start point of the rubber band. */
	private Point2D.Double startPoint;
	/** Bounding box of the current rubber band selection. */
	private Rectangle2D.Double selectionRect;

	public SelectionHandler(final ViewContext context) {
		super(context);
	}

	public SelectionHandler() {
		super();
	}

	/**
	 * Calls initSelection().
	 */
	public void onPress(final double x, final double y) {
		initSelection(x, y);
	}

	/**
	 * Inits the current selection rect.
	 */
	void initSelection(final double x, final double y) {
		// The rubber band starts as a zero-size rectangle at the press point.
		this.startPoint = new Point2D.Double(x, y);
		this.selectionRect = new Rectangle2D.Double(x, y, 0, 0);

		view.setPaintMode(2);
		view.setSelectionBox(this.selectionRect);
	}

	/**
	 * Calls initSelection().
	 */
	public void onLeftPress(final double x, final double y) {
		initSelection(x, y);
	}

	/**
	 * Updates the selection rect to the given point and updates the view.
	 */
	public void onLeftDrag(final double x, final double y) {
		updateSelectionRect(x, y);
		view.setSelectionBox(this.selectionRect);
		view.updateView();
	}

	/**
	 * Calls this.applySelectionRect(rect, false) and finishes.
	 */
	public void onLeftRelease(final double x, final double y) {
		// Needs a preceding press, since only initSelection sets selectionRect and startPoint.
		// Passes a copy so applySelectionRect cannot change the rectangle the view shows.
		view.setPaintMode(0);
		applySelectionRect(new Rectangle2D.Double(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height), false);
		finish();
	}

	/**
	 * Calls this.applySelectionRect(rect, true) and finishes.
	 */
	public void onModifiedLeftRelease(final double x, final double y) {
		view.setPaintMode(0);
		applySelectionRect(new Rectangle2D.Double(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height), true);
		finish();
	}

	/**
	 * Keeps width and height nonnegative whichever way the drag goes. Example: start (10, 10)
	 * dragged to (4, 15) gives x 4, width 6, y 10, height 5.
	 */
	protected Rectangle2D.Double updateSelectionRect(final double x, final double y) {
		final Rectangle2D.Double rect = this.selectionRect;

		if (x < startPoint.x) {
			rect.width = startPoint.x - x;
			rect.x = x;
		} else {
			// After dragging back past the start, x may still sit left of it from an earlier drag,
			// so it is reset.
			if (rect.x < startPoint.x) {
				rect.x = startPoint.x;
			}

			rect.width = x - startPoint.x;
		}

		if (y < startPoint.y) {
			rect.height = startPoint.y - y;
			rect.y = y;
		} else {
			if (rect.y < startPoint.y) {
				rect.y = startPoint.y;
			}

			rect.height = y - startPoint.y;
		}

		return rect;
	}

	protected abstract void applySelection(Rectangle bounds, boolean addToSelection);

	protected void applySelectionRect(final Rectangle2D.Double bounds, final boolean addToSelection) {
		// Casts truncate toward zero: x 3.7 and width 5.9 become 3 and 5.
		applySelection(new Rectangle((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height), addToSelection);
	}
}
