package ui.option;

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
      return !Arrays.equals((Object[]) a, (Object[]) b);
    }
    return a == null ? b != null : !a.equals(b);
  }

  /**
   * The item's label, prefixed by its context and a dot when it has one.
   */
  static String displayName(AbstractOptionItem item) {
    Object context = item.getAttribute(AbstractOptionItem.CONTEXT_KEY);
    return context != null ? context + "." + item.getLabel() : item.getLabel();
  }
}
