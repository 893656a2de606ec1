package ui.option;

/**
 * A text option.
 */
public class StringItem extends StringOptionItem {
  /** Attribute key of the number of text rows; more than one gives a multi-line editor. */
  public static final String ROWS_KEY = "StringItem.rows";
  /** Attribute key of the number of text columns. */
  public static final String COLUMNS_KEY = "StringItem.columns";
  /** Attribute key of the maximum text length. */
  public static final String MAX_LENGTH_KEY = "StringItem.maxLength";

  public StringItem(String label, String value) {
    super(label, value);
  }

  /**
   * More than one row asks for a multi-line editor; the columns and length keys stay unset.
   */
  public StringItem(String label, String value, int rows) {
    super(label, value);
    setAttribute(ROWS_KEY, new Integer(rows));
  }
}
