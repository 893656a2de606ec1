/*
 * Provides a popup panel that edits one multi-valued attribute as a table, one row per value and
 * one column per sub-attribute read from the configurator under getConfigName(). The constructor
 * loads the sub-attribute definitions, builds the model and column editors from them, and then
 * lays out the table beside a column of row-editing buttons. setSelectedObject parses a serialized
 * value into rows through parseValue and the escaped-split helpers, and getSelectedObject joins
 * the rows back into one string through formatValues. The first read of the value also hooks the
 * enclosing dialog's OK button, so that confirming can put the property frame into edit mode.
 */
package org.weldavex.client;

import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Inoh AbstractAttrEditor class.
 */
public abstract class AbstractAttrEditor extends PopupPanel
{
    /**
     * Table shown in the scroll pane; its model column 0 is the "Select" check box and columns
     * 1..n hold the sub-attributes in attributeNames order.
     */
    protected EditableSortableTable table;
    private JButton newButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton copyButton = new JButton();
    private JButton pasteButton = new JButton();
    private JButton pasteLastButton = new JButton();
    private JButton upButton = new JButton();
    private JButton downButton = new JButton();

    /**
     * flag to prevent double-hooking the OK-button handler.
     */
    private boolean okHooked;
    /**
     * Sub-attribute names in configuration order; they fix the order of columns 1..n and of the
     * comma-separated fields in each serialized entry.
     */
    protected ArrayList attributeNames = new ArrayList();
    /**
     * "Select" followed by every attribute name; filled once by createModel, and its size is the
     * model column count including the check box.
     */
    protected ArrayList columnNames = new ArrayList();
    /**
     * Maps each attribute name to the string in its "Default" XML attribute, which is handed to
     * the model.
     */
    protected HashMap defaultValues = new HashMap();
    /**
     * Names whose "Seq" flag is yes; the model treats these as sequence columns, and their text
     * editors are made read-only.
     */
    protected HashSet sequenceAttributes = new HashSet();
    /**
     * Names whose "Select" is "ComboBox"; these get an editable combo box, so values outside the
     * item list can be typed.
     */
    protected HashSet comboAttributes = new HashSet();
    /**
     * Names whose "Select" is "ListBox"; these get a non-editable combo box.
     */
    protected HashSet listAttributes = new HashSet();
    /**
     * Maps an attribute name to its list of trimmed choices from the comma-separated "Items"
     * string; absent when Items is empty.
     */
    protected HashMap itemsByAttribute = new HashMap();

    /**
     * constructor.
     */
    protected AbstractAttrEditor()
    {
        // getConfigName() and getEditorTitle() are called from this constructor, so subclass
        // implementations run before any subclass constructor body and must not rely on subclass
        // instance fields.
        super();

        // The order matters: createModel needs attributeNames, and setupComboEditors must follow
        // configureColumns so that its combo editors replace the text editors.
        // disableSequenceFields comes after both, so only sequence columns still holding a
        // text-field editor become read-only.
        loadAttributes();
        this.table = new EditableSortableTable(createModel());
        // Sorting is turned off because row order is the value order that gets serialized and that
        // the Up and Down buttons change.
        table.setSortable(false);
        table.setSortingEnabled(false);
        configureColumns(table);
        setupComboEditors(table);
        disableSequenceFields(table);
        sizeColumns(table);
        buildLayout();
    }

    /**
     * Key used both for the configurator lookup and for this editor's clipboard slot.
     */
    protected abstract String getConfigName();

    protected abstract String getEditorTitle();

    /**
     * Turns the serialized attribute value into an AttrValue whose getValues() gives one entry
     * string per row.
     */
    protected abstract AttrValue parseValue(String serializedValue);

    /**
     * Inverse of parseValue: combines the per-row entry strings into an AttrValue whose getValue()
     * is returned as the selected object.
     */
    protected abstract AttrValue formatValues(String[] values);

    protected void loadAttributes()
    {
        // A null list leaves every collection empty, so the table has only the "Select" column.
        NodeList nodeList = InohApp.getApp().getConfigurator().getSubAttrAttrNodeList(getConfigName());
        if (nodeList == null) {
            return;
        }
        for (int i = 0; i < nodeList.getLength(); ++i) {
            Element subAttrElem = (Element) (nodeList.item(i));

            String name = subAttrElem.getAttribute("Name");
            attributeNames.add(name);

            String defaultValue = subAttrElem.getAttribute("Default");
            defaultValues.put(name, defaultValue);

            // Each element's Name, Default, Seq, Select and Items XML attributes are read; a
            // Select other than ComboBox or ListBox leaves the column as a plain text field.
            boolean sequence = InohUtil.yesNo(subAttrElem.getAttribute("Seq"));
            if (sequence) {
                sequenceAttributes.add(name);
            }

            String select = subAttrElem.getAttribute("Select");
            if ("ComboBox".equals(select)) {
                comboAttributes.add(name);
            }
            else if ("ListBox".equals(select)) {
                listAttributes.add(name);
            }

            String items = subAttrElem.getAttribute("Items");
            if (! InohUtil.isEmpty(items)) {
                // Example: Items " red, green ,blue" gives the list [red, green, blue] after each
                // token is trimmed.
                String[] tokens = items.split(",");
                if (tokens != null) {
                    ArrayList itemList = new ArrayList();
                    for (int j = 0; j < tokens.length; j++) {
                        itemList.add(tokens[j].trim());
                    }
                    itemsByAttribute.put(name, itemList);
                }
            }
        }
    }

    protected SequenceTableModel createModel()
    {
        // createModel appends to columnNames, so it relies on being called once; a second call
        // would duplicate the columns. Example: attributes [Name, Value] give the columns [Select,
        // Name, Value].
        columnNames.add("Select");
        columnNames.addAll(attributeNames);

        String[] columnNamesArray = (String[])(columnNames.toArray(new String[0]));
        // The model starts with zero rows; setSelectedObject or the New button adds them.
        SequenceTableModel model = new SequenceTableModel(columnNamesArray, 0);
        model.setSequenceColumns(this.sequenceAttributes);
        model.setDefaultValues(this.defaultValues);
        return model;
    }

    protected int getColumnCount()
    {
        return columnNames.size();
    }

    protected int getAttributeCount()
    {
        return attributeNames.size();
    }

    private void updateButtonStates()
    {
        // Delete, Copy, Up and Down need at least one checked row; the paste buttons need a
        // non-empty clipboard for this config name. Every button handler and every check box
        // toggle calls this to keep the buttons in step.
        boolean b = (table.getCheckedRows().length > 0 ? true : false);
        deleteButton.setEnabled(b);
        copyButton.setEnabled(b);
        upButton.setEnabled(b);
        downButton.setEnabled(b);

        b = ! InohApp.getApp().isEmptyMuliviValueClipboard(getConfigName());
        pasteButton.setEnabled(b);
        pasteLastButton.setEnabled(b);
    }

    private void configureColumns(EditableSortableTable table)
    {
        Font fnt = this.getFont();
        // Keeps the panel font's family and style and fixes the size at 14 for the text editors.
        Font smallFont = new Font(fnt.getFontName(), fnt.getStyle(), 14);

        for (Iterator it = columnNames.iterator(); it.hasNext();) {
            String columnName = (String) (it.next());

            TableColumn col = table.getColumn(columnName);
            // The "Select" column gets a check box editor whose toggles refresh the button states
            // at once, so Delete and the others enable as soon as a row is checked.
            if ("Select".equals(columnName)) {
                CheckBoxCellEditor editor = new CheckBoxCellEditor();
                col.setCellEditor(editor);
                editor.getCheckBox().addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent ev) {
                        switch (ev.getStateChange()) {
                        case ItemEvent.SELECTED:
                        case ItemEvent.DESELECTED:
                            updateButtonStates();
                            break;
                        default:
                            ;
                        }
                    }
                });
                col.setCellRenderer(new BooleanCheckBoxCellRenderer());
            } else {
                JTextField textEdit = new JTextField();
                textEdit.setFont(smallFont);
                // Each non-Select column starts with a text-field editor; list and combo columns
                // are replaced later in setupComboEditors.
                col.setCellEditor(new DefaultCellEditor(textEdit));
            }
        }
    }

    private void setupComboEditors(EditableSortableTable table)
    {
        // List attributes are collected first, then combo attributes; both get the same combo box
        // setup, and only combo ones are made editable below.
        ArrayList boxAttributes = new ArrayList();
        for (Iterator it = listAttributes.iterator(); it.hasNext();) {
            boxAttributes.add(((String)it.next()));
        }
        for (Iterator it = comboAttributes.iterator(); it.hasNext();) {
            boxAttributes.add(((String)it.next()));
        }

        for (Iterator it = boxAttributes.iterator(); it.hasNext();) {
            String columnName = (String)it.next();

            final JComboBox comboBox = new JComboBox();
            final SearchEditor searchEditor = new SearchEditor();
            // In the search editor, Enter commits every attribute column through stopEditing, and
            // the arrow keys move the editor's own current index rather than the combo selection.
            searchEditor.addEditorKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ev) {
                    if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                        AbstractAttrEditor.this.stopEditing();
                    }
                    if (ev.getKeyCode() == KeyEvent.VK_UP) {
                        searchEditor.selectPrevious();
                    }
                    if (ev.getKeyCode() == KeyEvent.VK_DOWN) {
                        searchEditor.selectNext();
                    }
                }
            });
            comboBox.setEditor(searchEditor);

            comboBox.addPopupMenuListener(new PopupMenuListener() {
                // Opening the popup copies the item count and selected index into the search
                // editor; closing it writes the editor's index back as the selection, so arrow-key
                // moves take effect when the popup hides.
                public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
                    int n = comboBox.getItemCount();
                    searchEditor.setItemCount(n);

                    int idx = comboBox.getSelectedIndex();
                    searchEditor.setCurrentIndex(idx);
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
                    int idx = searchEditor.getCurrentIndex();
                    comboBox.setSelectedIndex(idx);
                }

                public void popupMenuCanceled(PopupMenuEvent ev) {
                }
            });
            if (comboAttributes.contains(columnName)) {
                comboBox.setEditable(true);
            }
            table.getColumn(columnName).setCellEditor(new DefaultCellEditor(comboBox));

            // Attributes without an Items list keep an empty combo box.
            ArrayList itemList = (ArrayList)itemsByAttribute.get(columnName);
            if (itemList == null) {
                continue;
            }
            for (Iterator itItem = itemList.iterator(); itItem.hasNext();) {
                String item = (String)itItem.next();
                comboBox.addItem(item);
            }
        }
    }

    private void disableSequenceFields(EditableSortableTable table)
    {
        for (Iterator it = sequenceAttributes.iterator(); it.hasNext();) {
            String columnName = (String) (it.next());

            // Only a DefaultCellEditor backed by a JTextField is made read-only; a sequence column
            // that uses a combo editor stays editable.
            TableCellEditor editor = table.getColumn(columnName).getCellEditor();
            if (editor instanceof DefaultCellEditor) {
                Component comp = ((DefaultCellEditor) editor).getComponent();
                if (comp instanceof JTextField) {
                    ((JTextField) comp).setEditable(false);
                }
            }
        }
    }

    private void sizeColumns(EditableSortableTable table)
    {
        for (int columnIndex = 0; columnIndex < getColumnCount(); ++columnIndex) {
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            column.sizeWidthToFit();
            // Column 0 is the check box column, so it is held to at most 60 pixels while the other
            // columns fit their headers.
            if (columnIndex == 0) {
                column.setPreferredWidth(60);
                column.setMaxWidth(60);
            }
        }
    }

    protected void buildLayout()
    {
        this.setLayout(null);

        JScrollPane jSp = new JScrollPane();
        // The vertical scroll bar always shows, so the table width stays the same when rows are
        // added.
        jSp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jSp.setAutoscrolls(true);
        jSp.setPreferredSize(new Dimension(700, 250));

        jSp.getViewport().add(table, null);
        // A click on the empty viewport area or on the panel border commits any open cell edit, so
        // a typed value is not lost before the value is read.
        jSp.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                table.stopEditing();
            }
        });
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                table.stopEditing();
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(null);
        buttonPanel.setPreferredSize(new Dimension(120, 235));
        // Buttons are placed at absolute positions; the larger vertical gaps (35 to 70, 120 to
        // 155) separate the add/delete, clipboard and reorder groups.
        newButton.setBounds(new Rectangle(10, 10, 110, 20));
        newButton.setText("New");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.addNewRow();
                updateButtonStates();
            }
        });
        deleteButton.setBounds(new Rectangle(10, 35, 110, 20));
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.deleteSelectedRows();
                updateButtonStates();
            }
        });
        copyButton.setBounds(new Rectangle(10, 70, 110, 20));
        copyButton.setText("Copy");
        copyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.copySelectedToClipboard(getConfigName());
                updateButtonStates();
            }
        });
        pasteButton.setBounds(new Rectangle(10, 95, 110, 20));
        pasteButton.setText("Paste");
        pasteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.pasteInsertFromClipboard(getConfigName());
                updateButtonStates();
            }
        });
        pasteLastButton.setBounds(new Rectangle(10, 120, 110, 20));
        pasteLastButton.setText("Paste to last");
        pasteLastButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.pasteAppendFromClipboard(getConfigName());
                updateButtonStates();
            }
        });
        upButton.setBounds(new Rectangle(10, 155, 110, 20));
        upButton.setText("Up");
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.moveSelectedRowsUp();
                updateButtonStates();
            }
        });
        downButton.setBounds(new Rectangle(10, 180, 110, 20));
        downButton.setText("Down");
        downButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                table.moveSelectedRowsDown();
                updateButtonStates();
            }
        });
        buttonPanel.add(newButton, null);
        buttonPanel.add(deleteButton, null);
        buttonPanel.add(copyButton, null);
        buttonPanel.add(pasteButton, null);
        buttonPanel.add(pasteLastButton, null);
        buttonPanel.add(upButton, null);
        buttonPanel.add(downButton, null);

        JPanel panel = new JPanel();
        this.setLayout(new BorderLayout());

        panel.add(jSp, BorderLayout.WEST);
        panel.add(buttonPanel, BorderLayout.EAST);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
        this.setTitle(getEditorTitle());

        // Sets the initial enabled state: with no rows checked, only New and, if the clipboard
        // holds data, the paste buttons are enabled.
        updateButtonStates();
    }

    //
    //-- PopupPanel implementation
    //

    // for PopupPanel interface
    public Object getSelectedObject()
    {
        // Reading the value is the first point where the panel sits inside its dialog, so the
        // OK-button hook is attempted here on every call until it succeeds.
        installOkHook();
        SequenceTableModel tableModel = table.getDataModel();
        if (tableModel == null) {
            return "";
        }
        int rowCount = tableModel.getRowCount();
        int validRowCount = countNonNullRows(tableModel);
        // An empty table, or one whose rows all have a null first attribute, serializes to the
        // empty string without calling formatValues.
        if (rowCount == 0 || validRowCount == 0) {
            return "";
        }
        int colCount = getColumnCount(); // including checkbox
        String[] values = new String[validRowCount];
        int currentIndex = 0;
        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            // Rows with a null column 1 are skipped by the same test countNonNullRows uses, so the
            // values array is filled exactly.
            if (tableModel.getValueAt(rowIndex, 1) == null) {
                continue;
            }
            StringBuffer entryValue = new StringBuffer();
            // Each cell is trimmed and escaped, and a null cell adds nothing but keeps its comma.
            // Example: the row [false, "a", null, " c "] gives "a,,c".
            for (int colIndex = 1; colIndex < colCount; ++colIndex) {
                String val = (String) tableModel.getValueAt(rowIndex, colIndex);
                if (val != null) {
                    entryValue.append(InohUtil.escapeMultiValue(val.trim()));
                }
                if (colIndex < colCount - 1) {
                    entryValue.append(",");
                }
            }
            values[currentIndex++] = entryValue.toString();
        }
        AttrValue attrValue = formatValues(values);
        return attrValue.getValue();
    }

    // for PopupPanel interface
    public void setSelectedObject(Object obj)
    {
        // Null or non-String input empties the table and leaves the button states unchanged.
        if (obj == null || !(obj instanceof String)) {
            this.clearRows();
            return;
        }

        AttrValue attrValue = parseValue((String)obj);
        String[] values = attrValue.getValues();

        clearRows();
        SequenceTableModel tableModel = table.getDataModel();
        if (tableModel == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            String entry = values[i];
            // Empty entries produce no row. Each other entry is split on unescaped commas with the
            // attribute count passed as a limit, and each field is unescaped and then trimmed.
            if (! InohUtil.isEmpty(entry)) {
                String[] tokens = InohUtil.splitEscapedMultiValue(entry, ',', getAttributeCount());
                String[] unescapedTokens = new String[tokens.length];
                for (int j = 0; j < unescapedTokens.length; ++j) {
                    unescapedTokens[j] = InohUtil.unescapeMultiValue(tokens[j]);
                    unescapedTokens[j] = unescapedTokens[j].trim();
                }
                Object[] rowData = new Object[unescapedTokens.length + 1];
                // Every loaded row starts unchecked; the attribute fields follow from column 1.
                rowData[0] = new Boolean(false);
                for (int j = 1; j < rowData.length; ++j) {
                    rowData[j] = unescapedTokens[j - 1];
                }
                tableModel.addRow(rowData);
            }
        }
        updateButtonStates();
    }

    protected void notifyPropertyFrame()
    {
        // Put the PropertyFrame into edit mode unless editing from DlgProperty
        InohFrame frame = InohApp.getApp().getMainFrame();
        if (frame != null) {
            // Edit mode is set only when editing did not come from the property dialog and a
            // property frame exists.
            if (! frame.getFromDlgProperty()) {
                PropertyFrame propFrame = frame.getPropertyFrame();
                if (propFrame != null) {
                    propFrame.setEditMode(true);
                }
            }
        }
    }

    public void stopEditing()
    {
        // Only attribute columns are stopped; the casts hold because configureColumns and
        // setupComboEditors give every attribute column a DefaultCellEditor.
        Iterator it = attributeNames.iterator();
        while (it.hasNext()) {
            String columnName = (String) (it.next());
            DefaultCellEditor editor = (DefaultCellEditor) table.getColumn(columnName).getCellEditor();
            editor.stopCellEditing();
        }
    }

    protected int countNonNullRows(SequenceTableModel model)
    {
        int rowCount = model.getRowCount();
        // Only column 1 is tested, so a row counts as long as its first attribute is non-null,
        // whatever the other cells hold.
        int colIndex = 1;
        int result = 0;
        for (int i = 0; i < rowCount; ++i) {
            String val = (String) model.getValueAt(i, colIndex);
            if (val != null) {
                result++;
            }
        }
        return result;
    }

    public void clearRows()
    {
        SequenceTableModel tableModel = table.getDataModel();
        if (tableModel != null) {
            tableModel.clearRows();
        }
    }

    private JButton findOkButton()
    {
        // The button matches if its text equals either of the two labels.
        return findButton("\u4e86\u89e3", "OK");
    }

    private JButton findButton(String buttonLabel, String altLabel)
    {
        // Find button for dialog
        JRootPane rootPane = this.getRootPane();
        // Null until the panel has been added to a window, in which case no search is made.
        if (rootPane == null) {
            return null;
        }
        return findButtonIn(rootPane, buttonLabel, altLabel);
    }

    private JButton findButtonIn(Container cont, String buttonLabel, String altLabel)
    {
        if (cont == null) {
            return null;
        }
        if (cont instanceof JButton) {
            JButton button = (JButton)cont;
            String txt = button.getText();
            if (buttonLabel.equals(txt) || altLabel.equals(txt)) {
                return button;
            }
        }
        // Depth-first search in component order; the first matching button wins, including the
        // container itself when it is a button.
        Component[] comps = cont.getComponents();
        for (int i = 0; i < comps.length; ++i) {
            Component comp = comps[i];
            if (comp instanceof Container) {
                JButton result = findButtonIn((Container) comp, buttonLabel, altLabel);
                if (result != null) {
                    return result;
                }
            }
        }
        // No button found
        return null;
    }

    protected void installOkHook()
    {
        // If the OK button is missing, an error is shown and the hook is retried on the next
        // getSelectedObject call.
        if (! okHooked) {
            JButton okButton = findOkButton();
            if (okButton == null) {
                InohUtil.errorMessage("Can't find OK button.");
                return;
            }
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    notifyPropertyFrame();
                }
            });

            // Register this editor panel with the property dialog or the PropertyFrame
            InohFrame frame = InohApp.getApp().getMainFrame();
            if (frame != null) {
                DlgProperty dlg = frame.getDlgProperty();
                PropertyFrame propFrame = frame.getPropertyFrame();
                // DlgProperty takes precedence over the PropertyFrame; okHooked is set only when
                // one of them is registered with this panel.
                if (dlg != null) {
                    dlg.setPopupPanel(this);
                    okHooked = true;
                } else if (propFrame != null) {
                    propFrame.setPopupListener(this);
                    okHooked = true;
                }
            }
        }
    }
}
