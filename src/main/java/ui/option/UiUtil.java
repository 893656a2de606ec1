package ui.option;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours of the look and feel used by the editors.
 */
final class UiUtil {
  private UiUtil() {
  }

  static Color getColor(String key) {
    return UIManager.getColor(key);
  }

  /**
   * The background of a field whose value is undefined.
   */
  static Color getUndefinedColor() {
    Color c = UIManager.getColor("control");
    return c != null ? c : Color.lightGray;
  }
}
