/*
 * Drives the application's main window on the Swing event thread, so each check sees the canvas as
 * a user would after palette clicks and mouse gestures. Before each test the application is
 * started at most once, with a temporary user home, and a new diagram is opened whose graph, view
 * and edit mode fill the shared fields. Helpers build mouse events in world coordinates and feed
 * them straight to the edit mode, find buttons by name or text, and count painted pixels in and
 * around a node. Some tests check helper types alone: attribute checks, attribute cloning, a
 * sequence editor and table listeners.
 */
package org.weldavex.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.Before;
import org.junit.Test;

import graph.view.AbstractNodeView;
import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Drawing, grouping and property editing on the canvas of a new diagram, with the palette tools,
 * the mouse and the Properties dialog as the main window wires them.
 */
public class CanvasEditingTest {
    /**
     * These fields are set on the event thread by newDiagram and replaced before every test.
     */
    private InohFrame frame;
    private Graph2D graph;
    private Graph2DView view;
    private GroupingEditMode mode;

    /**
     * A job may throw checked exceptions, which Runnable cannot; onEdt wraps it in a Callable.
     */
    interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the event thread; an error dialog that blocks it is closed and fails the test. */
    static void onEdt(Job job) throws Exception {
        // The FutureTask lets the event thread run the job while this thread waits for its
        // outcome.
        FutureTask<Void> task = new FutureTask<>(() -> {
            job.run();
            return null;
        });
        EventQueue.invokeLater(task);
        try {
            // A job that does not finish within 20 seconds is treated as blocked by a dialog.
            task.get(20, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // Every showing JDialog is disposed so later tests do not meet it, and then the test
            // fails.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
            fail("blocked by a dialog");
        } catch (ExecutionException e) {
            // Errors, failed assertions among them, are rethrown unchanged so JUnit reports them;
            // any other cause is cast to Exception and rethrown.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    @Before
    public void newDiagram() throws Exception {
        // The application starts only when none is running, with user.home set to a fresh
        // temporary directory so the run does not use the real home.
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        onEdt(() -> {
            frame = InohApp.getApp().getMainFrame();
            // Opening a new diagram through the File New action gives each test an empty canvas,
            // as drawTypedNodesAndEdge checks with a node count of 0.
            frame.m_actFileNew.actionPerformed(new ActionEvent(frame, 0, "FileNew"));
            graph = frame.getView().getGraphView();
            view = frame.getView().getCurrentNode();
            mode = frame.getView().getCurrentSelection();
        });
    }

    /**
     * A depth-first search of the component tree returns the first button whose name or text
     * equals the given string, or null if none matches.
     */
    static AbstractButton button(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton
                && (name.equals(child.getName()) || name.equals(((AbstractButton) child).getText()))) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, name);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private MouseEvent mouse(int id, double x, double y, int modifiers) {
        // World coordinates are turned into view coordinates so the tests can give positions in
        // graph units; the button-1 mask is added to any given modifiers, and the click count is
        // 1.
        return new MouseEvent(view, id, 0L, modifiers | InputEvent.BUTTON1_DOWN_MASK, view.toViewCoordX(x),
            view.toViewCoordY(y), 1, false, MouseEvent.BUTTON1);
    }

    /**
     * A press and a release at the same point, sent straight to the edit mode rather than through
     * the event queue.
     */
    private void click(double x, double y, int modifiers) {
        mode.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers));
        mode.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers));
    }

    private void drag(double x1, double y1, double x2, double y2) {
        mode.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 0));
        // Two drag events, at the midpoint and at the end, come between press and release; a drag
        // from (0,0) to (200,0) sends them at (100,0) and (200,0).
        mode.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        mode.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0));
        mode.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0));
    }

    private Node drawNode(String type, double x, double y) {
        // The palette button picks the tool and the canvas click then places a node; the first
        // selected node is returned as the new one.
        button(frame, type).doClick();
        click(x, y, 0);
        return graph.selectedNodes().node();
    }

    /** Counts dark pixels inside the node, or marked pixels around it. */
    private static int ink(AbstractNodeView r, boolean around) {
        // A 100 by 100 white image is painted with the node shifted so its centre lands on pixel
        // (50,50).
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 100, 100);
        g.translate(50 - r.getCenterX(), 50 - r.getCenterY());
        r.paintShapeKeepingState(g);
        int n = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                int rgb = img.getRGB(x, y);
                // The sum of the red, green and blue bytes runs from 0 for black to 765 for white.
                int sum = ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
                boolean inside = r.getBounds().contains(x - 50 + r.getCenterX(), y - 50 + r.getCenterY());
                // Pixels inside the bounds count only when around is false and darker than 250;
                // pixels outside count only when around is true and below 762, so almost any
                // non-white mark counts.
                if (inside != around && sum < (around ? 762 : 250)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Typed nodes and an edge from the palette; no tool, no node; a node shows its name and, selected, its handles. */
    @Test(timeout = 60000)
    public void drawTypedNodesAndEdge() throws Exception {
        onEdt(() -> {
            // A click on an empty canvas with no tool chosen creates no node.
            click(300, 300, 0);
            assertEquals(0, graph.nodeCount());
            Node a = drawNode("Protein", 0, 0);
            Node b = drawNode("Protein", 200, 0);
            assertEquals("Protein", GraphUtil.getType(graph, a));
            assertFalse(GraphUtil.getLID(graph, a).isEmpty());
            // The IN button picks the edge type, and the drag from a to b creates an edge of that
            // type between them.
            button(frame, "IN").doClick();
            drag(0, 0, 200, 0);
            Edge e = graph.edges().edge();
            assertSame(a, e.source());
            assertSame(b, e.target());
            assertEquals("IN", GraphUtil.getType(graph, e));

            AbstractNodeView r = graph.getRealizer(a);
            graph.unselectAll();
            // Unselecting first keeps handles out of the baseline; setting the label text must add
            // dark pixels inside, and selecting must add marks outside the bounds.
            int plain = ink(r, false);
            r.getFirstLabel().setText("Ras");
            assertTrue("label drawn", ink(r, false) > plain);
            int unselected = ink(r, true);
            graph.setSelected(a, true);
            assertTrue("handles drawn", ink(r, true) > unselected);
        });
    }

    /** Corner resize, moving an unselected node, Shift+click, a bend dragged out of an edge, wheel scrolling. */
    @Test(timeout = 60000)
    public void editOnCanvas() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            Node b = drawNode("Protein", 200, 0);
            button(frame, "IN").doClick();
            drag(0, 0, 200, 0);
            click(300, 300, 0);
            Edge e = graph.edges().edge();

            AbstractNodeView rb = graph.getRealizer(b);
            // corner is 4 units below the node's bottom; the drag starts 4 units right of its
            // right side, at the lower right handle, and moves 30 right and 30 down.
            double left = rb.getX(), width = rb.getWidth(), corner = rb.getY() + rb.getHeight() + 4;
            graph.setSelected(b, true);
            drag(left + width + 4, corner, left + width + 34, corner + 30);
            // The resize keeps the left side in place and widens the node by 30, within 1 unit.
            assertEquals(left, rb.getX(), 1);
            assertEquals(width + 30, rb.getWidth(), 1);

            // Dragging a, which is not selected, from (0,0) to (0,100) moves its centre to y 100.
            drag(0, 0, 0, 100);
            assertEquals(100, graph.getRealizer(a).getCenterY(), 1);
            // A plain click near b's upper left corner selects b alone; the Shift click on a at
            // (0,90) then adds a.
            click(left + 2, rb.getY() + 2, 0);
            assertTrue(graph.isSelected(b));
            assertFalse(graph.isSelected(a));
            click(0, 90, InputEvent.SHIFT_DOWN_MASK);
            assertTrue(graph.isSelected(a));
            assertTrue(graph.isSelected(b));

            graph.unselectAll();
            graph.setSelected(e, true);
            // a quarter of the way from a to b, away from the edge label in the middle
            double x = rb.getCenterX() / 4, y = (rb.getCenterY() + 300) / 4;
            // Dragging the selected edge 80 units down from that point creates one bend.
            drag(x, y, x, y + 80);
            assertEquals(1, graph.getRealizer(e).getBendCount());

            MouseWheelListener wheel = null;
            // The last wheel listener on the view component whose controller drives this view is
            // kept.
            for (MouseWheelListener l : frame.getView().getMouseWheelListeners()) {
                wheel = l instanceof GraphViewController && ((GraphViewController) l).getGraphView() == view ? l : wheel;
            }
            double x0 = view.getViewPoint().getX(), y0 = view.getViewPoint().getY();
            // A plain wheel event of 3 units with rotation 1 must scroll 10 units down; with Shift
            // the same event scrolls 10 units right and leaves y as it was.
            wheel.mouseWheelMoved(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0L, 0, 10, 10, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            assertEquals(x0, view.getViewPoint().getX(), 0.5);
            assertEquals(y0 + 10, view.getViewPoint().getY(), 0.5);
            wheel.mouseWheelMoved(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0L, InputEvent.SHIFT_DOWN_MASK, 10,
                10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            assertEquals(x0 + 10, view.getViewPoint().getX(), 0.5);
            assertEquals(y0 + 10, view.getViewPoint().getY(), 0.5);
        });
    }

    /** The end of a selected edge dragged onto another node joins the edge to that node. */
    @Test(timeout = 60000)
    public void dragEdgeEndOntoAnotherNode() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            drawNode("Protein", 200, 0);
            Node c = drawNode("Protein", 100, 200);
            button(frame, "IN").doClick();
            drag(0, 0, 200, 0);
            click(300, 300, 0);
            graph.setSelected(graph.edges().edge(), true);
            // Dragging from (200,0), the edge's end at the second node, onto c at (100,200)
            // reattaches the target; there is still one edge and its source stays a.
            drag(200, 0, 100, 200);
            assertEquals(1, graph.edgeCount());
            assertSame(a, graph.edges().edge().source());
            assertSame(c, graph.edges().edge().target());
        });
    }

    /** An edge label dragged along its edge stays on the edge where it is dropped. */
    @Test(timeout = 60000)
    public void dragEdgeLabel() throws Exception {
        onEdt(() -> {
            drawNode("Protein", 0, 0);
            drawNode("Protein", 300, 0);
            button(frame, "IN").doClick();
            drag(0, 0, 300, 0);
            click(300, 300, 0);
            graph.view.EdgeLabel label = graph.getRealizer(graph.edges().edge()).getLabel(0);
            // x and y are the label's centre before the drag.
            double x = label.getX() + label.getWidth() / 2, y = label.getY() + label.getHeight() / 2;
            // pressed inside the label but off the edge line, which is hit first
            drag(x, y + 8, x + 60, y + 38);
            // The label's centre follows the 60-unit move along the horizontal edge, but not the
            // 30-unit move down, so it stays on the edge.
            assertEquals(x + 60, label.getX() + label.getWidth() / 2, 10);
            assertEquals(y, label.getY() + label.getHeight() / 2, 1);
        });
    }

    /** After a move, a rubber band over two nodes and a compound tool put them into a compound drawn around them. */
    @Test(timeout = 60000)
    public void groupSelectedNodesIntoCompound() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            Node b = drawNode("Protein", 200, 0);
            // b is moved down 50 first, and the rubber band from (-100,-100) to (300,150) then
            // encloses both nodes.
            drag(200, 0, 200, 50);
            drag(-100, -100, 300, 150);
            assertTrue(graph.isSelected(a) && graph.isSelected(b));
            // With both nodes selected, the compound tool groups them under a new parent of that
            // type.
            button(frame, "MolecularComplexCompound").doClick();

            HierarchyManager hm = frame.getView().getHierarchyManager();
            Node group = hm.getParentNode(a);
            assertNotNull(group);
            assertSame(group, hm.getParentNode(b));
            assertEquals("MolecularComplexCompound", GraphUtil.getType(graph, group));
            // The compound's bounds must contain the bounds of each child.
            Rectangle2D box = graph.getRealizer(group).getBounds();
            assertTrue(box.contains(graph.getRealizer(a).getBounds()));
            assertTrue(box.contains(graph.getRealizer(b).getBounds()));
        });
    }

    /** Undo after a rubber band with a compound tool and Group selection takes back the compound alone. */
    @Test(timeout = 60000)
    public void undoGroupSelection() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            Node b = drawNode("Protein", 200, 0);
            // Here the compound tool is chosen before the rubber band and Group selection does the
            // grouping; one undo must remove only the compound and leave both proteins, for a node
            // count of 2.
            click(300, 300, 0);
            button(frame, "MolecularComplexCompound").doClick();
            drag(-100, -100, 300, 150);
            frame.m_actObjectGroupSelection.actionPerformed(new ActionEvent(frame, 0, "ObjectGroupSelection"));
            assertNotNull(frame.getView().getHierarchyManager().getParentNode(a));
            frame.m_actEditUndo.actionPerformed(new ActionEvent(frame, 0, "EditUndo"));
            assertTrue(graph.contains(a) && graph.contains(b));
            assertEquals(2, graph.nodeCount());
        });
    }

    /**
     * A drag inside an unselected compound draws a rubber band over its children and a click there
     * clears the selection; a click on its border selects it, a click inside the selected compound
     * clears the selection again, and a drag on its border moves it.
     */
    @Test(timeout = 60000)
    public void clickAndDragInsideAndOnBorderOfCompound() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            drawNode("Protein", 200, 0);
            drag(200, 0, 200, 50);
            drag(-100, -100, 300, 150);
            button(frame, "MolecularComplexCompound").doClick();
            Node group = frame.getView().getHierarchyManager().getParentNode(a);
            AbstractNodeView g = graph.getRealizer(group);
            double x = g.getX();
            graph.unselectAll();
            // A drag that starts inside the unselected compound draws a rubber band instead of
            // moving it: its x stays the same, and a inside the band is selected while the
            // compound is not.
            drag(100, 40, -40, -40);
            assertEquals(x, g.getX(), 0.5);
            assertTrue(graph.isSelected(a));
            assertFalse(graph.isSelected(group));
            click(100, 40, 0);
            assertTrue(graph.isSelectionEmpty());
            // x + 3 lies just inside the compound's left border, at its vertical centre.
            click(x + 3, g.getCenterY(), 0);
            assertTrue(graph.isSelected(group));
            click(100, 40, 0);
            assertTrue(graph.isSelectionEmpty());
            drag(x + 3, g.getCenterY(), x + 53, g.getCenterY());
            // A drag on the border moves the compound by the 50 units dragged.
            assertEquals(x + 50, g.getX(), 0.5);
        });
    }

    /** Undo and redo of a move of a compound, resized before, give back its bounds around its children. */
    @Test(timeout = 60000)
    public void undoAndRedoCompoundMove() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            drawNode("Protein", 200, 0);
            drag(-100, -100, 300, 150);
            button(frame, "MolecularComplexCompound").doClick();
            AbstractNodeView g = graph.getRealizer(frame.getView().getHierarchyManager().getParentNode(a));
            // Dragging from 3 units beyond the lower right corner by (50,40) resizes the compound;
            // those bounds are kept before it is moved by (50,20) from its left border.
            drag(g.getX() + g.getWidth() + 3, g.getY() + g.getHeight() + 3, g.getX() + g.getWidth() + 53, g.getY() + g.getHeight() + 43);
            Rectangle2D resized = g.getBounds();
            graph.unselectAll();
            drag(g.getX() + 3, g.getCenterY(), g.getX() + 53, g.getCenterY() + 20);
            Node group = frame.getView().getHierarchyManager().getParentNode(a);
            Rectangle2D moved = graph.getRealizer(group).getBounds();
            frame.m_actEditUndo.actionPerformed(new ActionEvent(frame, 0, "EditUndo"));
            // Undo must restore exactly the resized bounds, and redo the moved ones.
            assertEquals(resized, graph.getRealizer(group).getBounds());
            frame.m_actEditRedo.actionPerformed(new ActionEvent(frame, 0, "EditRedo"));
            assertEquals(moved, graph.getRealizer(group).getBounds());
        });
    }

    /** Apply in the Properties dialog writes the edited value to the node and keeps the other rows. */
    @Test(timeout = 60000)
    public void applyPropertyInDialog() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            ArrayList targets = new ArrayList();
            targets.add(a);
            // Rows are built for a, filled with a's values and passed through extractValues before
            // the dialog is built on them.
            ArrayList rows = PropertyListUtil.getPropList(graph, a, InohApp.getApp().getConfigurator());
            PropertyListUtil.copyValues(graph, a, rows);
            rows = PropertyListUtil.extractValues(rows);
            DlgProperty dialog = new DlgProperty(frame, "Edit Properties", rows, frame.getView(),
                frame.getView().getHierarchyManager(), graph, targets);
            for (Object row : rows) {
                if ("DisplayName".equals(((AnnotatedProperty) row).getName())) {
                    ((AnnotatedProperty) row).setValue("Ras");
                }
            }
            // The Apply button is found by its name or text, and its click writes the edited rows
            // to the node.
            button(dialog, "Apply").doClick();
            dialog.dispose();

            assertEquals("Ras", GraphUtil.getDisplayName(graph, a));
            for (Object row : rows) {
                AnnotatedProperty p = (AnnotatedProperty) row;
                // LID and Type must still hold values after Apply, so editing one row leaves the
                // others filled.
                if ("LID".equals(p.getName()) || "Type".equals(p.getName())) {
                    assertFalse(p.getName(), InohUtil.isEmpty((String) p.getValue()));
                }
            }
        });
    }

    /** A SequenceFeature edit with a second row left without a Feature keeps the filled row. */
    @Test(timeout = 60000)
    public void sequenceFeatureEditorSkipsRowWithoutFeature() throws Exception {
        onEdt(() -> {
            SequenceFeatureCreator editor = new SequenceFeatureCreator() {
                // Overriding installOkHook with an empty body leaves that step out of this editor.
                protected void installOkHook() {
                }
            };
            SequenceTableModel model = editor.table.getDataModel();
            model.addRow(new Object[] { Boolean.FALSE, "exon", "12" });
            // The second row has no Feature value, so the result holds only the first row's
            // feature and position, joined by a comma.
            model.addRow(new Object[] { Boolean.FALSE, null, "40" });
            assertEquals("exon,12", editor.getSelectedObject());
        });
    }

    /** A multi-value attribute with an empty entry still has its later entries checked. */
    @Test
    public void attributeCheckLooksPastAnEmptyValue() {
        AttrCheckConfig check = new AttrCheckConfig();
        AttrCheckConfig.AttributeDef def = check.new AttributeDef("MoleculeRoleOntology");
        def.multiValue = true;
        AttrCheckConfig.AttributeRule rule = check.new AttributeRule("IMR_[0-9]+.*");
        // The pattern field is set directly from the rule's text.
        rule.pattern = java.util.regex.Pattern.compile(rule.text);
        def.patterns.add(rule);
        assertTrue(check.matchesAttribute(def, "IMR_1;IMR_2"));
        // With entries separated by semicolons as in the first call, the empty middle entry does
        // not end the check, so wrong, which fails the pattern, makes the result false.
        assertFalse(check.matchesAttribute(def, "IMR_1;;wrong"));
    }

    /** Attributes holding a value set to null are copied, as for an undo snapshot. */
    @Test
    public void attributesWithNullValueClone() {
        InohAttr attr = new InohAttr();
        attr.setValue("DisplayName", "Ras");
        attr.setValue("Comment", null);
        // The copy must equal the original and keep Comment as a key with a null value, not drop
        // it.
        InohAttr copy = attr.clone();
        assertEquals(attr, copy);
        assertNull(copy.getValue("Comment"));
        assertTrue(copy.containsKey("Comment"));
    }

    /** A child moved down inside its compound stays enclosed: the compound grows around it. */
    @Test(timeout = 60000)
    public void compoundGrowsAroundMovedChild() throws Exception {
        onEdt(() -> {
            Node a = drawNode("Protein", 0, 0);
            drawNode("Protein", 200, 0);
            drag(-100, -100, 300, 150);
            button(frame, "MolecularComplexCompound").doClick();
            Node group = frame.getView().getHierarchyManager().getParentNode(a);
            graph.unselectAll();
            graph.setSelected(a, true);
            // Dragging the selected child 30 units down must leave it inside the compound's
            // bounds.
            drag(0, 0, 0, 30);
            assertTrue(graph.getRealizer(group).getBounds().contains(graph.getRealizer(a).getBounds()));
        });
    }

    /** A multi-value table built from rows listens once, as one built from a model does. */
    @Test(timeout = 60000)
    public void editTableBuiltFromRowsListensOnce() throws Exception {
        onEdt(() -> {
            Object[] names = {"Select", "Value"};
            // The key listener count of a table built from a model is the reference, and tables
            // built from a row array or from Vectors of rows and column names must match it.
            int keys = new EditableSortableTable(new SequenceTableModel(new Object[][] {{false, "a"}}, names)).getKeyListeners().length;
            assertEquals(keys, new EditableSortableTable(new Object[][] {{false, "a"}}, names).getKeyListeners().length);
            assertEquals(keys, new EditableSortableTable(new java.util.Vector(), new java.util.Vector(java.util.Arrays.asList(names))).getKeyListeners().length);
        });
    }
}
