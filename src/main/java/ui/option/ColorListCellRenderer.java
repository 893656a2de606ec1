/*
 * Renders each list value as a Color swatch icon plus the swatch's text; setText and setIcon are
 * empty, so only this class's super calls change them.
 */
package ui.option;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class ColorListCellRenderer extends DefaultListCellRenderer {
	
	private ColorSwatchIcon swatchIcon;
	
	public ColorListCellRenderer() {
		swatchIcon = new ColorSwatchIcon(10, 10, null);
		super.setIcon(swatchIcon);
	}

	public void setText(String text) {
		
	}
	
	public void setIcon(Icon icon) {
		
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component l = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The cast requires every list value to be a Color or null; one swatch instance is
		// recolored for each cell.
		swatchIcon.setColor((Color) value);
		super.setText(swatchIcon.toString());
		return l;
	}
	
}
