package ui.option;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * An editor of several option items, e.g. of an option handler or a section.
 */
public interface OptionItem {
  public JComponent getComponent();

  /**
   * Writes the editor's contents to the items.
   */
  public void refresh();

  /**
   * Sets the editor back to the items' default values.
   */
  public void reset();

  /**
   * Sets the editor to the items' current values.
   */
  public void validate();

  /**
   * Told when editors are added to (itemChanged) or removed from (itemReset) an option handler.
   */
  public interface OptionItemListener {
    public void itemChanged(OptionItemEvent event);

    public void itemReset(OptionItemEvent event);
  }

  /**
   * Names the editor that was added or removed.
   */
  public class OptionItemEvent extends EventObject {
    /**
     * The item is fixed when the event is built.
     */
    private final OptionItem item;

    public OptionItemEvent(Object source, OptionItem item) {
      super(source);
      this.item = item;
    }

    public OptionItem getItem() {
      return item;
    }
  }
}
