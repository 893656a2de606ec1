/*
 * Tool button panel built with hierarchy grouping and without binding, which gives init index 1.
 */
package org.weldavex.client;

import javax.swing.Icon;

/**
 * ツールバーコンポーネント
 */
public class ToolButtonPanel extends AbstractToolButtonPanel {
	public ToolButtonPanel(String title, Icon anIcon) {
		super(title, anIcon);
		initToolButtons(true, false);
	}
}
