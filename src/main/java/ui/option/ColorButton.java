/*
 * Shows a small color swatch icon next to the swatch's own text, and reports each color change to
 * listeners as a bound "color" property.
 */
package ui.option;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;

class ColorButton extends JButton {

	private ColorSwatchIcon swatchIcon;
	
	private Color color;

	public ColorButton(Color color) {
		swatchIcon = new ColorSwatchIcon(10, 10, color);
		this.setIcon(swatchIcon);
		this.setText(swatchIcon.toString());
		// Keeps the minimum height but raises the minimum width to at least 40 pixels; a computed
		// width of 25, for example, becomes 40.
		this.setMinimumSize(new Dimension(Math.max(this.getMinimumSize().width, 40), this.getMinimumSize().height));
	}
	
	public Color getColor() {
		return color;
	}
	
	/**
	 * The color field is set only here, so getColor returns what was last passed in.
	 */
	public void setColor(Color newColor) {
		final Color oldColor = this.color;
		this.color = newColor;
		swatchIcon.setColor(newColor);
		this.setIcon(swatchIcon);
		this.setText(swatchIcon.toString());
		firePropertyChange("color", oldColor, newColor);
		repaint();
	}
	
}
