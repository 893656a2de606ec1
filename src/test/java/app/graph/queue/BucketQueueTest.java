package app.graph.queue;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import y.slotmap.Graph2;
import y.slotmap.Node;

/** The bucket queue the network simplex ranker takes its nodes from. */
public class BucketQueueTest {

    @Test
    public void raisingTheMinimumPastUnusedPrioritiesFindsTheNextNode() {
        Graph2 g = new Graph2();
        Node a = g.createNode(), b = g.createNode();
        BucketQueue q = new BucketQueue(g, 5);
        q.insert(a, 0);
        q.insert(b, 3);

        q.increasePriority(a, 4);

        assertSame(b, q.peek());
        assertSame(b, q.poll());
        assertSame(a, q.poll());
    }
}
