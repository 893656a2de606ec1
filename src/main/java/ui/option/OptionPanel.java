package ui.option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * The editor of one section: its items laid out by the section, each with its editor.
 */
class OptionPanel implements OptionItem, OptionIterable {
  private final ItemContainer section;
  private final JComponent component;

  /**
   * Labels are looked up under the name of the handler the section belongs to.
   */
  public OptionPanel(ItemContainer section, DefaultEditorFactory factory) {
    this.section = section;
    // The section's NAME_KEY property must be a String or null, or the cast fails.
    component = section.createComponent(0, factory.getModel(), (String) section.getProperty(ItemContainer.NAME_KEY));
  }

  public JComponent getComponent() {
    return component;
  }

  public void refresh() {
    for (int i = 0; i < section.getItemCount(); i++) {
      section.getItem(i).refresh();
    }
  }

  /**
   * Editors that have no default of their own adopt the item again.
   */
  public void reset() {
    for (int i = 0; i < section.getItemCount(); i++) {
      // An item may have several editors; each one is reset.
      for (Iterator it = section.getItem(i).getActions().iterator(); it.hasNext();) {
        OptionVisitor editor = (OptionVisitor) it.next();
        // AbstractOption editors return to the default; any other editor takes the item's current
        // value instead.
        if (editor instanceof AbstractOption) {
          ((AbstractOption) editor).reset();
        } else {
          editor.validate();
        }
      }
    }
  }

  public void validate() {
    // The editor list is rebuilt on each call from the items' current actions, so editors added
    // later are included.
    for (Iterator it = itemEditors().iterator(); it.hasNext();) {
      ((OptionVisitor) it.next()).validate();
    }
  }

  public OptionItem getChild(int index) {
    // Editors are counted across all items in item order, e.g. if item 0 has two editors, item 1's
    // first editor is at index 2.
    return (OptionItem) itemEditors().get(index);
  }

  /**
   * The editors of the section's items.
   */
  public Iterator iterator() {
    return itemEditors().iterator();
  }

  private List itemEditors() {
    List editors = new ArrayList();
    for (int i = 0; i < section.getItemCount(); i++) {
      editors.addAll(section.getItem(i).getActions());
    }
    return editors;
  }
}
