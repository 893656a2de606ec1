/*
 * Builds a six-node ring whose neighbours start far apart, and runs the spring embedder with
 * deterministic mode after setView, as a menu action would. The test then checks that the longest
 * ring edge ends up shorter than the shortest distance between any two nodes that aren't ring
 * neighbours.
 */
package app.layout2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import graph.view.Graph2D;
import y.slotmap.Node;

/** The spring embedder module, run as a menu action runs it, draws a ring with its neighbours next to each other. */
public class SpringEmbedderLayouterTest {

    @Test
    public void connectedNodesEndCloserThanUnconnectedOnes() {
        Graph2D g = new Graph2D();
        // Consecutive nodes start about 300 apart, while non-neighbours such as nodes 0 and 2 (x 0
        // and 60) start close, so the layout must reverse the starting distances.
        double[] x = { 0, 300, 60, 360, 120, 420 };
        Node[] n = new Node[x.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode(x[i], 0);
        }
        for (int i = 0; i < n.length; i++) {
            // The modulo links the last node back to node 0, closing the ring with six edges.
            g.createEdge(n[i], n[(i + 1) % n.length]);
        }
        SpringEmbedderLayouter module = new SpringEmbedderLayouter();
        module.setView(g);
        module.getOptions().set("DETERMINISTIC_MODE", Boolean.TRUE);
        module.performLayout(g);

        double longestEdge = 0, shortestOther = Double.MAX_VALUE;
        for (int i = 0; i < n.length; i++) {
            for (int j = i + 1; j < n.length; j++) {
                double d = Math.hypot(g.getCenterX(n[i]) - g.getCenterX(n[j]), g.getCenterY(n[i]) - g.getCenterY(n[j]));
                // Pairs (i, i+1) and the wrap-around pair (0, 5) are the ring's edges; every other
                // pair counts as unconnected.
                if (j == i + 1 || (i == 0 && j == n.length - 1)) {
                    longestEdge = Math.max(longestEdge, d);
                } else {
                    shortestOther = Math.min(shortestOther, d);
                }
            }
        }
        assertTrue(longestEdge + " < " + shortestOther, longestEdge < shortestOther);
    }
}
