/*
 * Supplies a newly constructed MultiValueCellEditor on every create call.
 */
package org.weldavex.client;

import com.jidesoft.grid.CellEditorFactory;

import javax.swing.CellEditor;

public class PropertyCellEditorFactory implements  CellEditorFactory {
  public CellEditor create() {
    return new MultiValueCellEditor();
  }
}
