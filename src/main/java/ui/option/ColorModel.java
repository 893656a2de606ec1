package ui.option;

import java.awt.Color;

import javax.swing.ComboBoxModel;

/**
 * The colours of a palette, one of them selected, and the number of columns to show them in.
 */
interface ColorModel extends ComboBoxModel {
  /**
   * For layout only; the colours are the combo box model's elements.
   */
  public int getColumnCount();

  /**
   * Takes the colour into the palette.
   */
  public int addColor(Color color);

  public void selectColor(Color color);
}
