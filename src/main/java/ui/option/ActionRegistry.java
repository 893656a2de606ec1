/*
 * Holds the owner handler's option items in order of addition and tells each registered listener
 * when an item is added or removed, naming the owner in every event.
 */
package ui.option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The editors registered with an option handler, and the listeners told about them.
 */
class ActionRegistry {
  private final OptionHandler owner;
  private final List editors;
  private final List listeners = new ArrayList(1);

  public ActionRegistry(OptionHandler owner, int capacity) {
    this.owner = owner;
    this.editors = new ArrayList(capacity);
  }

  public OptionItem add(OptionItem editor) {
    // An item added twice is held and announced twice.
    editors.add(editor);
    // A copy is iterated so a listener may add or remove listeners while being told.
    for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
      ((OptionItem.OptionItemListener) it.next()).itemChanged(new OptionItem.OptionItemEvent(owner, editor));
    }
    return editor;
  }

  public void remove(OptionItem editor) {
    // Removing an item that is not held sends no event.
    if (editors.remove(editor)) {
      for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
        ((OptionItem.OptionItemListener) it.next()).itemReset(new OptionItem.OptionItemEvent(owner, editor));
      }
    }
  }

  public List getItems() {
    // A read-only view that follows later changes.
    return Collections.unmodifiableList(editors);
  }

  public void addListener(OptionItem.OptionItemListener l) {
    listeners.add(l);
  }

  public void removeListener(OptionItem.OptionItemListener l) {
    listeners.remove(l);
  }
}
