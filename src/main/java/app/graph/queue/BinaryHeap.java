/*
 * Binary min-heap on double keys stored from slot 1 of an array; each insert returns a
 * BinaryHeapNode holding its current slot, so key changes and removal reach the entry directly.
 * Every move inside siftUp and siftDown rewrites the moved node's index field to keep that handle
 * valid.
 */
package app.graph.queue;

import app.graph.util.Log;

class BinaryHeap {

	private BinaryHeapNode[] nodes;
	private int size;
	private int cap;

	public BinaryHeap(int initialCapacity){
		// Two spare slots: slot 0 is the siftUp sentinel and siftDown writes one past the last
		// entry.
		nodes = new BinaryHeapNode[initialCapacity+2];
		size = 0;
		cap = initialCapacity;
	}

	public BinaryHeapNode insert(double key, Object val){
		if (size == cap){
			cap = cap+1024;
			BinaryHeapNode [] tmp = new BinaryHeapNode[cap+2];
			System.arraycopy(nodes,0,tmp,0,nodes.length);
			nodes =tmp;
		}
		size++;
		BinaryHeapNode n = new BinaryHeapNode(key,val,size);
		siftUp(size,n);
		return n;
	}

	public void clear(){
		for (int i=1;i<=size;++i){
			nodes[i] = null;
		}
		size = 0;
	}

	//heap routines; slot 0 serves as sentinel
	public void siftUp(int index, BinaryHeapNode inserted){
		// The entry parked at slot 0 ends the climb at the root without a bounds check. Example:
		// keys 2 and 5 in slots 1 and 2, inserting 1 at slot 3 moves 2 down to slot 3, then meets
		// itself at slot 0 and stops at slot 1.
		nodes[0] = inserted;
		int parentIndex = index/2;
		BinaryHeapNode parent = nodes[parentIndex];

		while(parent.key>inserted.key){
			nodes[index] = parent;
			parent.index = index;
			index = parentIndex;
			parentIndex>>=1;
			parent = nodes[parentIndex];
		}
		nodes[index]=inserted;
		inserted.index = index;
	}

	public void siftDown(int index, BinaryHeapNode top){
		// children of i are at 2i and 2i+1
		int rightIndex = index<<1;
		BinaryHeapNode right = null;

		nodes[size+1]=nodes[size];

		while (rightIndex<=size){
			right = nodes[rightIndex];

			// right becomes the smaller of the two children; on a tie the left one stays.
			if (rightIndex<size && (nodes[rightIndex+1].key < right.key))
				right = nodes[++rightIndex];

			if (top.key <= right.key)
				break;

			nodes[index] = right;
			right.index = index;
			index = rightIndex;
			rightIndex<<=1;
		}

		nodes[index] = top;
		top.index = index;

	}

	public void remove(BinaryHeapNode n){
		BinaryHeapNode last = nodes[size];
		nodes[size] = null;
		size--;

		// Removing the last entry needs no repair; otherwise the last entry takes the freed slot
		// and moves down if its key is larger, up if not.
		if (n!=last)
			if (last.key > n.key)
				siftDown(n.index,last);
			else
				siftUp(n.index,last);
	}

	public void decreaseKey(BinaryHeapNode n, double newKey){
		n.key = newKey;
		siftUp(n.index,n);
	}

	public void increaseKey(BinaryHeapNode n, double newKey){
		n.key = newKey;
		siftDown(n.index,n);
	}

	/**
	 * An equal key goes through increaseKey, whose siftDown leaves it in place.
	 */
	public void updateKey(BinaryHeapNode n, double newKey){
		if (newKey<n.key){
			decreaseKey(n,newKey);
		} else {
			increaseKey(n,newKey);
		}
	}

	public BinaryHeapNode peek(){
		return nodes[1];
	}

	public boolean isEmpty(){
		return size==0;
	}

	public int getSize(){
		return size;
	}

	public boolean checkHeap() {
		for(int i=2;i<=size;++i){
			if(nodes[i].key < nodes[i/2].key){
				Log.warn("check failed at " + i);
				Log.warn("child = " + nodes[i].key + " parent = " + nodes[i/2].key);
				return false;
			}
		}
		return true;
	}

	private double keyAt(int idx){
		return (nodes[idx]==null ? Double.NaN : nodes[idx].key);
	}
	private Object valueAt(int idx){
		return (nodes[idx]==null ? null : nodes[idx].value);
	}

	static class BinaryHeapNode {
		double key;
		Object value;
		int index;

		BinaryHeapNode(double key, Object value, int index){
			this.key = key;
			this.value = value;
			this.index = index;
		}

	}

}
