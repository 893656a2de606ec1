/*
 * Binary min-heap of integer keys with attached values, stored from slot 1 of an array where a
 * slot's parent is at half its index and its children at twice it and twice plus one. Each
 * HeapNode records its current slot, and every move in siftUp and siftDown updates it. Callers
 * holding a node can therefore change its key or remove it without a search. Slot 0 and the slot
 * after the last entry serve as scratch space, which is why the array has two slots beyond
 * capacity.
 */
package app.graph.queue;

import app.graph.util.Log;

class IntHeap {

	private HeapNode[] nodes;
	private int size;
	/**
	 * Number of entries that fit before addNode grows the array, which it does in steps of 1024.
	 */
	private int capacity;

	public IntHeap(final int capacity){
		this.nodes = new HeapNode[capacity + 2];
		this.size = 0;
		this.capacity = capacity;
	}

	/**
	 * Appends at the next free slot and sifts up. Example: with capacity 4 and size 4, a fifth add
	 * raises capacity to 1028 and allocates 1030 slots.
	 */
	public HeapNode addNode(final int key, final Object value){
		if(this.size == this.capacity){
			this.capacity += 1024;
			HeapNode[] newNodes = new HeapNode[this.capacity + 2];
			System.arraycopy(this.nodes, 0, newNodes, 0, this.nodes.length);
			this.nodes = newNodes;			
		}
		this.size++;
		HeapNode n = new HeapNode(key, value, this.size);
		this.siftUp(this.size, n);
		return n;
	}

	public void clear(){
		for(int i = 1; i <= this.size; ++i){
			this.nodes[i] = null;
		}
		this.size = 0;
	}

	// precondition: this.nodes[index] is empty
	// start at bottom of heap and propogate 'value'
	// up into the heap
	public void siftUp(int index, final HeapNode value){
		// Placing value in slot 0 as a sentinel stops the loop at the root: when index reaches 1
		// the parent is slot 0, whose key equals value.key and so is not greater.
		this.nodes[0] = value;
		int parent = index / 2;

		// while parent is bigger than value, move parent
		// down
		HeapNode parentNode = this.nodes[parent];
		// The strict comparison leaves value below a parent with an equal key, so equal keys are
		// not swapped.
		while(parentNode.key > value.key){
			this.nodes[index] = parentNode;
			parentNode.index = index;

			index = parent;
			parent = parent >> 1;
			parentNode = this.nodes[parent];
		}

		this.nodes[index] = value;
		value.index = index;

		this.nodes[0] = null;
	}

	/**
	 * Fills the hole at index with value, moving the smaller child up while value's key is
	 * greater. Value may be the node already at index, as in increaseKey, because that slot is
	 * overwritten anyway.
	 */
	public void siftDown(int index, final HeapNode value){
		int leftChild = index << 1;

		this.nodes[this.size + 1] = this.nodes[this.size];
		while(leftChild <= this.size){
			HeapNode child = this.nodes[leftChild];
			// leftChild < size guarantees a right child exists; on equal child keys the left one
			// is used.
			if((leftChild < this.size) && (this.nodes[leftChild + 1].key < child.key)){
				child = this.nodes[++leftChild];				
			}

			if(value.key > child.key){ // swap
				this.nodes[index] = child;
				child.index = index;

				index = leftChild;
				leftChild = leftChild << 1;
			}else{
				break;
			}
		}

		// put the value into the hole
		this.nodes[index] = value;
		value.index = index;

		this.nodes[this.size + 1] = null;
	}

	/**
	 * Requires the node to be in the heap. The last entry fills the vacated slot, sifting down if
	 * its key is larger than the removed one and up otherwise. Example: removing key 3 from slot 2
	 * with last key 7 sifts 7 down from slot 2.
	 */
	public void removeNode(final HeapNode node){
		HeapNode lastNode = this.nodes[this.size];
		this.nodes[this.size] = null;
		--this.size;
		if(node != lastNode){
			if(lastNode.key > node.key){
				this.siftDown(node.index, lastNode);
			}else{
				this.siftUp(node.index, lastNode);
			}
		}
	}

	/**
	 * Expects newKey not above the old key; a larger key stops siftUp at once and can leave the
	 * node above smaller children. Use updateKey when the direction is unknown.
	 */
	public void decreaseKey(final HeapNode node, final int newKey){
		node.key = newKey;
		this.siftUp(node.index, node);
	}

	public void increaseKey(final HeapNode node, final int newKey){
		node.key = newKey;
		this.siftDown(node.index, node);
	}

	/**
	 * Equal keys take the increaseKey path, where siftDown leaves the node in place.
	 */
	public void updateKey(final HeapNode node, final int newKey){
		if(newKey < node.key)
			this.decreaseKey(node, newKey);
		else
			this.increaseKey(node, newKey);
	}

	/**
	 * Root entry, or null when empty, since removals and clear null the freed slots.
	 */
	public HeapNode peekNode(){
		return this.nodes[1];
	}

	public boolean isEmpty(){
		return this.size == 0;
	}

	public int size(){
		return this.size;
	}

	/**
	 * Checks that no child from slot 2 upward has a smaller key than its parent at half its index,
	 * logging and returning false at the first violation.
	 */
	public boolean checkHeap(){
		int i = 2;
		while(i <= this.size){
			if(this.nodes[i].key < this.nodes[(i / 2)].key){
				Log.print("check failed at " + i);
				Log.print("child = " + this.nodes[i].key + " parent = " + this.nodes[(i / 2)].key);
				return false;
			}
			++i;
		}
		return true;
	}

	private int keyAt(final int i){
		return (this.nodes[i] == null) ? -1 : this.nodes[i].key;
	}

	private Object valueAt(final int i){
		return (this.nodes[i] == null) ? null : this.nodes[i].value;
	}

	static class HeapNode {

		int key;
		Object value;
		/**
		 * Current slot in nodes, maintained by the heap as the entry moves.
		 */
		int index;

		HeapNode(final int key, final Object value, final int index){
			this.key = key;
			this.value = value;
			this.index = index;
		}

	}

}
