// Stand-in for the commercial toolkit's cell editor registry (com.jidesoft.grid.CellEditorManager):
// cell editor factories by value type and editor context. Each lookup creates a new editor.
package com.jidesoft.grid;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import com.jidesoft.converter.ObjectConverterManager;

public class CellEditorManager {

    private static HashMap factories = new HashMap();

    public static void registerEditor(Class type, CellEditorFactory factory, EditorContext context) {
        factories.put(type.getName() + "\n" + ((context == null) ? "" : context.getName()), factory);
    }

    /** Registers the text editor for String and the check box for Boolean. */
    public static void initDefaultEditor() {
        // Only String and Boolean get editors here, unlike the library, which also registers
        // number, date, color and other editors; for those types getEditor returns null.
        registerEditor(String.class, new CellEditorFactory() {
            public CellEditor create() {
                return new TextFieldCellEditor();
            }
        }, null);
        registerEditor(Boolean.class, new CellEditorFactory() {
            public CellEditor create() {
                return new BooleanCheckBoxCellEditor();
            }
        }, null);
    }

    /**
     * The editor registered for the type (or its nearest superclass) in the context, else the one
     * registered without a context; null if there is none.
     */
    public static CellEditor getEditor(Class type, EditorContext context) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            CellEditorFactory f = null;
            if (context != null) f = (CellEditorFactory) factories.get(c.getName() + "\n" + context.getName());
            if (f == null) f = (CellEditorFactory) factories.get(c.getName() + "\n");
            if (f != null) return f.create();
        }
        return null;
    }

    /** Edits a value as text, converted with the registered converter of the cell's type. */
    static class TextFieldCellEditor extends ContextSensitiveCellEditor {

        private JTextField textField = new JTextField();

        TextFieldCellEditor() {
            textField.setBorder(null);
            textField.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    stopCellEditing();
                }
            });
        }

        public Object getCellEditorValue() {
            Class type = getType();
            if (type == null || type == String.class) return textField.getText();
            return ObjectConverterManager.fromString(textField.getText(), type, getConverterContext());
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Class type = (getType() != null) ? getType() : String.class;
            textField.setText((value == null) ? ""
                    : (value instanceof String) ? (String) value
                    : ObjectConverterManager.toString(value, type, getConverterContext()));
            textField.setFont(table.getFont());
            return textField;
        }
    }
}
