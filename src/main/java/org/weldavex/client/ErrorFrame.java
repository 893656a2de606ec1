/*
 * Dockable panel that runs a graph check and lists what it finds in a sortable, read-only table.
 * runCheck opens folder nodes and remembers them in a set, walks the graph with a ChildValidator
 * that fills a list of ValidationError objects, shows that list, then closes the same nodes again.
 * Each row holds one ValidationError in all three cells, and the table model unpacks the type,
 * display name or message by column. Selecting a row selects that error's target in its graph,
 * zooming when zoomSelected is set. The checkbox mirrors zoomSelected, and toggling it stores the
 * value under the "error.zoom" property.
 */
package org.weldavex.client;

import com.jidesoft.grid.ContextSensitiveCellRenderer;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.JideScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.weldavex.client.graph.ChildValidator;

public class ErrorFrame extends ActivatableDockableFrame {
    /**
     * These indices are shared by the width loop, the row lookup in onRowSelected and the model's
     * switches, so they must match the order of ErrorTableModel.COLUMN_NAMES.
     */
    private final int COLUMN_TYPE = 0;
    private final int COLUMN_DISPLAY_NAME = 1;
    private final int COLUMN_ERROR = 2;

    private SortableTable table;
    private ErrorTableModel tableModel;
    private ObjectSelector checker = new ObjectSelector();
    private JCheckBox zoomCheckBox;
    /**
     * zoomSelected holds the state and the checkbox is only synced from it; it starts as true.
     */
    private boolean zoomSelected = true;

    public ErrorFrame(String title, Icon icon) {
        super(title, icon);

        buildUi();
    }

    private void buildUi() {
        getContext().setInitMode(4);
        getContext().setInitSide(2);
        getContext().setInitIndex(0);

        JButton checkButton = new JButton("Check");
        zoomCheckBox = new JCheckBox("Zoom selected");
        checkButton.setMnemonic('C');
        zoomCheckBox.setMnemonic('Z');
        checkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onCheckClicked(event);
            }
        });
        zoomCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onZoomToggled(event);
            }
        });
        checkButton.setBounds(new Rectangle(5, 5, 80, 17));
        zoomCheckBox.setBounds(new Rectangle(90, 5, 140, 17));

        tableModel = new ErrorTableModel();
        table = new SortableTable(tableModel);
        table.setDefaultCellRenderer(new ErrorCellRenderer());
        // Single selection lets onRowSelected read just getSelectedRow.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                onRowSelected(event);
            }
        });

        // Set column widths
        int columnCount = tableModel.getColumnCount();
        // The error column is given 400 pixels and the other two 80 each, so the preferred total
        // is 80 + 80 + 400 = 560, wider than the 320-pixel frame.
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            int width = 80;

            switch (i) {
                case COLUMN_ERROR:
                    width = 400;
                    break;

                default:
                    width = 80;
                    break;
            }
            column.setPreferredWidth(width);
        }

        JPanel panel2 = new JPanel();
        // With a null layout, the bounds set above are what place the button and checkbox; the
        // 27-pixel panel height fits 17-pixel controls placed at y = 5.
        panel2.setLayout(null);
        panel2.add(checkButton, null);
        panel2.add(zoomCheckBox, null);

        JideScrollPane tableScrollPane = new JideScrollPane(table);

        //Put the components inside of the frame.
        panel2.setPreferredSize(new Dimension(320, 27));
        tableScrollPane.setPreferredSize(new Dimension(320, 101));
        Container contentPane = getContentPane();
        contentPane.add(panel2, BorderLayout.NORTH);
        contentPane.add(tableScrollPane, BorderLayout.CENTER);

        Dimension size = new Dimension(320, 128);
        setSize(size);
        setPreferredSize(size);
    }

    public void runCheck() {
        // Rows are cleared before the early returns, so old results disappear even when no view is
        // open.
        tableModel.clearRows();

        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        EditorView view = mainFrame.getView();
        if (view == null)
            return;

        graph.view.Graph2D graph2D = mainFrame.getGraph2D();
        graph.view.hierarchy.HierarchyManager hierarchyManager = mainFrame.getHierarchyManager();
        // The check runs only when the graph and the hierarchy manager are both present.
        if (view == null || graph2D == null || hierarchyManager == null)
            return;

        // openedNodes records which folder nodes get opened, so closeGroupNodes can close those
        // same nodes after the traversal has run with them open.
        HashSet openedNodes = new HashSet();
        GraphUtil.openFolderNodes(graph2D, hierarchyManager, openedNodes);

        ArrayList errors = new ArrayList();
        GraphUtil.traverse(graph2D, hierarchyManager, new ChildValidator(view, errors));
        showResults(errors);

        GraphUtil.closeGroupNodes(graph2D, hierarchyManager, openedNodes);
    }

    public void showResults(ArrayList errors) {
        tableModel.clearRows();

        for (Iterator it = errors.iterator(); it.hasNext();) {
            ValidationError err = (ValidationError)it.next();
            // The same object goes into every cell. getValueAt picks a field per column, and
            // onRowSelected reads the raw COLUMN_TYPE cell to get the ValidationError back.
            tableModel.addRow(new Object[]{err, err, err});
        }
    }

    public void setVisible(boolean b) {
        // The checkbox is refreshed from zoomSelected each time visibility changes.
        updateZoomCheckBox();

        super.setVisible(b);
    }

    private void updateZoomCheckBox() {
        zoomCheckBox.setSelected(zoomSelected);
    }

    private void onRowSelected(ListSelectionEvent event) {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when the selection is cleared, which also happens after a row
        // is removed.
        if (row == -1)
            return;

        Vector vec = tableModel.getDataVector();
        if (vec == null)
            return;

        // The view index is mapped to a model index because sorting reorders the rows; for
        // example, view row 0 after a sort by Type may be model row 3.
        row = table.getActualRowAt(row);

        Vector rowVec = (Vector)vec.elementAt(row);
        // The data vector is read directly, bypassing getValueAt, so the cell gives the
        // ValidationError itself rather than its type string.
        ValidationError error = (ValidationError)rowVec.elementAt(COLUMN_TYPE);

        // Clearing the graph's selection first leaves only this error's target selected.
        error.graph.unselectAll();

        ArrayList list = new ArrayList();
        list.add(error.target);

        int ret = checker.selectObjects(error.view, error.graph, list, true, zoomSelected);
        switch (ret) {
            case -2:
            case -1:
                InohUtil.errorMessage(checker.getMessage(ret));
                // Remove row from table model
                tableModel.removeRow(row);
                break;
        }
    }

    public boolean isZoomSelected() {
        return zoomSelected;
    }

    public void setZoomSelected(boolean b) {
        zoomSelected = b;
        updateZoomCheckBox();
    }

    private void onCheckClicked(ActionEvent e) {
        runCheck();
    }

    private void onZoomToggled(ActionEvent e) {
        // The new state comes from the checkbox that fired the event and is then saved as a
        // boolean app property.
        zoomSelected = (((JCheckBox)e.getSource()).isSelected());
        updateZoomCheckBox();

        InohApp.getApp().setPropByBool("error.zoom", isZoomSelected());
    }

    /**
     * Record produced by the validator: view, graph and target drive selection, and type,
     * displayName and errorMessage fill the three columns.
     */
    public static class ValidationError {
        public EditorView view;
        public graph.view.Graph2D graph;
        public graph.view.hierarchy.HierarchyManager hierarchy;

        public Object target;
        public String type;
        public String displayName;
        public String errorMessage;

        public ValidationError(EditorView view, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy, Object target,
                               String type, String displayName, String errorMessage) {
            this.view = view;
            this.graph = graph;
            this.hierarchy = hierarchy;
            this.target = target;
            this.type = type;
            this.displayName = displayName;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Read-only model whose column count and names come from COLUMN_NAMES.
     */
    public class ErrorTableModel extends DefaultTableModel {
        private final String[] COLUMN_NAMES =
                new String[]{"Type", "DisplayName", "Error Message"};

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public Class getColumnClass(int column) {
            switch (column) {
                case COLUMN_TYPE:
                case COLUMN_DISPLAY_NAME:
                case COLUMN_ERROR:
                    // All three columns report String because getValueAt unpacks the stored
                    // ValidationError into its string fields.
                    return String.class;

                default:
                    return Object.class;
            }
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public Object getValueAt(int row, int column) {
            Object ret = super.getValueAt(row, column);
            // Empty cells are returned as is.
            if (ret == null)
                return ret;

            if (ret instanceof ValidationError) {
                ValidationError error = (ValidationError)ret;

                switch (column) {
                    case COLUMN_TYPE:
                        return error.type;

                    case COLUMN_DISPLAY_NAME:
                        return error.displayName;

                    case COLUMN_ERROR:
                        return error.errorMessage;

                    default:
                        return ret;
                }
            }

            // Values that are not a ValidationError pass through unchanged.
            return ret;
        }

        public void clearRows() {
            // The data vector is emptied in place, and then a full-change event is fired; without
            // that event the table would go on showing the old rows.
            Vector vec = getDataVector();
            if (vec != null)
                vec.clear();

            fireTableChanged(new TableModelEvent(this));
        }
    }

    /**
     * Shows the full text of each String cell as its tooltip, which lets messages cut off by the
     * column width be read.
     */
    public class ErrorCellRenderer extends ContextSensitiveCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof String) {
                setToolTipText((String)value);
            }
            return this;
        }
    }
}
