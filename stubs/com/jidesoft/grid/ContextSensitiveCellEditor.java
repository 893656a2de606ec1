// Stand-in for the commercial toolkit's context-sensitive cell editor (com.jidesoft.grid.ContextSensitiveCellEditor):
// a table cell editor told the value type and converter context of the cell it edits.
package com.jidesoft.grid;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

import com.jidesoft.converter.ConverterContext;

public abstract class ContextSensitiveCellEditor extends AbstractCellEditor implements TableCellEditor {

    private ConverterContext converterContext;
    private EditorContext editorContext;
    private Class type;

    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { converterContext = context; }
    public EditorContext getEditorContext() { return editorContext; }
    public void setEditorContext(EditorContext context) { editorContext = context; }
    public Class getType() { return type; }
    public void setType(Class type) { this.type = type; }
}
