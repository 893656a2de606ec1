package ui.option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import app.graph.util.Log;
import app.graph.util.StringConverter;

/**
 <p>EditorFactory implementation that creates table cell
 editors and renderers for option items.</p>
*/
public class TableEditorFactory
implements EditorFactory {

   /**
    <p>This key identifies a DefaultCellEditor
    associated wth an option item.</p>
   */
   public static final String EDITOR_KEY = "TableEditorFactory.tableEditor";

   /**
    <p>This key identifies a TableCellRenderer
    associated wth an option item.</p>
   */
   public static final String RENDERER_KEY = "TableEditorFactory.tableRenderer";

   /**
    <p>This key identifies a String value
    associated wth an option item. When the String value
    is specified, this will be use to the string value of the item
    for the purpose of displaying it to the user.</p>
   */
   public static final String STRING_KEY = "TableEditorFactory.stringRepresentation";


   /**
    * A single shared editor for every boolean item. Its check box host is never shown here,
    * because the boolean cell renderer draws the value and editing is driven elsewhere.
    */
   private static final DefaultCellEditor NO_CELL_EDITOR = new DefaultCellEditor(new JCheckBox());
   /**
    * A single FileCellEditor instance is shared by every file item. setOption therefore rebinds it
    * to whichever option is being edited, and the chooser configuration is looked up afresh on
    * each button press.
    */
   private static final FileCellEditor FILE_EDITOR = new FileCellEditor();
   /**
    * The numeric editors below are built once in the static block. Every table sharing this class
    * also shares their text fields and filters.
    */
   private static final DefaultCellEditor INTEGER_FIELD_EDITOR;
   private static final DefaultCellEditor INTEGER_EDITOR;
   private static final DefaultCellEditor SIGNED_INTEGER_EDITOR;
   private static final DefaultCellEditor DECIMAL_EDITOR;
   private static final DefaultCellEditor DOUBLE_EDITOR;
   private static final DefaultCellEditor SIGNED_DECIMAL_EDITOR;
   /**
    * One shared plain text editor for all StringItem values. It applies no filtering or length
    * rule.
    */
   private static final DefaultCellEditor STRING_EDITOR = new DefaultCellEditor(new JTextField());

   /**
    * The boolean, color, object and text renderers are shared across all items. Each one reads
    * undefined and enabled state from its bound option on every paint, so setOption must be called
    * before a cell is drawn.
    */
   private static final BooleanCellRenderer BOOLEAN_RENDERER = new BooleanCellRenderer();
   private static final ColorCellRenderer COLOR_RENDERER = new ColorCellRenderer();
   private static final ObjectCellRenderer OBJECT_RENDERER = new ObjectCellRenderer();
   private static final TextCellRenderer TEXT_RENDERER = new TextCellRenderer();

   private static final DefaultEditorFactory DEFAULT_MODEL = new DefaultEditorFactory();
   /**
    * Background used for cells whose option reports isUndefined. Selected cells keep the table's
    * selection colors instead.
    */
   private static final Color UNDEFINED_COLOR = UiUtil.getUndefinedColor();

   static {
      // initialize DigitsOnlyFilter once
      JTextField f = new JTextField();
      // Unsigned, unbounded integer entry. The filter rejects a leading sign, so only non-negative
      // digit strings reach the model.
      install(f, unsigned(new DigitsOnlyFilter()));
      INTEGER_FIELD_EDITOR = new DefaultCellEditor(f);
      // Used only when an IntItem carries an Integer minimum or maximum. It clamps the entered
      // number to those bounds when editing stops.
      INTEGER_EDITOR = new IntegerCellEditor();

      DigitsOnlyFilter filter = new DigitsOnlyFilter();
      // Signed variant: the same digit filter, but a leading minus sign is accepted.
      filter.setSignsDisallowed(false);
      f = new JTextField();
      install(f, filter);
      SIGNED_INTEGER_EDITOR = new DefaultCellEditor(f);

      // initialize DecimalFilter once
      DecimalFilter df = new DecimalFilter();
      // The separator is fixed to '.' rather than taken from the locale. BigDecimal and Double
      // parsing elsewhere expect '.', so a comma-decimal locale still enters "1.5".
      df.setDecimalSeparator('.');
      f = new JTextField();
      install(f, unsigned(df));
      DECIMAL_EDITOR = new DefaultCellEditor(f);

      // Used only when a DoubleItem has a Double minimum or maximum. Values are clamped on stop.
      DOUBLE_EDITOR = new DoubleCellEditor();

      df = new DecimalFilter();
      df.setDecimalSeparator('.');
      // Signed decimal entry, again with '.' as the separator.
      df.setSignsDisallowed(false);
      f = new JTextField();
      install(f, df);
      SIGNED_DECIMAL_EDITOR = new DefaultCellEditor(f);
   }


   private Localizer editorHandler;
   private ObjectCellEditor objectEditor;
   private OptionEditorFactory model;
   private boolean nullAllowed;
   private boolean emptyAllowed;



   /**
    * By default null and empty values are allowed. The localizer is resolved lazily on the first
    * createEditor call.
    */
   public TableEditorFactory() {
      editorHandler = null;
      objectEditor = new ObjectCellEditor(this);
      model = new DefaultEditorFactory();
      nullAllowed = true;
      emptyAllowed = true;
   }

   /**
    <p>Gets the editor factory model used by this factory.</p>
    @return an OptionEditorFactory instance
   */
   public OptionEditorFactory getItemEditorFactory() {
      return model;
   }

   /**
    <p>Sets the editor factory model used by this factory.</p>
    @param model an OptionEditorFactory instance
   */
   public void setItemEditorFactory(final OptionEditorFactory model) {
      this.model = model;
   }

   /**
    <p>Configures a table cell editor for the given option,
    to be used within a GUI context.</p>
    @param handler an OptionHandler instance
    @param editor a TableEditor instance
   */
   public void configureEditor(final OptionHandler handler,
                               final OptionItem editor) {
      // Only TableEditor instances can be configured. Anything else is rejected with an
      // IllegalArgumentException instead of being silently ignored.
      if (editor instanceof OptionTableEditor) {
         OptionTableEditor e = (OptionTableEditor)editor;
         e.reload(handler, this);
         // The null and empty preferences are copied into the editor at this point. Changing them
         // on the factory later does not affect editors that are already configured.
         e.setNullAllowed(isNullAllowed());
         e.setEmptyAllowed(isEmptyAllowed());
      } else {
         throw new IllegalArgumentException("Invalid editor type");
      }
   }

   /**
    <p>Gets the preference on allowing a <code>null</code>
    value.</p>
    @return <code>true</code> to allow a null value to be assigned,
            <code>false</code> otherwise
   */
   public boolean isNullAllowed() {
      return nullAllowed;
   }

   /**
    <p>Assigns whether this factory can create an editor
    that allows a <code>null</code> value to be assigned.</p>
    @param allow <code>true</code> to allow a null value to be assigned,
                 <code>false</code> otherwise
   */
   public void setNullAllowed(final boolean allow) {
      nullAllowed = allow;
   }

   /**
    <p>Gets the preference on allowing a zero-length
    empty string for a value.</p>
    @return <code>true</code> to allow an empty value to be assigned,
            <code>false</code> otherwise
   */
   public boolean isEmptyAllowed() {
      return emptyAllowed;
   }

   /**
    <p>Assigns whether this factory can create an editor
    that allows a zero-length empty string to be assigned.</p>
    @param allow <code>true</code> to allow an empty value to be assigned,
                 <code>false</code> otherwise
   */
   public void setEmptyAllowed(final boolean allow) {
      emptyAllowed = allow;
   }

   /**
    <p>Factory method, creates a ChangeEvent2 implementation
    for use as a table cell editor.</p>
    @param handler an OptionHandler instance
    @return a ChangeEvent2 instance
   */
   public OptionItem createEditor(final OptionHandler handler) {
      // No value cache is passed. The cast picks the Map overload explicitly.
      return createEditor(handler, (Map)null);
   }

   /**
    <p>Factory method, creates a ChangeEvent2 implementation
    for use as a table cell editor.</p>
    @param handler an OptionHandler instance
    @param valueCache a Map instance
    @return a ChangeEvent2 instance
   */
   public OptionItem createEditor(final OptionHandler handler,
                                    final Map valueCache) {
      // The handler's GUI factory becomes the localizer only if none has been set. The first
      // handler to create an editor therefore fixes the localizer for all later items.
      if (getModel() == null) {
         // default!
         setModel(handler.resolveGuiFactory());
      }
      // The editor is registered with the handler only after its null and empty flags are set. The
      // handler never sees a half-configured editor.
      OptionTableEditor editor = new OptionTableEditor(handler, this, valueCache);
      editor.setNullAllowed(isNullAllowed());
      editor.setEmptyAllowed(isEmptyAllowed());
      handler.addEditor(editor);
      return editor;
   }

   /**
    <p>Factory method, creates a CellEditor implementation
    for use as a table cell editor.</p>
    @param item an AbstractOptionItem instance
    @return a CellEditor instance
   */
   protected TableCellEditor createCellEditor(final AbstractOptionItem item) {
      // The checks are ordered by type. An item matching several branches gets the first match, so
      // subtype order matters when adding new item kinds.
      TableCellEditor answer = null;
      if (item instanceof BoolItem) {
         answer = NO_CELL_EDITOR;

      } else if (item instanceof ColorItem) {
         // uses JLabel as host
         answer = new ColorCellEditor((ColorItem)item, getModel());

      } else if (item instanceof ArrayOptionItem) {
         // uses JComboBox as host
         // renderer w/ localized strings
         answer = new ComboCellEditor((ArrayOptionItem)item, getModel());

      } else if (item instanceof FileItem) {
         // uses file chooser
         answer = FILE_EDITOR;

      } else if (item instanceof IntItem) {
         // A signed item always uses the unbounded signed editor, even if bounds are also set.
         // Minimum and maximum attributes only take effect for unsigned items.
         if (Boolean.TRUE.equals(item.getAttribute(IntItem.SIGNED_KEY))) {
            answer = SIGNED_INTEGER_EDITOR;

         } else if (item.getAttribute(IntItem.MIN_VALUE_KEY) instanceof Integer
                     || item.getAttribute(IntItem.MAX_VALUE_KEY) instanceof Integer) {
            answer = INTEGER_EDITOR;

         } else {
            answer = INTEGER_FIELD_EDITOR;
         }

      } else if (item instanceof DoubleItem) {
         // As with integers, the signed flag takes precedence over Double bounds.
         if (Boolean.TRUE.equals(item.getAttribute(DoubleItem.SIGNED_KEY))) {
            answer = SIGNED_DECIMAL_EDITOR;

         } else if (item.getAttribute(DoubleItem.MIN_VALUE_KEY) instanceof Double
                     || item.getAttribute(DoubleItem.MAX_VALUE_KEY) instanceof Double) {
            answer = DOUBLE_EDITOR;

         } else {
            answer = DECIMAL_EDITOR;
         }

      } else if (item instanceof StringItem) {
         answer = STRING_EDITOR;

      } else {
         // all other items
         answer = objectEditor;
      }
      return answer;
   }

   /**
    <p>Factory method, creates a TableCellRenderer implementation
    for use as a table cell renderer.</p>
    @param item an AbstractOptionItem instance
    @return a TableCellRenderer instance
   */
   protected TableCellRenderer createCellRenderer(final AbstractOptionItem item) {
      TableCellRenderer answer = null;
      if (item instanceof BoolItem) {
         answer = BOOLEAN_RENDERER;

      } else if (item instanceof ColorItem) {
         answer = COLOR_RENDERER;

      } else if (item instanceof ArrayOptionItem) {
         // A new renderer is created per array item, because it tracks that item's renderer
         // attribute through a property listener.
         answer = new ComboCellRenderer((ArrayOptionItem)item, getModel());

      } else if (item instanceof FileItem) {
         // File values are shown as canonical paths through ObjectToStringConverter. Other
         // renderers would fall back to toString.
         answer = OBJECT_RENDERER;

      } else {
         answer = TEXT_RENDERER;
      }
      return answer;
   }

   /**
    <p>Gets the localization handler employed by the
    editor factory.</p>
    @return a Localizer instance
   */
   public Localizer getModel() {
      return editorHandler;
   }

   /**
    <p>Sets the localization handler for the editor factory.</p>
    @param handler a Localizer instance
   */
   public void setModel(final Localizer handler) {
      this.editorHandler = handler;
   }

   /**
    <p>Convenience method, resolves the property model in use
    and returning it, or the default editor factory model.</p>
    @return an OptionEditorFactory instance
   */
   final OptionEditorFactory getModelOrDefault() {
      // Falls back to a shared default when setModel(null) has been called, so callers never
      // receive null.
      return (model != null ? model : DEFAULT_MODEL);
   }


   /**
    <p>DefaultCellEditor-like TableCellEditor, used to support
    double values.</p>
   */
   private static class DoubleCellEditor
   extends DefaultCellEditor
   implements OptionBinding {

      /**
       * Double.MAX_VALUE is an integer-valued double, so the exact BigDecimal constructor gives
       * its precise decimal form for use as the default bounds.
       */
      private static final BigDecimal LOWEST_VALUE = new BigDecimal(-Double.MAX_VALUE);
      private static final BigDecimal HIGHEST_VALUE = new BigDecimal(Double.MAX_VALUE);

      private OptionVisitor option;
      private Number value;
      private BigDecimal minimum;
      private BigDecimal maximum;


      public DoubleCellEditor() {
         super(new JTextField());
         install((JTextField)getComponent(), unsigned(new DecimalFilter()));
         this.option = null;
         this.value = null;
         this.minimum = null;
         this.maximum = null;
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
         AbstractOptionItem item = option.getItem();
         Object min = item.getAttribute(DoubleItem.MIN_VALUE_KEY);
         Object max = item.getAttribute(DoubleItem.MAX_VALUE_KEY);
         if (min instanceof Double) {
            // The bounds are parsed from the Double's string form, not its binary value. A maximum
            // of 0.1 is compared as exactly 0.1, not as 0.1000000000000000055....
            minimum = new BigDecimal(min.toString());

         } else {
            minimum = LOWEST_VALUE;
         }
         if (max instanceof Double) {
            maximum = new BigDecimal(max.toString());

         } else {
            maximum = HIGHEST_VALUE;
         }
      }



      public Object getCellEditorValue() {
         return value;
      }

      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final int row,
                                                   final int column) {
         // Remembers the starting value so that unparseable input on stop leaves the cell
         // unchanged. A non-Number value here throws ClassCastException.
         this.value = (Number)value;
         return super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }



      public boolean stopCellEditing() {
         // The text field's raw string comes from the superclass. This class's own
         // getCellEditorValue returns the parsed Number instead.
         String text = (String)super.getCellEditorValue();
         if (text != null && text.length() != 0) {
            try {
               // Clamping is done in BigDecimal so that out-of-range text does not overflow before
               // the check. Example: with maximum 100, "150" becomes 100.0, and "1e400" becomes
               // the maximum rather than Infinity.
               BigDecimal bd = new BigDecimal(text);
               if (bd.compareTo(maximum) > 0) bd = maximum;
               // The minimum is applied last, so if the minimum exceeds the maximum, the result is
               // always the minimum.
               if (bd.compareTo(minimum) < 0) bd = minimum;
               this.value = new Double(bd.doubleValue());

            } catch (NumberFormatException ex) {
               // invalid input keeps the previous value
            }
            // Editing stops whether or not parsing succeeded. Invalid text never blocks the table.
            return super.stopCellEditing();
         }
         // empty strings are allowed
         return super.stopCellEditing();
      }

   }


   /**
    <p>DefaultCellEditor-like TableCellEditor, used to support
    integer values.</p>
   */
   private static class IntegerCellEditor
   extends DefaultCellEditor
   implements OptionBinding {

      /**
       * Built from strings so that BigInteger comparisons cover the full int range exactly.
       */
      private static final BigInteger MIN_INT =
            new BigInteger(Integer.toString(Integer.MIN_VALUE));
      private static final BigInteger MAX_INT =
            new BigInteger(Integer.toString(Integer.MAX_VALUE));

      private OptionVisitor option;
      private Number value;
      private BigInteger minimum;
      private BigInteger maximum;


      public IntegerCellEditor() {
         super(new JTextField());
         install((JTextField)getComponent(), unsigned(new DigitsOnlyFilter()));
         this.option = null;
         this.value = null;
         this.minimum = null;
         this.maximum = null;
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
         AbstractOptionItem item = option.getItem();
         Object min = item.getAttribute(IntItem.MIN_VALUE_KEY);
         Object max = item.getAttribute(IntItem.MAX_VALUE_KEY);
         if (min instanceof Integer) {
            // Integer bounds are converted through their decimal string form.
            minimum = new BigInteger(min.toString());

         } else {
            minimum = MIN_INT;
         }
         if (max instanceof Integer) {
            maximum = new BigInteger(max.toString());

         } else {
            maximum = MAX_INT;
         }
      }



      public Object getCellEditorValue() {
         return value;
      }

      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final int row,
                                                   final int column) {
         this.value = (Number)value;
         return super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }



      public boolean stopCellEditing() {
         String text = (String)super.getCellEditorValue();
         if (text != null && text.length() != 0) {
            try {
               // Parsing with BigInteger lets oversized input be clamped instead of wrapping.
               // Example: "99999999999" with no maximum set becomes 2147483647, while a plain
               // intValue of that number would give a wrapped value.
               BigInteger bi = new BigInteger(text);
               if (bi.compareTo(maximum) > 0) bi = maximum;
               // The minimum is applied after the maximum, so the minimum wins when the bounds are
               // inverted.
               if (bi.compareTo(minimum) < 0) bi = minimum;
               this.value = new Integer(bi.intValue());

            } catch (NumberFormatException ex) {
               // invalid input keeps the previous value
            }
            return super.stopCellEditing();
         }
         // empty strings are allowed
         return super.stopCellEditing();
      }

   }


   /**
    <p>File editor, with a text field and an accompanying
    button that will bring up a preconfigured file chooser.
    Can be configured by having the item define a JFileChooser
    instance under the attribute key
    <code>FileItem.FILE_CHOOSER_KEY</code>.</p>
   */
   private static class FileCellEditor
   extends AbstractCellEditor
   implements TableCellEditor, OptionBinding {

      private StringConverter converter;
      private JPanel panel;
      private JTextField field;
      private JButton button;
      private OptionVisitor option;

      public FileCellEditor() {
         option = null;
         // The converter shows File values as canonical paths and String values as they are. Any
         // other type is shown as empty text.
         converter = new ObjectToStringConverter();
         field = new JTextField();
         // Pressing Enter in the path field ends editing with the typed text.
         field.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
               FileCellEditor.this.fireEditingStopped();
            }
         });
         button = new JButton("...");
         // Zero margins and the field's height keep the "..." button from growing the table row.
         button.setMargin(new Insets(0, 0, 0, 0));
         button.setPreferredSize(
            new Dimension(button.getPreferredSize().width,
                          field.getPreferredSize().height));

         button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
               // If the item provides a JFileChooser under FILE_CHOOSER_KEY, that same instance is
               // reused on every press, keeping its filters and mode.
               JFileChooser fc = createFileChooser(); // may have been preconfigured
               setChooserDirectory(fc);
               if (showChooser(fc) == JFileChooser.APPROVE_OPTION) {
                  File file = null;
                  try {
                     file = fc.getSelectedFile();
                     // When the chosen file does not exist, its parent directory is stored
                     // instead. Example: choosing "/tmp/new.txt" that is not on disk gives "/tmp".
                     if (!file.exists()) file = file.getParentFile();
                     field.setText(file.getCanonicalPath());

                  } catch (IOException ex) {
                     // A canonicalization failure is only logged, and the field keeps its previous
                     // text.
                     Log.error("file problem: " + ex);
                  }
                  fireEditingStopped();
               }
               FileCellEditor.this.fireEditingCanceled();
            }
         });

         panel = new JPanel(new BorderLayout());
         panel.setOpaque(false);
         panel.add(field, BorderLayout.CENTER);
         panel.add(button, BorderLayout.EAST);
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
      }



      /**
       * The value is the raw field text, not a File. Conversion to the item's type happens in the
       * editor model.
       */
      public Object getCellEditorValue() {
         return field.getText();
      }

      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final int row, final int column) {
         field.setText(formatValue(value));
         // Repaints the cell so that the panel replaces the renderer's drawing right away.
         table.repaint(table.getCellRect(row, column, false));
         return panel;
      }




      /**
       <p>Helper, simply formats the object into a string
       value and returns it.</p>
       @param value an Object instance
       @return a String instance
      */
      private String formatValue(final Object value) {
         return converter.format(value, (value != null ? value.getClass()
                                       : Object.class));
      }

      /**
       <p>Helper, creates a file chooser maintained by this editor.</p>
       @return a JFileChooser instance
      */
      private JFileChooser createFileChooser() {
         // With no bound option, a fresh open dialog is built on each call.
         if (option != null) {
            Object value = option.getItem().getAttribute(FileItem.FILE_CHOOSER_KEY);
            if (value instanceof JFileChooser) {
               return (JFileChooser)value;
            }
         }

         JFileChooser fc = new JFileChooser();
         fc.setDialogType(JFileChooser.OPEN_DIALOG);
         return fc;
      }




      /**
       <p>Helper, uses the contents of the text field to configure
       the file chooser.</p>
       @param chooser a JFileChooser instance
      */
      private void setChooserDirectory(final JFileChooser chooser) {
         // Empty text leaves the chooser at its default or previous directory.
         if (field.getText().length() > 0) {
            File check = new File(field.getText());
            // A path naming a file starts the chooser in that file's directory. Example:
            // "/home/a/x.txt" starts in "/home/a".
            if (!check.isDirectory()) check = check.getParentFile();
            chooser.setCurrentDirectory(check);
         }
      }

      /**
       <p>Helper, forces the file chooser to pop up, offering
       the preset configuration it supports.</p>
       @param chooser a JFileChooser instance
       @return <code>APPROVE_OPTION</code>, <code>CANCEL_OPTION</code>
               or <code>ERROR_OPTION</code>
      */
      private int showChooser(final JFileChooser chooser) {
         // The dialog kind follows the chooser's own type, so a preconfigured save or custom
         // chooser keeps its approve button.
         switch (chooser.getDialogType()) {
            case JFileChooser.OPEN_DIALOG:
               return chooser.showOpenDialog(panel);

            case JFileChooser.SAVE_DIALOG:
               return chooser.showSaveDialog(panel);

            case JFileChooser.CUSTOM_DIALOG:
               return chooser.showDialog(panel, chooser.getApproveButtonText());
         }

         // Other dialog types fall back to an open dialog.
         return chooser.showOpenDialog(panel);
      }

   }


   /**
    <p>DefaultCellEditor-like editor, can have its behavior
    preconfigured based on the properties of it option item.</p>
   */
   private static class ComboCellEditor
   extends DefaultCellEditor
   implements OptionBinding {

      private OptionVisitor option;
      private Object[] items;
      private ItemListener itemListener;


      public ComboCellEditor(final ArrayOptionItem item,
                             final Localizer handler) {
         // The initial items come from the ArrayOptionItem. They are replaced later in
         // refreshItems when the bound option reports a different list.
         super(new JComboBox());
         JComboBox box = (JComboBox)getComponent();

         // initialize with defaults
         items = item.getItems();
         if (items != null) {
            int length = items.length;
            for (int i = 0; i < length; i++) {
               box.addItem(items[i]);
            }
         }

         // patch renderer
         DualCellRenderer r = new DualCellRenderer();
         // The combo box renderer is replaced before any list renderer is assigned.
         box.setRenderer(r);

         // remove the borders of the combo box's child components
         int length = box.getComponentCount();
         // Removes the borders of the child components, such as the arrow button and the editor,
         // so that the combo box fits the cell's bounds.
         for (int i = 0; i < length; i++) {
            Component c = box.getComponent(i);
            if (c instanceof JComponent) {
               ((JComponent)c).setBorder(BorderFactory.createEmptyBorder());
            }
         }
         Object renderer = item.getAttribute(ArrayOptionItem.RENDERER_KEY);
         // A ListCellRenderer set on the item takes precedence. Otherwise items are shown through
         // the localizer.
         if (renderer instanceof ListCellRenderer) {
            // provided by option, not editor handler
            r.setListRenderer((ListCellRenderer)renderer);
         } else {
            // use localizer
            r.setListRenderer(new CellValueRenderer(item, handler));
         }

         // setup listener
         renderer = item.getAttribute(ArrayOptionItem.ITEM_LISTENER_KEY);
         // The item's LISTENER_KEY value is attached at construction time. refreshItems may swap
         // it later.
         if (renderer instanceof ItemListener) {
            itemListener = (ItemListener)renderer;
            box.addItemListener(itemListener);
         }
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         // The editor binds only to the first option it is given. Later calls are ignored, so each
         // editor stays tied to one item.
         if (this.option == null) this.option = option;
      }



      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final int row,
                                                   final int column) {
         // The item list is refreshed before delegating, so the combo box shows the current
         // choices when the selection is set.
         refreshItems();
         return super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }



      /**
       <p>Helper, refreshes combo items.</p>
      */
      private void refreshItems() {
         if (option == null) return;

         JComboBox box = (JComboBox)getComponent();
         // The bound option must also implement ItemArrayHolder. Otherwise a ClassCastException is
         // thrown here.
         Object[] list = ((ItemArrayHolder)option).getItems();
         // The box is rebuilt only when the list has changed. This avoids firing item events on
         // every edit.
         if (OptionValues.differs(items, list)) {
            box.removeAllItems();
            if (list != null) {
               int length = list.length;
               for (int i = 0; i < length; i++) {
                  box.addItem(list[i]);
               }
            }
            items = list;
         }

         // apply any other configuration changes as well
         if (option.isAutoAdopt()) {
            ArrayOptionItem item = (ArrayOptionItem)option.getItem();
            Object listener = item.getAttribute(ArrayOptionItem.ITEM_LISTENER_KEY);
            if (listener instanceof ItemListener
                && OptionValues.differs(itemListener, listener)) {
               // The old listener is swapped out so that two listeners never stay attached at
               // once.
               box.removeItemListener(itemListener);
               itemListener = (ItemListener)listener;
               box.addItemListener(itemListener);
            }

            Object renderer = item.getAttribute(ArrayOptionItem.RENDERER_KEY);
            if (renderer instanceof ListCellRenderer
                && OptionValues.differs(box.getRenderer(), renderer)) {
               box.setRenderer((ListCellRenderer)renderer);
            }
         }
      }

   }


   /**
    <p>TableEditor-like color editor, using a swatch icon
    and permitting popup access to color settings.</p>
   */
   static class ColorCellEditor
   extends AbstractCellEditor
   implements TableCellEditor {

      /**
       * These palettes are static, so the recent-color list is shared by every color editor in the
       * application.
       */
      private static ColorModel PALETTE = new ColorPalette(40, createColorList());
      private static ColorModel RECENT_PALETTE = new ColorPalette(8);

      private JTable table;
      private ColorItem colorItem;
      DefaultTableCellRenderer label;
      ColorSwatchIcon swatch;

      private Runnable updater;

      private Localizer localizer;



      public ColorCellEditor(final ColorItem colorItem,
                             final Localizer localizer) {
         this.colorItem = colorItem;
         this.localizer = localizer;
         label = new DefaultTableCellRenderer();
         // The swatch is 10x10 and starts with the item default color until a cell value is set.
         swatch = new ColorSwatchIcon(10, 10, AbstractOptionItem.defaultColor);
         updater = new Runnable() {
            public void run() {
               showColorMenu();
            }
         };
      }

      public Object getCellEditorValue() {
         return swatch.getColor();
      }

      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final int row,
                                                   final int column) {
         this.table = table;
         // OptionValues converts the cell value, so non-Color values still produce a swatch color.
         swatch.setColor(OptionValues.toColor(value));
         label.getTableCellRendererComponent(table,
                                             swatch.toString(),
                                             isSelected, false, row, column);
         label.setIcon(swatch);

         // delay showing the popup until after the editor is ready
         SwingUtilities.invokeLater(updater);
         return label;
      }



      void showColorMenu() {
         // The menu is shown only if flag1, flag2 or flag3 is set. With only flag4 set, or no
         // flags, the plain chooser dialog is used.
         if (colorItem.getFlag3()
             || colorItem.getFlag1()
             || colorItem.getFlag2()) {
            JPopupMenu menu = new JPopupMenu();
            ActionListener l = new ActionListener() {
               public void actionPerformed(final ActionEvent e) {
                  // Both palettes share one listener. The source's model supplies the selected
                  // color.
                  ColorModel model = ((ColorPalette2)e.getSource()).getColors();
                  applyColor(menu, (Color)model.getSelectedItem());
               }
            };

            NoColorAction noColor = new NoColorAction(this, (localizer == null) ? "No Color"
                                                                           : localizer.localize("COLOR_OPTION_ITEM.NO_COLOR"), menu);

            String more = (localizer == null) ? "More..." : localizer.localize("COLOR_OPTION_ITEM.MORE_COLORS");
            MoreColorsAction moreColors = new MoreColorsAction(this, more, menu);

            ColorPalette2 list = new ColorPalette2(PALETTE, 8);
            list.addActionListener(l);
            ColorPalette2 used = new ColorPalette2(RECENT_PALETTE, 8);
            used.addActionListener(l);

            // setup menu
            if (colorItem.getFlag1()) {
               menu.add(noColor); menu.addSeparator();
            }
            if (colorItem.getFlag2()) {
               menu.add(list); menu.addSeparator();
            }
            if (colorItem.getFlag3()) {
               menu.add(used); menu.addSeparator();
            }
            if (colorItem.getFlag4()) {
               menu.add(moreColors);
            }
            menu.show(label, 0, 0);
            return;
         }

         // simply pop up color dialog, no menu
         Color selectedColor = JColorChooser.showDialog(label, "", swatch.getColor());
         // Cancelling the dialog returns null, which leaves the swatch color unchanged. Editing
         // still stops with the previous color.
         if (selectedColor != null) {
            swatch.setColor(selectedColor);
         }
         // terminate editing, resume interactions
         stopCellEditing();
         restoreFocus();
      }

      void applyColor(final JPopupMenu menu, final Color newColor) {
         menu.setVisible(false);
         swatch.setColor(newColor);
         // Only real colors are recorded in the recent palette. "No color" (null) is not added.
         if (newColor != null) RECENT_PALETTE.addColor(newColor);
         stopCellEditing();
         restoreFocus();
      }

      final void restoreFocus() {
         // Focus goes back to the table so that keyboard navigation continues after the popup or
         // dialog closes.
         if (table != null && !table.hasFocus()) table.requestFocus();
      }


      static Collection createColorList() {
         Collection palette = new ArrayList();
         palette.add(Color.black);
         palette.add(new Color(153, 51, 0));
         palette.add(new Color(51, 51, 0));
         palette.add(new Color(0, 51, 0));
         palette.add(new Color(0, 51, 102));
         palette.add(new Color(0, 0, 128));
         palette.add(new Color(51, 51, 153));
         palette.add(new Color(51, 51, 51));
         palette.add(new Color(128, 0, 0));
         palette.add(new Color(255, 102, 0));
         palette.add(new Color(128, 128, 0));
         palette.add(new Color(0, 128, 0));
         palette.add(new Color(0, 128, 128));
         palette.add(Color.blue);
         palette.add(new Color(102, 102, 153));
         palette.add(new Color(128, 128, 128));
         palette.add(Color.red);
         palette.add(new Color(255, 153, 0));
         palette.add(new Color(153, 204, 0));
         palette.add(new Color(51, 153, 102));
         palette.add(new Color(51, 204, 204));
         palette.add(new Color(51, 102, 255));
         palette.add(new Color(128, 0, 128));
         palette.add(new Color(153, 153, 153));
         palette.add(new Color(255, 0, 255));
         palette.add(new Color(255, 204, 0));
         palette.add(new Color(255, 255, 0));
         palette.add(Color.green);
         palette.add(new Color(0, 255, 255));
         palette.add(new Color(0, 204, 255));
         palette.add(new Color(153, 51, 102));
         palette.add(new Color(192, 192, 192));
         palette.add(new Color(255, 153, 204));
         palette.add(new Color(255, 204, 153));
         palette.add(new Color(255, 255, 153));
         palette.add(new Color(204, 255, 204));
         palette.add(new Color(204, 255, 255));
         palette.add(new Color(153, 204, 255));
         palette.add(new Color(204, 153, 255));
         palette.add(Color.white);
         return palette;
      }
   }


   /**
    <p>TableCellRenderer, showing a wrapped Object type value.</p>
   */
   private static class ObjectCellRenderer
   implements TableCellRenderer, OptionBinding {

      private StringConverter converter;
      private DefaultTableCellRenderer label;
      private OptionVisitor option;

      public ObjectCellRenderer() {
         converter = new ObjectToStringConverter();
         label = new DefaultTableCellRenderer();
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
      }



      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final boolean hasFocus,
                                                     final int row,
                                                     final int column) {
         // The option must be set before painting, or this throws a NullPointerException. An
         // undefined option shows empty text but keeps the tooltip.
         boolean undefine = option.isUpdating();
         String text = formatValue(value);
         label.getTableCellRendererComponent(table, (undefine ? "" : text),
                                             isSelected, hasFocus, row, column);
         // A tooltip is set only for text that is not blank, so empty cells do not pop up an empty
         // tip.
         if (text.trim().length() > 0)
            label.setToolTipText(text);
         else
            label.setToolTipText(null);
         // Selected cells keep the selection background chosen by the superclass.
         if (!isSelected) {
            label.setBackground(undefine ? UNDEFINED_COLOR : table.getBackground());
         }
         label.setEnabled(option.isEnabled());

         return label;
      }


      /**
       <p>Helper, forwards the call to the string converter.</p>
       @param value an Object value
       @return a String instance
      */
      private String formatValue(final Object value) {
         return converter.format(value, (value != null ? value.getClass()
                                       : Object.class));
      }

   }



   /**
    <p>StringConverter implementation supporting File and String
    data types. All others produce an empty String.</p>
   */
   private static class ObjectToStringConverter
   implements StringConverter {

      public ObjectToStringConverter() {
         // nothing to do
      }


      public String format(final Object value, final Class type)
      throws IllegalArgumentException {
         if (value instanceof File) {
            try {
               return ((File)value).getCanonicalPath();

            } catch (IOException ex) {
               // Falls back to the absolute path when canonicalization fails with an I/O error.
               return ((File)value).getAbsolutePath();
            }

         } else if (value instanceof String) {
            return (String)value;

         } else {
            return "";
         }
      }

      public Object parse(final String text, final Class type)
      throws IllegalArgumentException {
         // This converter only formats values and never parses them.
         throw new UnsupportedOperationException();
      }

   }


   /**
    <p>TableCellRenderer used to display ArrayOptionItem data,
    using the renderer provided by the item or a localized
    CellValueRenderer.</p>
   */
   private static class ComboCellRenderer
   implements TableCellRenderer, OptionBinding {

      private OptionVisitor option;
      private final DualCellRenderer renderer;

      public ComboCellRenderer(final ArrayOptionItem item,
                               final Localizer handler) {
         renderer = new DualCellRenderer();
         // prefer a renderer provided by the item
         Object value = item.getAttribute(ArrayOptionItem.RENDERER_KEY);
         if (value instanceof TableCellRenderer) {
            renderer.setTableRenderer((TableCellRenderer)value);
         } else {
            renderer.setTableRenderer(new CellValueRenderer(item, handler));
         }

         // update our renderer when a new renderer is assigned to the item
         new RendererChangeListener(item, this);
      }

      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         // As with the combo box editor, only the first option given is kept.
         if (this.option == null) this.option = option;
      }

      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final boolean hasFocus,
                                                     final int row,
                                                     final int column) {
         return renderer.getTableCellRendererComponent(table, value, isSelected,
                                                       hasFocus, row, column);
      }




      /**
       <p>Renderer change listener that holds its owner weakly
       and removes itself once the owner is gone.</p>
      */
      private static final class RendererChangeListener
      implements PropertyChangeListener {

         private final WeakReference owner;

         public RendererChangeListener(final AbstractOptionItem item,
                                       final ComboCellRenderer owner) {
            this.owner = new WeakReference(owner);
            item.addPropertyChangeListener(ArrayOptionItem.RENDERER_KEY, this);
         }

         public void propertyChange(final PropertyChangeEvent evt) {
            ComboCellRenderer owner = (ComboCellRenderer)this.owner.get();
            // Once the owner has been garbage collected, the listener removes itself, but only if
            // the event source is a BindableEditor.
            if (owner == null) {
               Object src = evt.getSource();
               if (src instanceof BindableEditor) {
                  ((BindableEditor)src).removePropertyChangeListener(ArrayOptionItem.RENDERER_KEY, this);
               }
            } else {
               updateRenderer(owner, evt);
            }
         }

         private void updateRenderer(final ComboCellRenderer owner,
                                     final PropertyChangeEvent evt) {
            // validation: our option must exist and be active
            OptionVisitor option = owner.getOption();
            // Renderer updates are ignored until an option is bound and active.
            if (option == null || !option.isAutoAdopt()) return; // nothing to do

            // apply the new value if it is a renderer
            Object value = evt.getNewValue();
            if (value instanceof TableCellRenderer) {
               owner.renderer.setTableRenderer((TableCellRenderer)value);
            }
         }

      }

   }


   /**
    <p>TableCellRenderer based on ColorSwatchIcon.</p>
   */
   private static class ColorCellRenderer
   implements TableCellRenderer, OptionBinding {

      private OptionVisitor option;
      private DefaultTableCellRenderer label;
      private ColorSwatchIcon swatch;

      public ColorCellRenderer() {
         label = new DefaultTableCellRenderer();
         swatch = new ColorSwatchIcon(10, 10, AbstractOptionItem.defaultColor);
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
      }



      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final boolean hasFocus,
                                                     final int row,
                                                     final int column) {
         boolean undefine = option.isUpdating();
         swatch.setColor(OptionValues.toColor(value));
         label.getTableCellRendererComponent(table,
                                             (undefine ? "" : swatch.toString()),
                                             isSelected, hasFocus, row, column);
         // Undefined options show neither a swatch nor text, only the undefined background.
         label.setIcon(undefine ? null : swatch);
         label.setEnabled(option.isEnabled());
         if (isSelected) {
            label.setForeground(table.getSelectionForeground());
            label.setBackground(table.getSelectionBackground());
         } else {
            label.setForeground(table.getForeground());
            label.setBackground(undefine ? UNDEFINED_COLOR : table.getBackground());
         }
         return label;
      }

   }


   /**
    <p>TableCellRenderer specially crafted to use a wrapped
    JCheckBox instance to show boolean values.</p>
   */
   private static class BooleanCellRenderer
   implements TableCellRenderer, OptionBinding {

      private OptionVisitor option;
      private JCheckBox checkBox;

      public BooleanCellRenderer() {
         checkBox = new JCheckBox();
      }


      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
      }



      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final boolean hasFocus,
                                                     final int row,
                                                     final int column) {
         if (isSelected) {
            checkBox.setForeground(table.getSelectionForeground());
            checkBox.setBackground(table.getSelectionBackground());

         } else {
            // For an undefined option only the background changes. The check box still shows the
            // converted value.
            if (option.isUpdating()) {
               checkBox.setForeground(table.getForeground());
               checkBox.setBackground(UNDEFINED_COLOR);
            } else {
               checkBox.setForeground(table.getForeground());
               checkBox.setBackground(table.getBackground());
            }
         }
         // OptionValues maps any value, including null, to a boolean for the check box.
         checkBox.setSelected(OptionValues.toBoolean(value));
         checkBox.setEnabled(option.isEnabled());
         return checkBox;
      }

   }


   /**
    <p>Simplified TableCellRenderer implementation that takes
    any Object type. It will display it accordingly, also
    affecting the tooltip text as necessary.</p>
   */
   private static final class TextCellRenderer
   extends DefaultTableCellRenderer
   implements OptionBinding {

      private OptionVisitor option;

      public TextCellRenderer() {
         super();
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
      }


      public Component getTableCellRendererComponent(final JTable table,
                                                     final Object value,
                                                     final boolean isSelected,
                                                     final boolean hasFocus,
                                                     final int row,
                                                     final int column) {
         boolean undefine = option.isUpdating();
         // Undefined options pass an empty string, which setValue shows as is, without the
         // STRING_KEY lookup.
         Component c = super.getTableCellRendererComponent(table,
                                                           (undefine ? "" : value),
                                                           isSelected, hasFocus, row, column);
         if (!isSelected) {
            c.setBackground(undefine ? UNDEFINED_COLOR : table.getBackground());
         }
         c.setEnabled(option.isEnabled());
         return c;
      }




      /**
       <p>Overrides the default implementation to perform
       additional tests.</p>
       @param value the Object to be displayed
      */
      protected void setValue(final Object value) {
         String text = toDisplayString(value);
         setText(text);
         if (text.trim().length() > 0)
            setToolTipText(text);
         else
            setToolTipText(null);
      }

      /**
       <p>Helper, translates the value into a suitable
       text representation (which may include a translation
       step).</p>
       @param value the Object to be displayed
      */
      private String toDisplayString(final Object value) {
         // A String value is shown directly. For other values, a STRING_KEY attribute on the item
         // overrides toString, and null becomes empty.
         if (value instanceof String) return (String)value;

         Object o = option.getItem().getAttribute(STRING_KEY);
         return (o instanceof String) ? (String)o
                                      : (value != null) ? value.toString()
                                                        : "";
      }
   }


   /**
    <p>Binds a cell editor or renderer to its option.</p>
   */
   public interface OptionBinding {

      /**
       <p>Gets the assigned option for the binding.</p>
       @return an OptionVisitor instance (possibly <code>null</code>)
      */
      public OptionVisitor getOption();

      /**
       <p>Sets the assigned option for the binding.</p>
       @param option an OptionVisitor instance
      */
      public void setOption(final OptionVisitor option);

   }


   /**
    <p>Simple TableCellEditor for an Object data type,
    meant to present a JLabel and button in a panel.</p>
   */
   static class ObjectCellEditor
   extends AbstractCellEditor
   implements TableCellEditor, OptionBinding {

      final TableEditorFactory outer;
      private JPanel panel;
      private JLabel label;
      OptionVisitor option;
      JButton button;

      private JTable table;



      public ObjectCellEditor(final TableEditorFactory factory) {
         outer = factory;
         label = new JLabel();
         button = new JButton("...");
         button.setMargin(new Insets(0, 0, 0, 0));
         button.setPreferredSize(
            new Dimension(button.getPreferredSize().width,
                          label.getPreferredSize().height));
         // The button action and focus handling are delegated to separate listener classes that
         // receive this editor and the factory.
         button.addActionListener(new ObjectEditAction(this, factory));

         panel = new JPanel(new BorderLayout());
         panel.setOpaque(false);
         panel.add(label, BorderLayout.CENTER);
         panel.add(button, BorderLayout.EAST);

         panel.addFocusListener(new EditorFocusHandler(this));
      }



      public OptionVisitor getOption() {
         return option;
      }

      public void setOption(final OptionVisitor option) {
         this.option = option;
      }



      public Object getCellEditorValue() {
         // The edited value is read from the option itself, not from the label. Changes must be
         // applied to the option before editing stops.
         return option.getValue();
      }

      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final int row,
                                                   final int column) {
         this.table = table;
         label.setText(toDisplayString(value));
         label.setFont(table.getFont());
         label.setBackground(table.getBackground());
         // Repaints the cell so that the editor panel appears right away.
         table.repaint(table.getCellRect(row, column, false));
         return panel;
      }



      /**
       <p>Helper, returns a string representation for the object, using
       a property lookup under the key <code>STRING_KEY</code> if found.</p>
      */
      private String toDisplayString(final Object value) {
         if (value instanceof String) return (String)value;

         // The option must be bound, or this throws a NullPointerException for non-String values.
         Object o = option.getItem().getAttribute(STRING_KEY);
         return (o instanceof String) ? (String)o
                                      : (value != null) ? value.toString()
                                                        : "";
      }

      /**
       <p>Helper, used to obtain the localized text for the key.</p>
      */
      private String translate(final String key) {
         // Without a localizer, the key itself is returned as the text.
         return (outer.getModel() != null) ? outer.getModel().localize(key)
                                                   : key;
      }


      /**
       <p>Helper, ensures that this editor gets the focus.</p>
      */
      final void focusEditor() {
         if (table != null && !table.hasFocus()) {
            table.requestFocus();
         }
      }


      /**
       <p>Helper, centers the window horizontally w.r.t. the display;
       vertically it is placed at a third of the free space.</p>
      */
      private void centerWindow(final Window form) {
         Dimension area = form.getSize();
         Dimension display = Toolkit.getDefaultToolkit().getScreenSize();
         // Example: a 600x400 window on a 1920x1080 screen is placed at x = 660 and y = 680 / 3 =
         // 226. Windows larger than the screen are pinned at 0.
         int x = display.width - area.width;
         x = (x > 0) ? x / 2 : 0;
         int y = display.height - area.height;
         form.setLocation(x, (y > 0) ? y / 3 : 0);
      }

      /**
       * Static entry point that lets outside listener classes reach translate.
       */
      static String access$100(final ObjectCellEditor editor, final String key) {
         return editor.translate(key);
      }

      /**
       * Static entry point that lets outside listener classes reach centerWindow.
       */
      static void access$700(final ObjectCellEditor editor, final Window form) {
         editor.centerWindow(form);
      }

   }


   /**
    <p>Helper, lets the filter check everything typed into the field.</p>
   */
   private static void install(final JTextField field, final DocumentFilter filter) {
      ((AbstractDocument)field.getDocument()).setDocumentFilter(filter);
   }

   /**
    <p>Helper, makes the filter reject signs; the table's number editors are unsigned unless the
    item asks for signs.</p>
   */
   private static DigitsOnlyFilter unsigned(final DigitsOnlyFilter filter) {
      filter.setSignsDisallowed(true);
      return filter;
   }


   /**
    <p>The "..." button of the object editor: edits the value in a dialog with the editor the
    item gets from the factory's model, and ends the cell edit with it or without it.</p>
   */
   static final class ObjectEditAction implements ActionListener {
      private final ObjectCellEditor editor;
      private final TableEditorFactory factory;

      ObjectEditAction(final ObjectCellEditor editor, final TableEditorFactory factory) {
         this.editor = editor;
         this.factory = factory;
      }

      public void actionPerformed(final ActionEvent e) {
         final AbstractOptionItem item = editor.option.getItem();
         final OptionVisitor itemEditor = factory.getModelOrDefault().createEditor(item);
         itemEditor.setValue(editor.option.getValue());
         final JOptionPane pane = new JOptionPane(itemEditor.getComponent(),
               JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
         final JDialog dialog = pane.createDialog(editor.button,
               ObjectCellEditor.access$100(editor, OptionValues.displayName(item)));
         ObjectCellEditor.access$700(editor, dialog);
         dialog.setVisible(true);
         dialog.dispose();
         // the dialog's editor is no editor of the item once the dialog is gone
         item.getActions().remove(itemEditor);
         if (Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
            editor.option.setValue(itemEditor.getValue());
            editor.stopCellEditing();
         } else {
            editor.cancelCellEditing();
         }
         editor.focusEditor();
      }
   }

   /**
    <p>Passes the focus the object editor's panel gets on to its button.</p>
   */
   static final class EditorFocusHandler extends FocusAdapter {
      private final ObjectCellEditor editor;

      EditorFocusHandler(final ObjectCellEditor editor) {
         this.editor = editor;
      }

      public void focusGained(final FocusEvent e) {
         editor.button.requestFocus();
      }
   }

   /**
    <p>Menu entry of the colour editor that sets no colour.</p>
   */
   static final class NoColorAction extends AbstractAction {
      private final ColorCellEditor editor;
      private final JPopupMenu menu;

      NoColorAction(final ColorCellEditor editor, final String text, final JPopupMenu menu) {
         super(text);
         this.editor = editor;
         this.menu = menu;
      }

      public void actionPerformed(final ActionEvent e) {
         editor.applyColor(menu, null);
      }
   }

   /**
    <p>Menu entry of the colour editor that picks any colour in a colour chooser.</p>
   */
   static final class MoreColorsAction extends AbstractAction {
      private final ColorCellEditor editor;
      private final JPopupMenu menu;

      MoreColorsAction(final ColorCellEditor editor, final String text, final JPopupMenu menu) {
         super(text);
         this.editor = editor;
         this.menu = menu;
      }

      public void actionPerformed(final ActionEvent e) {
         menu.setVisible(false);
         final Color chosen = JColorChooser.showDialog(editor.label, (String)getValue(NAME),
                                                       editor.swatch.getColor());
         // Cancelling keeps the colour the cell had.
         if (chosen != null) {
            editor.applyColor(menu, chosen);
         } else {
            editor.stopCellEditing();
            editor.restoreFocus();
         }
      }
   }
}
