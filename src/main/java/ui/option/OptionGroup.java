/*
 * Keeps a set of option items, created on the first add, and stores the group in each added item's
 * groups attribute, so membership can be checked from the group and from the item. A separate
 * ObservableModel holds named values of the group and receives the property change listeners. The
 * item set and the value store share no state.
 */
package ui.option;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A set of option items that can serve as the target of a binding.
 * The group also holds values of its own that can be observed by
 * property change listeners.
 */
public class OptionGroup implements BindableEditor {

  /**
   * Key for optional group specific titles.
   */
  public static final String TITLE_KEY = "OptionGroup.title";
  
  /**
   * Stays null until the first addOption, so every reader checks for null instead of assuming an
   * empty set. As a HashSet, it keeps one entry when the same item is added twice.
   */
  private Collection items;
  private final ObservableModel values;
  
  public OptionGroup() {
    this.items = null;
    values = new ObservableModel(this);
  }
  
  public AbstractOptionItem addOption(final AbstractOptionItem item) {
    if (items == null) {
      items = new HashSet();
    } 
    items.add(item);
    // the item keeps track of all groups it belongs to
    final Object value = item.getAttribute(AbstractOptionItem.GROUPS_KEY);
    // An item already in another group has its existing collection extended in place; otherwise a
    // new set holding only this group becomes the attribute.
    if (value instanceof Collection) {
      ((Collection)value).add(this);
    } else {
      final Collection groups = new HashSet();
      groups.add(this);
      item.setAttribute(AbstractOptionItem.GROUPS_KEY, groups);
    }
    return item;
  }
  
  public void removeOption(final AbstractOptionItem item) {
    if (item == null ||
        items == null) {
      return;
    }
    items.remove(item);
    final Object value = item.getAttribute(AbstractOptionItem.GROUPS_KEY);
    if (value instanceof Collection) {
      final Collection groups = (Collection)value;
      groups.remove(this);
      // Dropping the attribute once the last group is gone leaves the item as it was before any
      // addOption.
      if (groups.isEmpty()) {
        item.removeAttribute(AbstractOptionItem.GROUPS_KEY);
      }
    }
  }

  public boolean containsOption(final AbstractOptionItem item) {
    return items != null && items.contains(item);
  }
  
  /**
   * Returns a read-only iterator over the items of this group.
   */
  public Iterator iterator() {
    // A group that never received an item yields an empty iterator.
    if (items == null) {
      return Collections.EMPTY_LIST.iterator();
    } else {
      // The wrapper makes remove throw UnsupportedOperationException, because removing through the
      // set's own iterator would skip the groups attribute update that removeOption does.
      return new Iterator() {
        final Iterator delegate = items.iterator();

        public void remove() {
          throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
          return delegate.hasNext();
        }

        public Object next() {
          return delegate.next();
        }
      };
    }
  }

  public Object getValue(final String property) {
    return values.getProperty(property);
  }

  public void removeValue(final String property) {
    values.removeProperty(property);
  }

  /**
   * Named values go straight to the ObservableModel, which notifies the listeners registered
   * through the methods below.
   */
  public void setValue(final String property, final Object value) {
    values.setProperty(property, value);
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    values.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    values.removePropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(final String property, final PropertyChangeListener listener) {
    values.addPropertyChangeListener(property, listener);
  }

  public void removePropertyChangeListener(final String property, final PropertyChangeListener listener) {
    values.removePropertyChangeListener(property, listener);
  }
}
