/*
 * Wraps BinaryHeap as a queue of objects with double priorities, storing each object's heap handle
 * through listener on enqueue and clearing it on dequeue or remove. Lookups read the handle back
 * from nodeMap, so listener must write to the same storage nodeMap reads.
 */
package app.graph.queue;

public class DijkstraQueue {

	private BinaryHeap heap;
	private y.slotmap.DataMap nodeMap;
	private y.slotmap.Accessible listener;

	public DijkstraQueue(int maxNodeNumber, y.slotmap.DataMap nodeMap, y.slotmap.Accessible listener) {
		this.nodeMap = nodeMap;
		this.listener = listener;
		heap = new BinaryHeap(maxNodeNumber);
	}

	public void enqueue(Object object, double priority) {
		BinaryHeap.BinaryHeapNode node = heap.insert(priority,object);
		listener.setObject(object,node);
	}

	/**
	 * The object must be queued; with no stored handle the heap call fails on null.
	 */
	public void decreaseKey(Object object, int newPrio) {
		BinaryHeap.BinaryHeapNode node = (BinaryHeap.BinaryHeapNode)nodeMap.getObject(object);
		heap.decreaseKey(node,newPrio);
	}
	public void increaseKey(Object object, int newPrio) {
		BinaryHeap.BinaryHeapNode node = (BinaryHeap.BinaryHeapNode)nodeMap.getObject(object);
		heap.increaseKey(node,newPrio);
	}

	public void setKey(Object object, int newPrio){
		BinaryHeap.BinaryHeapNode node = (BinaryHeap.BinaryHeapNode)nodeMap.getObject(object);
		heap.updateKey(node,newPrio);
	}

	public Object dequeue() {
		BinaryHeap.BinaryHeapNode node = heap.peek();
		heap.remove(node);
		Object object = node.value;
		listener.setObject(object,null);
		return object;
	}

	public Object peekValue() {
		return heap.peek().value;
	}
	public double peekKey() {
		return heap.peek().key;
	}

	/**
	 * Relies on dequeue and remove writing null for objects that leave.
	 */
	public boolean contains(Object object) {
		return (nodeMap.getObject(object)!=null);
	}

	public boolean isEmpty() {
		return heap.isEmpty();
	}

	public int size() {
		return heap.getSize();
	}

	public double getKey(Object object) {
		return (((BinaryHeap.BinaryHeapNode)(nodeMap.getObject(object))).key);
	}

	public void remove(Object object) {
		BinaryHeap.BinaryHeapNode node = (BinaryHeap.BinaryHeapNode)nodeMap.getObject(object);
		heap.remove(node);
		listener.setObject(object,null);
	}

	/**
	 * Dequeues one by one so every stored handle is set to null before the heap is cleared.
	 */
	public void clear() {
		while(!isEmpty()){
			dequeue();
		}
		heap.clear();
	}

	/**
	 * Drops all references; any later call fails until a new queue is made.
	 */
	public void reset() {
		nodeMap = null;
		listener = null;
		heap = null;
	}

}
