package y.slotmap;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Doubly linked list of cells.
 */
public class aa implements Collection {
	// number of elements
	private int do_;
	// first cell
	private r if_;
	// last cell
	private r a;

	static {
		// Runs once when the class loads; the object is created only for its constructor's side
		// effects.
		new y.d.o();
	}

	public aa() {
	}

	public aa(final Collection collection) {
		this(collection.iterator());
	}

	public aa(final Iterator iterator) {
		while (iterator.hasNext()) {
			new_(iterator.next());
		}
	}

	public aa(final g cursor) {
		cursor.int_();
		while (cursor.do_()) {
			new_(cursor.for_());
			cursor.if_();
		}
	}

	public aa(final g cursor,
			  final q filter) {
		cursor.int_();
		while (cursor.do_()) {
			if (filter.if_(cursor.for_())) {
				new_(cursor.for_());
			}
			cursor.if_();
		}
	}

	/**
	 * Prepending from the last element to the first keeps the array order: [A,B,C] gives A,B,C.
	 */
	public aa(final Object[] elements) {
		for (int i = elements.length - 1; i >= 0; i--) {
			for_(elements[i]);
		}
	}

	/**
	 * Prepends the specified element to the beginning of this list.
	 */
	public r for_(final Object o) {
		final r cell = if__6(o);
		if (if_ == null) {
			a = cell;
			if_ = cell;
		} else {
			// In a cell, do_ links to the previous cell and a links to the next one.
			if_.do_ = cell;
			cell.a = if_;
			if_ = cell;
		}
		do_++;
		return cell;
	}

	/**
	 * Appends the specified element to the end of this list.
	 */
	public r new_(final Object o) {
		final r cell = if__6(o);
		if (a == null) {
			a = cell;
			if_ = cell;
		} else {
			a.a = cell;
			cell.do_ = a;
			a = cell;
		}
		do_++;
		return cell;
	}

	/**
	 * Links the given cell at the end of this list.
	 */
	public void for__2(final r cell) {
		// Clears the cell's old links so a cell taken from another list cannot keep stale
		// neighbours.
		cell.do_ = null;
		cell.a = null;
		if (a == null) {
			a = cell;
			if_ = cell;
		} else {
			a.a = cell;
			cell.do_ = a;
			a = cell;
		}
		do_++;
	}

	/**
	 * Links the given cell at the beginning of this list.
	 */
	public void byte_(final r cell) {
		cell.do_ = null;
		cell.a = null;
		if (if_ == null) {
			a = cell;
			if_ = cell;
		} else {
			if_.do_ = cell;
			cell.a = if_;
			if_ = cell;
		}
		do_++;
	}

	/**
	 * Appends the specified element to the end of this list.
	 */
	public boolean add(final Object o) {
		new_(o);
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
		if (collection instanceof aa) {
			// When the source is another aa, the loop walks its cells directly instead of using an
			// iterator.
			for (r cell = ((aa) collection).else_(); cell != null; cell = cell.do_()) {
				if (add(cell.a())) {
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
	public void a(final g cursor) {
		for (; cursor.do_(); cursor.if_()) {
			new_(cursor.for_());
		}
	}

	/**
	 * Inserts a given Object before a given cell.
	 * @param o The object to insert
	 * @param next the cell to insert the object before
	 * @return the newly inserted cell
	 */
	public r if_(final Object o, final r next) {
		if (next == if_) {
			return for_(o);
		} else if (next == null) {
			return new_(o);
		} else {
			final r cell = if__6(o);
			if__2(cell, next);
			return cell;
		}
	}

	/**
	 * Links the given cell before another cell.
	 */
	public void if__2(final r cell, final r next) {
		if (next == null) {
			byte_(cell);
		} else if (next == if_) {
			byte_(cell);
		} else {
			if (a == null) {
				cell.do_ = null;
				cell.a = null;
				a = cell;
				if_ = cell;
			} else {
				// A non-null next is assumed to be a cell of this list that is not the head, so
				// previous is never null here.
				final r previous = next.do_;
				next.do_ = cell;
				cell.a = next;
				previous.a = cell;
				cell.do_ = previous;
			}
			do_++;
		}
	}

	/**
	 * Links the given cell after another cell.
	 */
	public void a(final r cell, final r prev) {
		if (prev == null) {
			for__2(cell);
		} else if (prev == a) {
			for__2(cell);
		} else {
			if (if_ == null) {
				cell.do_ = null;
				cell.a = null;
				a = cell;
				if_ = cell;
			} else {
				// A prev that is not the tail always has a following cell, so following is never
				// null.
				final r following = prev.a;
				prev.a = cell;
				cell.a = following;
				following.do_ = cell;
				cell.do_ = prev;
			}
			do_++;
		}
	}

	/**
	 * Inserts a given Object after a given cell.
	 */
	public r a(final Object o, final r prev) {
		if (prev == a) {
			return new_(o);
		} else if (prev == null) {
			return for_(o);
		} else {
			final r cell = if__6(o);
			a(cell, prev);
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
	public Object new__2() {
		// An empty list throws NullPointerException here, as do byte__2, if__3 and int_.
		return if_.if_;
	}

	/**
	 * Removes and returns the first element.
	 */
	public Object if__3() {
		final Object o = new__2();
		a(else_());
		return o;
	}

	public r do_(final Object o) {
		return for_(o);
	}

	public Object char_() {
		return new__2();
	}

	/**
	 * Returns the last element.
	 */
	public Object byte__2() {
		return a.if_;
	}

	/**
	 * Removes and returns the last element.
	 */
	public Object int_() {
		return a(a);
	}

	/**
	 * Returns the element at the given position or <code>null</code>.
	 */
	public Object a(final int index) {
		int position = 0;
		r cell = if_;
		while (cell != null) {
			if (index == position) {
				return cell.if_;
			}
			cell = cell.a;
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
	public int a(final Object o) {
		int result = 0;
		r cell = if_;
		while (cell != null) {
			// The NullPointerException catch handles null elements: a null cell matches only a
			// null argument; any other NPE is rethrown.
			try {
				if (cell.if_.equals(o)) {
					return result;
				}
			} catch (final NullPointerException e) {
				if (cell.if_ == null && o == null) {
					return result;
				}
				throw e;
			}
			cell = cell.a;
			result++;
		}
		return -1;
	}

	public r else_() {
		return if_;
	}

	public r try_() {
		return a;
	}

	public r do__2(final r cell) {
		return cell.a;
	}

	public r int__2(final r cell) {
		return cell.do_;
	}

	/**
	 * Cyclic step: after the tail it wraps back to the head, and try__2 wraps from the head to the
	 * tail.
	 */
	public r new__3(final r cell) {
		if (cell.a == null) {
			return if_;
		} else {
			return cell.a;
		}
	}

	public r try__2(final r cell) {
		if (cell.do_ == null) {
			return a;
		} else {
			return cell.do_;
		}
	}

	public Object if__4(final r cell) {
		return cell.if_;
	}

	public void a(final r cell,
				  final Object value) {
		cell.if_ = value;
	}

	/**
	 * Removes the first cell holding an element equal to the specified one.
	 */
	public boolean remove(final Object o) {
		final r cell = int__3(o);
		if (cell != null) {
			a(cell);
			return true;
		}
		return false;
	}

	public boolean removeAll(final Collection c) {
		final int s = size();
		final Set remSet = new HashSet(c);
		// The cell is unlinked but keeps its own links, so advancing from a removed cell still
		// reaches the rest of the list.
		for (r cell = else_(); cell != null; cell = cell.do_()) {
			if (remSet.contains(cell.a())) {
				a(cell);
			}
		}
		return s != size();
	}

	public boolean retainAll(final Collection c) {
		final int s = size();
		final Set retSet = new HashSet(c);
		for (r cell = else_(); cell != null; cell = cell.do_()) {
			if (!retSet.contains(cell.a())) {
				a(cell);
			}
		}
		return s != size();
	}

	/**
	 * Unlinks the given cell and returns its element.
	 */
	public Object a(final r cell) {
		// The cell must belong to this list; the size is decremented without any check, so
		// removing the same cell twice corrupts do_.
		if (cell != if_) {
			cell.do_.a = cell.a;
		} else {
			if_ = cell.a;
		}
		if (cell != a) {
			cell.a.do_ = cell.do_;
		} else {
			a = cell.do_;
		}
		do_--;
		return cell.if_;
	}

	/**
	 * Removes the element at the cursor's position.
	 */
	public Object if__5(final g cursor) {
		return a(((a_2) cursor).a);
	}

	public g a() {
		return new a_2();
	}

	public Iterator iterator() {
		return y.d.i.a(a());
	}

	public boolean contains(final Object o) {
		return int__3(o) != null;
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
	public r int__3(final Object o) {
		for (r cell = if_; cell != null; cell = cell.a) {
			try {
				if (cell.if_.equals(o)) {
					return cell;
				}
			} catch (final NullPointerException e) {
				if (cell.if_ == null && o == null) {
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
		for (r cell = if_; cell != a; cell = cell.a) {
			ret.append(cell.if_);
			ret.append(',');
		}
		if (a != null) ret.append(a.if_);
		ret.append(']');
		return ret.toString();
	}

	public Object[] toArray() {
		final Object[] elements = new Object[size()];
		int i = 0;
		r cell = if_;
		while (cell != null) {
			elements[i] = cell.if_;
			cell = cell.a;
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
		for (r cell = if_; cell != null; cell = cell.a) {
			elements[i++] = cell.if_;
		}
		return elements;
	}

	/**
	 * Returns a <code>Vector</code> of the same objects in the list.
	 *
	 * @return a new <code>Vector</code> with the objects in the list.
	 */
	public Vector case_() {
		final Vector vector = new Vector(size());
		for (r cell = if_; cell != null; cell = cell.a) {
			vector.addElement(cell.if_);
		}
		return vector;
	}

	/**
	 * Reverses the order of this list.
	 */
	public void for__3() {
		// After each swap the old next is in do_, so following do_ still moves forward through the
		// list.
		for (r cell = if_; cell != null; cell = cell.do_) {
			final r t = cell.a;
			cell.a = cell.do_;
			cell.do_ = t;
		}
		final r first = if_;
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
	public void a(final Comparator com) {
		if (do_ > 1) {
			// Two elements with a comparator are swapped in place; all other cases copy to an
			// array, sort it, and write the values back into the same cells.
			if ((do_ == 2) && (com != null)) {
				if ((0 < com.compare(if_.if_, a.if_))) {
					final Object t = if_.if_;
					if_.if_ = a.if_;
					a.if_ = t;
				}
			} else {
				final Object[] sorted = toArray();
				Arrays.sort(sorted, com);
				int i = 0;
				r cell = if_;
				while (cell != null) {
					cell.if_ = sorted[i];
					cell = cell.a;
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
	public void do__3() {
		if (do_ > 1) {
			final Object[] sorted = toArray();
			Arrays.sort(sorted);
			int i = 0;
			r cell = if_;
			while (cell != null) {
				cell.if_ = sorted[i];
				cell = cell.a;
				i++;
			}
		}
	}

	/**
	 * Moves all contents of <code>other</code> into this list.
	 * After all items are moved, the specified list gets cleared.
	 */
	public void a(final aa other) {
		// The cells are moved over rather than copied, and other is left empty; passing this list
		// itself would double do_.
		if (if_ == null) {
			if_ = other.if_;
			a = other.a;
		} else if (other.if_ != null) {
			a.a = other.if_;
			other.if_.do_ = a;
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
	private r if__6(final Object o) {
		return new r(o);
	}

	/**
	 * Cursor over the cells of this list.
	 */
	public class a_2 implements g {
		/**
		 * The current cell; null means the cursor is past either end.
		 */
		r a;

		protected a_2() {
			int_();
		}

		public boolean do_() {
			return a != null;
		}

		public void if_() {
			a = a.a;
		}

		public void try_() {
			a = a.do_;
		}

		public void int_() {
			a = aa.this.if_;
		}

		public void a() {
			a = aa.this.a;
		}

		public int new_() {
			return aa.this.do_;
		}

		/**
		 * Returns the current element in the iteration.
		 */
		public Object for_() {
			return a.if_;
		}
	}

}
