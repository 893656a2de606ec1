package ui.option;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Colours of the look and feel used by the editors.
 */
final class UiUtil {
  private UiUtil() {
  }

  /**
   * Null where the look and feel has no colour under the key; unlike the getters below, this one
   * has no fallback.
   */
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

  /**
   * The background of section rows in option tables.
   */
  static Color getGridColor() {
    Color c = UIManager.getColor("Table.gridColor");
    return c != null ? c : Color.lightGray;
  }

  /**
   * The icon of a closed section; a small triangle where the look and feel has no tree icon.
   */
  static Icon getCollapsedIcon() {
    Icon icon = UIManager.getIcon("Tree.collapsedIcon");
    return icon != null ? icon : new TriangleIcon(false);
  }

  static Icon getExpandedIcon() {
    // Falls back to a triangle pointing down, the open counterpart of the collapsed icon.
    Icon icon = UIManager.getIcon("Tree.expandedIcon");
    return icon != null ? icon : new TriangleIcon(true);
  }

  /**
   * Fills a 9 by 9 box in dark grey. Open sections point down, with corners (0,2), (8,2) and (4,7)
   * from x, y. Closed sections point right.
   */
  private static final class TriangleIcon implements Icon {
    private final boolean down;

    TriangleIcon(boolean down) {
      this.down = down;
    }

    public int getIconWidth() {
      return 9;
    }

    public int getIconHeight() {
      return 9;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(Color.darkGray);
      if (down) {
        g.fillPolygon(new int[] {x, x + 8, x + 4}, new int[] {y + 2, y + 2, y + 7}, 3);
      } else {
        g.fillPolygon(new int[] {x + 2, x + 2, x + 7}, new int[] {y, y + 8, y + 4}, 3);
      }
    }
  }
}
