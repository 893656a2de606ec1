/*
 * Priority queue of graph nodes with double keys, built on a BinaryHeap plus an array indexed by
 * node index that holds each queued node's heap handle. The array lets key changes, removal and
 * contains reach a node's heap entry directly. Poll and remove null the slot, so a non-null slot
 * marks membership.
 */
package app.graph.queue;

import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class DoubleHeapQueue implements NodeDoubleQueue {

	private BinaryHeap heap;
	/**
	 * Heap handle per node index; sized from the node count at construction and grown on demand by
	 * insert.
	 */
	private BinaryHeap.BinaryHeapNode[] nodes;
	private Graph2 graph;

	public DoubleHeapQueue(final Graph2 graph){
		this.graph = graph;
		this.heap = new BinaryHeap(graph.nodeCount());
		this.nodes = new BinaryHeap.BinaryHeapNode[graph.nodeCount()];
	}

	/**
	 * The heap entry is created first; when the node's index lies past the array, the catch grows
	 * it to the larger of double the length and index + 1 before storing the handle. Example:
	 * length 4 and index 9 give a new length of 10. A zero-length array from an empty graph still
	 * grows to fit.
	 */
	public void insert(final Node node, final double key){
		BinaryHeap.BinaryHeapNode heapNode = heap.insert(key, node);
		try{
			this.nodes[node.index()] = heapNode;
		}catch(IndexOutOfBoundsException ex){
			BinaryHeap.BinaryHeapNode[] newNodes = new BinaryHeap.BinaryHeapNode[Math.max(2 * this.nodes.length, node.index() + 1)];
			System.arraycopy(this.nodes, 0, newNodes, 0, this.nodes.length);
			this.nodes = newNodes;
			this.nodes[node.index()] = heapNode;
		}
	}

	public void decreaseKey(final Node node, final double key){
		BinaryHeap.BinaryHeapNode heapNode = this.nodes[node.index()];
		heap.decreaseKey(heapNode, key);
	}

	public void increaseKey(final Node node, final double key){
		BinaryHeap.BinaryHeapNode heapNode = this.nodes[node.index()];
		heap.increaseKey(heapNode, key);
	}

	public void updateKey(final Node node, final double key){
		heap.updateKey(this.nodes[node.index()], key);
	}

	public Node poll(){
		BinaryHeap.BinaryHeapNode heapNode = heap.peek();
		heap.remove(heapNode);
		Node node = (Node)heapNode.value;
		this.nodes[node.index()] = null;
		return node;
	}

	public Node peek(){
		return (Node)heap.peek().value;
	}

	public double minKey(){
		return heap.peek().key;
	}

	/**
	 * Testing the length first makes nodes with indexes past the array count as absent instead of
	 * throwing.
	 */
	public boolean contains(final Node node){
		return (node.index() < this.nodes.length && this.nodes[node.index()] != null);
	}

	public void remove(final Node node){
		heap.remove(this.nodes[node.index()]);
		this.nodes[node.index()] = null;
	}

	/**
	 * Walks the graph's current nodes to null their slots, then empties the heap.
	 */
	public void clear(){
		for(NodeCursor cursor = this.graph.nodes(); cursor.ok(); cursor.next()){
			if(this.contains(cursor.node())){
				this.nodes[cursor.node().index()] = null;
			}
		}
		heap.clear();
	}

	public boolean isEmpty(){
		return heap.isEmpty();
	}

	public int size(){
		return heap.getSize();
	}

	/**
	 * Requires the node to be queued, since a cleared slot holds no handle.
	 */
	public double priorityOf(final Node node){
		return this.nodes[node.index()].key;
	}

	/**
	 * Ignored.
	 */
	public void dispose(){
	}

}
