/*
 * Fills in the two factory hooks of MultiValueCellEditor2 for multi-value attributes: the editing
 * component is a MultiValueComboBox, and edited text becomes a MultiValue.
 */
package org.weldavex.client;

import com.jidesoft.grid.EditorContext;

import javax.swing.table.TableCellEditor;

/**
 * @class MultiValueCellEditor
 * @brief テーブルコンポーネントでの編集時に使用するコンボボックスを用いたエディタです。
 */
public class MultiValueCellEditor extends MultiValueCellEditor2 implements TableCellEditor {

	/** コンテキスト情報 */
	public static final EditorContext editorContext = new EditorContext("MultiValueCellEditor");

	/**
	 * マルチバリュー型の属性値を扱うためのコンボボックスを生成・返却します。<BR>
	 * 
	 * @return マルチバリュー型の属性値を扱うためのコンボボックス
	 */
	protected AbsMultiValueComboBox createEditorComponent() {
		// Each call builds a new combo box; nothing is cached.
		return new MultiValueComboBox();
	}

	/**
	 * マルチバリュー型の属性値を生成・返却します。<BR>
	 * 
	 * @param str 属性値の設定値
	 * @return マルチバリュー型の属性値
	 */
	protected AttrValue createValue(String str) {
		// The string goes unchanged to the MultiValue constructor.
		return new MultiValue(str);
	}
}
