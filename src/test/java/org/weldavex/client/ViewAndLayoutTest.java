/*
 * Before each test, starts the application if needed and loads a diagram written to a temporary
 * file through OpenAction.loadDocument, the same call File > Open makes. One test runs auto layout
 * and checks that compound g still holds each child's bounds. The other zooms on one node and
 * reads the overview navigator's private painter by reflection, comparing its box with the view's
 * world rectangle after the zoom and after a scroll.
 */
package org.weldavex.client;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Auto layout, zoom selected and the overview pane on a diagram with a compound, opened from a file
 * as File>Open does.
 */
public class ViewAndLayoutTest {

    private InohFrame frame;

    /**
     * Every object gets a DisplayName under System and an empty Editing list; nodes and edges
     * reuse their LID or type as that name.
     */
    private static String attrs(String name) {
        return "<attributeGroup><attributeList Name=\"System\"><attribute Name=\"DisplayName\" Value=\"" + name
            + "\"/></attributeList><attributeList Name=\"Editing\"/></attributeGroup>";
    }

    /**
     * Every node has height 30 with the given position, width and parent pointer; children is raw
     * XML built with child().
     */
    private static String node(String lid, String type, int x, int y, int w, String parent, String children) {
        return "<node LID=\"" + lid + "\" Type=\"" + type + "\">" + attrs(lid) + "<graphics XPoint=\"" + x
            + "\" YPoint=\"" + y + "\" Width=\"" + w + "\" Height=\"30\"/><hierarchy><parentNodePtr LID=\"" + parent
            + "\"/>" + children + "</hierarchy></node>";
    }

    /**
     * All edges are of type IN and named IN.
     */
    private static String edge(String lid, String source, String target) {
        return "<edge LID=\"" + lid + "\" Type=\"IN\">" + attrs("IN") + "<source LID=\"" + source
            + "\"/><target LID=\"" + target + "\"/></edge>";
    }

    /**
     * kind is Node or Edge, giving childNodePtr or childEdgePtr.
     */
    private static String child(String kind, String lid) {
        return "<child" + kind + "Ptr LID=\"" + lid + "\"/>";
    }

    /** Opens a diagram: a, b and z outside, compound g holding c1, c2 and c3. */
    @Before
    public void openCompoundDiagram() throws Exception {
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        frame = InohApp.getApp().getMainFrame();
        // d lists a, b, z and g as its nodes and e1 to e3 as its edges, while g lists c1 to c3 and
        // e4; e1 runs from a into the compound and e2 from inside it out to b, so the layout has
        // edges that cross g's border.
        String xml = "<inoh><node LID=\"d\" Type=\"Diagram\">" + attrs("")
            + "<hierarchy>" + child("Node", "a") + child("Node", "b") + child("Node", "z") + child("Node", "g")
            + child("Edge", "e1") + child("Edge", "e2") + child("Edge", "e3") + "</hierarchy></node>"
            + node("a", "Protein", 0, 0, 60, "d", "") + node("b", "Protein", 600, 500, 60, "d", "")
            + node("z", "Protein", 900, 50, 60, "d", "")
            + node("g", "EventCompound", 200, 200, 300, "d",
                   child("Node", "c1") + child("Node", "c2") + child("Node", "c3") + child("Edge", "e4"))
            + node("c1", "Protein", 220, 220, 60, "g", "") + node("c2", "Protein", 400, 260, 60, "g", "")
            + node("c3", "Protein", 300, 350, 60, "g", "")
            + edge("e1", "a", "c1") + edge("e2", "c3", "b") + edge("e3", "b", "z") + edge("e4", "c1", "c2")
            + "</inoh>";
        final File file = File.createTempFile("compound", ".inoh");
        // The file is deleted when the JVM ends.
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        EventQueue.invokeAndWait(() -> assertTrue(
            org.weldavex.client.action.OpenAction.loadDocument(frame, frame.getDocumentPane(), file.getPath())));
        // A second flush, so anything loadDocument posted to the event queue has run before the
        // test reads the graph.
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Linear search over all nodes by local ID; returns null when none matches.
     */
    private Node find(String lid) {
        for (NodeCursor nc = frame.getGraph2D().nodes(); nc.ok(); nc.next()) {
            if (lid.equals(GraphUtil.getLID(frame.getGraph2D(), nc.node()))) return nc.node();
        }
        return null;
    }

    /** Layout>Auto layout: it runs through, and each child ends inside its compound's bounds. */
    @Test
    public void autoLayoutKeepsChildrenInsideTheirCompound() throws Exception {
        // The throwable is caught inside the event-thread task and passed out, so the assertion
        // can report it.
        final Throwable[] failure = new Throwable[1];
        EventQueue.invokeAndWait(() -> {
            try {
                frame.m_actLayoutAutolayout.perform();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        assertNull("auto layout threw " + failure[0], failure[0]);
        Graph2D graph = frame.getGraph2D();
        HierarchyManager hierarchy = frame.getHierarchyManager();
        Node group = find("g");
        assertTrue(hierarchy.isGrouped(group));
        Rectangle2D bounds = graph.getRealizer(group).getBounds();
        for (String lid : new String[] {"c1", "c2", "c3"}) {
            Node child = find(lid);
            assertSame(group, hierarchy.getParentNode(child));
            // Each child's whole bounds, not only its centre, must lie within g's bounds, and g
            // must still be its parent after the layout.
            assertTrue(lid + " " + graph.getRealizer(child).getBounds() + " outside " + bounds,
                       bounds.contains(graph.getRealizer(child).getBounds()));
        }
    }

    /**
     * View>Zoom selected on one small node zooms in past 100 %, and the overview's grey box follows
     * the main view's visible area through that zoom and through a scroll.
     */
    @Test
    public void zoomSelectedAndOverviewFollowTheView() throws Exception {
        final Graph2DView view = frame.getGraph2DView();
        // overviewPainter is private, so it is read by reflection to reach the painter that draws
        // the grey box.
        Field field = OverviewNavigator.class.getDeclaredField("overviewPainter");
        field.setAccessible(true);
        OverviewNavigator.OverviewPainter box = (OverviewNavigator.OverviewPainter)
            field.get(frame.getView().getOverviewPanel().getNavigator());
        EventQueue.invokeAndWait(() -> {
            frame.getGraph2D().unselectAll();
            frame.getGraph2D().setSelected(find("a"), true);
            frame.m_actViewZoomSelected.perform();
        });
        // Lets any view update posted by the zoom run before the zoom and centre are measured.
        EventQueue.invokeAndWait(() -> { });
        assertTrue("zoom " + view.getZoom(), view.getZoom() > 1.0);
        Rectangle2D selected = frame.getGraph2D().getRealizer(find("a")).getBounds();
        // The view's centre must lie within 20 units of a's centre on each axis.
        assertEquals(selected.getCenterX(), view.getCenter().getX(), 20);
        assertEquals(selected.getCenterY(), view.getCenter().getY(), 20);
        assertEquals(view.getWorldRect().getBounds(), box.getBounds2());

        EventQueue.invokeAndWait(() -> {
            // Moves the view point 40 right and 25 up; after updateView the box must match the new
            // world rectangle.
            view.setViewPoint(view.getViewPoint().getX() + 40, view.getViewPoint().getY() - 25);
            view.updateView();
        });
        assertEquals(view.getWorldRect().getBounds(), box.getBounds2());
    }
}
