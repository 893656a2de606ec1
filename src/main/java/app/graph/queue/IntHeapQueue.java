/*
 * Node priority queue with integer keys over IntHeap, keeping each queued node's HeapNode in an
 * array indexed by node index. A non-null slot marks membership. Poll and remove clear it after
 * the heap drops the entry, and key changes go straight to the stored HeapNode.
 */
package app.graph.queue;

import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class IntHeapQueue implements NodeIntQueue {

	private IntHeap heap;
	private IntHeap.HeapNode[] nodes;
	private Graph2 graph;

	public IntHeapQueue(final Graph2 graph){
		this.graph = graph;
		this.heap = new IntHeap(graph.nodeCount());
		// Starts at the node count; insert grows it when a node index lies past the end.
		this.nodes = new IntHeap.HeapNode[graph.nodeCount()];
	}

	/**
	 * addNode runs before the slot is stored. On overflow the array grows to the larger of twice
	 * its length and index + 1, so length 4 and index 9 give 10, and a zero-length start is
	 * covered too.
	 */
	public void insert(final Node node, final int key){
		IntHeap.HeapNode heapNode = heap.addNode(key, node);
		try{
			this.nodes[node.index()] = heapNode;
		}catch(IndexOutOfBoundsException ex){
			IntHeap.HeapNode[] newNodes = new IntHeap.HeapNode[Math.max(2 * this.nodes.length, node.index() + 1)];
			System.arraycopy(this.nodes, 0, newNodes, 0, this.nodes.length);
			this.nodes = newNodes;
			this.nodes[node.index()] = heapNode;
		}
	}

	/**
	 * Expects a key no greater than the current one, as IntHeap.decreaseKey only sifts up;
	 * updateKey accepts either direction.
	 */
	public void decreaseKey(final Node node, final int key){
		IntHeap.HeapNode heapNode = this.nodes[node.index()];
		heap.decreaseKey(heapNode, key);
	}

	public void increaseKey(final Node node, final int key){
		IntHeap.HeapNode heapNode = this.nodes[node.index()];
		heap.increaseKey(heapNode, key);
	}

	public void updateKey(final Node node, final int key){
		heap.updateKey(this.nodes[node.index()], key);
	}

	/**
	 * Takes the root HeapNode, removes it from the heap, then frees the node's slot; requires a
	 * non-empty queue.
	 */
	public Node poll(){
		IntHeap.HeapNode heapNode = heap.peekNode();
		heap.removeNode(heapNode);
		Node node = (Node)heapNode.value;
		this.nodes[node.index()] = null;
		return node;
	}

	public Node peek(){
		return (Node)heap.peekNode().value;
	}

	public int minKey(){
		return heap.peekNode().key;
	}

	/**
	 * The index test comes first, so nodes beyond the array read as absent.
	 */
	public boolean contains(final Node node){
		return (node.index() < this.nodes.length && this.nodes[node.index()] != null);
	}

	public void remove(final Node node){
		heap.removeNode(this.nodes[node.index()]);
		this.nodes[node.index()] = null;
	}

	/**
	 * Nulls the slots of queued nodes currently in the graph, then empties the heap.
	 */
	public void clear2(){
		for(NodeCursor cursor = this.graph.nodes(); cursor.ok(); cursor.next()){
			if(this.contains(cursor.node())){
				this.nodes[cursor.node().index()] = null;
			}
		}
		heap.clear();
	}

	public boolean isEmpty2(){
		return heap.isEmpty();
	}

	public int size(){
		return heap.size();
	}

	public int priorityOf(final Node node){
		return this.nodes[node.index()].key;
	}

	/**
	 * Ignored.
	 */
	public void dispose(){
	}

}
