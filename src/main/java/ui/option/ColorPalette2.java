package ui.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel for selecting a color from a customizeable palette.
 */
class ColorPalette2 extends JPanel {

	/**
	 * Height of a single palette cell.
	 */
	private int cellHeight = 16;

	/**
	 * Width of a single palette cell.
	 */
	private int cellWidth = 16;

	/**
	 * Extra spacing between column and rows.
	 */
	private int gap = 2;

	/**
	 * Number of columns in the table-based display of colors in the palette.
	 */
	private int columns;

	/**
	 * Contains the colors of this palette. Each row will display up to
	 * {@link #columns} colors of this palette.
	 */
	private ColorModel colors;

	/**
	 * A button for calculating/painting the geometries of palette cells.
	 */
	private JButton sampleButton = createSampleButton();

	/**
	 * A swatch icon for painting a sample swatch in the {@link #sampleButton}.
	 */
	private ColorSwatchIcon swatchIcon;

	/**
	 * The color currently under the mouse pointer.
	 */
	private Color selectedColor = null;

	/**
	 * The action listeners are called in the order they were added.
	 */
	private Collection listeners = new ArrayList();

	/**
	 * Constructs a new panel that shows the given palette colors.
	 * @param initialColors the initial palette colors
	 * @see ColorModel#getColumnCount()
	 */
	public ColorPalette2(final ColorModel initialColors) {
		// The column count is taken from the model.
		this(initialColors, initialColors.getColumnCount());
	}

	/**
	 * Constructs a new panel that shows the given palette colors.
	 * @param initialColors the initial palette colors
	 * @param initialColumnCount the number of initial columns to use 
	 * 		  to arrange the palette colors
	 * @see ColorModel#getColumnCount()
	 */
	public ColorPalette2(final ColorModel initialColors, final int initialColumnCount) {
		colors = initialColors;
		columns = initialColumnCount;

		PaletteMouseHandler mouseHandler = new PaletteMouseHandler(this);
		this.addMouseMotionListener(mouseHandler);
		this.addMouseListener(mouseHandler);
	}

	/**
	 * Returns a new JButton instance that is used for measuring/painting the 
	 * geometries of cells for this palette.
	 * @return a new instance of a sample button
	 */
	private JButton createSampleButton() {
		// The cell size is measured with the icon in place and the text removed, so the 10 by 10
		// swatch plus a 3 pixel border gives the cell size. This runs as a field initializer, so
		// it replaces the 16 by 16 defaults.
		swatchIcon = new ColorSwatchIcon(10, 10, null);
		JButton aButton = new JButton(swatchIcon.toString(), swatchIcon);
		aButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		aButton.setText(null);
		aButton.setFocusPainted(false);
		final Dimension d = aButton.getMinimumSize();
		cellHeight = d.height;
		cellWidth = d.width;
		return aButton;
	}

	/**
	 * Returns the number of columns that this palette panel will arrange
	 * the palette's colors.
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * Sets the number of columns in which this palette panel arranges
	 * the palette's colors.
	 */
	public void setColumns(int columnCount) {
		int oldCount = columns;
		columns = columnCount;
		// A PropertyChangeEvent fires only when the count changes.
		firePropertyChange("columnCount", oldCount, columns);
	}

	/**
	 * Paints the component's contents.
	 */
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			final Rectangle clip = g.getClipBounds();
			g.setColor(this.getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		super.paintComponent(g);
		// paint palette
		final Insets insets = getInsets();
		// x and y start swapped here but are overwritten just below.
		final Rectangle r = new Rectangle(insets.top, insets.left, cellWidth, cellHeight);

		Color highlight = Color.yellow;
		ColorModel model = getColors();
		r.x = insets.left;
		// y starts one row above the top, because index 0 takes the new-row branch and moves down
		// a row. Example: a 2 pixel gap and 16 pixel cells give a first row at insets.top.
		r.y = insets.top - cellHeight - gap;
		for (int i = 0; i < model.getSize(); i++) {
			// A column count of 0 throws ArithmeticException. colorAt and getMinimumSize share
			// this precondition.
			if ((i % columns) == 0) {
				// need a new row
				r.x = insets.left;
				r.y += cellHeight + gap;
			} else {
				// add column to current row
				r.x += cellWidth + gap;
			}
			final Color colorAt = (Color) model.getElementAt(i);
			// Colours are compared by identity, so only the exact instance found by colorAt is
			// highlighted.
			paintCell(g, r, colorAt, false, (colorAt == selectedColor));
		}
	}

	/**
	 * Paints a cell for this color palette.
	 * @param g the graphics context in which the cell needs to be drawn
	 * @param position the bounds of the cell to be painted
	 * @param paintColor the color to display in this cell
	 * @param paintBorder whether or not to paint the cell's border
	 * @param selected whether or not this cell represents the <em>selected</em> color
	 */
	protected void paintCell(Graphics g, Rectangle position, Color paintColor, boolean paintBorder, boolean selected) {
		// paint background
		if (selected) {
			// The button background is set as well, because the swatch is painted through the
			// sample button.
			final Color background = getBackground().brighter().brighter();
			g.setColor(background);
			g.fillRect(position.x, position.y, position.width, position.height);
			sampleButton.setBackground(background);
		} else {
			sampleButton.setBackground(getBackground());
		}

		// paint border
		if (paintBorder) {
			g.setColor(getForeground());
			g.drawRect(position.x, position.y, position.width, position.height);
		}

		// paint color
		swatchIcon.setColor(paintColor);
		// The swatch is inset 2 pixels on the left and top and shrunk by 3 pixels, leaving room
		// for the highlight.
		SwingUtilities.paintComponent(g, sampleButton, this, position.x + 2, position.y + 2,
				position.width - 3, position.height - 3);
	}

	/**
	 * Returns the minimum size that this panel needs to display itself.
	 */
	public Dimension getMinimumSize() {
		final Insets insets = getInsets();
		final Dimension d = new Dimension(insets.left + insets.right, insets.top + insets.bottom);

		// Example: 10 colours in 4 columns gives ceil(2.5) = 3 rows.
		final int rows = (int) Math.ceil((double) getColors().getSize() / columns);

		d.height += rows * cellHeight;
		d.width += columns * cellWidth;

		// Gaps fall only between rows and columns, never around the outer edge.
		if (rows > 1) {
			d.height += (rows - 1) * gap;
		}
		if (columns > 0) {
			d.width += (columns - 1) * gap;
		}

		return d;
	}

	/**
	 * Returns the <code>minimumSize</code>.
	 * @see #getMinimumSize()
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public ColorModel getColors() {
		return colors;
	}

	/**
	 * Returns the color that has coverage area at the given point.
	 */
	Color colorAt(int x, int y) {
		final Insets insets = getInsets();
		final Rectangle r = new Rectangle(insets.top, insets.left, cellWidth, cellHeight);

		ColorModel model = getColors();
		r.x = insets.left;
		r.y = insets.top - cellHeight - gap;
		// This repeats the layout in paintComponent; the two must stay in step, or hits will not
		// match the painted cells.
		for (int i = 0; i < model.getSize(); i++) {
			if ((i % columns) == 0) {
				// need a new row
				r.x = insets.left;
				r.y += cellHeight + gap;
			} else {
				// add column to current row
				r.x += cellWidth + gap;
			}
			if (r.contains(x, y)) {
				return (Color) model.getElementAt(i);
			}
		}
		// Points in gaps, insets or past the last colour return null.
		return null;
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	protected void fireAction() {
		// Every action uses id 42 and an empty command string.
		final ActionEvent e = new ActionEvent(this, 42, "");
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((ActionListener) iterator.next()).actionPerformed(e);
		}
	}

	/**
	 * Handles mouse interaction for the underlying color palette.
	 */
	static class PaletteMouseHandler extends MouseAdapter implements MouseMotionListener {

		private final ColorPalette2 palette;

		PaletteMouseHandler(final ColorPalette2 owner) {
			palette = owner;
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent e) {
			palette.selectedColor = palette.colorAt(e.getX(), e.getY());
			palette.swatchIcon.setColor(palette.selectedColor);
			palette.setToolTipText(palette.swatchIcon.toString());
			palette.repaint();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent e) {
			// nothing happens
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) {
			// A click outside any cell passes null to selectColor, and the action still fires.
			palette.getColors().selectColor(palette.colorAt(e.getX(), e.getY()));
			palette.fireAction();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) {
			palette.selectedColor = null;
			palette.repaint();
		}
	}

}
