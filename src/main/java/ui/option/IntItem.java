package ui.option;

/**
 * An integer option, optionally bounded.
 */
public class IntItem extends AbstractOptionItem {
  /** Attribute key of the smallest value (an Integer). */
  public static final String MIN_VALUE_KEY = "IntItem.minValue";
  /** Attribute key of the largest value (an Integer). */
  public static final String MAX_VALUE_KEY = "IntItem.maxValue";
  /** Attribute key; Boolean.TRUE keeps the editor from accepting signs. */
  public static final String SIGNS_DISALLOWED_KEY = "IntItem.signsDisallowed";
  /** Attribute key; Boolean.TRUE gives the item a signed editor in option tables. */
  public static final String SIGNED_KEY = "IntItem.signed";

  public IntItem(String label, int value) {
    super(label, new Integer(value));
  }

  /**
   * Both bounds are inclusive.
   */
  public IntItem(String label, int value, int min, int max) {
    this(label, value);
    setAttribute(MIN_VALUE_KEY, new Integer(min));
    setAttribute(MAX_VALUE_KEY, new Integer(max));
  }

  public String getTypeName() {
    return "Int";
  }

  /**
   * An undefined item, or one whose value is an Integer within the bounds that are set, is valid.
   */
  public boolean isValid() {
    // A value that is not an Integer is valid only while the item is undefined.
    if (!(getValue() instanceof Integer)) return isUndefined();
    int v = ((Integer) getValue()).intValue();
    // Each bound applies only when it is set as an Integer, e.g. with min 0 and no max, 5 and
    // Integer.MAX_VALUE pass and -1 fails.
    Object min = getAttribute(MIN_VALUE_KEY);
    Object max = getAttribute(MAX_VALUE_KEY);
    return !(min instanceof Integer && v < ((Integer) min).intValue())
        && !(max instanceof Integer && v > ((Integer) max).intValue());
  }
}
