package ui.option;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A framed rectangle filled with a colour; no colour is drawn as a crossed-out frame.
 */
class ColorSwatchIcon implements Icon {
  private final int width;
  private final int height;
  private Color color;

  public ColorSwatchIcon(int width, int height, Color color) {
    this.width = width;
    this.height = height;
    this.color = color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  public int getIconWidth() {
    return width;
  }

  public int getIconHeight() {
    return height;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (color != null) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
    }
    g.setColor(Color.black);
    // drawRect covers width+1 pixels, so width-1 keeps the frame inside the icon.
    g.drawRect(x, y, width - 1, height - 1);
    if (color == null) {
      // The diagonal marks "no colour".
      g.drawLine(x, y, x + width - 1, y + height - 1);
    }
  }

  /**
   * The colour as #RRGGBB, or an empty text for no colour.
   */
  public String toString() {
    if (color == null) return "";
    // The mask drops alpha. Example: pure blue gives "FF", padded below to "#0000FF".
    String hex = Integer.toHexString(color.getRGB() & 0xffffff).toUpperCase();
    return "#" + "000000".substring(hex.length()) + hex;
  }
}
