package graph.view;

import java.awt.Graphics2D;

/**
 * Interface for objects providing a painting routine for an arrow.
 */
public interface ArrowPainter {
	/**
	 * Direction is passed as integer components.
	 */
	public void drawArrow( Graphics2D g, int x, int y, int dirX, int dirY );
}
