/*
 * Combo box that pops up a MultiValueAttrEditor and turns typed text into a new MultiValue.
 */
package org.weldavex.client;

import com.jidesoft.combobox.PopupPanel;

public class MultiValueComboBox extends AbsMultiValueComboBox
{
	public PopupPanel createPopupComponent()
	{
		return new MultiValueAttrEditor();
	}

	protected AttrValue createObject(String text)
	{
		return new MultiValue(text);
	}
}
