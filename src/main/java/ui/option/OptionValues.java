package ui.option;

import java.awt.Color;
import java.util.Arrays;

/**
 * Value helpers shared by the editors.
 */
final class OptionValues {
  private OptionValues() {
  }

  /**
   * Tells whether two values differ; arrays are compared element by element.
   */
  static boolean differs(Object a, Object b) {
    if (a instanceof Object[] && b instanceof Object[]) {
      // Elements are compared with equals, so two arrays {"a"} do not differ; nested arrays are
      // compared by identity.
      return !Arrays.equals((Object[]) a, (Object[]) b);
    }
    // Two nulls do not differ.
    return a == null ? b != null : !a.equals(b);
  }

  /**
   * The item's label, prefixed by its context and a dot when it has one.
   */
  static String displayName(AbstractOptionItem item) {
    Object context = item.getAttribute(AbstractOptionItem.CONTEXT_KEY);
    // e.g. the context "Layout" and the label "Width" give "Layout.Width".
    return context != null ? context + "." + item.getLabel() : item.getLabel();
  }

  /**
   * The value as a colour: a Color, or a text such as #FF0000; anything else is no colour.
   */
  static Color toColor(Object value) {
    if (value instanceof Color) return (Color) value;
    try {
      // Color.decode reads texts such as "#FF0000" or "0xFF0000"; a text it cannot read gives
      // null.
      return value instanceof String ? Color.decode((String) value) : null;
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * The value as a boolean: a Boolean, or the text "true"; anything else, null included, is false.
   */
  static boolean toBoolean(Object value) {
    // Boolean.valueOf ignores case, so "TRUE" is true as well, while "yes" is false.
    return value instanceof Boolean ? ((Boolean) value).booleanValue()
        : value != null && Boolean.valueOf(value.toString()).booleanValue();
  }
}
