package y.slotmap;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * Doubly linked list of cells.
 */
public class CandidateList implements Collection {
	// number of elements
	private int do_;
	// first cell
	private ListCell if_;
	// last cell
	private ListCell a;

	public CandidateList() {
	}

	public CandidateList(final Collection collection) {
		this(collection.iterator());
	}

	public CandidateList(final Iterator iterator) {
		while (iterator.hasNext()) {
			addLast(iterator.next());
		}
	}

	public CandidateList(final BendCursor cursor) {
		cursor.toFirst();
		while (cursor.ok()) {
			addLast(cursor.current());
			cursor.next();
		}
	}

	public CandidateList(final BendCursor cursor,
			  final DataMap filter) {
		cursor.toFirst();
		while (cursor.ok()) {
			if (filter.getBoolean(cursor.current())) {
				addLast(cursor.current());
			}
			cursor.next();
		}
	}

	/**
	 * Prepending from the last element to the first keeps the array order: [A,B,C] gives A,B,C.
	 */
	public CandidateList(final Object[] elements) {
		for (int i = elements.length - 1; i >= 0; i--) {
			addFirst(elements[i]);
		}
	}

	/**
	 * Prepends the specified element to the beginning of this list.
	 */
	public ListCell addFirst(final Object o) {
		final ListCell cell = createCell(o);
		if (if_ == null) {
			a = cell;
			if_ = cell;
		} else {
			// In a cell, prev links to the previous cell and next links to the next one.
			if_.prev = cell;
			cell.next = if_;
			if_ = cell;
		}
		do_++;
		return cell;
	}

	/**
	 * Appends the specified element to the end of this list.
	 */
	public ListCell addLast(final Object o) {
		final ListCell cell = createCell(o);
		if (a == null) {
			a = cell;
			if_ = cell;
		} else {
			a.next = cell;
			cell.prev = a;
			a = cell;
		}
		do_++;
		return cell;
	}

	/**
	 * Links the given cell at the end of this list.
	 */
	public void addLastCell(final ListCell cell) {
		// Clears the cell's old links so a cell taken from another list cannot keep stale
		// neighbours.
		cell.prev = null;
		cell.next = null;
		if (a == null) {
			a = cell;
			if_ = cell;
		} else {
			a.next = cell;
			cell.prev = a;
			a = cell;
		}
		do_++;
	}

	/**
	 * Links the given cell at the beginning of this list.
	 */
	public void addFirstCell(final ListCell cell) {
		cell.prev = null;
		cell.next = null;
		if (if_ == null) {
			a = cell;
			if_ = cell;
		} else {
			if_.prev = cell;
			cell.next = if_;
			if_ = cell;
		}
		do_++;
	}

	/**
	 * Appends the specified element to the end of this list.
	 */
	public boolean add(final Object o) {
		addLast(o);
		return true;
	}

	/**
	 * This method adds all elements from <code>collection</code> to <code>this</code> list.
	 * The elements are appended, maintaining their order.
	 *
	 * @param collection the collection to add
	 * @return true, if <code>this</code> list has changed, i.e. at least one element has been added.
	 */
	public boolean addAll(final Collection collection) {
		boolean modified = false;
		if (collection instanceof CandidateList) {
			// When the source is another CandidateList, the loop walks its cells directly instead
			// of using an iterator.
			for (ListCell cell = ((CandidateList) collection).firstCell(); cell != null; cell = cell.getNext()) {
				if (add(cell.getValue())) {
					modified = true;
				}
			}
		} else {
			for (final Iterator iter = collection.iterator(); iter.hasNext();) {
				final Object o = iter.next();
				if (add(o)) {
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Appends all elements from the current position of the cursor onward.
	 */
	public void addAll(final BendCursor cursor) {
		for (; cursor.ok(); cursor.next()) {
			addLast(cursor.current());
		}
	}

	/**
	 * Inserts a given Object before a given cell.
	 * @param o The object to insert
	 * @param next the cell to insert the object before
	 * @return the newly inserted cell
	 */
	public ListCell insertBefore(final Object o, final ListCell next) {
		if (next == if_) {
			return addFirst(o);
		} else if (next == null) {
			return addLast(o);
		} else {
			final ListCell cell = createCell(o);
			insertCellBefore(cell, next);
			return cell;
		}
	}

	/**
	 * Links the given cell before another cell.
	 */
	public void insertCellBefore(final ListCell cell, final ListCell next) {
		if (next == null) {
			addLastCell(cell);
		} else if (next == if_) {
			addFirstCell(cell);
		} else {
			if (a == null) {
				cell.prev = null;
				cell.next = null;
				a = cell;
				if_ = cell;
			} else {
				// A non-null next is assumed to be a cell of this list that is not the head, so
				// previous is never null here.
				final ListCell previous = next.prev;
				next.prev = cell;
				cell.next = next;
				previous.next = cell;
				cell.prev = previous;
			}
			do_++;
		}
	}

	/**
	 * Links the given cell after another cell.
	 */
	public void insertCellAfter(final ListCell cell, final ListCell prev) {
		if (prev == null) {
			addFirstCell(cell);
		} else if (prev == a) {
			addLastCell(cell);
		} else {
			if (if_ == null) {
				cell.prev = null;
				cell.next = null;
				a = cell;
				if_ = cell;
			} else {
				// A prev that is not the tail always has a following cell, so following is never
				// null.
				final ListCell following = prev.next;
				prev.next = cell;
				cell.next = following;
				following.prev = cell;
				cell.prev = prev;
			}
			do_++;
		}
	}

	/**
	 * Inserts a given Object after a given cell.
	 */
	public ListCell insertAfter(final Object o, final ListCell prev) {
		if (prev == a) {
			return addLast(o);
		} else if (prev == null) {
			return addFirst(o);
		} else {
			final ListCell cell = createCell(o);
			insertCellAfter(cell, prev);
			return cell;
		}
	}

	public int size() {
		return do_;
	}

	public boolean isEmpty() {
		return do_ == 0;
	}

	public void clear() {
		a = null;
		if_ = null;
		do_ = 0;
	}

	/**
	 * Returns the first element.
	 */
	public Object first() {
		// An empty list throws NullPointerException here, as do last, pop and popLast.
		return if_.value;
	}

	/**
	 * Removes and returns the first element.
	 */
	public Object pop() {
		final Object o = first();
		removeCell(firstCell());
		return o;
	}

	/**
	 * Returns the last element.
	 */
	public Object last() {
		return a.value;
	}

	/**
	 * Removes and returns the last element.
	 */
	public Object popLast() {
		return removeCell(a);
	}

	/**
	 * Returns the element at the given position or <code>null</code>.
	 */
	public Object elementAt(final int index) {
		int position = 0;
		ListCell cell = if_;
		while (cell != null) {
			if (index == position) {
				return cell.value;
			}
			cell = cell.next;
			position++;
		}
		return null;
	}

	/**
	 * This implementation makes a linear search in the list over all elements. Thus it needs
	 * time proportional to the list's size, that is the worst-case time complexity is O(n)
	 * where n is the number of elements in the list.<br>
	 * Object equality is being tested using the <code>equals()</code> method of each list element.
	 */
	public int indexOf(final Object o) {
		int result = 0;
		ListCell cell = if_;
		while (cell != null) {
			// The NullPointerException catch handles null elements: a null cell matches only a
			// null argument; any other NPE is rethrown.
			try {
				if (cell.value.equals(o)) {
					return result;
				}
			} catch (final NullPointerException e) {
				if (cell.value == null && o == null) {
					return result;
				}
				throw e;
			}
			cell = cell.next;
			result++;
		}
		return -1;
	}

	public ListCell firstCell() {
		return if_;
	}

	public ListCell lastCell() {
		return a;
	}

	public ListCell succCell(final ListCell cell) {
		return cell.next;
	}

	public ListCell predCell(final ListCell cell) {
		return cell.prev;
	}

	/**
	 * Cyclic step: after the tail it wraps back to the head, and cyclicPred wraps from the head to the
	 * tail.
	 */
	public ListCell cyclicSucc(final ListCell cell) {
		if (cell.next == null) {
			return if_;
		} else {
			return cell.next;
		}
	}

	public ListCell cyclicPred(final ListCell cell) {
		if (cell.prev == null) {
			return a;
		} else {
			return cell.prev;
		}
	}

	public Object getInfo(final ListCell cell) {
		return cell.value;
	}

	public void setInfo(final ListCell cell,
				  final Object value) {
		cell.value = value;
	}

	/**
	 * Removes the first cell holding an element equal to the specified one.
	 */
	public boolean remove(final Object o) {
		final ListCell cell = findCell(o);
		if (cell != null) {
			removeCell(cell);
			return true;
		}
		return false;
	}

	public boolean removeAll(final Collection c) {
		final int s = size();
		final Set remSet = new HashSet(c);
		// The cell is unlinked but keeps its own links, so advancing from a removed cell still
		// reaches the rest of the list.
		for (ListCell cell = firstCell(); cell != null; cell = cell.getNext()) {
			if (remSet.contains(cell.getValue())) {
				removeCell(cell);
			}
		}
		return s != size();
	}

	public boolean retainAll(final Collection c) {
		final int s = size();
		final Set retSet = new HashSet(c);
		for (ListCell cell = firstCell(); cell != null; cell = cell.getNext()) {
			if (!retSet.contains(cell.getValue())) {
				removeCell(cell);
			}
		}
		return s != size();
	}

	/**
	 * Unlinks the given cell and returns its element.
	 */
	public Object removeCell(final ListCell cell) {
		// The cell must belong to this list; the size is decremented without any check, so
		// removing the same cell twice corrupts do_.
		if (cell != if_) {
			cell.prev.next = cell.next;
		} else {
			if_ = cell.next;
		}
		if (cell != a) {
			cell.next.prev = cell.prev;
		} else {
			a = cell.prev;
		}
		do_--;
		return cell.value;
	}

	/**
	 * Removes the element at the cursor's position.
	 */
	public Object removeAt(final BendCursor cursor) {
		return removeCell(((ListCursor) cursor).cell);
	}

	public BendCursor cursor() {
		return new ListCursor();
	}

	public Iterator iterator() {
		return new CursorIterator(cursor());
	}

	public boolean contains(final Object o) {
		return findCell(o) != null;
	}

	public boolean containsAll(final Collection c) {
		for (final Iterator iter = c.iterator(); iter.hasNext();) {
			if (!contains(iter.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the cell containing the specified object.
	 *
	 * @param o The specified object.
	 * @return Returns the found cell or <code>null</code> if no such cell has been found.
	 */
	public ListCell findCell(final Object o) {
		for (ListCell cell = if_; cell != null; cell = cell.next) {
			try {
				if (cell.value.equals(o)) {
					return cell;
				}
			} catch (final NullPointerException e) {
				if (cell.value == null && o == null) {
					return cell;
				}
				throw e;
			}
		}
		return null;
	}

	public String toString() {
		final StringBuffer ret = new StringBuffer(80);
		ret.append('[');
		// Stops before the tail so that the last element is added without a trailing comma; an
		// empty list prints [].
		for (ListCell cell = if_; cell != a; cell = cell.next) {
			ret.append(cell.value);
			ret.append(',');
		}
		if (a != null) ret.append(a.value);
		ret.append(']');
		return ret.toString();
	}

	public Object[] toArray() {
		final Object[] elements = new Object[size()];
		int i = 0;
		ListCell cell = if_;
		while (cell != null) {
			elements[i] = cell.value;
			cell = cell.next;
			i++;
		}
		return elements;
	}

	/**
	 * Returns an array containing all of the elements in this list
	 * in proper sequence (from first to last element); the runtime
	 * type of the returned array is that of the specified array.<p>
	 * If the list fits in the specified array, it is returned therein.
	 * Otherwise, a new array is allocated with the runtime type of the
	 * specified array and the size of this list.
	 */
	public Object[] toArray(Object[] elements) {
		// A larger array is filled from index 0 and the rest is left as it was; no null is written
		// after the last element.
		if (elements.length < do_) {
			elements = (Object[]) Array.newInstance(elements.getClass().getComponentType(), do_);
		}
		int i = 0;
		for (ListCell cell = if_; cell != null; cell = cell.next) {
			elements[i++] = cell.value;
		}
		return elements;
	}

	/**
	 * Returns a <code>Vector</code> of the same objects in the list.
	 *
	 * @return a new <code>Vector</code> with the objects in the list.
	 */
	public Vector toVector() {
		final Vector vector = new Vector(size());
		for (ListCell cell = if_; cell != null; cell = cell.next) {
			vector.addElement(cell.value);
		}
		return vector;
	}

	/**
	 * Reverses the order of this list.
	 */
	public void reverse() {
		// After each swap the old next is in prev, so following prev still moves forward through
		// the list.
		for (ListCell cell = if_; cell != null; cell = cell.prev) {
			final ListCell t = cell.next;
			cell.next = cell.prev;
			cell.prev = t;
		}
		final ListCell first = if_;
		if_ = a;
		a = first;
	}

	/**
	 * Sorts this list according to a <code>Comparator</code>.
	 *
	 * @param com the <code>Comparator</code>. If <code>null</code> a natural order is used.
	 * @exception ClassCastException If all elements of this list cannot be
	 * 		compared using the specified comparator.
	 */
	public void sort(final Comparator com) {
		if (do_ > 1) {
			// Two elements with a comparator are swapped in place; all other cases copy to an
			// array, sort it, and write the values back into the same cells.
			if ((do_ == 2) && (com != null)) {
				if ((0 < com.compare(if_.value, a.value))) {
					final Object t = if_.value;
					if_.value = a.value;
					a.value = t;
				}
			} else {
				final Object[] sorted = toArray();
				Arrays.sort(sorted, com);
				int i = 0;
				ListCell cell = if_;
				while (cell != null) {
					cell.value = sorted[i];
					cell = cell.next;
					i++;
				}
			}
		}
	}

	/**
	 * Sorts this list according the natural order of its elements.
	 *
	 * @exception ClassCastException If all elements of this list cannot be
	 * 		compared with each other.
	 */
	public void sort() {
		if (do_ > 1) {
			final Object[] sorted = toArray();
			Arrays.sort(sorted);
			int i = 0;
			ListCell cell = if_;
			while (cell != null) {
				cell.value = sorted[i];
				cell = cell.next;
				i++;
			}
		}
	}

	/**
	 * Moves all contents of <code>other</code> into this list.
	 * After all items are moved, the specified list gets cleared.
	 */
	public void splice(final CandidateList other) {
		// The cells are moved over rather than copied, and other is left empty; passing this list
		// itself would double do_.
		if (if_ == null) {
			if_ = other.if_;
			a = other.a;
		} else if (other.if_ != null) {
			a.next = other.if_;
			other.if_.prev = a;
			a = other.a;
		}
		do_ += other.do_;
		other.a = null;
		other.if_ = null;
		other.do_ = 0;
	}

	/**
	 * Creates a new cell holding the given value.
	 */
	public ListCell createCell(final Object o) {
		return new ListCell(o);
	}

	/**
	 * Cursor over the cells of this list.
	 */
	public class ListCursor implements BendCursor {
		/**
		 * The current cell; null means the cursor is past either end.
		 */
		ListCell cell;

		protected ListCursor() {
			toFirst();
		}

		public boolean ok() {
			return cell != null;
		}

		public void next() {
			cell = cell.next;
		}

		public void prev() {
			cell = cell.prev;
		}

		public void toFirst() {
			cell = CandidateList.this.if_;
		}

		public void toLast() {
			cell = CandidateList.this.a;
		}

		public int size() {
			return CandidateList.this.do_;
		}

		/**
		 * Returns the current element in the iteration.
		 */
		public Object current() {
			return cell.value;
		}

		/**
		 * Moves to the next cell, or from the last to the first.
		 */
		public void cyclicNext() {
			cell = cyclicSucc(cell);
		}

		/**
		 * Moves to the previous cell, or from the first to the last.
		 */
		public void cyclicPrev() {
			cell = cyclicPred(cell);
		}
	}

	/**
	 * Iterator over the elements, walking a cursor of this list.
	 */
	static class CursorIterator implements Iterator {
		private final BendCursor cursor;

		CursorIterator(final BendCursor cursor) {
			this.cursor = cursor;
		}

		public boolean hasNext() {
			return cursor.ok();
		}

		public Object next() {
			if (!cursor.ok()) {
				throw new NoSuchElementException();
			}
			final Object o = cursor.current();
			cursor.next();
			return o;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

}
