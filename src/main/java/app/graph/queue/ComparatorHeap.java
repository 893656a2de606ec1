/*
 * Same array-based min-heap as BinaryHeap, but keys are arbitrary objects ordered by the
 * Comparator given at construction. Each insert returns a ComparatorHeapNode whose index field
 * tracks its slot, so updateKey and remove can start from that slot.
 */
package app.graph.queue;

import java.util.Comparator;

class ComparatorHeap {

	private ComparatorHeapNode[] nodes;
	private int size;
	private int cap;
	private Comparator comparator;

	public ComparatorHeap(int initialCapacity, Comparator comparator) {
		nodes = new ComparatorHeapNode[initialCapacity + 2];
		size = 0;
		cap = initialCapacity;
		// Every key comparison goes through this comparator, smaller meaning nearer the top.
		this.comparator = comparator;
	}

	public ComparatorHeapNode insert(Object key, Object val) {
		if (size == cap) {
			cap = cap + 1024;
			ComparatorHeapNode[] tmp = new ComparatorHeapNode[cap + 2];
			System.arraycopy(nodes, 0, tmp, 0, nodes.length);
			nodes = tmp;
		}
		size++;
		ComparatorHeapNode n = new ComparatorHeapNode(key, val, size);
		siftUp(size, n);
		return n;
	}

	public void clear() {
		// Unlike clear on BinaryHeap, this nulls the whole array, sentinel slot included.
		for (int i = nodes.length - 1; i >= 0; --i) {
			nodes[i] = null;
		}
		size = 0;
	}

	// heap routines; slot 0 serves as sentinel
	void siftUp(int index, ComparatorHeapNode inserted) {
		nodes[0] = inserted;
		int parentIndex = (index / 2);
		ComparatorHeapNode parent = nodes[parentIndex];

		// Stops at the root because the parent of slot 1 is slot 0, which holds the inserted node
		// itself and so compares as not greater.
		while (comparator.compare(parent.key, inserted.key) > 0) {
			nodes[index] = parent;
			parent.index = index;
			index = parentIndex;
			parentIndex >>= 1;
			parent = nodes[parentIndex];
		}
		nodes[index] = inserted;
		inserted.index = index;
	}

	void siftDown(int index, ComparatorHeapNode top) {
		// children of i are at 2i and 2i+1
		int rightIndex = (index << 1);
		ComparatorHeapNode right = null;

		nodes[size + 1] = nodes[size];

		while (rightIndex <= size) {
			right = nodes[rightIndex];

			// Chooses the smaller child; on a tie the left child is kept.
			if (rightIndex < size
					&& (comparator.compare(nodes[rightIndex + 1].key, right.key) < 0))
				right = nodes[++rightIndex];

			if (comparator.compare(top.key, right.key) <= 0)
				break;

			nodes[index] = right;
			right.index = index;
			index = rightIndex;
			rightIndex <<= 1;
		}

		nodes[index] = top;
		top.index = index;

	}

	public void remove(ComparatorHeapNode n) {
		ComparatorHeapNode last = nodes[size];
		nodes[size] = null;
		size--;

		// The last node fills the freed slot and sifts down if it compares greater than the
		// removed key, up otherwise; removing the last node itself needs nothing more.
		if (n != last)
			if (comparator.compare(last.key, n.key) > 0)
				siftDown(n.index, last);
			else
				siftUp(n.index, last);
	}

	public void increaseKey(ComparatorHeapNode n, Object newKey) {
		n.key = newKey;
		siftDown(n.index, n);
	}

	public void updateKey(ComparatorHeapNode n, Object newKey) {
		// Keys comparing equal go to increaseKey and stay put.
		if (comparator.compare(newKey, n.key) < 0) {
			decreaseKey(n, newKey);
		} else {
			increaseKey(n, newKey);
		}
	}

	public void decreaseKey(ComparatorHeapNode n, Object newKey) {
		n.key = newKey;
		siftUp(n.index, n);
	}

	public ComparatorHeapNode peek() {
		return nodes[1];
	}

	public boolean isEmpty() {
		return (size == 0);
	}

	public int getSize() {
		return size;
	}

	static class ComparatorHeapNode {
		Object value;
		Object key;
		int index;

		ComparatorHeapNode(Object key, Object value, int index) {
			this.key = key;
			this.value = value;
			this.index = index;
		}

	}
}
