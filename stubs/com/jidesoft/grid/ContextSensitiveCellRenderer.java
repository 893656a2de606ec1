// Stand-in for the commercial toolkit's context-sensitive cell renderer (com.jidesoft.grid.ContextSensitiveCellRenderer):
// shows a value as text through the converter registered for its type and converter context.
package com.jidesoft.grid;

import javax.swing.table.DefaultTableCellRenderer;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

public class ContextSensitiveCellRenderer extends DefaultTableCellRenderer {

    private ConverterContext converterContext;
    private Class type;

    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { converterContext = context; }
    public Class getType() { return type; }
    public void setType(Class type) { this.type = type; }

    protected void setValue(Object value) {
        if (value == null || value instanceof String) {
            super.setValue(value);
        } else {
            setText(ObjectConverterManager.toString(value, (type != null) ? type : value.getClass(), converterContext));
        }
    }
}
