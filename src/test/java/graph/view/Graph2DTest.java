/*
 * Exercises a Graph2D and its realizers, with each test building its own small graph so no state
 * carries over between tests. The tests cover selection events, how realizers bind to nodes and
 * edges, hit testing by coordinates, and bend insertion on a quad-curve edge. They also cover
 * painting through a Graph2DView into an image, boundary-point search on a node shape, selection
 * collection inside a hierarchy, an edge layout animation, and writing and reading a composite
 * node through object streams.
 */
package graph.view;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeList2;

public class Graph2DTest {

    @Test
    public void selectionChangesAreReportedAndCleared() {
        Graph2D g = new Graph2D();
        Node v = g.createNode(0, 0);
        Node w = g.createNode(100, 0);
        Edge e = g.createEdge(v, w);
        final List items = new ArrayList();
        // The listener records the item of every state-change event in order, so the list shows
        // both which elements changed and how many events fired.
        g.addEditStateListener(new EditStateListener() {
            public void stateChanged(HitEvent event) {
                items.add(event.getItem());
            }
        });

        g.setSelected(v, true);
        g.setSelected(e, true);
        g.setSelected(v, true); // unchanged: no second event

        // Two events so far, one for v and one for e, in the order they were selected; the
        // repeated selection of v added none.
        assertEquals(2, items.size());
        assertSame(v, items.get(0));
        assertSame(e, items.get(1));
        assertTrue(g.isSelected(v));
        assertEquals(1, g.selectedNodes().size());
        assertEquals(1, g.selectedEdges().size());

        // Clearing the selection fires one event for each of the two selected elements, so the
        // count goes from 2 to 4.
        g.unselectAll();
        assertTrue(g.isSelectionEmpty());
        assertEquals(4, items.size());
    }

    @Test
    public void realizersAreBoundToTheirElementsAndEdgesFollowNodes() {
        Graph2D g = new Graph2D();
        ShapeNodeRealizer r = new ShapeNodeRealizer();
        // The centre is set before the realizer is handed to createNode, which binds it to the new
        // node, as the next assertions check in both directions.
        r.setCenter(0, 0);
        Node v = g.createNode(r);
        Node w = g.createNode(200, 0);
        Edge e = g.createEdge(v, w);
        assertSame(r, g.getRealizer(v));
        assertSame(v, r.getNode());
        assertSame(e, g.getRealizer(e).getEdge());

        // The source point of the edge is recorded before v moves, to check that the edge follows
        // its node.
        double startX = g.getRealizer(e).getSourcePoint2().getX();
        g.setCenterAt(v, 0, 100);
        // After v moves from (0,0) to (0,100), the source point's y must lie within 20 of 100,
        // which leaves room for where on v the point lands.
        assertEquals(100, g.getRealizer(e).getSourcePoint2().getY(), 20);
        assertTrue(g.getRealizer(e).getSourcePoint2().getX() >= startX);

        // the layout view of a realizer places its upper left corner
        g.setLocation(w, 10, 20);
        assertEquals(10, g.getRealizer(w).getX(), 1e-9);
        // With the upper left corner at y 20, the centre lies half the node height lower, so both
        // views of the position must agree.
        assertEquals(20 + g.getRealizer(w).getHeight() / 2, g.getCenterY(w), 1e-9);

        final List props = new ArrayList();
        // Property names of view changes are collected so the first change after setRealizer can
        // be checked.
        g.addGraph2DListener(new Visitor() {
            public void visitItem(ViewChangeEvent ev) {
                props.add(ev.getPropertyName());
            }
        });
        ShapeNodeRealizer r2 = new ShapeNodeRealizer();
        g.setRealizer(v, r2);
        assertSame(r2, g.getRealizer(v));
        // Replacing the realizer detaches the old one: r no longer reports a node.
        assertNull(r.getNode());
        assertEquals("realizer", props.get(0));
    }

    @Test
    public void hitTestFindsNodeEdgeOrNothing() {
        Graph2D g = new Graph2D();
        Node v = g.createNode(0, 0);
        Node w = g.createNode(200, 0);
        Edge e = g.createEdge(v, w);

        // (0,0) lies on v; (100,1) lies on the edge halfway between the nodes but on no node;
        // (100,300) is far from both.
        assertSame(v, g.getHitInfo(0, 0).firstNode());
        assertSame(e, g.getHitInfo(100, 1).firstEdge());
        assertNull(g.getHitInfo(100, 1).firstNode());
        assertFalse(g.getHitInfo(100, 300).hasHits());
    }

    @Test
    public void aBendAddedOnAQuadCurveSegmentGoesBetweenItsNeighbours() {
        Graph2D g = new Graph2D();
        QuadCurveEdgeRealizer er = new QuadCurveEdgeRealizer();
        g.createEdge(g.createNode(0, 0), g.createNode(300, 0), er);
        // The edge from (0,0) to (300,0) gets bends at x 100 and x 200, giving a control polygon
        // of three segments.
        er.addBend(100, 100);
        er.addBend(200, 100);

        Bend b = er.newBend(150, 100); // on the middle segment of the control polygon
        // The point (150,100) lies on the segment between the two existing bends, so the new bend
        // takes index 1 between them and the count rises from 2 to 3.
        assertEquals(3, er.getBendCount());
        assertSame(b, er.getBend(1));
        // A point below every segment gives null and leaves the count at 3.
        assertNull(er.newBend(150, -50)); // off every segment
        assertEquals(3, er.getBendCount());
    }

    @Test
    public void viewPaintsTheGraph() {
        Graph2D g = new Graph2D();
        Node v = g.createNode(50, 50);
        g.getRealizer(v).setFillColor(java.awt.Color.red);
        g.createEdge(v, g.createNode(150, 50));
        Graph2DView view = new Graph2DView(g);
        view.setSize(300, 200);
        // Laying out the view and setting the view point to the origin lines world and view
        // coordinates up, which the last assertion checks at x 50.
        view.doLayout();
        view.setViewPoint(0, 0);

        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D gfx = img.createGraphics();
        view.getCanvasComponent().paint(gfx);
        gfx.dispose();

        // Pixel (45,45) lies inside the red node at (50,50); (280,180) is clear of both nodes and
        // the edge, so it shows the white background.
        assertEquals(java.awt.Color.red.getRGB(), img.getRGB(45, 45));
        assertEquals(java.awt.Color.white.getRGB(), img.getRGB(280, 180));
        assertEquals(50, view.toWorldX(50), 1e-9);
    }

    @Test
    public void boundaryPointIsFoundFromOutsideTowardsTheInside() {
        ShapeNodeRealizer r = new ShapeNodeRealizer();
        // The node spans 0 to 100 on both axes, so its left border is at x 0 and its centre at
        // (50,50).
        r.setBounds(0, 0, 100, 100);
        java.awt.geom.Point2D.Double p = new java.awt.geom.Point2D.Double();

        // a line from a point left of the node to its center crosses the left border
        assertTrue(r.findBoundaryPoint(-100, 50, 50, 50, p));
        assertEquals(0, p.getX(), 1);
        assertEquals(50, p.getY(), 1);

        // and from the center outwards
        assertTrue(r.findBoundaryPoint(50, 50, -100, 50, p));
        // Swapping the line's ends gives the same crossing, so the search works in either
        // direction.
        assertEquals(0, p.getX(), 1);
    }

    @Test
    public void selectedGroupWithASelectedChildStillBringsItsOtherChildren() {
        Graph2D g = new Graph2D();
        HierarchyManager hm = new HierarchyManager(g);
        Node a = g.createNode(0, 0);
        Node b = g.createNode(50, 0);
        // A new node from the hierarchy manager becomes the group, and a and b are then placed
        // under it.
        Node group = hm.duplicateNodeIn(g);
        hm.placeNodesUnder(new NodeList2(new Node[] {a, b}), group);

        // the child comes before its group in node order
        g.setSelected(a, true);
        g.setSelected(group, true);
        NodeList2 descendants = new NodeList2();
        NodeList2 ancestors = new NodeList2();
        // a, selected on its own, is not counted among the descendants, so b is the only one
        // collected.
        SelectionUtils.collectNodesAndBends(g, descendants, ancestors, new BendList());

        assertEquals(1, descendants.size());
        assertSame(b, descendants.firstNode());
    }

    /** The animated layout takes an edge's surplus bends away, down to the layout's points. */
    @Test
    public void edgeLayoutAnimationRemovesSurplusBends() {
        Graph2DView view = new Graph2DView();
        Graph2D g = view.getGraph2D();
        Edge e = g.createEdge(g.createNode(0, 0), g.createNode(200, 0));
        g.getRealizer(e.source()).removeLabel(g.getRealizer(e.source()).getFirstLabel());
        g.getRealizer(e.target()).removeLabel(g.getRealizer(e.target()).getFirstLabel());
        g.getRealizer(e).addBend(50, 50);
        g.getRealizer(e).addBend(150, 50);
        // The layouter replaces the edge's path with the single point (100,80); the graph has one
        // edge, so edges().edge() is e.
        app.layout.GraphLayoutInterface layout = new app.layout.DelegatingLayouter2(new app.layout.Layouter() {
            public boolean canLayout(app.layout.LayoutGraphAdapter graph) {
                return true;
            }

            public void doLayout(app.layout.LayoutGraphAdapter graph) {
                graph.edgePathOf(graph.edges().edge()).clearPoints();
                graph.edgePathOf(graph.edges().edge()).addPoint(100, 80);
            }
        }).layoutGraph(g);
        EdgeLayoutAnimator animation = new EdgeLayoutAnimator(view, layout);
        // With a duration of zero, the final state is checked straight after execute returns.
        animation.setDuration(0);
        animation.execute();
        // The two bends shrink to the one layout point, at y 80.
        assertEquals(1, g.getRealizer(e).getBendCount());
        assertEquals(80, g.getRealizer(e).getBend(0).getY(), 0);
    }

    /** A composite written without a selected child reads back without one. */
    @Test
    public void compositeWithoutSelectionReadsBackWithoutOne() throws Exception {
        CompositeNode composite = new CompositeNode();
        composite.addChild(new ShapeNodeRealizer());
        composite.addChild(new ShapeNodeRealizer());
        // A null selected child is the case whose round trip is checked.
        composite.setSelectedChild(null);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
        // The bytes written here are read back into a fresh composite, which must keep both
        // children and no selection.
        composite.writeTo(out);
        out.flush();
        CompositeNode copy = new CompositeNode();
        copy.readFrom(new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, copy.getChildCount());
        assertNull(copy.getSelectedChild());
    }
}
