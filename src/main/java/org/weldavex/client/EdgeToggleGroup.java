package org.weldavex.client;

import javax.swing.Icon;

/**
 * ツールバーコンポーネント (edge types)
 */
public class EdgeToggleGroup extends AbstractToolButtonPanel {
	/**
	 * Created with the given title and icon; the buttons are set up at once.
	 */
	public EdgeToggleGroup(String title, Icon anIcon) {
		super(title, anIcon);
		// Edge types (toolbar index 2).
		initToolButtons(false, false);
	}
}
