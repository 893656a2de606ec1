/*
 * Checks two node priority queues built over a graph: a raised priority must be found past levels
 * that have emptied, and a lowered key must reorder polling.
 */
package app.graph.queue;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.slotmap.Graph2;
import y.slotmap.Node;

/** The node queues the network simplex ranker and the min-cost-flow solver take their nodes from. */
public class NodeQueuesTest {

    @Test
    public void raisingTheMinimumPastUnusedPrioritiesFindsTheNextNode() {
        Graph2 g = new Graph2();
        Node a = g.createNode(), b = g.createNode();
        BucketQueue q = new BucketQueue(g, 5);
        q.insert(a, 0);
        q.insert(b, 3);

        // a moves from 0 to 4, leaving levels 0 to 2 empty; peek must pass over them to reach b at
        // 3, and a, now at 4, comes last.
        q.increasePriority(a, 4);

        assertSame(b, q.peek());
        assertSame(b, q.poll());
        assertSame(a, q.poll());
    }

    @Test
    public void levelQueueGivesItsNodesByLevel() {
        Graph2 g = new Graph2();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        LevelQueue q = new LevelQueue(g);
        q.insert(a, 5);
        q.insert(b, 2);
        q.insert(c, 7);

        q.decreaseKey(c, 1);

        assertSame(c, q.poll());
        assertSame(b, q.poll());
        assertSame(a, q.poll());
        assertTrue(q.isEmpty2());
    }
}
