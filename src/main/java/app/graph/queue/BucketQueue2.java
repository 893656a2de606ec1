/*
 * Keeps graph nodes in integer-keyed buckets held in a list sorted by ascending key, where
 * neighbouring buckets differ by exactly one, so the smallest or largest key is reached from
 * either end. Two node maps tie each queued node to its cell inside its bucket and to its bucket's
 * cell in the outer list. With these links, removal and one-step key moves need no search. Key
 * changes walk a node one bucket at a time and create missing buckets at the ends. Extraction
 * first drops empty buckets from the end it reads.
 */
package app.graph.queue;

import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.AbstractMapper;

public class BucketQueue2 implements NodeIntQueue {

	/**
	 * cellLinks maps a queued node to its ListCell inside its bucket; listLinks maps it to the
	 * ListCell in buckets that holds that bucket. Removal and extraction set both to null, and
	 * contains tests listLinks.
	 */
	NodeMap cellLinks, listLinks;
	Graph2 graph;
	/**
	 * Buckets from first to last in ascending, consecutive key order; the first holds the smallest
	 * key and the last the largest.
	 */
	CandidateList buckets;
	/**
	 * Number of queued nodes, kept apart from the buckets because emptied buckets stay in the list
	 * until popped from an end.
	 */
	int count;

	/**
	 * Starts with no buckets; insert creates the first one at the inserted key and grows the range
	 * from there.
	 */
	public BucketQueue2(final Graph2 graph){
		this.graph = graph;
		this.cellLinks = this.graph.createNodeMap();
		this.listLinks = this.graph.createNodeMap();
		this.buckets = new CandidateList();
		this.count = 0;
	}

	public BucketQueue2(final Graph2 graph, final DataMap keys, final int min, final int max){
		this(graph, keys, min, max, null);
	}

	/**
	 * A non-null filter admits only nodes whose boolean entry is true; a null filter queues all
	 * nodes of the graph.
	 */
	public BucketQueue2(final Graph2 graph, final DataMap keys, final int min, final int max, final DataMap filter){
		this(graph);
		this.fillBuckets(keys, min, max, filter);
	}

	/**
	 * Requires each admitted node's key to lie in [min, max]; a key outside that range indexes
	 * past bucketLists and throws ArrayIndexOutOfBoundsException. Example: min 2 and max 4 give
	 * buckets 2, 3 and 4, and a node with key 3 lands in bucketLists[1].
	 */
	void fillBuckets(final DataMap keys, final int min, final int max, final DataMap filter){
		NodeList2[] bucketLists = new NodeList2[max - min + 1];
		for(int i = min; i <= max; ++i){
			bucketLists[i - min] = new Bucket(i);
		}
		// Node cells are recorded here, but bucket cells can only be recorded after each bucket is
		// appended to the outer list below.
		for(NodeCursor cursor = this.graph.nodes(); cursor.ok(); cursor.next()){
			Node node = cursor.node();
			if((filter == null) || filter.getBoolean(node)){
				this.cellLinks.setObject(node, bucketLists[keys.getInt(node) - min].addFirst(node));
				++this.count;
			}
		}

		// Appending in array order keeps the outer list ascending, and every bucket is appended
		// even when empty so the keys stay consecutive.
		for(int i = 0; i < bucketLists.length; ++i){
			NodeList2 list = bucketLists[i];
			ListCell listCell = this.buckets.addLast(list);
			for(NodeCursor cursor = list.nodes(); cursor.ok(); cursor.next()){
				this.listLinks.setObject(cursor.node(), listCell);
			}
		}
	}

	public void dispose(){
		this.graph.disposeNodeMap(this.listLinks);
		this.graph.disposeNodeMap(this.cellLinks);
	}

	public boolean isEmpty2(){
		return this.count == 0;
	}

	public boolean contains(final Node node){
		return (this.listLinks.getObject(node) != null);
	}

	public int size(){
		return this.count;
	}

	/**
	 * Compares key with the first, lowest-keyed bucket (held in maxBucket) and the last,
	 * highest-keyed one. Below the range it prepends buckets down to key, above it appends buckets
	 * up to key, and otherwise it scans for the matching bucket. Example: buckets 3..5 and key 1
	 * prepend 2 and then 1, and the node goes into bucket 1.
	 */
	public void insert(final Node node, final int key){
		++this.count;
		// An empty outer list has no range to extend, so one bucket with exactly this key is
		// created.
		if(this.buckets.isEmpty()){
			Bucket myBucket = new Bucket(key);
			this.linkEntries(this.buckets.addFirst(myBucket), myBucket.addLast(node), node);
		}else{
			Bucket maxBucket = (Bucket) this.buckets.first();
			if(maxBucket.getKey() > key){
				while(maxBucket.getKey() > key){
					Bucket newBucket = new Bucket(maxBucket.getKey() - 1);
					this.buckets.addFirst(newBucket);
					maxBucket = newBucket;
				}
				this.linkEntries(this.buckets.firstCell(), maxBucket.addLast(node), node);
			}else{
				Bucket firstBucket = (Bucket) this.buckets.last();
				if(firstBucket.getKey() < key){
					while(firstBucket.getKey() < key){
						Bucket newBucket = new Bucket(firstBucket.getKey() + 1);
						this.buckets.addLast(newBucket);
						firstBucket = newBucket;
					}
					this.linkEntries(this.buckets.lastCell(), firstBucket.addLast(node), node);
				}else{
					// The key lies within the first..last range and keys are consecutive, so the
					// scan meets a bucket with this key before the list ends.
					ListCell bucketLink = this.buckets.firstCell();
					Bucket b = firstBucket;
					for(; bucketLink != null; bucketLink = bucketLink.getNext()){
						b = (Bucket) bucketLink.getValue();
						if(b.getKey() == key){
							break;
						}
					}
					this.linkEntries(bucketLink, b.addLast(node), node);
				}
			}
		}
	}

	private void linkEntries(final ListCell listLink, final ListCell cellLink, final Node node){
		this.listLinks.setObject(node, listLink);
		this.cellLinks.setObject(node, cellLink);
	}

	/**
	 * Moves the node down one bucket per unit of difference through lowerBucket, so the cost grows
	 * with the gap. A key equal to or above the current priority leaves the node in place.
	 * Example: priority 5 and key 2 make three moves, ending in bucket 2.
	 */
	public void decreaseKey(final Node node, final int key){
		ListCell cellLink = (ListCell) this.cellLinks.getObject(node);
		int priority = ((Bucket) ((ListCell) this.listLinks.getObject(node)).getValue()).getKey();
		if(key < priority){
			for(int i = priority; key < i; --i){
				this.lowerBucket(node);
			}
		}
	}

	public int priorityOf(final Node node){
		return ((Bucket) ((ListCell) this.listLinks.getObject(node)).getValue()).getKey();
	}

	/**
	 * Mirror of decreaseKey using raiseBucket; a key at or below the current priority changes
	 * nothing.
	 */
	public void increaseKey(final Node node, final int key){
		ListCell cellLink = (ListCell) this.cellLinks.getObject(node);
		int priority = ((Bucket) ((ListCell) this.listLinks.getObject(node)).getValue()).getKey();
		if(key > priority){
			for(int i = priority; key > i; ++i){
				this.raiseBucket(node);
			}
		}
	}

	/**
	 * Discards empty buckets from the low end before reading, so peek changes the bucket list but
	 * not which nodes are queued. It returns the front node of the lowest non-empty bucket.
	 */
	public Node peek(){
		while(((NodeList2) this.buckets.first()).isEmpty()){
			this.buckets.pop();
		}
		return ((NodeList2) this.buckets.first()).firstNode();
	}

	/**
	 * Clears the links of every node still in a bucket before dropping the buckets, so contains
	 * reports false for them afterwards.
	 */
	public void clear2(){
		for(ListCell bucketLink = this.buckets.firstCell(); bucketLink != null; bucketLink = bucketLink.getNext()){
			for(NodeCursor cursor = ((NodeList2) bucketLink.getValue()).nodes(); cursor.ok(); cursor.next()){
				this.linkEntries(null, null, cursor.node());
			}
		}
		this.buckets.clear();
		this.count = 0;
	}

	/**
	 * Requires the node to be queued; its bucket stays in the list even if this empties it.
	 */
	public void remove(final Node node){
		ListCell cellLink = (ListCell) this.cellLinks.getObject(node);
		ListCell listLink = (ListCell) this.listLinks.getObject(node);
		this.cellLinks.setObject(node, null);
		this.listLinks.setObject(node, null);
		((NodeList2) listLink.getValue()).removeCell(cellLink);
		--this.count;
	}

	public Node poll(){
		return this.extractMin();
	}

	/**
	 * Returns a node with the smallest key, taken from the front of the lowest non-empty bucket.
	 * Within one key, nodes loaded by fillBuckets or moved there by a key change come before those
	 * placed by insert. This is because those paths use addFirst, while insert uses addLast.
	 */
	public Node extractMin(){
		while(((NodeList2) this.buckets.first()).isEmpty()){
			this.buckets.pop();
		}
		--this.count;
		Node min = ((NodeList2) this.buckets.first()).firstNode();
		((NodeList2) this.buckets.first()).removeCell((ListCell) this.cellLinks.getObject(min));
		this.listLinks.setObject(min, null);
		this.cellLinks.setObject(min, null);
		return min;
	}

	/**
	 * Counterpart of extractMin at the high end: pops empty buckets at the back and removes the
	 * front node of the highest-keyed non-empty bucket, so it returns a node with the largest key.
	 */
	public Node extractFirst(){
		while(((NodeList2) this.buckets.last()).isEmpty()){
			this.buckets.popLast();
		}
		--this.count;
		Node min = ((NodeList2) this.buckets.last()).firstNode();
		((NodeList2) this.buckets.last()).removeCell((ListCell) this.cellLinks.getObject(min));
		this.listLinks.setObject(min, null);
		this.cellLinks.setObject(min, null);
		return min;
	}

	/**
	 * Moves the node to the bucket with key one higher. It reuses the next bucket when present,
	 * which by the consecutive-key order has that key, or appends a new bucket when the node sits
	 * in the last one. The old bucket stays in the list even if now empty.
	 */
	void raiseBucket(final Node node){
		ListCell cellLink = (ListCell) this.cellLinks.getObject(node);
		ListCell listLink = (ListCell) this.listLinks.getObject(node);
		Bucket myBucket = (Bucket) listLink.getValue();
		Object targetBucketList = null;
		ListCell bucketLink = listLink.getNext();
		if(bucketLink != null){ //there is a bucket with priority +1
			targetBucketList = bucketLink.getValue();
			this.listLinks.setObject(node, bucketLink);
		}else{ //there is no bucket with priority + 1, make one
			targetBucketList = new Bucket(myBucket.getKey() + 1);
			this.listLinks.setObject(node, this.buckets.addLast(targetBucketList));
		}
		myBucket.removeCell(cellLink);
		this.cellLinks.setObject(node, ((NodeList2) targetBucketList).addFirst(node));
	}

	/**
	 * Same as raiseBucket toward lower keys, prepending a new bucket with key minus one when the
	 * node sits in the first bucket.
	 */
	void lowerBucket(final Node node){
		ListCell cellLink = (ListCell) this.cellLinks.getObject(node);
		ListCell listCell = (ListCell) this.listLinks.getObject(node);
		Bucket myBucket = (Bucket) listCell.getValue();
		Object targetBucketList = null;
		ListCell targetCell = listCell.getPrev();
		if(targetCell != null){ //there is a bucket with priority -1
			targetBucketList = targetCell.getValue();
			this.listLinks.setObject(node, targetCell);
		}else{ //there is no bucket with priority - 1, make one
			targetBucketList = new Bucket(myBucket.getKey() - 1);
			this.listLinks.setObject(node, this.buckets.addFirst(targetBucketList));
		}
		myBucket.removeCell(cellLink);
		this.cellLinks.setObject(node, ((NodeList2) targetBucketList).addFirst(node));
	}

	/**
	 * Largest node degree in g, never below 1: an empty graph or one with only isolated nodes
	 * yields 1.
	 */
	static int maxKeyOf(final Graph2 g){
		int max = 1;
		for(NodeCursor cursor = g.nodes(); cursor.ok(); cursor.next()){
			max = Math.max(max, cursor.node().degree());
		}
		return max;
	}

	/**
	 * Casts data to Node and maps it to its degree; getBool answers true for every object.
	 */
	static class BucketKeyOrder extends AbstractMapper {
		public int getInt(final Object data){
			return ((Node) data).degree();
		}

		public boolean getBool(final Object data){
			return true;
		}
	}

	/**
	 * A node list tagged with the integer key shared by all its nodes; the key is fixed at
	 * creation.
	 */
	static class Bucket extends NodeList2 {
		int key;

		Bucket(final int key){
			this.key = key;
		}

		int getKey(){
			return this.key;
		}
	}

}
