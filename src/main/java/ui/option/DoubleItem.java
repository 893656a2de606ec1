package ui.option;

/**
 * A floating point option, optionally bounded.
 */
public class DoubleItem extends AbstractOptionItem {
  /** Attribute key of the smallest value (a Double). */
  public static final String MIN_VALUE_KEY = "DoubleItem.minValue";
  /** Attribute key of the largest value (a Double). */
  public static final String MAX_VALUE_KEY = "DoubleItem.maxValue";
  /** Attribute key of the number of decimal places the editor shows (an Integer). */
  public static final String PRECISION_KEY = "DoubleItem.precision";
  /** Attribute key; Boolean.TRUE keeps the editor from accepting signs. */
  public static final String SIGNS_DISALLOWED_KEY = "DoubleItem.signsDisallowed";
  /** Attribute key; Boolean.TRUE gives the item a signed editor in option tables. */
  public static final String SIGNED_KEY = "DoubleItem.signed";

  public DoubleItem(String label, double value) {
    super(label, new Double(value));
  }

  /**
   * Both bounds are inclusive: isValid accepts min and max themselves.
   */
  public DoubleItem(String label, double value, double min, double max) {
    this(label, value);
    setAttribute(MIN_VALUE_KEY, new Double(min));
    setAttribute(MAX_VALUE_KEY, new Double(max));
  }

  /**
   * decimal is a number of places; the spinner editor then steps by 10 to the power of -decimal.
   */
  public DoubleItem(String label, double value, double min, double max, int decimal) {
    this(label, value, min, max);
    setAttribute(PRECISION_KEY, new Integer(decimal));
  }

  public String getTypeName() {
    return "Double";
  }

  /**
   * An undefined item, or one whose value is a Double within the bounds that are set, is valid.
   */
  public boolean isValid() {
    // A value that is not a Double is valid only while the item is undefined.
    if (!(getValue() instanceof Double)) return isUndefined();
    double v = ((Double) getValue()).doubleValue();
    // A bound counts only when it is stored as a Double. A missing bound leaves that side open,
    // e.g. with only min 0.0, the value 5.0 passes and -0.1 fails.
    Object min = getAttribute(MIN_VALUE_KEY);
    Object max = getAttribute(MAX_VALUE_KEY);
    return !(min instanceof Double && v < ((Double) min).doubleValue())
        && !(max instanceof Double && v > ((Double) max).doubleValue());
  }
}
