/*
 * Hands the JIDE grid a new SequenceFeatureCellEditor on every create call, so no two callers
 * share an editor instance.
 */
package org.weldavex.client;

import com.jidesoft.grid.CellEditorFactory;

import javax.swing.CellEditor;

public class CellEditorFactoryImpl implements CellEditorFactory {
	public CellEditor create() {
		CellEditor editor = new SequenceFeatureCellEditor();
		return editor;
	}
}
