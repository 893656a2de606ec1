/*
 * JUnit tests that drive Graph2 through node and edge removal, reinsertion, reordering and
 * rewiring, and check what follows for indices, edge order, cursors, node and edge lists, attached
 * node and edge maps, and listener events. Each test builds its own graph, so no state carries
 * between tests.
 */
package y.slotmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class Graph2Test {

    /**
     * Walks the cursor from its current position to its end and joins the target index of each
     * edge, so a node's out-edges read as a digit string such as "12" while indices stay single
     * digits.
     */
    private static String order(EdgeCursor ec) {
        StringBuffer sb = new StringBuffer();
        for (; ec.ok(); ec.next()) {
            sb.append(ec.edge().target().index());
        }
        return sb.toString();
    }

    @Test
    public void removalAndReInsertionKeepIndicesDenseAndEdgeOrder() {
        Graph2 g = new Graph2();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        Edge ab = g.createEdge(a, b);
        g.createEdge(a, c);
        g.createEdge(a, d);
        // removing while a cursor stands on the node: the cursor still moves on
        NodeCursor nc = g.nodes();
        nc.next();
        g.removeNode(nc.node());
        // Removing b renumbers the rest, so after next() the cursor stands on c, the node that
        // followed b.
        nc.next();
        assertSame(c, nc.node());
        assertNull(b.getGraph());
        assertNull(ab.getGraph());
        // Indices stay dense: with b gone, a, c and d are renumbered 0, 1 and 2.
        assertEquals("012", "" + a.index() + c.index() + d.index());
        assertEquals("12", order(a.outEdges()));
        g.removeNode(b);    // not in the graph: nothing happens
        assertEquals(3, g.nodeCount());

        // Reinsertion appends at the end: b gets index 3 after the three remaining nodes, and ab
        // gets index 2 after a's two remaining edges. ab also goes back to the end of a's
        // out-edges, so the targets read c=1, d=2, b=3.
        g.reInsertNode(b);
        g.reInsertEdge(ab);
        assertEquals(3, b.index());
        assertEquals(2, ab.index());
        assertEquals("123", order(a.outEdges()));
        assertSame(b, g.getNodeArray()[3]);
        g.moveToFirst(b);
        assertEquals("0123", "" + b.index() + a.index() + c.index() + d.index());
        g.moveToLast(b);
        assertTrue(g.containsEdge(a, b));
        assertSame(ab, b.getEdge(a));

        g.reverseEdge(ab);
        assertSame(b, ab.source());
        assertEquals(1, a.inDegree());
        // Sorts by descending target index. ab was reversed, so only a→c (1) and a→d (2) remain as
        // a's out-edges, and they come out as "21".
        a.sortOutEdges(new Comparator() {
            public int compare(Object x, Object y) {
                return ((Edge) y).target().index() - ((Edge) x).target().index();
            }
        });
        assertEquals("21", order(a.outEdges()));
        // Rewiring ab to c→d takes its last edge away from b, which leaves b with degree 0.
        g.changeEdge(ab, c, d);
        assertSame(ab, d.lastInEdge());
        assertEquals(0, b.degree());
        // Inserted before a's first out-edge. b has no other edges, so the new edge is also b's
        // only, and therefore last, in-edge.
        Edge front = g.createEdge(a, a.firstOutEdge(), b, null, Graph2.BEFORE, Graph2.BEFORE);
        assertSame(front, a.firstOutEdge());
        assertSame(front, b.lastInEdge());
    }

    @Test
    public void cursorsAndLists() {
        Graph2 g = new Graph2();
        Node a = g.createNode(), b = g.createNode();
        Edge loop = g.createEdge(a, a);
        g.createEdge(a, b);
        EdgeCursor ec = a.edges();
        // The self-loop is listed once as an out-edge and once as an in-edge, and a→b adds a third
        // entry, giving 3.
        assertEquals(3, ec.size());
        assertSame(loop, ec.current());
        ec.toLast();
        assertSame(loop, ec.edge());
        ec.begin();
        assertSame(loop, ec.edge());
        NodeCursor succ = a.successors();
        // The first successor is a itself, through the loop, so one next() reaches b.
        succ.next();
        assertSame(b, succ.node());

        NodeList2 l = new NodeList2(g.nodes());
        ListCell first = l.firstCell();
        l.insertBefore(b, first);
        l.addFirst(a);
        // [a,b] from g.nodes() becomes [b,a,b] after insertBefore and then [a,b,a,b] after
        // addFirst. Nodes are printed by index as #n.
        assertEquals("[#0,#1,#0,#1]", l.toString());
        // first still holds the list's original first cell, the a that is now third. After it is
        // removed, popNode takes the a at the front, which leaves [b,b].
        assertSame(a, l.removeCell(first));
        assertSame(a, l.popNode());
        BendCursor c = l.cursor();
        c.toLast();
        assertSame(b, c.current());
        // Two prev() calls from the last of two cells step past the front, and the list size does
        // not change.
        c.prev();
        c.prev();
        assertFalse(c.ok());
        assertEquals(2, c.size());
        l.reverse();
        assertSame(b, l.lastNode());
        assertEquals(2, l.toNodeArray().length);
        ListCell head = l.firstCell();
        l.removeCell(head);
        l.insertCellBefore(head, null);    // before no cell: at the end, as insertBefore does
        assertSame(head, l.lastCell());
        l.removeCell(head);
        l.insertCellAfter(head, null);     // after no cell: at the front, as insertAfter does
        assertSame(head, l.firstCell());
        // g.edges() lists the loop first, so popEdge returns it and leaves a→b.
        EdgeList el = new EdgeList(g.edges());
        assertSame(loop, el.popEdge());
        assertEquals(1, el.size());
    }

    @Test
    public void mapsFollowNodesAndEdges() {
        Graph2 g = new Graph2();
        Node a = g.createNode(), b = g.createNode();
        Edge e = g.createEdge(a, b);
        List maps = new ArrayList();
        // Ten maps are created so that many maps must all follow the node changes together.
        for (int i = 0; i < 10; i++) {
            NodeMap m = g.createNodeMap();
            m.setInt(b, i);
            maps.add(m);
        }
        EdgeMap em = g.createEdgeMap();
        em.setDouble(e, 2.5);
        g.removeNode(a);
        Node c = g.createNode();
        g.reInsertNode(a);
        // b keeps each map's value through the removal and reinsertion of a, and the newly created
        // c reads the int default 0.
        for (int i = 0; i < 10; i++) {
            assertEquals(i, ((NodeMap) maps.get(i)).getInt(b));
            assertEquals(0, ((NodeMap) maps.get(i)).getInt(c));
        }
        assertEquals(2.5, em.getDouble(e), 0);
        NodeMap first = (NodeMap) maps.get(0);
        first.setObject(a, "x");
        g.disposeNodeMap(first);
        // A map created after disposal does not see the value set through the disposed map.
        assertNull(g.createNodeMap().getObject(a));
        g.addDataProvider("k", em);
        assertSame(em, g.getDataProvider("k"));
    }

    @Test
    public void listenersSeePreAndPostEventsAroundAChange() {
        Graph2 g = new Graph2();
        final StringBuffer seen = new StringBuffer();
        g.addGraphListener(new ChangeListener2() {
            public void onEvent(ChangeEvent2 event) {
                seen.append(event.getType()).append(' ');
            }
        });
        Node a = g.createNode(), b = g.createNode();
        Edge e = g.createEdge(a, b);
        g.firePreEvent();
        g.removeNode(b);
        g.firePostEvent();
        g.reInsertNode(b);
        g.reInsertEdge(e);
        g.reverseEdge(e);
        // Records each event's type code in firing order, including the events from the explicit
        // firePreEvent and firePostEvent calls around the removal.
        assertEquals("0 0 1 12 2 4 5 3 13 6 7 8 9 ", seen.toString());

        Graph2 h = new Graph2();
        seen.setLength(0);
        // Only one event reaches g's listener. The returned list holds the edges cut between the
        // two graphs, here e, since a stays in g. In h, b is renumbered to index 0.
        EdgeList cut = g.moveSubGraph(new NodeList2(b), h);
        assertEquals("11 ", seen.toString());
        assertSame(e, cut.firstEdge());
        assertSame(h, b.getGraph());
        assertEquals(0, b.index());
        assertEquals(1, g.nodeCount());
    }
}
