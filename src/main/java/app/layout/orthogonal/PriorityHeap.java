package app.layout.orthogonal;

/** An efficient implementation of a priority queue.
* WARNING: This priority queue <b>never</b> doubles its size!
* So, it is the responsibility of the user to always ensure
* that it has always enough space.
*/
class PriorityHeap {
	/**
	 * One-based binary heap; slot 0 is a sentinel for siftUp and slot count+1 is scratch for
	 * siftDown.
	 */
	private SearchEntry[] heap;
	private int count;

	/** Constructs an priority heap with no entry.
	 * @param maxCardinality the maximum number of heap entries
	 */
	public PriorityHeap(int maxCardinality) {
		// Two extra slots for the sentinel and the scratch slot; inserting more than
		// maxCardinality entries overflows the array.
		heap = new SearchEntry[maxCardinality+2];
		count = 0;
	}

	/** Inserts an entry into the queue with the given key.
	* @param key the sorting key of the entry
	* @param value the entry
	*/
	public void insert(int key, SearchEntry value) {
		count++;
		value.distance = key;
		// Each entry records its slot so remove and updateKey can find it without searching.
		value.heapSlot = count;
		siftUp(count, value);
	}

	/** Empties the queue. The current entries are lost.
	*/
	public void clear() {
		for (int i = 1; i <= count; i++) {
			heap[i] = null;
		}
		count = 0;
	}

	/* The siftUp-Method.  Searches rightful place of entry e starting
	 * from hole, i.e. node on index hole.
	 */
	public void siftUp(int hole, SearchEntry e) {
		// The sentinel stops the loop at the root, because the root's parent is slot 0, which
		// holds e itself.
		heap[0] = e;
		int parent = hole / 2;
		SearchEntry eParent = heap[parent];

		while (eParent.distance > e.distance) {
			heap[hole] = eParent;
			eParent.heapSlot = hole;
			hole = parent;
			parent /= 2;
			eParent = heap[parent];
		}
		heap[hole] = e;
		e.heapSlot = hole;
	}

	/* The siftDown-Method.  Searches rightful place of entry e starting
	 * from hole, i.e. node on index hole.
	 */
	public void siftDown(int hole, SearchEntry e) {
		int child = hole << 1;
		// Copies the last entry one slot past the end so comparing heap[child+1] stays within
		// filled slots.
		heap[count+1] = heap[count];

		while (child <= count) {
			// Determine smaller child
			SearchEntry c = heap[child];
			// Compares only when a right child exists.
			if (child < count && heap[child+1].distance < c.distance) {
				c = heap[++child];
			}

			if (e.distance > c.distance) {
				heap[hole] = c;
				c.heapSlot = hole;
				hole = child;
				child <<= 1;
			} else {
				break;
			}
		}
		heap[hole] = e;
		e.heapSlot = hole;
	}


	/** This function removes the given element from
	* the queue. Note: This function should only be called
	* if you have an reference to this element and <b>sure</b>
	* that the element is in the queue!
	* @param entry the entry to delete
	*/
	public void remove(SearchEntry entry) {
		SearchEntry last = heap[count];
		heap[count] = null;
		count--;

		// The last entry fills the hole left by entry and moves down or up depending on its key.
		if (entry != last) {
			if (last.distance > entry.distance) {
				siftDown(entry.heapSlot, last);
			} else {
				siftUp(entry.heapSlot, last);
			}
		}
	}

	/** Decreases the key of an specified entry.
	*
	* @param entry The entry to lower the key.
	* @param newKey The new key of the delivered entry
	*/
	public void updateKey(SearchEntry entry, int newKey) {
		// Sifts up only, so newKey must not be larger than the current key.
		entry.distance = newKey;
		siftUp(entry.heapSlot, entry);
	}

	/** Returns the smallest entry.
	* @return the smallest entry.
	*/
	public SearchEntry peek() {
		// Slot 1 holds the minimum; it is null on an empty heap only if the heap was cleared or
		// never filled.
		return heap[1];
	}

	/** Returns true  if the queue is empty
	* @return true if the queue is empty
	*/
	public boolean isEmpty() {
		return (count == 0);
	}

	/** Returns the number of entries in the queue
	* @return the number of entries in the queue
	*/
	public int size() {
		return count;
	}
}
