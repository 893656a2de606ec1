package graph.view;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Provides an abstract convenient implementation of a painter.
 * @see graph.view.GenericNodeRealizer.Painter
 */
public abstract class StyledPainter implements GenericNodeRealizer.Painter{
	private Color savedColor;
	private Stroke savedStroke;
	private Paint savedPaint;

	/**
	 * Template method.
	 * @see graph.view.GenericNodeRealizer.Painter#paintForeground(AbstractNodeView, Graphics2D)
	 */
	public void paintForeground(AbstractNodeView view, Graphics2D paintContext) {
		if (!view.isDrawable()) return;

		// Handles and body paint inside the saved state; it is restored even if painting throws.
		saveState(paintContext);
		try {
			if (view.isSelected()) {
				view.paintHandles(paintContext);
			}

			paintBody(view, paintContext, false);
		} finally{
			restoreState(paintContext);
		}

		// Labels paint after the restore, so they see the original color, stroke and paint.
		if (view.getLabelCount()>0) {
			view.paintLabels(paintContext);
		}
	}

	/**
	 * Saves the state of the paintcontext.
	 * Override to save more state.
	 */
	protected void saveState(Graphics2D paintContext){
		// These fields are shared, so one instance must not be used to paint nested or concurrent
		// calls.
		savedColor = paintContext.getColor();
		savedStroke = paintContext.getStroke();
		savedPaint = paintContext.getPaint();
	}

	/**
	 * Restores the state of the paintcontext.
	 * Override to restore more state.
	 */
	protected void restoreState(Graphics2D paintContext){
		paintContext.setColor(savedColor);
		paintContext.setStroke(savedStroke);
		paintContext.setPaint(savedPaint);
	}

	/**
	 * Installs a stroke and color for drawing.
	 */
	protected boolean applyLineStyle(AbstractNodeView view, Graphics2D paintContext) {
		Color lineColor = lineColor(view, view.isSelected());
		if (lineColor != null) {
			// The paint is cleared before the color is set so the solid color is used.
			paintContext.setStroke(view.getPlacement());
			paintContext.setPaint(null);
			paintContext.setColor(lineColor);
			return true;
		}
		return false;
	}

	/**
	 * Installs a gradient paint or a fill color.
	 * @see StyledPainter#fillColor(AbstractNodeView, boolean)
	 * @see StyledPainter#gradientColor(AbstractNodeView, boolean)
	 */
	protected boolean applyGradientFill(AbstractNodeView view, Graphics2D paintContext) {
		boolean selected = view.isSelected();
		Color fillColor = fillColor(view, selected);
		// Fills only when a fill color exists and the view reports not visible; otherwise nothing
		// is installed and false is returned.
		if (fillColor != null && !view.isVisible()) {
			paintContext.setStroke(this.savedStroke);

			Color gradientFillColor = gradientColor(view, selected);
			if (gradientFillColor != null) {
				paintContext.setColor(this.savedColor);
				// The gradient runs from one third of the width to the right edge, cyclic; for x 0
				// and width 90 it spans x 30 to 90.
				paintContext.setPaint(new GradientPaint((float) (view.getX() + view.getWidth() * .33), (float) (view
						.getY()), fillColor, (float) (view.getX() + view.getWidth()), (float) (view.getY()),
						gradientFillColor, true));
			} else {
				paintContext.setPaint(null);
				paintContext.setColor(fillColor);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the line color for the specified view
	 * @see AbstractNodeView#getOutlineColor()
	 */
	protected Color lineColor(AbstractNodeView view, boolean selected) {
		return view.getOutlineColor();
	}

	/**
	 * Returns the fill color for the specified view, darker if selected
	 * @see AbstractNodeView#getFillColor()
	 */
	protected Color fillColor(AbstractNodeView view, boolean selected) {
		Color fillColor = view.getFillColor();
		if (fillColor != null) {
			// A null fill color means no fill; when selected, a darker shade is used.
			return selected ? fillColor.darker() : fillColor;
		}
		return null;
	}

	/**
	 * Returns the gradient color for the specified view, darker if selected
	 * @see AbstractNodeView#getAltColor()
	 */
	protected Color gradientColor(AbstractNodeView view, boolean selected) {
		Color gradientColor = view.getAltColor();
		if (gradientColor != null) {
			return selected ? gradientColor.darker() : gradientColor;
		}
		return null;
	}

	/**
	 * Subclasses must provide this method to perform custom painting tasks.
	 */
	protected abstract void paintBody(AbstractNodeView view, Graphics2D paintContext, boolean background);

	/**
	 * Template method.
	 * @see StyledPainter#paintBody(AbstractNodeView, Graphics2D, boolean)
	 */
	public void paintBackground(AbstractNodeView view, Graphics2D paintContext) {
		if (!view.isDrawable()) return;

		saveState(paintContext);
		try {
			paintBody(view, paintContext, true);
		} finally {
			restoreState(paintContext);
		}
	}
}
