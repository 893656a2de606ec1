package ui.option;

import javax.swing.ListCellRenderer;

/**
 * A choice among a list of values.
 */
public class ArrayOptionItem extends AbstractOptionItem implements ItemArrayHolder {
  /** Name of the property change sent when the list of values changes. */
  public static final String ITEMS_PROPERTY = "items";
  /** Attribute key of the ListCellRenderer for the values. */
  public static final String RENDERER_KEY = "ArrayOptionItem.renderer";
  /** Attribute key of an ItemListener added to the editor's combo box. */
  public static final String ITEM_LISTENER_KEY = "ArrayOptionItem.itemListener";

  private Object[] items;
  /**
   * This is the same array as the constructor's, so changes to its elements show in both.
   */
  private final Object[] defaultItems;

  public ArrayOptionItem(String label) {
    this(label, new Object[0], null);
  }

  /**
   * An index outside the list selects nothing.
   */
  public ArrayOptionItem(String label, Object[] items, int index) {
    // Example: with three values, index -1 or 3 gives a null value.
    this(label, items, index >= 0 && index < items.length ? items[index] : null);
  }

  public ArrayOptionItem(String label, Object[] items, Object selectedItem) {
    super(label, selectedItem);
    this.items = items;
    this.defaultItems = items;
    // Object.class makes string conversion independent of the selected value's runtime class, and
    // of a null value.
    setClassType(Object.class);
  }

  public String getTypeName() {
    return "Enum";
  }

  public Object[] getItems() {
    return items;
  }

  /**
   * The list of values the item was made with.
   */
  public Object[] getDefaultItems() {
    return defaultItems;
  }

  public void setItemsAndValue(Object[] newItems, Object newValue) {
    Object[] old = items;
    items = newItems;
    // The list event goes out before the value is set. If the new value is vetoed, the new list
    // keeps the old value.
    firePropertyChangeValues(ITEMS_PROPERTY, old, newItems);
    setValue(newValue);
  }

  /**
   * The position of the value in the list, or -1.
   */
  public int getSelectedIndex() {
    for (int i = 0; i < items.length; i++) {
      // Values are matched with equals, and null matches null; with duplicates the first position
      // wins.
      if (items[i] == null ? getValue() == null : items[i].equals(getValue())) return i;
    }
    return -1;
  }

  public void setRenderer(ListCellRenderer renderer) {
    setAttribute(RENDERER_KEY, renderer);
  }

  /**
   * Selects the value whose text is s; a text matching no value leaves the value as it is.
   */
  public void setValueFromString(String s) {
    for (int i = 0; i < items.length; i++) {
      // String.valueOf turns a null value into the text "null". With equal texts the first value
      // wins.
      if (String.valueOf(items[i]).equals(s)) {
        setValue(items[i]);
        return;
      }
    }
  }
}
