/*
 * Shows a modal property table for graph objects and writes edits back to them. The constructor
 * stores the initial property list and the target objects; layoutDialog then builds the table,
 * registers the dialog with the main frame and centers it over its owner. Apply commits any open
 * cell edit, records undo, applies the list to the objects and refreshes the main property frame.
 * Close unregisters the dialog before disposing it. The popup listener methods toggle noSelect
 * together with the main frame's from-dialog flag, and refresh checks noSelect before reselecting
 * the objects in the graph.
 */
package org.weldavex.client;

import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

public class DlgProperty extends JDialog implements PopupMenuListener {
	private Configurator configurator;
	private PropertyTable propertyTable;
	private PropertyEditorPane propertyPanel;
	/**
	 * The list given to the table model is the one apply passes to applyValues; refresh replaces
	 * both together.
	 */
	private ArrayList properties;
	private EditorView dataSource;
	private graph.view.hierarchy.HierarchyManager hierarchy;
	private graph.view.Graph2D view;
	private ArrayList objects;
	
	private JButton applyButton;
	private JButton closeButton;
	
	private ObjectSelector validator = new ObjectSelector();
	/**
	 * Once set by a failed selection, refresh returns at once for the rest of the dialog's life.
	 */
	private boolean failed;
	private AbstractAttrEditor popupPanel;
	//設置一個flag作為附加的判斷。當屬性窗口中取值時，不進行圖表中成員的選中。
	
	private boolean noSelect;

	public DlgProperty(Frame owner, String title, ArrayList init, EditorView dataSource, graph.view.hierarchy.HierarchyManager hierarchy, graph.view.Graph2D view, ArrayList objects) {
		super(owner, title);
		properties = init;
		this.dataSource = dataSource;
		this.hierarchy = hierarchy;
		this.view = view;
		this.objects = objects;
		
		layoutDialog(owner);
	}
	private void layoutDialog(final Frame owner) {
		configurator = InohApp.getApp().getConfigurator();
		// dialog
		getContentPane().setLayout(new BorderLayout());
		// property table
		propertyTable = new PropertyTable(new PropertyTableModel(properties));
		// Rows are made four pixels taller than the table's default.
		propertyTable.setRowHeight(propertyTable.getRowHeight() + 4);
		// The main frame is pointed at this dialog here and cleared again in close.
		InohApp.getApp().getMainFrame().setDlgProperty(this);
		// property panel
		propertyPanel = new PropertyEditorPane(propertyTable, null);
		propertyPanel.initConfigurator();
		
		propertyPanel.expandCategories();
		propertyPanel.setShowDescription(false);
		
		getContentPane().add(propertyPanel, BorderLayout.CENTER);
		
		applyButton = new JButton("Apply");
		closeButton = new JButton("Close");
		applyButton.setMnemonic(KeyEvent.VK_A);
		closeButton.setMnemonic(KeyEvent.VK_C);
		applyButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e){
				apply(e);	
			}
		});
		closeButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e) {
				close(e);
			}
		});
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(applyButton);
		buttonsPanel.add(closeButton);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		setModal(true);
		setSize(new Dimension(320, 480));
		pack();
		// In reduced mode Apply is disabled and focus goes to Close.
		if (InohApp.getApp().isReducedMode()) {
			applyButton.setEnabled(false);
			closeButton.requestFocusInWindow();
		} else {
			applyButton.requestFocusInWindow();
		}
		
		Dimension size1 = owner.getSize();
		Point loc1 = owner.getLocation();
		Dimension size2 = getSize();
		// Centers over the owner: an owner at 100,50 sized 800x600 with a 320x480 dialog gives
		// 100+240, 50+60, that is 340,110.
		setLocation(loc1.x + (size1.width - size2.width) / 2, loc1.y + (size1.height - size2.height) / 2);
	}
	
	private void refresh() {
		if (failed) {
			return;
		}
		Configurator cfg = InohApp.getApp().getConfigurator();
		Object obj = (Object)objects.get(0);
		// Properties are read from the first object; with several objects the filtered list is
		// used instead.
		if (objects.size() > 1) {
			properties = PropertyListUtil.getFilteredPropList(view, obj, cfg);
		} else {
			properties = PropertyListUtil.getPropList(view, obj, cfg);
		}
		propertyTable.setModel(new PropertyTableModel(properties));
		
		propertyPanel.expandCategories();
		
		// With noSelect set, the table is updated but the graph selection is left as it is.
		if (noSelect)
		{
			return ;
		}
		
		view.unselectAll();
		int status = validator.selectObjects(dataSource, view, objects, true, false);
		// Statuses -1 and -2 count as failures: the message is shown, further refreshes are
		// blocked and the dialog is closed. Every other status is accepted.
		switch (status) {
		case -2:
		case -1:
			failed = true;
			InohUtil.errorMessage(validator.getMessage(status));
			dispose();
			break;
		default:
			break;
		}
	}
	private void apply(ActionEvent e) {
		InohFrame frame = InohApp.getApp().getMainFrame();
		PropertyFrame propertyFrame = frame.getPropertyFrame();
		// An Enter key is sent to the table so that a cell still being edited is committed into
		// the property list before the undo record and applyValues read it; the cell is then
		// selected again.
		if (propertyTable.isEditing()) {
			final int rowCount = propertyTable.getEditingRow();
			final int colCount = propertyTable.getEditingColumn();
			TableCellEditor editor = 
				propertyTable.getCellEditor(rowCount, colCount);
			
			if (null != editor) {
				sendKeyPress(propertyTable);
				propertyTable.changeSelection(rowCount, colCount, false, true);
			}
		}
		// Undo is recorded before applyValues, so it holds the values from before this change.
		propertyFrame.recordUndo(view, objects);
		
		PropertyListUtil.applyValues(view, objects, properties);
		propertyFrame.refresh();
		// The main frame's from-dialog flag is cleared only around refreshProperties and set back
		// to true afterwards.
		InohApp.getApp().getMainFrame().setFromDlgProperty(false);
		propertyFrame.refreshProperties(true);
		InohApp.getApp().getMainFrame().setFromDlgProperty(true);
		frame.getDocument().setDirty(true);
		view.updateViews();
	}
	private void sendKeyPress(Component comp) {
		// Press and release with no modifiers and no character, matching what the table receives
		// from a real Enter key.
		comp.dispatchEvent(new KeyEvent(comp, KeyEvent.KEY_PRESSED, System
				.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
				KeyEvent.CHAR_UNDEFINED));
		comp.dispatchEvent(new KeyEvent(comp, KeyEvent.KEY_RELEASED, System
				.currentTimeMillis(), 0, KeyEvent.VK_ENTER,
				KeyEvent.CHAR_UNDEFINED));

	}
	private void close(ActionEvent e) {
		// Unregistering before dispose keeps the main frame from referring to a closed dialog.
		InohApp.getApp().getMainFrame().setDlgProperty(null);
		dispose();
	}
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		if (mainFrame != null) {
			// An open popup clears noSelect, letting refresh select objects in the graph again.
			noSelect = false;
			mainFrame.setFromDlgProperty(false);
		}
	}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		if (mainFrame != null) {
			// While no popup is showing, noSelect stays set so refresh keeps the graph selection;
			// the popup editor, if one was set, stops editing.
			noSelect = true;
			mainFrame.setFromDlgProperty(true);
		}
		if (null != this.popupPanel) {
			popupPanel.stopEditing();
		}
		
	}
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
	public void setPopupPanel(AbstractAttrEditor editor) {
		this.popupPanel = editor;
	}
	public void setNoSelectObj(boolean b)
	{
		this.noSelect = b;
	}
}
