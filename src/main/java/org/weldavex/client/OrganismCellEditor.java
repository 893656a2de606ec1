/*
 * Gives table cells a JIDE combo-box editor whose value can only be picked from the application's
 * organism list, not typed. Finishing an edit marks the open document dirty, except when the main
 * frame reports the edit comes from the property dialog.
 */
package org.weldavex.client;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.ListComboBox;
import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.EditorContext;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class OrganismCellEditor extends ContextSensitiveCellEditor implements TableCellEditor {

	public static final EditorContext EDITOR_CONTEXT = new EditorContext("OrganismCellEditor");
	protected ListComboBox listComboBox;

	protected OrganismCellEditor() {

		initComboBox();
	}

	private void initComboBox() {

		InohApp app = InohApp.getApp();
		String[] strings = app.getOrganismList().getOrganisms();
		// The organism list is read once, in the constructor, so organisms added later do not
		// appear in this editor's list.
		listComboBox = new ListComboBox(strings);
		listComboBox.setBorder(BorderFactory.createEmptyBorder());
		((AbstractComboBox.EditorComponent) listComboBox.getEditor()).setEditable(false);
	}

	public Object getCellEditorValue() {

		return listComboBox.getSelectedItem();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		String initialValue = "";

		// A value that is null or not a String starts the editor from an empty string.
		if (value != null && value instanceof String) {
			initialValue = (String) value;
		}

		Organism organism = new Organism(initialValue);
		listComboBox.setSelectedItem(organism.getValue());
		listComboBox.setConverterContext(getConverterContext());

		// With no table, the combo box keeps its own colours and font.
		if (table != null) {
			listComboBox.setForeground(table.getForeground());
			listComboBox.setBackground(table.getBackground());
			listComboBox.setFont(table.getFont());
		}

		return listComboBox;
	}

	public boolean stopCellEditing() {

		// Editing through the property dialog ends without setting the document's dirty flag.
		if (InohApp.getApp().getMainFrame().getFromDlgProperty()) {
			return super.stopCellEditing();
		}

		DocumentHolder document = InohApp.getApp().getMainFrame().getDocument();

		if (document != null) {
			document.setDirty(true);
		}

		return super.stopCellEditing();
	}
}
