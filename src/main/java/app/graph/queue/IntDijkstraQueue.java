/*
 * Same wrapper as DijkstraQueue but over IntHeap with int priorities: enqueue stores the handle
 * returned by addNode through listener, key changes and removal fetch it back from nodeMap, and
 * dequeue and remove write null for the object that leaves.
 */
package app.graph.queue;

public class IntDijkstraQueue {

	private IntHeap heap;
	private y.slotmap.DataMap nodeMap;
	private y.slotmap.Accessible listener;

	public IntDijkstraQueue(int maxNodeNumber, y.slotmap.DataMap nodeMap, y.slotmap.Accessible listener) {
		this.nodeMap = nodeMap;
		this.listener = listener;
		heap = new IntHeap(maxNodeNumber);
	}

	public void enqueue(Object object, int priority) {
		IntHeap.HeapNode node = heap.addNode(priority,object);
		listener.setObject(object,node);
	}

	/**
	 * Expects the object to be queued; its handle is read from nodeMap.
	 */
	public void decreaseKey(Object object, int newPrio) {
		IntHeap.HeapNode node = (IntHeap.HeapNode)nodeMap.getObject(object);
		heap.decreaseKey(node,newPrio);
	}
	public void increaseKey(Object object, int newPrio) {
		IntHeap.HeapNode node = (IntHeap.HeapNode)nodeMap.getObject(object);
		heap.increaseKey(node,newPrio);
	}
	public void setKey(Object object, int newPrio) {
		IntHeap.HeapNode node = (IntHeap.HeapNode)nodeMap.getObject(object);
		heap.updateKey(node,newPrio);
	}


	public Object dequeue() {
		IntHeap.HeapNode node = heap.peekNode();
		heap.removeNode(node);
		Object object = node.value;
		listener.setObject(object,null);
		return object;
	}

	public Object peekValue() {
		return heap.peekNode().value;
	}
	public int peekKey() {
		return heap.peekNode().key;
	}

	/**
	 * True only while a non-null handle is stored, which enqueue sets and dequeue and remove
	 * clear.
	 */
	public boolean contains(Object object) {
		return nodeMap.getObject(object)!=null;
	}

	public boolean isEmpty() {
		return heap.isEmpty();
	}

	public int size() {
		return heap.size();
	}

	public int getKey(Object object) {
		return (((IntHeap.HeapNode)(nodeMap.getObject(object))).key);
	}

	public void remove(Object object) {
		IntHeap.HeapNode node = (IntHeap.HeapNode)nodeMap.getObject(object);
		heap.removeNode(node);
		listener.setObject(object,null);
	}

	/**
	 * Dequeuing each entry clears its stored handle before the heap itself is cleared.
	 */
	public void clear() {
		while(!isEmpty()){
			dequeue();
		}
		heap.clear();
	}

	/**
	 * After this every method fails on a null field.
	 */
	public void reset() {
		nodeMap = null;
		listener = null;
		heap = null;
	}
}
