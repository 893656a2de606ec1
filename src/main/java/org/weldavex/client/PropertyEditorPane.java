/*
 * Shows a graph object's properties in a property table and writes edits back to the graph.
 * initConfigurator must run before refreshRows, because it stores the configurator used to build
 * attribute lists and registers this pane for the table's change events. propertyChange tracks the
 * active cell editor's text and asks the PropertyFrame to apply properties when that text differs
 * from the value last seen outside editing. refreshRows and applyAttributes save the previous
 * object's values and load the next object's values into a new table model.
 */
package org.weldavex.client;

import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JTextField;

public class PropertyEditorPane extends PropertyPane implements PropertyChangeListener {

	private Configurator configurator;
	private PropertyTable propertyTable;
	private boolean editing;
	private Component editor;
	// This value is passed by a constructor argument
	private PropertyFrame listener;

	public PropertyEditorPane(PropertyTable table, PropertyFrame listener) {
		super(table, 5);
		this.propertyTable = table;
		this.listener = listener;
	}

	public void initConfigurator() {
		// save reference for future use
		configurator = InohApp.getApp().getConfigurator();

		propertyTable.addPropertyChangeListener(this);
	}

	private String oldValue = "";
	private String newValue = "";
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Row -1 means no cell is being edited. The new value's editor text then becomes the
		// baseline in both fields, or both fields are blanked when the value carries no editor.
		int row = ((PropertyTable)evt.getSource()).getEditingRow();
		if(row == -1) {
			// no cell is being edited
			String currentValue = extractText(evt, evt.getNewValue());
			if(currentValue != null) {
				oldValue = currentValue;
				newValue = currentValue;
			} else {
				oldValue = "";
				newValue = "";
			}
		}else {
			// While a row is edited, the old value's editor text is compared with the baseline. A
			// baseline of abc and editor text abd differ, so an apply is requested.
			String tentativeValue = extractText(evt, evt.getOldValue());
			if(tentativeValue != null) {
				oldValue = tentativeValue;
				PropertyTableModel model = (PropertyTableModel)propertyTable.getModel();
				if (model != null) {
					if(model.getPropertyAt(row) != null) {
					}
				}
				if(!oldValue.equals(newValue) && listener != null) {
					listener.applyProperties();		// apply new property for the correspondent cell
				}
			}
		}
	}

	/**
	 * Yields text only for a ContextSensitiveCellEditor. Any other value gives null, which blanks
	 * the baseline when no row is edited and is ignored while one is.
	 */
	private String extractText(PropertyChangeEvent evt, Object rawValue) {
		if(rawValue == null) {
			return null;
		}

		if(!(rawValue instanceof ContextSensitiveCellEditor)) {
			return null;
		}

		ContextSensitiveCellEditor editor = (ContextSensitiveCellEditor)rawValue;
		return editor.getCellEditorValue().toString();
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean value) {
		editing = value;
	}


	/**
	 * Also caches the current editor component in the editor field, as commitEditorText does.
	 */
	public boolean hasEditorFocus() {
		editor = propertyTable.getEditorComponent();
		if(editor != null) {
			return editor.hasFocus();
		}
		return false;

	}

	/**
	 * Writes the text of the current text field editor into the edited property.
	 */
	public void commitEditorText() {
		// Only a JTextField editor is read. A missing model, a missing property or a read-only
		// property leaves everything unchanged.
		editor = propertyTable.getEditorComponent();
		if(editor == null) {
			return;
		}
		if(!(editor instanceof JTextField)) {
			return;
		}

		// which cell is possible be editing
		int row = propertyTable.getEditingRow();
		int col = propertyTable.getEditingColumn();
		String editorStr = ((JTextField)editor).getText();

		PropertyTableModel model = (PropertyTableModel)propertyTable.getModel();
		if (model == null) {
			return;
		}
		Property prop = model.getPropertyAt(row);
		if(prop == null) {
			return;
		}
		if(!prop.isEditable()) {
			return;
		}
		prop.setValue(editorStr);
	}

	// expand the "Biological" and "System" categories
	public void expandCategories() {
		// Expanding a row inserts its children right after it, so the loop goes on into them and
		// also expands nested categories whose names match. Because startsWith is used, any name
		// beginning with those words matches.
		PropertyTableModel model = (PropertyTableModel)propertyTable.getModel();

		int count = model.getRowCount();
		for(int i = 0; i < count; ++i) {
			Property prop = model.getPropertyAt(i);
			if(prop.isCategoryRow()) {
				String name = prop.getName();
				if(!InohUtil.isEmpty(name)) {
					if(name.startsWith("Biological") || name.startsWith("System")) {
						propertyTable.expandRow(i, true);
						// need to re-calc since count will be changed
						count = model.getRowCount();
					}
				}
			}
		}
	}

	/**
	 * Builds attribute lists for the previous and the new selection from the configurator, so
	 * initConfigurator must have run. The result is the lost-link flag from applyAttributes.
	 */
	public boolean refreshRows(graph.view.Graph2D editor, Object old, Object renewal) {
		ArrayList oldAttrList = PropertyListUtil.getPropList(editor, old, configurator);
		ArrayList newAttrList = PropertyListUtil.getPropList(editor, renewal, configurator);
		return applyAttributes(editor, old, oldAttrList, renewal, newAttrList);
	}

	/**
	 * Writes the old object's edited values into its Basic and Extended attributes and marks the
	 * document dirty only when applyValues reports a change. It then resets the object's label to
	 * DisplayName, line-breaking node labels. Returns true when the old object has no Basic
	 * attribute. The new object's values then fill a fresh table model, and matching categories
	 * are expanded.
	 */
	public boolean applyAttributes(graph.view.Graph2D editor, Object old,
			ArrayList oldAttrList, Object renewal, ArrayList newAttrList) {
		boolean lostLink = false;
		AttributeStore basicStore = (AttributeStore)editor.getDataProvider("Basic");
		AttributeStore extendedStore = (AttributeStore)editor.getDataProvider("Extended");
		if(0 != 0) {
			old = null;
		}
		if(old != null) {
			// apply edited values and update the label text
			InohAttr oldDisp = basicStore.getAttr(old);
			if(oldDisp != null) {
				if(PropertyListUtil.applyValues(oldDisp, extendedStore.getAttr(old), oldAttrList)) {
					InohApp.getApp().getMainFrame().getDocument().setDirty(true);
				}
				String text = oldDisp.getValue("DisplayName");
				if(old instanceof y.slotmap.Node) {
					y.slotmap.Node node = (y.slotmap.Node)old;
					graph.view.AbstractNodeView nodeRealizer = editor.getRealizer(node);
					graph.view.Label label = nodeRealizer.getFirstLabel();
					label.setText(text);

					GraphUtil.lineBreakLabel(editor, node, label, nodeRealizer, text);
					editor.updateViews();
				} else if(old instanceof y.slotmap.Edge) {
					editor.getRealizer((y.slotmap.Edge)old).getFirstLabel().setText(text);
					editor.updateViews();
				}
			}else {
				lostLink = true;
			}
		}
		if(renewal != null) {
			InohAttr newDisp = basicStore.getAttr(renewal);
			PropertyListUtil.fillValues(newDisp, extendedStore.getAttr(renewal), newAttrList);

			propertyTable.setModel(new PropertyTableModel(newAttrList));
			expandCategories();
		}
		return lostLink;
	}
}
