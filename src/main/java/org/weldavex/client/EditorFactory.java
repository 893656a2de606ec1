/*
 * Supplies a new TextCellEditor each time a grid asks for a cell editor.
 */
package org.weldavex.client;

import com.jidesoft.grid.CellEditorFactory;

import javax.swing.CellEditor;

public class EditorFactory implements CellEditorFactory {
    public CellEditor create() {
        return new TextCellEditor();
    }
}
