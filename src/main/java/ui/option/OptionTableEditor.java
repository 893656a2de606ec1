/*
 * Builds a three-column table editor for the sections and items of an OptionHandler: column 0
 * shows an expand/collapse icon, column 1 the label and column 2 the value. Rows are kept as a
 * tree of children: one NonEditableItem header per section with a ValueOption per item, or item
 * rows alone when the handler has a single untitled section. Value cells are drawn and edited
 * through two delegating objects that choose a per-item renderer or editor by the item's
 * context-qualified label. The panel can also hold an HTML info pane that shows the long
 * description of the selected row. The constructor reads the grid color first, then builds the
 * rows, then the components; reload rebuilds the rows and both renderer maps and then refreshes
 * the table.
 */
package ui.option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import app.graph.util.ConverterRegistry;
import app.graph.util.StringConverter;

class OptionTableEditor extends OptionGroup2 
{
    /**
     * Starts as the shared header color; the constructor replaces it when the properties map holds
     * a Color under GRID_COLOR_KEY.
     */
    private Color gridColor = HEADER_BACKGROUND;
    private JTable table ;
    private JEditorPane infoPane;
    private JComponent panel ;
    private DelegatingCellRenderer valueRenderer;
    private DelegatingCellEditor valueEditor;
    private OptionTableModel tableModel ;

    /**
     * Identity markers for the INFO_STYLE_KEY hint; createPanel compares them with ==, so only
     * these instances pick a layout, and any other value gives the default layout.
     */
    public static final Object TABLE_ONLY = new ViewMode();
    public static final Object TABLE_FIRST = new ViewMode();
    public static final Object INFO_FIRST = new ViewMode();
    public static final Object DEFAULT_LAYOUT = new ViewMode();
    public static final Object SPLIT_VERTICAL = new ViewMode();
    /**
    * The key used for the table editor layout style hint.
    */
    public static final String INFO_STYLE_KEY = "TableEditor.infoStyle";

    /**
    * The key used for the table editor grid lines color hint.
    */
    public static final String GRID_COLOR_KEY = "TableEditor.gridColor";

    private static final Color HEADER_BACKGROUND;
    private static final Icon COLLAPSED_ICON;
    private static final Icon EXPANDED_ICON;
    private static final String CONTEXT_KEY;
    /**
     * Runs before any instance exists, so the gridColor field initializer and the renderers always
     * see HEADER_BACKGROUND and the icons already set.
     */
    static
    {
        CONTEXT_KEY = AbstractOptionItem.CONTEXT_KEY;
        HEADER_BACKGROUND = UiUtil.getGridColor();
        COLLAPSED_ICON = UiUtil.getCollapsedIcon();
        EXPANDED_ICON = UiUtil.getExpandedIcon();
    }
    private static final String EDITOR_KEY = TableEditorFactory.EDITOR_KEY;
    private static final String RENDERER_KEY = TableEditorFactory.RENDERER_KEY;
    /**
     * Two line breaks, so the empty info pane keeps some height instead of collapsing.
     */
    private static final String EMPTY_HTML = "<html><br><br></html>";

    /**
    * Creates a new table editor to edit all the items in the specified 
    * handler. If a label localizer is specified, all labels are localized 
    * using that localizer. The specified handler may define application 
    * client properties in section labels, items, and the option handler 
    * itself. See the following client properties keys of OptionTableEditor
    * class for more information: INFO_STYLE_KEY, GRID_COLOR_KEY.
    */
    OptionTableEditor(OptionHandler handler, TableEditorFactory factory)
    {
        this(handler, factory, null);
    }
    /**
    * Creates a new table editor to edit all the items in the specified handler. 
    * If a label localizer is specified, all labels are localized using that 
    * localizer. The specified handler may define application client properties 
    * in section labels, items, and the option handler itself. See the following
    * client properties keys of OptionTableEditor for more information: 
    * INFO_STYLE_KEY, GRID_COLOR_KEY.
    */
    OptionTableEditor(OptionHandler handler, TableEditorFactory factory, Map properties)
    {
        // Must run before createPanel, because createTable copies gridColor into the table; a
        // value under the key that is not a Color is ignored.
        if(properties != null)
        {
            Object gridColor = properties.get(GRID_COLOR_KEY);
            if(gridColor instanceof Color)
                this.gridColor = (Color)gridColor;
        }

        // buildRows fills the row tree that the table model reads, so it comes before the table is
        // created.
        buildRows(handler);
        createPanel(handler, factory, properties);
    }
    public Dimension getPanelPreferredSize()
    {
        // Goes through CachedSizePanel, so once computed, the value is reused until
        // setPanelPreferredSize is called.
        return panel.getPreferredSize();
    }
    public void setPanelPreferredSize(Dimension preferredSize)
    {
        panel.setPreferredSize(preferredSize);
    }
    public Color getGridColor()
    {
        return gridColor;
    }
    public void setGridColor(Color gridColor)
    {
        this.gridColor = gridColor;
        // Both renderers that paint header backgrounds read table.getGridColor() on each paint, so
        // the change shows on the next repaint.
        table.setGridColor(gridColor);
    }
    public JComponent getComponent()
    {
        return panel;
    }
    /**
    * Reloads this table editor from the specified handler.
    */
    void reload(OptionHandler handler, TableEditorFactory factory)
    {
        // Old rows are dropped first so the new handler's rows do not pile up after the previous
        // ones.
        removeAllChildren();
        buildRows(handler);
        // Clearing before registering drops entries whose keys exist only in the previous handler;
        // entries with the same key would be overwritten anyway.
        clearRenderers();
        registerRenderers(handler, factory);
        // Done last, so the table repaints against the new rows and the new renderer and editor
        // maps.
        tableModel.fireTableDataChanged();
    }
    /**
    * Cancels editing in progress, if any.
    */
    void cancelEditing()
    {
        // getCellEditor is only non-null while a cell is being edited, hence the isEditing check.
        if(table.isEditing())
            table.getCellEditor().cancelCellEditing();
    }
    /**
    * Enable all components in this panel.
    */
    void setEnabled(boolean enable)
    {
        // Starts the recursive walk at this editor, the root of the row tree.
        setEnabledRecursive(enable, this);
    }
    /**
    * Sets whether or not editing of cells is allowed.
    */ 
    void setEditable(boolean editable)
    {
        setEditableRecursive(editable, this);
    }
    /**
    * Builds the table rows.
    */
    private void buildRows(OptionHandler handler)
    {
        // With one section whose title is empty, the section header row is left out and the item
        // rows become top-level children; any other count gives one header row per section, items
        // included.
        int nSections = handler.sectionCount();
        if(nSections == 1 && handler.section(0).getTitle().length() == 0)
        {
            // special case, do not use section headers if single, undefined 
            // title section
            ItemContainer section = handler.section(0);
            for(int i=0, len=section.getItemCount(); i < len; i += 1)
            {
                AbstractOptionItem item = section.getItem(i);
                // item.addAction(option) links the item to its row object; it runs after addChild
                // in both branches.
                ValueOption option = ValueOption.create(item);
                addChild(option);
                item.addAction(option);
            }
        }
        else
        {
            for(int i=0; i < nSections; i += 1)
            {
                ItemContainer section = handler.section(i);
                // The header row wraps the section and owns that section's item rows as its
                // children.
                NonEditableItem sectionHeader = new NonEditableItem(section);
                addChild(sectionHeader);
                for(int j=0, len=section.getItemCount(); j < len; j += 1)
                {
                    AbstractOptionItem item = section.getItem(j);
                    ValueOption option = ValueOption.create(item);
                    sectionHeader.addChild(option);
                    item.addAction(option);
                }
            }
        }
    }
    /**
    * Creates the GUI components. This method shall only be called once.
    */
    private JComponent createPanel(OptionHandler handler, TableEditorFactory factory, Map properties)
    {
        // create table
        table = createTable(handler, factory);
        JScrollPane tablePane = new JScrollPane(table);
        // create a JEditorPane in which to display descriptions of rows 
        // selected in the table
        Object infoStyle = null;
        // A null properties map or a missing INFO_STYLE_KEY both lead to DEFAULT_LAYOUT.
        if(properties != null)
            infoStyle = properties.get(INFO_STYLE_KEY);
        if(infoStyle == null)
            infoStyle = DEFAULT_LAYOUT;

        // The panel is stored in the field here; the caller ignores the returned reference.
        panel = new CachedSizePanel(new BorderLayout());
        // In TABLE_ONLY mode infoPane stays null, so showInfo does nothing and selection changes
        // show no text.
        if(TABLE_ONLY == infoStyle)
        {
            panel.add(tablePane, BorderLayout.CENTER);
        }
        else
        {
            infoPane = new JEditorPane("text/html", EMPTY_HTML) ;
            infoPane.setEditable(false);
            // Swing's VERTICAL_SPLIT stacks the parts; HORIZONTAL_SPLIT puts them side by side.
            // TABLE_FIRST and DEFAULT_LAYOUT stack the table above the info pane.
            int orientation = JSplitPane.VERTICAL_SPLIT;
            // SPLIT_VERTICAL and INFO_FIRST both put the parts side by side, split by a vertical
            // divider.
            if(INFO_FIRST == infoStyle || SPLIT_VERTICAL == infoStyle)
                orientation = JSplitPane.HORIZONTAL_SPLIT;        
            JSplitPane splitPane;
            if(INFO_FIRST == infoStyle)
            {
                splitPane = new JSplitPane(orientation, new JScrollPane(infoPane), tablePane);
                // Weight 0.0 gives all extra space to the right-hand part, which is the table
                // here.
                splitPane.setResizeWeight(0.0);
            }
            else
            {
                splitPane = new JSplitPane(orientation, tablePane, new JScrollPane(infoPane));
                // Weight 1.0 gives all extra space to the first part, the table, so in each split
                // layout the table grows and the info pane keeps its size.
                splitPane.setResizeWeight(1.0);
            }
            splitPane.setOneTouchExpandable(true);
            panel.add(splitPane, BorderLayout.CENTER);
        }
        return panel;
    }
    private JTable createTable(OptionHandler handler, TableEditorFactory factory)
    {
        // The model, value renderer and value editor must exist before registerRenderers below,
        // which fills their maps.
        tableModel = new OptionTableModel(this);
        valueRenderer = new DelegatingCellRenderer();
        valueEditor = new DelegatingCellEditor();
        // This local shadows the field; createPanel stores the returned table in the field.
        JTable table = new EditorTable(tableModel);
        table.setGridColor(gridColor);
        table.getSelectionModel().addListSelectionListener(new SelectionHandler());
        // Fills the per-item maps before the value column is wired to them.
        registerRenderers(handler, factory);

        // set up the expand/collapse columns
        final int width = Math.max(COLLAPSED_ICON.getIconWidth() + 2, table.getRowHeight());
        // The icon column is fixed: width is the icon width plus 2, or the row height if larger.
        // For example, a 9-pixel icon and 16-pixel rows give 16, used as min, preferred and max
        // width.
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn col = columnModel.getColumn(0);
        col.setMinWidth(width);
        col.setPreferredWidth(width);
        col.setMaxWidth(width);
        col.setResizable(false);
        col.setCellRenderer(new IconCellRenderer());
        // set up the label column
        TableCellRenderer itemCells = new LabelCellRenderer(((TableEditorFactory)factory).getModel());
        // Labels are localized through the factory's model, passed to LabelCellRenderer as its
        // Localizer.
        columnModel.getColumn(1).setCellRenderer(itemCells);
        // set up values column
        col = columnModel.getColumn(2);
        // Column 2 uses one renderer and one editor for every row; each delegates per row.
        col.setCellRenderer(valueRenderer);
        col.setCellEditor(valueEditor);
        return table;
    }
    private void clearRenderers()
    {
        valueRenderer.clearRenderers();
        valueEditor.clearEditors();
    }
    private void registerRenderers(OptionHandler handler, TableEditorFactory factory)
    {
        // Visits every item of every section, whether or not buildRows made header rows, so each
        // item gets map entries under its keyOf value.
        for(int i=0, nSections=handler.sectionCount(); i < nSections; i += 1)
        {
            ItemContainer section = handler.section(i);
            for(int j=0, nItems=section.getItemCount(); j < nItems; j += 1)
            {
                AbstractOptionItem item = section.getItem(j);
                valueRenderer.registerRenderer(item, factory.createCellRenderer(item));
                valueEditor.registerEditor(item, factory.createCellEditor(item));
            }
        }
    }
    /**
    * If info pane is visible, displays the info text in it. If no text is 
    * specified, clears the info pane.
    */
    private void showInfo(String infoText)
    {
        if(infoPane != null)
        {
            // Null and empty text both reset the pane to EMPTY_HTML. Text that BasicHTML
            // recognizes as HTML is used as is; other text is wrapped, so "Sets width" becomes
            // "<html>Sets width</html>".
            if(infoText == null || infoText.length() == 0)
                infoPane.setText(EMPTY_HTML);
            else if(BasicHTML.isHTMLString(infoText))
                infoPane.setText(infoText);
            else
                infoPane.setText("<html>" + infoText + "</html>");
        }
    }
    private static String keyOf(AbstractOptionItem option)
    {
        // Builds the lookup key for both maps: an item with context "General" and label "Width"
        // gives "General.Width"; a missing or empty context gives just the label. Items with equal
        // keys share one map entry, and the last one registered wins.
        String context = (String)option.getAttribute(CONTEXT_KEY);
        return (context == null || context.length() <= 0)?
                option.getLabel():
                context + "." + option.getLabel();
    }

    /**
    * Private marker for info viewing style hint. 
    */
    static final class ViewMode
    {
        /**
         * The private constructor keeps the marker instances to those declared above.
         */
        private ViewMode()
        {
        }
    }

    /**
    * A JPanel that caches its minimum and preferred sizes once they have 
    * been obtained. Setting a new preferred size clears the cached 
    * preferred size.
    */
    private static final class CachedSizePanel extends JPanel
    {
        /**
         * Cached sizes; null means not yet computed.
         */
        private Dimension minimumSize;
        private Dimension preferredSize;
        public CachedSizePanel() {
        }
        public CachedSizePanel(boolean isDoubleBuffered) {
            super(isDoubleBuffered);
        }
        public CachedSizePanel(LayoutManager layout) {
            super(layout);
        }
        public CachedSizePanel(LayoutManager layout, boolean isDoubleBuffered) {
            super(layout, isDoubleBuffered);
        }
        /**
         * Returning true makes revalidation stop at this panel instead of going further up the
         * hierarchy.
         */
        public boolean isValidateRoot() {
            return true;
        }
        public Dimension getMinimumSize() {
            // Computed once and kept afterwards, even if the contents change later.
            if(minimumSize == null)
                minimumSize = super.getMinimumSize();
            return minimumSize;
        }
        public Dimension getMaximumSize() {
            return super.getMaximumSize();
        }
        public Dimension getPreferredSize() {
            // Once cached, later layout changes inside the panel do not change the reported
            // preferred size.
            if(preferredSize == null)
                preferredSize = super.getPreferredSize();
            return preferredSize;
        }
        public void setPreferredSize(Dimension preferredSize) {
            // The cache is cleared first, so the next getPreferredSize reads the size just set
            // through super and caches it.
            this.preferredSize = null;
            super.setPreferredSize(preferredSize);
        }
    } // class CachedSizePanel

    /**
    * A TableCellRenderer for editors. This renderer works together with 
    * OptionTableEditor.
    */
    private static final class DelegatingCellRenderer implements TableCellRenderer
    {
        private static final Color undefinedColor = UiUtil.getUndefinedColor();

        final DefaultTableCellRenderer defaultRenderer;
        final DefaultTableCellRenderer sectionRenderer;
        final DefaultTableCellRenderer undefinedRenderer;
        final Map renderers;
        public DelegatingCellRenderer()
        {
            defaultRenderer = new DefaultTableCellRenderer();
            sectionRenderer = new DefaultTableCellRenderer();
            // Blank, icon-free cell painted in the header color for section rows.
            sectionRenderer.setText("");
            sectionRenderer.setIcon(null);
            sectionRenderer.setBackground(HEADER_BACKGROUND);
            undefinedRenderer = new DefaultTableCellRenderer();
            undefinedRenderer.setText("");
            undefinedRenderer.setIcon(null);
            // Painted in place of the value while an option reports isUpdating.
            undefinedRenderer.setBackground(undefinedColor);
            renderers = new HashMap();
        }
        /**
        * Registers a renderer for the specified option. If the option has a 
        * table cell renderer attribute, that renderer is registered. Otherwise 
        * the specified renderer is registered, if it is non-null.
        */
        public void registerRenderer(AbstractOptionItem option, TableCellRenderer renderer)
        {
            // An item's own RENDERER_KEY attribute wins over the factory renderer; if neither is
            // usable, no entry is made and the default renderer is used.
            final String key = keyOf(option);
            Object attribute = option.getAttribute(RENDERER_KEY);
            if(attribute instanceof TableCellRenderer)
                renderers.put(key, (TableCellRenderer)attribute);
            else if(renderer != null)
                renderers.put(key, renderer);
        }
        public void clearRenderers()
        {
            renderers.clear();
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                                                       boolean hasFocus, int row, int column)
        {
            OptionHandler2 option = (OptionHandler2)value;
            // Rows whose option reports isRequired() get a blank header cell; the super call sets
            // colors for the selection state, then the grid color replaces the background when the
            // row is not selected.
            if(option.isRequired())
            {
                sectionRenderer.getTableCellRendererComponent(table, "", isSelected, false, row, column);
                if(!isSelected)
                    sectionRenderer.setBackground(table.getGridColor());
                return sectionRenderer;
            }

            // Every row that is not a header is taken to be a ValueOption.
            ValueOption valueOption = (ValueOption)option;
            String key = keyOf(valueOption.getItem());
            // keyOf can only be null when both the context and the label are missing.
            if(key != null)
            {
                // Three cases follow: an OptionBinding renderer gets the row's option and then
                // paints; otherwise an updating option shows the undefined cell; otherwise the
                // renderer paints getValue(). OptionBinding renderers skip the updating check.
                TableCellRenderer renderer = (TableCellRenderer)renderers.get(key);
                if(renderer != null)
                {
                    // configure the option and return the custom renderer
                    if(renderer instanceof TableEditorFactory.OptionBinding)
                    {
                        ((TableEditorFactory.OptionBinding)renderer).setOption(valueOption);
                    }
                    // render custom undefined renderer for this option
                    else if(valueOption.isUpdating())
                    {
                        // The selection background is kept for selected rows so the row highlight
                        // stays unbroken.
                        undefinedRenderer.setBackground(isSelected? table.getSelectionBackground(): undefinedColor);
                        return undefinedRenderer;
                    }
                    // render the value with the registered renderer
                    return renderer.getTableCellRendererComponent(table, valueOption.getValue(), isSelected, 
                                                                  false, row, column);
                }
            }
            // Items with no registered renderer show the row object itself through the default
            // renderer; focus is always passed as false, so no focus border is drawn.
            return defaultRenderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        }
    } // class DelegatingCellRenderer

    /**
    * A TableCellEditor for editor tables. This editor works together with 
    * OptionTableEditor.
    */
    private static final class DelegatingCellEditor implements TableCellEditor
    {
        final Map editors;
        final StringConverter stringConverter;
        /**
         * Target of cancel, stop and getCellEditorValue; it holds the last editor handed out.
         */
        TableCellEditor activeEditor;
        public DelegatingCellEditor()
        {
            editors = new HashMap();
            stringConverter = ConverterRegistry.getDefaultConverter();
            // A placeholder so those calls have a target before the first edit starts.
            activeEditor = new DefaultCellEditor(new JCheckBox());
        }
        public void registerEditor(AbstractOptionItem option, TableCellEditor editor)
        {
            final String key = keyOf(option);
            // As with renderers, an item's EDITOR_KEY attribute wins over the factory editor.
            Object attribute = option.getAttribute(EDITOR_KEY);
            if(attribute instanceof TableCellEditor)
                editors.put(key, attribute);
            else if(editor != null)
                editors.put(key, editor);
        }
        public void clearEditors()
        {
            editors.clear();
        }
        public Component getTableCellEditorComponent(JTable table, Object value, 
                boolean isSelected, int row, int column)
        {
            OptionHandler2 option = (OptionHandler2)value;
            // Returns no component for rows that fail isVisible or isNullable, and for items with
            // no registered editor.
            if(!option.isVisible() || !option.isNullable()) 
                return null;
            // configure the editor and return it
            ValueOption valueOption = (ValueOption)option;
            String key = keyOf(valueOption.getItem());
            if(key != null)
            {
                TableCellEditor editor = (TableCellEditor)editors.get(key);
                if(editor != null)
                {
                    // Kept so the table's later stop or cancel call reaches the editor that made
                    // this component.
                    activeEditor = editor;
                    if(activeEditor instanceof TableEditorFactory.OptionBinding)
                        ((TableEditorFactory.OptionBinding)activeEditor).setOption(valueOption);
                    Component component = activeEditor.getTableCellEditorComponent(
                                    table, valueOption.getValue(), isSelected, row, column);
                    // Focus is requested at once so typing goes into the new editor component.
                    component.requestFocus();
                    return component;
                }
            }
            return null;
        }
        public void cancelCellEditing()
        {
            activeEditor.cancelCellEditing();
        }
        public boolean stopCellEditing()
        {
            return activeEditor.stopCellEditing();
        }
        public Object getCellEditorValue()
        {
            return activeEditor.getCellEditorValue();
        }
        public boolean isCellEditable(EventObject anEvent)
        {
            // Always true; this object does not restrict which cells may be edited.
            return true;
        }
        public boolean shouldSelectCell(EventObject anEvent)
        {
            return true;
        }
        public void addCellEditorListener(CellEditorListener l)
        {
            // Listeners reach only the editors in the map at the moment of this call.
            Iterator it = editors.values().iterator();
            while(it.hasNext())
            {
                TableCellEditor editor = (TableCellEditor)it.next();
                editor.addCellEditorListener(l);
            }
        }
        public void removeCellEditorListener(CellEditorListener l)
        {
            Iterator it = editors.values().iterator();
            while(it.hasNext())
            {
                TableCellEditor editor = (TableCellEditor)it.next();
                editor.removeCellEditorListener(l);
            }
        }
    } // class DelegatingCellEditor

    /**
    * Renders the section and item labels.
    */
    private static final class LabelCellRenderer implements TableCellRenderer
    {
        final DefaultTableCellRenderer sectionLabel;
        final DefaultTableCellRenderer itemLabel;
        final Localizer localizer;
        public LabelCellRenderer(Localizer localizer)
        {
            this.localizer = localizer;
            this.sectionLabel = new DefaultTableCellRenderer();
            this.itemLabel = new DefaultTableCellRenderer();
        }
        /**
        * Renders a bold section label, or an item label with its tool tip.
        */
        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The isRequired() test picks the same header rows as the value renderer.
            OptionHandler2 option = (OptionHandler2)value;
            if(option.isRequired())
            {
                sectionLabel.getTableCellRendererComponent(table, getLabelText(option), 
                                                           isSelected, false, row, column);
                if(!isSelected)
                    sectionLabel.setBackground(table.getGridColor());
                // Header labels are bold; deriving from the current font keeps its family and
                // size.
                sectionLabel.setFont(sectionLabel.getFont().deriveFont(Font.BOLD));
                return sectionLabel;
            }
            else
            {
                itemLabel.getTableCellRendererComponent(table, getLabelText(option),
                                                        isSelected, false, row, column);
                // Item labels get their tool tip updated on each paint, since one label component
                // serves every row.
                updateToolTip((ValueOption)option);
                return itemLabel;
            }
        }
        private void updateToolTip(ValueOption option)
        {
            try
            {
                AbstractOptionItem item = option.getItem();
                String tip = item.getTipText();
                // Without an explicit tip, the localizer is asked for the display name plus
                // ".TOOLTIP".
                if(tip == null && localizer != null)
                {
                    tip = OptionValues.displayName(item) + ".TOOLTIP";
                    tip = localizer.localize(tip);
                    // A result that still ends with "TOOLTIP" counts as no translation, so no tip
                    // is shown.
                    if(tip != null && tip.endsWith("TOOLTIP"))
                        tip = null;
                }
                itemLabel.setToolTipText(tip);
            }
            catch(MissingResourceException ex)
            {
            }
        }
        private String getLabelText(OptionHandler2 option)
        {
            String labelText = option.getLabel();
            // Headers and items store their context under different keys, chosen here by
            // isRequired().
            Object context = option.getValue(option.isRequired()? 
                    ItemContainer.CONTEXT_KEY : "OptionItem.context");
            // Context "Display" and label "Zoom" give "Display.Zoom", which is passed to the
            // localizer; an empty context leaves the label alone.
            if(context instanceof String && ((String)context).length() > 0)
                labelText = ((String)context) + "." + labelText;
            labelText = (localizer != null)? 
                localizer.localize(labelText) : labelText;
            return labelText;
        }
    } // class LabelCellRenderer

    /**
    * Renders the expand/collapse icon, does nothing else.
    */
    private static final class IconCellRenderer implements TableCellRenderer
    {
        final DefaultTableCellRenderer blankRenderer;
        final DefaultTableCellRenderer iconRenderer;
        public IconCellRenderer()
        {
            blankRenderer = new DefaultTableCellRenderer();
            iconRenderer = new DefaultTableCellRenderer();
            iconRenderer.setText("");
            iconRenderer.setBackground(HEADER_BACKGROUND);
            iconRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        }
        /**
        * Renders the expand/collapse icon for section rows, blank for other rows.
        */
        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Any row that is not a NonEditableItem gets a blank cell in the grid color.
            if(!(value instanceof NonEditableItem))
            {
                blankRenderer.getTableCellRendererComponent(table, null, false, false, row, column);
                blankRenderer.setBackground(table.getGridColor());
                return blankRenderer;
            }
            NonEditableItem section = (NonEditableItem)value;
            // The icon follows the header row's isSelected state, the expanded icon when true and
            // the collapsed icon otherwise; the table's selection highlight is not drawn here.
            iconRenderer.setIcon(section.isSelected()? EXPANDED_ICON: COLLAPSED_ICON );
            iconRenderer.setBackground(table.getGridColor());
            return iconRenderer;
        }
    } // class IconCellRenderer

    /**
     * Inner class so it can read the enclosing table, model and info pane.
     */
    class SelectionHandler implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Only the final event of a selection gesture updates the pane.
            if(!e.getValueIsAdjusting())
            {
                final int selectedRow = table.getSelectedRow();
                // A negative row means nothing is selected, so the pane is cleared.
                if(selectedRow < 0)
                {
                    showInfo(null);
                    return;
                }
                // Column 0 of the model holds the row's option object.
                OptionHandler2 option = (OptionHandler2)tableModel.getValueAt(selectedRow, 0);
                // Headers and items keep their long descriptions under different keys; anything
                // other than a String clears the pane.
                Object value = option.getValue(option.isRequired()? 
                                ItemContainer.LONG_DESCRIPTION_KEY :
                                AbstractOptionItem.LONG_DESCRIPTION_KEY);
                if(value instanceof String)
                    showInfo((String)value);
                else
                    showInfo(null);
            }
        }
    } // class SelectionHandler

    /**
     * Both default to true; this class only stores them.
     */
    private boolean nullAllowed = true;
    private boolean emptyAllowed = true;

    /**
    * Whether an edit may leave an item without a value.
    */
    boolean isNullAllowed()
    {
        return nullAllowed;
    }
    void setNullAllowed(boolean allow)
    {
        nullAllowed = allow;
    }
    /**
    * Whether an edit may leave a text item with an empty text.
    */
    boolean isEmptyAllowed()
    {
        return emptyAllowed;
    }
    void setEmptyAllowed(boolean allow)
    {
        emptyAllowed = allow;
    }

} // class OptionTableEditor
