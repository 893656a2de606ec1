package org.weldavex.client;

import com.jidesoft.grid.CellEditorFactory;

import javax.swing.CellEditor;

/**
 * Supplies a new OrganismCellEditor for each cell it is asked to edit.
 */
public class EditorFactory2 implements CellEditorFactory {
	/**
	 * Creates the cell editor.
	 *
	 * @return a new organism cell editor.
	 */
	public CellEditor create() {
		return new OrganismCellEditor();
	}
}
