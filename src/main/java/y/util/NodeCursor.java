/*
 * Static converters from option values to int, double and boolean; the private constructor keeps
 * the class from being instantiated.
 */
package y.util;

/**
 * Reads option values as primitive types.
 */
public final class NodeCursor {
  private NodeCursor() {
  }

  /**
   * Numbers give their int value, texts are parsed.
   */
  public static int toInt(Object value) {
    // A Double is truncated, so 3.9 gives 3, and " 42 " is trimmed to 42. A bad text throws
    // NumberFormatException, itself an IllegalArgumentException.
    if (value instanceof Number) return ((Number) value).intValue();
    if (value instanceof String) return Integer.parseInt(((String) value).trim());
    throw new IllegalArgumentException("not an int: " + value);
  }

  public static double toDouble(Object value) {
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof String) return Double.parseDouble(((String) value).trim());
    throw new IllegalArgumentException("not a double: " + value);
  }

  public static boolean toBoolean(Object value) {
    if (value instanceof Boolean) return ((Boolean) value).booleanValue();
    // Boolean.valueOf gives true only for "true" in any letter case, so "yes" gives false.
    if (value instanceof String) return Boolean.valueOf(((String) value).trim()).booleanValue();
    throw new IllegalArgumentException("not a boolean: " + value);
  }
}
