/*
 * Priority queue of graph nodes with small non-negative int priorities, kept as an array of lists
 * indexed by priority plus a pending list of every queued node. Each node's priority sits in a
 * NodeMap and its two list cells in a BucketEntry indexed by node.index(), so moving or removing a
 * node only unlinks a cell. The minimum is cached in minNode and minBucket; insert and decreaseKey
 * only lower it, while remove and increasePriority scan upward for the next non-empty bucket.
 */
package app.graph.queue;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class BucketQueue implements NodeIntQueue {

	private NodeMap bucketOf = null;
	/**
	 * True when the NodeMap was created here, so dispose must release it.
	 */
	private boolean ownsBucketIndex = false;

	private CandidateList[] buckets = null;
	private CandidateList pending = null;

	private BucketEntry[] entries = null;

	private Node minNode = null;
	private int minBucket = 0;

	private Graph2 G;

	private static class BucketEntry {
		private static CandidateList nodeList = new CandidateList();

		public ListCell listNode = null;
		public ListCell bucketNode = null;
		public boolean inQueue;

		public BucketEntry(Node n) {
			bucketNode = nodeList.createCell(n);
			listNode = nodeList.createCell(n);
		}
	}

	/**
	 * Priorities passed to insert must lie between 0 and maxDevisorSize, since they index the
	 * bucket array directly.
	 */
	public BucketQueue(Graph2 g, int maxDevisorSize) {
		initialize(g, g.createNodeMap(), maxDevisorSize);
		ownsBucketIndex = true;
	}

	/**
	 * Sizes the bucket array to the largest priority in priorities and queues every node of g with
	 * its priority.
	 */
	public BucketQueue(Graph2 g, DataMap priorities) {
		bucketOf = g.createNodeMap();
		int maxDevisorSize = 0;
		for (NodeCursor c = g.nodes(); c.ok(); c.next()) {
			maxDevisorSize = Math.max(priorities.getInt(c.node()), maxDevisorSize);
		}
		initialize(g, bucketOf, maxDevisorSize);
		for (NodeCursor c = G.nodes(); c.ok(); c.next())
			insert(c.node(), priorities.getInt(c.node()));
		ownsBucketIndex = true;
	}

	/**
	 * Writes priorities into the caller's map, which dispose leaves alone.
	 */
	public BucketQueue(Graph2 g, NodeMap priorities, int maxDevisorSize) {
		initialize(g, priorities, maxDevisorSize);
		ownsBucketIndex = false;
	}

	private void initialize(Graph2 g, NodeMap priorities, int maxDevisorSize) {
		this.G = g;
		this.bucketOf = priorities;
		buckets = new CandidateList[maxDevisorSize + 1];
		minNode = null;
		pending = new CandidateList();

		// Indexed by node.index(), so node indices must lie between 0 and nodeCount() minus one.
		entries = new BucketEntry[G.nodeCount()];
		int count = 0;
		for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
			entries[count++] = new BucketEntry(nc.node());
	}

	public void clear2() {
		for (BendCursor bendCursor = pending.cursor(); bendCursor.ok(); bendCursor
				.next()) {
			Node node = (Node) bendCursor.current();
			buckets[bucketOf.getInt(node)].clear();
			entries[node.index()].inQueue = false;
		}
		pending.clear();
		minNode = null;
	}

	public boolean isEmpty2() {
		return pending.size() == 0;
	}

	public boolean contains(Node node) {
		return entries[node.index()].inQueue;
	}

	/**
	 * Inserts the node n with given bucket-priority p into this queue.
	 */
	public void insert(Node n, int p) {
		int index = n.index();
		bucketOf.setInt(n, p);
		entries[index].inQueue = true;
		bucketAt(p).addLastCell(entries[index].listNode);
		pending.addLastCell(entries[index].bucketNode);

		// Ties keep the earlier minimum: inserting a at 3, b at 1 and c at 1 leaves b as minNode.
		if (minNode == null || p < minBucket) {
			minNode = n;
			minBucket = p;
		}
	}

	public void remove(Node node) {
		int index = node.index();
		entries[index].inQueue = false;

		// remove entry from the appropriate bucket
		buckets[bucketOf.getInt(node)].removeCell(entries[index].listNode);

		// remove from pending
		pending.removeCell(entries[index].bucketNode);

		// reset minimal stuff
		if (pending.size() > 0) {

			// Scanning starts at the old minBucket because no queued node has a lower priority; it
			// stops at the first non-empty bucket, whose first node becomes the minimum.
			while (minBucket < buckets.length && (buckets[minBucket] == null || buckets[minBucket].size() <= 0))
				minBucket++;
			minNode = (Node) buckets[minBucket].first();

			if(!entries[minNode.index()].inQueue)
				throw new RuntimeException("Consistency check failed: Tried to make " + minNode + " with " + minBucket + " to new minimal node which is not part of the actual list !");
			
		} else {
			minNode = null;
		}
	}

	public Node peek() {
		return minNode;
	}

	public void decreaseKey(Node node, int newPriority) {
		CandidateList oldBucket = buckets[bucketOf.getInt(node)];
		ListCell nodeEntry = (entries[node.index()].listNode);

		oldBucket.removeCell(nodeEntry);
		bucketAt(newPriority).addLastCell(nodeEntry);

		bucketOf.setInt(node, newPriority);

		if (newPriority < minBucket) {
			minNode = node;
			minBucket = newPriority;
		}
	}

	public void increasePriority(Node node, int newP) {
		int oldPriority = bucketOf.getInt(node);
		CandidateList oldBucket = buckets[oldPriority];
		ListCell nodeEntry = (entries[node.index()].listNode);

		oldBucket.removeCell(nodeEntry);
		bucketAt(newP).addLastCell(nodeEntry);
		bucketOf.setInt(node, newP);

		// Only when the minimum moved up does a new one need finding; the scan from the old
		// priority ends at the latest at newP, where the node now sits. Example: minimum at 2
		// raised to 5 with another node at 4 makes that node the minimum at 4.
		if (node == minNode) {
			while (oldBucket == null || oldBucket.isEmpty()) {
				oldBucket = buckets[++oldPriority];
			}
			minNode = (Node) oldBucket.first();
			minBucket = oldPriority;
		}
	}

	public void updatePriority(Node node, int newP) {
		int oldP = priorityOf(node);
		if (newP < oldP)
			decreaseKey(node, newP);
		else if (newP > oldP)
			increasePriority(node, newP);
	} 

	public Node poll() {
		Node n = minNode;
		remove(n);
		return n;
	}

	public int priorityOf(Node n) {
		return bucketOf.getInt(n);
	}

	public void dispose() {
		if (ownsBucketIndex)
			G.disposeNodeMap(bucketOf);
	}

	protected CandidateList bucketAt(int priority) {
		if (buckets[priority] == null) {
			buckets[priority] = new CandidateList();
		}
		return buckets[priority];
	}

}
