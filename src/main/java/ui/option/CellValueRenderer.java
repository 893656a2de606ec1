/*
 * Renders list and table cells by swapping each non-null value for a localized label and then
 * handing it to a stock Swing renderer. The lookup key is the item's display name, then ".VALUE.",
 * then the value's string. Resolved labels are cached per key for the renderer's lifetime.
 */
package ui.option;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

final class CellValueRenderer implements ListCellRenderer, TableCellRenderer
{
  private  Localizer resources;
  private final DefaultTableCellRenderer tableRenderer;
  private final DefaultListCellRenderer listRenderer;

  /**
   * Maps each full lookup key to the label shown for it. Entries are added on first lookup and
   * never cleared, so later changes in the Localizer's answers are not picked up.
   */
  private final Map cache;
  private final String keyPrefix;


  public CellValueRenderer(AbstractOptionItem item, Localizer labelSource)
  {
    resources = labelSource;
    tableRenderer = new DefaultTableCellRenderer();
    listRenderer = new DefaultListCellRenderer();
    cache = new HashMap();
    keyPrefix = OptionValues.displayName(item) + ".VALUE.";
  }


  public Component getTableCellRendererComponent(
      JTable table,
      Object value, 
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column)
  {
    // Without a Localizer the value passes through unchanged. A null value is also handed to the
    // Swing renderer as is.
    if ((value != null) && (resources != null)) {
      value = lookupLabel(value.toString());
    }
    return tableRenderer.getTableCellRendererComponent(
        table,
        value,
        isSelected,
        hasFocus,
        row,
        column);
  }


  public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
  {
    if ((value != null) && (resources != null)) {
      value = lookupLabel(value.toString());
    }
    return listRenderer.getListCellRendererComponent(
        list,
        value,
        index,
        isSelected,
        cellHasFocus);
  }


  private String lookupLabel(String value)
  {
    // For display name "color" and value "RED", the key is "color.VALUE.RED".
    final String key = keyPrefix + value;

    String label = (String) cache.get(key);
    if (label == null) {

      if (resources != null) {
        label = resources.localize(key);
        if (label != null) {
          // A Localizer that echoes the key back is treated as having no entry, so the raw value
          // string is shown and cached.
          if (label.equals(key)) {
            label = value;
          }
          cache.put(key, label);
        } else {
          // A null localization is cached as the raw value, so the Localizer is asked at most once
          // per key.
          cache.put(key, value);
        }
      } else {
        label = value;
      }
    }

    return label;
  }
}
