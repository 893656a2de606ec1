/*
 * Makes the check box held inside JIDE's boolean check-box cell editor reachable from outside
 * through getCheckBox.
 */
package org.weldavex.client;

import com.jidesoft.grid.BooleanCheckBoxCellEditor;

import javax.swing.JCheckBox;

/**
 * @class CheckBoxCellEditor
 * @brief テーブルコンポーネントでの編集を担当するチェックボックスエディタです。
 */
public class CheckBoxCellEditor extends BooleanCheckBoxCellEditor {

	/**
	 * 内部で保持しているチェックボックスを返します。
	 * 
	 * @return チェックボックス
	 */
	public JCheckBox getCheckBox() {
		return _checkBox;
	}
}
