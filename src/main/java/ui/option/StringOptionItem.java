package ui.option;

import app.graph.util.ConverterRegistry;
import app.graph.util.StringConverter;

/**
 * An <code>OptionItem</code> that stores a <code>String</code> value.
 * Values set on this item are converted to their string representation.
 */
public class StringOptionItem extends ObjectOptionItem {
  /**
   * Name of the property change that is fired whenever the
   * <code>StringConverter</code> of this item changes.
   * 
   * @see StringOptionItem#setConverter(StringConverter)
   */
  public static final String CONVERTER_KEY = "converter";
  
  /**
   * Attribute key for a <code>StringConverter</code>.
   */
  public static final String CONVERTER_PROPERTY = "StringBasedOptionItem.converter";
  
  StringConverter converter;
  
  /**
   * Creates an item with the specified name and value.
   *
   * @param name the label of the item.
   * @param value the value of the <code>StringOptionItem</code>
   */
  public StringOptionItem(final String name, final Object value) {
    super(name, value);
    // Values are always stored as strings, so the class type is fixed to String.
    setClassType(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
    converter = null;
  }

  /**
   * Returns the type of this item, which is "<code>String</code>".
   */
  public String getTypeName() {
    return "String";
  }

  /**
   * Sets the value of this item to the <code>String</code> representation of
   * the given <code>Object</code>, as created by the item's
   * <code>StringConverter</code> or the default one.
   * 
   * @param value an Object or <code>null</code>.
   */
  public void setValue(final Object value) {
    // Every value, including null, goes through the converter before storing.
    super.setValue(convertToString(value));
  }
  
  /**
   * Returns the stored <code>String</code> value of this item.
   */
  public String getStringValue() {
    return (String)value;
  }
  
  /**
   * Sets the string value.
   * This implementation just forwards to {@link StringOptionItem#setValue(java.lang.Object)}.
   * 
   * @param value a String or <code>null</code>.
   */
  public void setStringValue(final String value) {
    setValue(value);
  }
  
  /**
   * Returns the <code>StringConverter</code> stored along with this item,
   * or <code>null</code> if the default one is used.
   */
  public StringConverter getConverter() {
    return converter;
  }
  
  /**
   * Sets the <code>StringConverter</code> that is used for turning
   * values into their string representation.
   * 
   * @param conv the converter, or <code>null</code> for the default one.
   * @see StringOptionItem#CONVERTER_KEY
   */
  public void setConverter(final StringConverter conv) {
    final StringConverter o = converter;
    // Compared by identity; setting the same converter fires no event.
    if (o != conv) {
      converter = conv;
      firePropertyChangeValues(CONVERTER_KEY, o, conv);
    }
  }
  
  private String convertToString(final Object value) {
    // A null converter means the registry default is used at each conversion.
    final StringConverter conv = (converter != null ? converter : ConverterRegistry.getDefaultConverter());
    // For a null value, Object is passed as the type.
    return conv.format(value, (value != null ? value.getClass() : objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))));
  }
  
  private static Class stringClass;
  private static Class objectClass;

  static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    } catch(final ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
}
