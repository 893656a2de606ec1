/*
 * A base class for table cell editors that edit a cell through one multi-value combo box, built
 * during construction with a non-editable text editor. Subclasses supply the combo box and the way
 * a String becomes an AttrValue. Each edit loads the cell value into the shared combo and copies
 * the table's colours and font. Finishing an edit marks the open document dirty unless
 * getFromDlgProperty reports true.
 */
package org.weldavex.client;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.grid.ContextSensitiveCellEditor;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public abstract class MultiValueCellEditor2 extends ContextSensitiveCellEditor implements TableCellEditor {

    protected AbsMultiValueComboBox editorComponent;

    /**
     * This constructor runs before any subclass field initialisers, so createEditorComponent
     * implementations must not depend on their own instance fields.
     */
    protected MultiValueCellEditor2() {
        initEditor();
    }

    private void initEditor() {
        editorComponent = createEditorComponent();
        editorComponent.setBorder(BorderFactory.createEmptyBorder());

        ((AbstractComboBox.EditorComponent)editorComponent.getEditor()).setEditable(false);
    }

    protected abstract AbsMultiValueComboBox createEditorComponent();
    protected abstract AttrValue createValue(String str);

    public Object getCellEditorValue() {
        return editorComponent.getValue();
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // A value that is neither a String nor an AttrValue is replaced by "". An AttrValue already
        // in the cell is kept, and a String is turned into an AttrValue by createValue.
        if (value == null || !(value instanceof String || value instanceof AttrValue)) {
            value = "";
        }
        if (value instanceof String) {
            value = createValue((String)value);
        }
        editorComponent.setValue((AttrValue)value);
        editorComponent.setConverterContext(getConverterContext());

        if (table != null) {
            editorComponent.setForeground(table.getForeground());
            editorComponent.setBackground(table.getBackground());
            editorComponent.setFont(table.getFont());
        }
        return editorComponent;
    }

    // overwrite  CellEditor#stopCellEditing()
    public boolean stopCellEditing() {
    	if(InohApp.getApp().getMainFrame().getFromDlgProperty()){
	        return super.stopCellEditing();
    	}else{
            DocumentHolder documentModel = InohApp.getApp().getMainFrame().getDocument();
            if(documentModel != null){
                // Set 'dirty' to true! 
                documentModel.setDirty(true);
            }
	        return super.stopCellEditing();
    	}
    }
}
