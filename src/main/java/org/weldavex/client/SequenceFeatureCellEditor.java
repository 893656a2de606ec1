/*
 * Fills in the two factory hooks of MultiValueCellEditor2 for SequenceFeature attributes: the
 * editing component is a SequenceFeatureComboBox, and edited text becomes a SequenceFeature value.
 */
package org.weldavex.client;

import com.jidesoft.grid.EditorContext;

import javax.swing.table.TableCellEditor;

/**
 * @class SequenceFeatureCellEditor
 * @brief テーブルコンポーネントでの編集時に使用するコンボボックスを用いたエディタです。
 */
public class SequenceFeatureCellEditor extends MultiValueCellEditor2 implements TableCellEditor {
	
	/** コンテキスト情報 */
	public static final EditorContext editorContext = new EditorContext("SequenceFeatureCellEditor");

	/**
	 * SequenceFeature型の属性値を扱うためのコンボボックスを生成・返却します。<BR>
	 * 
	 * @return SequenceFeature型の属性値を扱うためのコンボボックス
	 */
	protected AbsMultiValueComboBox createEditorComponent() {
		// Each call builds a new combo box; nothing is cached.
		return new SequenceFeatureComboBox();
	}

	/**
	 * SequenceFeature型の属性値を生成・返却します。<BR>
	 * 
	 * @param str 属性値の設定値
	 * @return SequenceFeature型の属性値
	 */
	protected AttrValue createValue(String str) {
		// The string goes unchanged to the SequenceFeature constructor.
		return new SequenceFeature(str);
	}
}
