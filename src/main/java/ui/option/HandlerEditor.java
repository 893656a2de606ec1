/*
 * Builds the editor of an option handler by asking the factory for one group editor per section
 * and keeping them in section order. refresh, reset and validate are passed on to every section
 * editor in that order, and getChild and iterator hand out the same list.
 */
package ui.option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The editor of an option handler: one section editor, or a tab for each of several sections.
 */
class HandlerEditor implements OptionItem, OptionIterable {
  private final List sectionEditors = new ArrayList();
  private final JComponent component;

  public HandlerEditor(OptionHandler handler, DefaultEditorFactory factory) {
    // With exactly one section, no tabbed pane is made and that editor's own component is the
    // result; with zero sections, the else branch yields an empty tabbed pane.
    if (handler.sectionCount() == 1) {
      OptionItem editor = factory.createGroupEditor(handler.section(0));
      sectionEditors.add(editor);
      component = editor.getComponent();
    } else {
      JTabbedPane tabs = new JTabbedPane();
      for (int i = 0; i < handler.sectionCount(); i++) {
        ItemContainer section = handler.section(i);
        OptionItem editor = factory.createGroupEditor(section);
        sectionEditors.add(editor);
        // For handler "h" and section "s", the title is looked up under the key "h.s"; without a
        // model, the raw section title is used.
        String title = factory.getModel() != null
            ? factory.getModel().localize(handler.getName() + "." + section.getTitle()) : section.getTitle();
        tabs.addTab(title, editor.getComponent());
      }
      component = tabs;
    }
  }

  public JComponent getComponent() {
    return component;
  }

  public void refresh() {
    for (Iterator it = sectionEditors.iterator(); it.hasNext();) {
      ((OptionItem) it.next()).refresh();
    }
  }

  public void reset() {
    for (Iterator it = sectionEditors.iterator(); it.hasNext();) {
      ((OptionItem) it.next()).reset();
    }
  }

  public void validate() {
    for (Iterator it = sectionEditors.iterator(); it.hasNext();) {
      ((OptionItem) it.next()).validate();
    }
  }

  public OptionItem getChild(int index) {
    return (OptionItem) sectionEditors.get(index);
  }

  public Iterator iterator() {
    return sectionEditors.iterator();
  }
}
