package ui.option;

import app.graph.util.ConverterRegistry;
import app.graph.util.StringConverter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Default editor factory that creates editors for option handlers,
 * item containers and the predefined option item types.
 */
public class DefaultEditorFactory implements EditorFactory, OptionEditorFactory {

  /**
   * Attribute key for the alignment of radio button editors.
   * The value is {@link #GRID_BAG_VALUE GRID_BAG_VALUE} or {@link #GRID_VALUE GRID_VALUE}.
   */
  public static final String ENUM_ALIGNMENT_KEY = "DefaultEditorFactory.enumAlignment";
  
  /**
   * Attribute key selecting the kind of editor for an {@link ArrayOptionItem}.
   * {@link #RADIO_STYLE RADIO_STYLE} creates radio buttons, any other value
   * the default editor.
   */
  public static final String ENUM_STYLE_KEY = "DefaultEditorFactory.enumStyle";
  
  /**
   * Attribute key selecting the kind of editor for a {@link StringItem}.
   * The value is {@link #LIST_STYLE LIST_STYLE} or {@link #FIELD_STYLE FIELD_STYLE};
   * without it, the lines attribute of the item decides.
   */
  public static final String STRING_STYLE_KEY = "DefaultEditorFactory.stringStyle";
  
  /**
   * Attribute key used by other editor code; this factory does not read it.
   */
  public static final String CONTROLLER_ID_KEY = "DefaultEditorFactory.controllerId";

  public static final String CARD_ID_KEY = "DefaultEditorFactory.cardId";
  
  /**
   * Combo box style value for {@link #ENUM_STYLE_KEY ENUM_STYLE_KEY}.
   */
  public static final Object COMBO_STYLE = Holders.StyleHolder.COMBO;
  
  /**
   * Radio button style value for {@link #ENUM_STYLE_KEY ENUM_STYLE_KEY}.
   */
  public static final Object RADIO_STYLE = Holders.StyleHolder.RADIO;
  
  /**
   * Value for {@link #STRING_STYLE_KEY STRING_STYLE_KEY} that creates a
   * multi-line editor.
   */
  public static final Object LIST_STYLE = Holders.EnumHolder.LIST;
  
  /**
   * Value for {@link #STRING_STYLE_KEY STRING_STYLE_KEY} that creates a
   * text field editor.
   */
  public static final Object FIELD_STYLE = Holders.EnumHolder.FIELD;
  
  /**
   * Special value for {@link #ENUM_ALIGNMENT_KEY ENUM_ALIGNMENT_KEY}.
   */
  public static final Object GRID_BAG_VALUE = RadioButtonGroupEditor.GRID_BAG_ALIGNMENT;
  
  /**
   * Special value for {@link #ENUM_ALIGNMENT_KEY ENUM_ALIGNMENT_KEY}.
   */
  public static final Object GRID_VALUE = RadioButtonGroupEditor.GRID_ALIGNMENT;
  
  private Localizer factoryContext;
  
  
  /**
   * Creates a new DefaultEditorFactory.
   */
  public DefaultEditorFactory() {}
  
  public Localizer getModel() {
    return factoryContext;
  }
  
  public void setModel(Localizer locale) {
    this.factoryContext = locale;
  }
  
  /**
   * Creates the editor for an <code>OptionHandler</code>
   * and registers the editor with the option handler.
   * <p>
   * If this factory has no <code>Localizer</code>, the one resolved by the
   * handler is used while the editor is created.
   * </p>
   * @param option the <code>OptionHandler</code> to create the editor for.
   */
  public OptionItem createEditor(final OptionHandler option) {
    return createEditor(option, null);
  }
  
  public OptionItem createEditor(OptionHandler option, final Map props) {
    HandlerEditor hedit;
    // A factory without a Localizer borrows the handler's one only for this call.
    if (getModel() == null) {
      setModel(option.resolveGuiFactory());
      try {
        hedit = new HandlerEditor(option, this);
      } finally {
        // Restored in finally, so the factory stays without a Localizer even if creation throws.
        setModel((Localizer)null);
      }
    } else {
      hedit = new HandlerEditor(option, this);
    }
    // The editor is registered with the handler after it is fully built.
    option.addEditor(hedit);
    return hedit;
  }

  /**
   * Creates the editor for an <code>AbstractOptionItem</code> and registers
   * the editor with the item.
   * <p>
   * Number items with both a minimum and a maximum value get a spinner editor,
   * with only one of them a range-checking text field, and with neither a plain
   * filtered text field.
   * </p>
   * 
   * @param item the <code>AbstractOptionItem</code> to create the editor for.
   */
  public OptionVisitor createEditor(final AbstractOptionItem item) {
    return createEditor(item, null);
  }
  
  public OptionVisitor createEditor(final AbstractOptionItem item, final Map props) {
    final OptionVisitor editor;
    // The order of checks matters: the first matching type wins, so a subtype must be tested
    // before its supertype.
    if (item instanceof BooleanItemMarker) {
      editor = new BooleanOptionItem(item);
    } else if (item instanceof ColorItem) {
      editor = new ColorOption((ColorItem)item, getModel());
    } else if (item instanceof ComponentItem) {
      editor = new ButtonEditor((ComponentItem)item);
    } else if (item instanceof DoubleItem) {
      final Object min = item.getAttribute(DoubleItem.MIN_VALUE_KEY);
      final Object max = item.getAttribute(DoubleItem.MAX_VALUE_KEY);
      // Both bounds as Double give a spinner; one gives a clamping text field; none a plain
      // filtered text field.
      if (min instanceof Double && max instanceof Double) {
        editor = SpinnerEditor.create((DoubleItem)item);
      } else if (min instanceof Double || max instanceof Double) {
        editor = NumericEditor.createDecimalEditor(item);
      } else {
        final DecimalFilter filter = new DecimalFilter();
        // The plain field uses '.' as separator whatever the locale.
        filter.setDecimalSeparator('.');
        final Object dissallow = item.getAttribute(DoubleItem.SIGNS_DISALLOWED_KEY);
        if (Boolean.TRUE.equals(dissallow)) {
          filter.setSignsDisallowed(true);
        }
        final TextFieldEditor textEditor = new TextFieldEditor(item);
        textEditor.setFilter(filter);
        editor = textEditor;
      }
    } else if (item instanceof IntItem) {
      final Object min = item.getAttribute(IntItem.MIN_VALUE_KEY);
      final Object max = item.getAttribute(IntItem.MAX_VALUE_KEY);
      if (min instanceof Integer && max instanceof Integer) {
        editor = SpinnerEditor.create((IntItem)item);
      } else if (min instanceof Integer || max instanceof Integer) {
        editor = NumericEditor.createIntegerEditor(item);
      } else {
        final TextFieldEditor textEditor = new TextFieldEditor(item);
        final DigitsOnlyFilter filter = new DigitsOnlyFilter();
        final Object dissallow = item.getAttribute(IntItem.SIGNS_DISALLOWED_KEY);
        if (Boolean.TRUE.equals(dissallow)) {
          filter.setSignsDisallowed(true);
        }
        textEditor.setFilter(filter);
        editor = textEditor;
      }
    } else if (item instanceof CommentItem) {
      editor = new CommentOptionItem(item, false);
    }  else if (item instanceof FileItem) {
      editor = new FileEditor(item);
    } else if (item instanceof PasswordItem) {
      final String value = (String)item.getValue();
      editor = new TextFieldEditor(item, new JPasswordField(value));
    }  else if (item instanceof StringItem) {
      final Object style = item.getAttribute( STRING_STYLE_KEY );
      final Object lines = item.getAttribute( StringItem.ROWS_KEY );
      if (LIST_STYLE.equals( style )) {
        editor = new CommentOptionItem(item);  
      } else if (FIELD_STYLE.equals( style )) {
        editor = new TextFieldEditor(item);  
      } else {
        // Without an explicit style, more than one line gives a multi-line editor; a missing or
        // non-integer lines value gives a text field.
        if (lines instanceof Integer && ((Integer)lines).intValue() > 1) {
          editor = new CommentOptionItem(item);
        } else {
          editor = new TextFieldEditor(item);
        }
      }
    } else if (item instanceof ArrayOptionItem) {
      final Object style = item.getAttribute( ENUM_STYLE_KEY );
      // Any style other than RADIO_STYLE, including none, gives the default enum editor.
      if (RADIO_STYLE.equals( style )) {
        final Object align = item.getAttribute( ENUM_ALIGNMENT_KEY );
        // The factory alignment value is copied into the radio editor's own attribute; an unknown
        // value leaves the attribute untouched.
        if (GRID_BAG_VALUE.equals(align)) {
          item.setAttribute(RadioButtonGroupEditor.ALIGNMENT_KEY, RadioButtonGroupEditor.GRID_BAG_ALIGNMENT);
        } else if (GRID_VALUE.equals(align)) {
          item.setAttribute(RadioButtonGroupEditor.ALIGNMENT_KEY, RadioButtonGroupEditor.GRID_ALIGNMENT);
        }
        editor = new RadioButtonGroupEditor(item, getModel());
      } else {
        editor = new EnumOptionEditor(item, getModel());
      }
    } else {
      editor = new ComponentEditor(item);
    }
    // Every created editor is registered as an action of its item.
    item.addAction(editor);
    return editor;
  }
  
  /**
   * Creates an <code>OptionPanel</code> as editor for the given
   * <code>ItemContainer</code>.
   *
   * @param group the <code>ItemContainer</code> to create the editor for.
   */
  protected OptionItem createGroupEditor(final ItemContainer group) {
    return new OptionPanel(group, this);
  }
  
  /**
   * Loaded once on first use, then reused.
   */
  private static Class objectClass;

  static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    } catch(final ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  /**
   * Text field editor that writes back the converted, range-limited value.
   */
  private static final class NumericEditor extends TextFieldEditor {
    
    private NumericEditor(final AbstractOptionItem item) {
      super(item);
    }
    
    /**
     * Text is parsed and re-formatted, so the field shows the clamped value; e.g. "150" with
     * maximum 100 becomes "100".
     */
    void setText(final String text, final boolean synced) {
      final Object val = converter.parse(text, item.getClassType());
      final String mung = converter.format(val, (val != null ? val.getClass() : objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))));
      super.setText(mung, synced);
      // Rewrites the component if the superclass left a different text, keeping display and value
      // in step.
      if (!textComponent.getText().equals(mung)) {
        textComponent.setText(mung);
      }
    }
    
    public static NumericEditor createDecimalEditor(final AbstractOptionItem item) {
      final Object lBound = item.getAttribute(DoubleItem.MIN_VALUE_KEY);
      final Object uBound = item.getAttribute(DoubleItem.MAX_VALUE_KEY);
      // Missing bounds fall back to the full double range; toString keeps the decimal form, e.g.
      // 0.1 stays 0.1, not its binary expansion.
      final DecimalRange range = new DecimalRange(lBound instanceof Double ? new BigDecimal(lBound.toString()) : DecimalRange.MIN_VALUE, uBound instanceof Double ? new BigDecimal(uBound.toString()) : DecimalRange.MAX_VALUE);
      // the range converter is only installed while the editor is created
      final Object old = item.getAttribute(StringItem.CONVERTER_PROPERTY);
      // The previous converter is restored below, so the item keeps its own converter once the
      // editor has taken this one.
      item.setAttribute(StringItem.CONVERTER_PROPERTY, range);
      final NumericEditor edit = new NumericEditor(item);
      final DecimalFilter filter = new DecimalFilter();
      final Object dissallow = item.getAttribute(DoubleItem.SIGNS_DISALLOWED_KEY);
      if (Boolean.TRUE.equals(dissallow)) {
        filter.setSignsDisallowed(true);
      }
      edit.setFilter(filter);
      item.setAttribute(StringItem.CONVERTER_PROPERTY, old);
      return edit;
    }
    
    public static NumericEditor createIntegerEditor(final AbstractOptionItem item) {
      final Object lBound = item.getAttribute(IntItem.MIN_VALUE_KEY);
      final Object uBound = item.getAttribute(IntItem.MAX_VALUE_KEY);
      // Missing bounds fall back to the full int range.
      final IntegerRange range = new IntegerRange(lBound instanceof Integer ? new BigInteger(lBound.toString()) : IntegerRange.MIN_VALUE, uBound instanceof Integer ? new BigInteger(uBound.toString()) : IntegerRange.MAX_VALUE);
      // the range converter is only installed while the editor is created
      final Object old = item.getAttribute(StringItem.CONVERTER_PROPERTY);
      item.setAttribute(StringItem.CONVERTER_PROPERTY, range);
      final NumericEditor edit = new NumericEditor(item);
      final DigitsOnlyFilter filter = new DigitsOnlyFilter();
      final Object dissallow = item.getAttribute(IntItem.SIGNS_DISALLOWED_KEY);
      if (Boolean.TRUE.equals(dissallow)) {
        filter.setSignsDisallowed(true);
      }
      edit.setFilter(filter);
      item.setAttribute(StringItem.CONVERTER_PROPERTY, old);
      return edit;
    }
    
    private static final class DecimalRange implements StringConverter {
      
      private static final BigDecimal MIN_VALUE = new BigDecimal(-Double.MAX_VALUE);
      private static final BigDecimal MAX_VALUE = new BigDecimal(Double.MAX_VALUE);
      private static final StringConverter converter = ConverterRegistry.getDefaultConverter();
      
      private final BigDecimal minimum;
      private final BigDecimal maximum;
      
      public DecimalRange(final BigDecimal lBound, final BigDecimal uBound) {
        minimum = lBound;
        maximum = uBound;
      }
      
      public String format(final Object obj, final Class type) throws IllegalArgumentException {
        return converter.format(obj, type);
      }
      
      /**
       * Parses the string and clamps it to the range of this converter.
       */
      public Object parse(final String str, final Class type) throws IllegalArgumentException {
        Object res = null;
        if (str != null && str.length() != 0) {
          // A non-numeric string throws NumberFormatException, which is an
          // IllegalArgumentException; empty or null parses to null.
          BigDecimal bd = new BigDecimal(str);
          if (bd.compareTo(maximum) > 0) {
            bd = maximum;
          }
          if (bd.compareTo(minimum) < 0) {
            bd = minimum;
          }
          // The clamped value is turned back into a Double, so digits beyond double precision are
          // lost.
          res = new Double(bd.doubleValue());
        }
        return res;
      }
      
    }
    
    private static final class IntegerRange implements StringConverter {

      private static final BigInteger MIN_VALUE = new BigInteger(Integer.toString(Integer.MIN_VALUE));
      private static final BigInteger MAX_VALUE = new BigInteger(Integer.toString(Integer.MAX_VALUE));
      private static final StringConverter converter = ConverterRegistry.getDefaultConverter();
      
      private final BigInteger minimum;
      private final BigInteger maximum;
      
      public IntegerRange(final BigInteger lBound, final BigInteger uBound) {
        minimum = lBound;
        maximum = uBound;
      }
      
      public String format(final Object obj, final Class type) throws IllegalArgumentException {
        return converter.format(obj, type);
      }
      
      /**
       * Parses the string and clamps it to the range of this converter.
       */
      public Object parse(final String str, final Class type) throws IllegalArgumentException {
        Object res = null;
        if (str != null && str.length() != 0) {
          // Clamping happens before intValue, so values beyond int never wrap; e.g. "99999999999"
          // becomes 2147483647.
          BigInteger bi = new BigInteger(str);
          if (bi.compareTo(maximum) > 0) {
            bi = maximum;
          }
          if (bi.compareTo(minimum) < 0) {
            bi = minimum;
          }
          res = new Integer(bi.intValue());
        }
        return res;
      }
      
    }
    
  }

  private static final class Holders {

    private static final class StyleHolder {
      public static final StyleHolder COMBO = new StyleHolder();
      public static final StyleHolder RADIO = new StyleHolder();
    }
    
    private static final class EnumHolder {
      public static final EnumHolder LIST = new EnumHolder();
      public static final EnumHolder FIELD = new EnumHolder();
    }

  }

  static final class ButtonEditor extends AbstractOption {
    private JComponent component;
    
    public ButtonEditor(final ComponentItem item) {
      super(item);
      component = item.createComponent();
    }
    
    public Object getValue() {
      return component;
    }
    
    public void setValue(final Object value) {
      item.setValue(value);
    }
    
    public boolean isEnabled() {
      return component.isEnabled();
    }
    
    public void setEnabled(final boolean value) {
      component.setEnabled(value);
    }
    
    public boolean isUpdating() {
      return item.isUndefined();
    }
    
    public void setUpdating(final boolean undefined) {
      item.setUndefined(undefined);
    }
    
    public JComponent getComponent() {
      return component;
    }
  }

  static final class LabelEditor extends AbstractOption {
    private JLabel label = null;
    private Object value = null;
    /**
     * Creates an editor for the specified item.
     *
     * @param item the item to create the editor for.
     */
    public LabelEditor(final AbstractOptionItem item) {
      super(item);
      // An undefined item leaves the label empty until a value is set.
      if (!item.isUndefined()) {
        setValue(item.getValue());
      }
    }

    public Object getValue() {
      return value;
    }

    /**
     * Stores the value and shows its string form in the label.
     */
    public void setValue(final Object o) {
      value = o;
      ensureLabel();
      label.setText(o != null ? o.toString() : "");
    }

    public boolean isEnabled() {
      ensureLabel();
      return label.isEnabled();
    }

    public void setEnabled(final boolean value) {
      ensureLabel();
      label.setEnabled(value);
    }
    
    /**
     * This implementation returns always <code>false</code>.
     */
    public boolean isUpdating() {
      return false;
    }

    /**
     * This implementation does nothing.
     */
    public void setUpdating(final boolean value) {
      // we do not have an undefined state
    }

    public JComponent getComponent() {
      ensureLabel();
      return label;
    }

    /**
     * The label is created lazily and tagged with this editor so it can be found from the
     * component.
     */
    private void ensureLabel() {
      if (label == null) {
        label = new JLabel();
        label.putClientProperty("DefaultEditorFactory.editor", this);
      }
    }
  }

  /**
   * Editor that works directly on its item and lets the item create the component.
   */
  final class ComponentEditor implements OptionVisitor {
    private final AbstractOptionItem item;

    public ComponentEditor(final AbstractOptionItem item) {
      this.item = item;
    }
    
    public AbstractOptionItem getItem() {
      return item;
    }

    public boolean isSupported() {
      return true;
    }
    
    public void setVisible(final boolean visible) {
      // do nothing
    }
    
    public boolean isEditable() {
      return true;
    }
    
    public void setModified(final boolean modified) {
      // ignore
    }
    
    public Object getValue() {
      return item.getValue();
    }

    public void setValue(final Object value) {
      item.setValue(value);
    }

    public boolean isEnabled() {
      return item.isEnabled();
    }

    public void setEnabled(final boolean enable) {
      item.setEnabled(enable);
    }

    public boolean isUpdating() {
      return item.isUndefined();
    }
    
    public void setUpdating(final boolean undefined) {
      item.setUndefined(undefined);
    }

    public boolean isAutoAdopt() {
      return true;
    }
    
    public void validate() {
      item.isValid();
    }
    
    public void commitValue() {
      // values go to the item directly
    }
    
    public void refresh() {
      item.refresh();
    }

    public void reset() {
      item.setValue(item.getDefaultValue());
    }
    
    public JComponent getComponent() {
      final Object s = item.getAttribute(AbstractOptionItem.CONTEXT_KEY);
      // A missing or non-string context attribute becomes an empty context string.
      final JComponent component = item.createComponentFor(getModel(), (s instanceof String ? ((String)s) : ""));
      component.putClientProperty("DefaultEditorFactory.editor", this);
      return component;
    }

  }

}
