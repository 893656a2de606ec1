/*
 * Node priority queue with object keys, ordered by a caller's Comparator inside a ComparatorHeap,
 * with a node map holding each queued node's heap handle. Insertion stores the handle, and key
 * changes and removal fetch it from the map. Poll and remove set it back to null, so contains
 * tests membership by a non-null handle. The handle's value is the node and its key is the
 * priority object.
 */
package app.graph.queue;

import java.util.Comparator;

import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class ObjectHeapQueue implements NodeObjectQueue {

	private ComparatorHeap heap;
	/**
	 * Node to heap handle; null marks a node not in the queue.
	 */
	private NodeMap handles;
	private Graph2 graph;

	public ObjectHeapQueue(final Graph2 graph, final Comparator comparator){
		// The default handle map comes from the graph, so it also covers nodes created later.
		this(graph, comparator, graph.createNodeMap());
	}

	/**
	 * A supplied map must read null for nodes not yet inserted for contains to give the right
	 * answer.
	 */
	public ObjectHeapQueue(final Graph2 graph, final Comparator comparator, final NodeMap handles){
		this.graph = graph;
		this.heap = new ComparatorHeap(graph.nodeCount(), comparator);
		this.handles = handles;
	}

	public void insert(final Node node, final Object key){
		ComparatorHeap.ComparatorHeapNode handle = this.heap.insert(node, key);
		this.handles.setObject(node, handle);
	}

	public void decreaseKey(final Node node, final Object key){
		this.heap.decreaseKey((ComparatorHeap.ComparatorHeapNode) this.handles.getObject(node), key);
	}

	public void increaseKey(final Node node, final Object key){
		this.heap.increaseKey((ComparatorHeap.ComparatorHeapNode) this.handles.getObject(node), key);
	}

	public void updateKey(final Node node, final Object key){
		this.heap.updateKey((ComparatorHeap.ComparatorHeapNode) this.handles.getObject(node), key);
	}

	/**
	 * Peeks the top handle, removes it from the heap, then clears the node's entry; requires a
	 * non-empty queue.
	 */
	public Node poll(){
		ComparatorHeap.ComparatorHeapNode handle = this.heap.peek();
		this.heap.remove(handle);
		Node node = (Node) handle.value;
		this.handles.setObject(node, null);
		return node;
	}

	public Node peek(){
		return (Node) this.heap.peek().value;
	}

	/**
	 * Key object of the top entry, read without removing it.
	 */
	public Object peekValue(){
		return this.heap.peek().key;
	}

	public void remove(final Node node){
		this.heap.remove((ComparatorHeap.ComparatorHeapNode) this.handles.getObject(node));
		this.handles.setObject(node, null);
	}

	/**
	 * Only nodes present in the graph at this moment get their entries cleared before the heap
	 * empties.
	 */
	public void clear(){
		for(NodeCursor cursor = this.graph.nodes(); cursor.ok(); cursor.next()){
			if(this.contains(cursor.node())){
				this.handles.setObject(cursor.node(), null);
			}
		}
		this.heap.clear();
	}

	public boolean contains(final Node node){
		return (this.handles.getObject(node) != null);
	}

	public boolean isEmpty(){
		return this.heap.isEmpty();
	}

	public int size(){
		return this.heap.getSize();
	}

	/**
	 * Requires the node to be queued, since a cleared entry has no handle to read.
	 */
	public Object valueOf(final Node node){
		return ((ComparatorHeap.ComparatorHeapNode) this.handles.getObject(node)).key;
	}

}
