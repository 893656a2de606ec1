/*
 * Table cell editor for Evidence values: edits through an EvidenceComboBox and wraps each entered
 * string in a new Evidence; its static context is named EvidenceCellEditor.
 */
package org.weldavex.client;

import com.jidesoft.grid.EditorContext;

import javax.swing.table.TableCellEditor;

public class TextCellEditor extends MultiValueCellEditor2 implements TableCellEditor
{
	public final static EditorContext editorContext = new EditorContext("EvidenceCellEditor");

	protected AbsMultiValueComboBox createEditorComponent()
	{
		return new EvidenceComboBox();
	}

	protected AttrValue createValue(String value)
	{
		return new Evidence(value);
	}
}
