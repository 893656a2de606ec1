/*
 * Keeps nodes in an array of lists indexed by integer priority 0..maxKey, and pop serves the
 * highest non-empty priority first. topBucket is an upper bound on the highest non-empty bucket:
 * insert raises it, while pop and isEmpty lower it lazily past empty buckets.
 */
package qualevio;

class BucketPriorityQueue implements NodeQueue {
    private int maxKey;
    private int topBucket;
    private y.slotmap.NodeList2 buckets[];
	  
    public BucketPriorityQueue(int maxKey) {
		this.maxKey = maxKey;
		topBucket = -1;
		buckets = new y.slotmap.NodeList2[maxKey+1];
		for (int i=0; i<maxKey+1; ++i) {
		    buckets[i] = new y.slotmap.NodeList2();
		}
    }
    
    public y.slotmap.Node pop() {
		while (topBucket >= 0 && buckets[topBucket].isEmpty()) {
		    topBucket--;
		}
		if (topBucket >= 0) {
		    return buckets[topBucket].popNode();
		} else {
		    return null;
		}
    }
    
    /**
     * p must lie in 0..maxKey, or the array access throws.
     */
    public void insert(y.slotmap.Node e, int p) {
		buckets[p].addFirst(e);
		if (p > topBucket)
		    topBucket = p;
    }
	
    public void add(y.slotmap.Node e, int p) {
		buckets[p].add(e);
    }
	
    public boolean isEmpty() {
		while (topBucket>=0 && buckets[topBucket].isEmpty()) {
		    topBucket--;
		}
		return topBucket<0;
    }
    
    public void clear() {
		for (int i=0; i<=maxKey; ++i)
		    buckets[i].clear();
		topBucket=-1;
    }

};
