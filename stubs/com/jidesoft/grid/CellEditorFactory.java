// Stand-in for the commercial toolkit's cell editor factory (com.jidesoft.grid.CellEditorFactory).
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory {
    CellEditor create();
}
