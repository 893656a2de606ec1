package ui.option;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for option items that contain others.
 */
public abstract class OptionGroup2 implements OptionItem, OptionIterable, ChildPropertySource {

	/**
	 * List of contained items.
	 */
	private final List children;
	/**
	 * Listener for changes in contained items.
	 */
	private final ChildChangeSupport childListener;

	/**
	 * Constructor with default capacity.
	 */
	protected OptionGroup2() {
		this(10);
	}

	/**
	 * Constructor with given initial capacity.
	 * @param initialCapacity the initial capacity of the internal list of contained items
	 */
	protected OptionGroup2(final int initialCapacity) {
		children = new ArrayList(initialCapacity);
		childListener = new ChildChangeSupport(this);
	}

	/**
	 * Returns the number of contained items.
	 */
	public int getChildCount() {
		return children.size();
	}

	/**
	 * Returns the number of contained items.
	 */
	int childCount() {
		return children.size();
	}

	/**
	 * Adds the given item to the list of contained children.
	 */
	protected void addChild(final OptionItem child) {
		// Registers the group's single shared listener on each capability the child offers, so
		// events from any child reach this group's own child listeners. The same child is not
		// checked for, so adding it twice registers the listener twice and stores it twice.
		if (child instanceof BindableEditor) {
			((BindableEditor) child).addPropertyChangeListener(childListener);
		}
		if (child instanceof Describable) {
			((Describable) child).addListener(childListener);
		}
		if (child instanceof ChildPropertySource) {
			final ChildPropertySource source = (ChildPropertySource) child;
			source.addChildPropertyChangeListener(childListener);
			source.addChildVetoableChangeListener(childListener);
		}
		// The child is appended only after its listeners are attached.
		children.add(child);
	}

	/**
	 * Removes all children from the list of contained items.
	 */
	protected void removeAllChildren() {
		// Unhooks the shared listener from every capability before dropping the child, mirroring
		// addChild. A removed child therefore no longer forwards events here.
		final Iterator iterator = children.iterator();
		Object child;
		while (iterator.hasNext()) {
			child = iterator.next();
			if (child instanceof BindableEditor) {
				((BindableEditor) child).removePropertyChangeListener(childListener);
			}
			if (child instanceof Describable) {
				((Describable) child).removeListener(childListener);
			}
			if (child instanceof ChildPropertySource) {
				final ChildPropertySource source = (ChildPropertySource) child;
				source.removeChildPropertyChangeListener(childListener);
				source.removeChildVetoableChangeListener(childListener);
			}
			// Removing through the iterator keeps the loop valid while the list shrinks; on an
			// empty list nothing happens.
			iterator.remove();
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.OptionIterable#getChild(int)
	 */
	public OptionItem getChild(final int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getChildCount() - 1.
		return (OptionItem) children.get(index);
	}

	/* (non-Javadoc)
	 * @see ui.option.OptionIterable#iterator()
	 */
	public Iterator iterator() {
		// Wraps the list iterator so callers can read the children but cannot remove them and
		// bypass the listener cleanup in removeAllChildren.
		return new Iterator() {

			final Iterator delegate = children.iterator();

			public void remove() {
				// Removal is refused here; children leave only through removeAllChildren.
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

	/* (non-Javadoc)
	 * @see ui.option.ChangeEvent2#refresh()
	 */
	public void refresh() {
		// Forwards refresh to each child in insertion order.
		final Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			((OptionItem) iterator.next()).refresh();
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.ChangeEvent2#validate()
	 */
	public void validate() {
		final Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			((OptionItem) iterator.next()).validate();
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.ChangeEvent2#reset()
	 */
	public void reset() {
		final Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			((OptionItem) iterator.next()).reset();
		}
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#addChildPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addChildPropertyChangeListener(final PropertyChangeListener listener) {
		// Listeners registered here receive events forwarded from any child, including nested
		// groups, through the shared listener.
		childListener.addPropertyChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#removeChildPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removeChildPropertyChangeListener(final PropertyChangeListener listener) {
		childListener.removePropertyChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#addChildPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void addChildPropertyChangeListener(final String optionName, final PropertyChangeListener listener) {
		childListener.addPropertyChangeListener(optionName, listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#removeChildPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
	 */
	public void removeChildPropertyChangeListener(final String optionName, final PropertyChangeListener listener) {
		childListener.removePropertyChangeListener(optionName, listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#addChildVetoableChangeListener(java.beans.VetoableChangeListener)
	 */
	public void addChildVetoableChangeListener(final VetoableChangeListener listener) {
		childListener.addVetoableChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#removeChildVetoableChangeListener(java.beans.VetoableChangeListener)
	 */
	public void removeChildVetoableChangeListener(final VetoableChangeListener listener) {
		childListener.removeVetoableChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#addChildVetoableChangeListener(java.lang.String, java.beans.VetoableChangeListener)
	 */
	public void addChildVetoableChangeListener(final String optionName, final VetoableChangeListener listener) {
		childListener.addNamedVetoableChangeListener(optionName, listener);
	}

	/* (non-Javadoc)
	 * @see ui.option.ChildPropertySource#removeChildVetoableChangeListener(java.lang.String, java.beans.VetoableChangeListener)
	 */
	public void removeChildVetoableChangeListener(final String optionName, final VetoableChangeListener listener) {
		childListener.removeNamedVetoableChangeListener(optionName, listener);
	}

	/**
	 * Passes the given state to {@link AbstractOption#setAutoAdopt(boolean)} of the given item
	 * or, for a container, of every option editor contained in it (recursively).
	 */
	static void setEnabledRecursive(final boolean newState, final OptionItem item) {
		// An AbstractOption is handled directly and not descended into. Any other container is
		// walked recursively, and items that are neither are skipped.
		if (item instanceof AbstractOption) {
			((AbstractOption) item).setAutoAdopt(newState);
		} else if (item instanceof OptionIterable) {
			final Iterator iterator = ((OptionIterable) item).iterator();
			while (iterator.hasNext()) {
				setEnabledRecursive(newState, (OptionItem) iterator.next());
			}
		}
	}

	/**
	 * Passes the given state to {@link AbstractOption#setAutoCommit(boolean)} of the given item
	 * or, for a container, of every option editor contained in it (recursively).
	 */
	static void setEditableRecursive(final boolean newState, final OptionItem item) {
		// Uses the same walk as setEnabledRecursive, but sets auto-commit instead of auto-adopt.
		if (item instanceof AbstractOption) {
			((AbstractOption) item).setAutoCommit(newState);
		} else if (item instanceof OptionIterable) {
			final Iterator iterator = ((OptionIterable) item).iterator();
			while (iterator.hasNext()) {
				setEditableRecursive(newState, (OptionItem) iterator.next());
			}
		}
	}

}
