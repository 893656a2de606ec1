/*
 * Runs one small grouped graph through the file formats. The write helper runs an output format
 * into a temporary directory, read runs the matching input format into a fresh graph, and
 * assertReadBack checks what came back. Text outputs are also matched against fragments with white
 * space collapsed. The image exports are checked by size and by sampling pixels that should fall
 * inside the red node.
 */
package app.io.format;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import graph.view.ArrowType;
import graph.view.EdgeRealizer;
import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.ShapeNodeRealizer;
import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * The file format modules on a graph of a group node "Complex" holding "Mol A" (an ellipse), and
 * "Mol B" (red), joined by the edge "binds" (blue, with a bend at 300,50 and a standard arrow).
 */
public class GraphFormatsTest {

    private Graph2D g;
    private HierarchyManager hm;
    private HierarchyManager readHm;
    private File dir;

    @Before
    public void setUp() throws Exception {
        g = new Graph2D();
        hm = new HierarchyManager(g);
        Node group = hm.duplicateNodeIn(g);
        g.setLabelText(group, "Complex");
        Node a = g.createNode(100, 50);
        g.setLabelText(a, "Mol A");
        ((ShapeNodeRealizer) g.getRealizer(a)).setShapeType(ShapeNodeRealizer.ELLIPSE);
        Node b = g.createNode(300, 200);
        g.setLabelText(b, "Mol B");
        g.getRealizer(b).setFillColor(Color.red);
        // Only Mol A goes under the group; Mol B stays outside, which assertReadBack checks with
        // assertNotSame.
        hm.placeNodesUnder(new NodeList2(a), group);
        EdgeRealizer er = g.getRealizer(g.createEdge(a, b));
        // With a at 100,50 and b at 300,200, the bend at 300,50 routes the edge right along y 50,
        // then down to b.
        er.addBend(300, 50);
        er.setLabelText("binds");
        er.setLineColor(Color.blue);
        er.setTargetArrow(ArrowType.STANDARD);
        dir = Files.createTempDirectory("formats").toFile();
    }

    @After
    public void tearDown() {
        // readHm is set only by tests that read a file, hence the null check.
        hm.unregister();
        if (readHm != null) {
            readHm.unregister();
        }
    }

    private File write(BaseGraphFormat format, String name) throws Exception {
        File f = new File(dir, name);
        format.setUrl(f.toURI().toURL());
        // performLayout runs the format on the graph; for an output format it writes g to the URL
        // set just before.
        format.performLayout(g);
        return f;
    }

    /** The text with every run of white space made one blank. */
    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll("\\s+", " ");
    }

    private Graph2D read(BaseGraphFormat format, File f) throws Exception {
        Graph2D r = new Graph2D();
        // A manager on the new graph before reading, so the groups read in can be queried through
        // readHm.
        readHm = new HierarchyManager(r);
        format.setUrl(f.toURI().toURL());
        format.performLayout(r);
        return r;
    }

    private static Node node(Graph2D r, String label) {
        for (NodeCursor nc = r.nodes(); nc.ok(); nc.next()) {
            if (r.getLabelText(nc.node()).equals(label)) {
                return nc.node();
            }
        }
        // fail throws, so the return below is never reached; it is there only because the method
        // must return a value.
        fail("no node " + label);
        return null;
    }

    /** Nodes, groups, the edge with its bend, label and colours, as read back. */
    private void assertReadBack(Graph2D r, boolean groups) {
        assertEquals(3, r.nodeCount());
        assertEquals(1, r.edgeCount());
        Node complex = node(r, "Complex");
        Node a = node(r, "Mol A");
        Node b = node(r, "Mol B");
        assertEquals(ShapeNodeRealizer.ELLIPSE, ((ShapeNodeRealizer) r.getRealizer(a)).getShapeType());
        assertEquals(Color.red, r.getRealizer(b).getFillColor());
        assertEquals(300, r.getRealizer(b).getCenterX(), 0.01);
        Edge e = r.edges().edge();
        assertSame(a, e.source());
        assertSame(b, e.target());
        EdgeRealizer er = r.getRealizer(e);
        assertEquals(1, er.getBendCount());
        assertEquals(300, er.getBend(0).getX(), 0.01);
        assertEquals(50, er.getBend(0).getY(), 0.01);
        assertEquals("binds", er.getLabelText());
        assertEquals(Color.blue, er.getLineColor());
        assertEquals(ArrowType.STANDARD, er.getTargetArrow());
        if (groups) {
            assertTrue(readHm.isGrouped(complex));
            assertSame(complex, readHm.getParentNode(a));
            assertNotSame(complex, readHm.getParentNode(b));
        }
    }

    @Test
    public void gmlWritesNodesGroupsEdgesAndGraphicsAndReadsThemBack() throws Exception {
        String gml = text(write(new GmlOutputFormat(), "g.gml"));
        assertTrue(gml, gml.contains("graph [ hierarchic 1 node [ id 0 label \"Complex\" graphics ["));
        assertTrue(gml, gml.contains("isGroup 1 ] node [ id 1 label \"Mol A\" graphics [ x 100.0 y 50.0 w 30.0 h 30.0 type \"ellipse\""));
        assertTrue(gml, gml.contains("LabelGraphics [ text \"Mol A\" fontSize 12 fontStyle \"plain\" fontName \"Dialog\""));
        // The gid 0 closing Mol A's block names node 0, the Complex group, as its parent; Mol B's
        // block carries its red fill as #ff0000.
        assertTrue(gml, gml.contains("gid 0 ] node [ id 2 label \"Mol B\" graphics [ x 300.0 y 200.0 w 30.0 h 30.0 type \"rectangle\" fill \"#ff0000\""));
        // The edge names its ends by node id, source 1 being Mol A and target 2 Mol B; its bend is
        // the point checked next.
        assertTrue(gml, gml.contains("edge [ id 0 source 1 target 2 label \"binds\" graphics [ type \"polyline\" width 1 style \"line\" fill \"#0000ff\" sourceArrow \"none\" targetArrow \"standard\" Line [ point ["));
        assertTrue(gml, gml.contains("point [ x 300.0 y 50.0 ]"));
        assertReadBack(read(new GmlInputFormat(), new File(dir, "g.gml")), true);
    }

    @Test
    public void xgmlWritesTheGmlKeysAsXmlAndReadsThemBack() throws Exception {
        String xml = text(write(new XgmlOutputFormat(), "g.xgml"));
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <section name=\"xgml\">"));
        assertTrue(xml, xml.contains("<attribute key=\"isGroup\" type=\"boolean\">true</attribute> </section> <section name=\"node\">"
            + " <attribute key=\"id\" type=\"int\">1</attribute> <attribute key=\"label\" type=\"String\">Mol A</attribute>"));
        assertTrue(xml, xml.contains("<attribute key=\"gid\" type=\"int\">0</attribute>"));
        assertTrue(xml, xml.contains("<section name=\"point\"> <attribute key=\"x\" type=\"double\">300.0</attribute>"
            + " <attribute key=\"y\" type=\"double\">50.0</attribute> </section>"));
        assertTrue(xml, xml.endsWith("</section> </section> "));
        assertReadBack(read(new XgmlInputFormat(), new File(dir, "g.xgml")), true);
    }

    @Test
    public void tgfWritesNodesAndEdgesWithLabelsUnlessIgnored() throws Exception {
        // TGF lists each node as id and label, then # and each edge as source, target and label;
        // line breaks collapse to blanks.
        assertEquals("0 Complex 1 Mol A 2 Mol B # 1 2 binds ", text(write(new TgfOutputFormat(), "g.tgf")));
        TgfInputFormat in = new TgfInputFormat();
        // Node labels are dropped on reading, but the edge label still arrives, as the asserts
        // below check.
        in.getOptions().set(TgfInputFormat.ignoreNodeLabelsKey, Boolean.TRUE);
        Graph2D r = read(in, new File(dir, "g.tgf"));
        assertEquals(3, r.nodeCount());
        // The node at array index 1 is the one with id 1 in the file: its text is empty, yet it is
        // still the edge's source.
        assertEquals("", r.getLabelText(r.getNodeArray()[1]));
        Edge e = r.edges().edge();
        assertSame(r.getNodeArray()[1], e.source());
        assertEquals("binds", r.getRealizer(e).getLabelText());
    }

    @Test
    public void ygfWritesTheRealizersAndGroupsAndReadsThemBack() throws Exception {
        File f = write(new YgfOutputFormat(), "g.ygf");
        assertReadBack(read(new YgfInputFormat(), f), true);
    }

    @Test
    public void gifExportPaintsTheGraphWithAMarginAndInTiles() throws Exception {
        new Graph2DView(g);
        Rectangle box = g.getBoundingBox();
        BufferedImage image = ImageIO.read(write(new GifExportFormat(), "g.gif"));
        // The image is the bounding box plus 30 pixels each way, a 15-pixel margin on every side.
        assertEquals(box.width + 30, image.getWidth());
        assertEquals(box.height + 30, image.getHeight());
        // Mol B is 30 by 30 and centred at 300,200, so it covers 285..315 by 185..215. Point
        // 288,188 lies 3 pixels inside its top-left corner, moved by -box.x and the margin into
        // image pixels.
        assertRed(image.getRGB(288 - box.x + 15, 188 - box.y + 15));
        // The pixel at 5,5 lies in the margin and must stay light, with a green channel of at
        // least 200.
        assertFalse(new Color(image.getRGB(5, 5)).getGreen() < 200);

        GifExportFormat tiled = new GifExportFormat();
        tiled.getOptions().set(GifExportFormat.tilingActiveKey, Boolean.TRUE);
        write(tiled, "t.gif");
        BufferedImage tile = ImageIO.read(new File(dir, "t_1_1.gif"));
        // With W = box.width + 30, (box.width + 31) / 2 is W/2 rounded up, the first column's
        // width; t_1_1 holds the rest, e.g. W = 231 gives 116 and 115. The pixel check shifts by
        // the same amounts in x and y.
        assertEquals(box.width + 30 - (box.width + 31) / 2, tile.getWidth());
        assertRed(tile.getRGB(288 - box.x + 15 - (box.width + 31) / 2, 188 - box.y + 15 - (box.height + 31) / 2));
    }

    @Test
    public void jpgExportPaintsTheGraphScaledToTheCustomWidth() throws Exception {
        new Graph2DView(g);
        JpgExportFormat jpg = new JpgExportFormat();
        jpg.getOptions().set(BaseGraphFormat.sizeKey, BaseGraphFormat.useCustomWidthKey);
        // Twice the box width plus 30 asks for a zoom of 2 with the margin kept at 15 pixels,
        // which the height and the pixel position below confirm.
        jpg.getOptions().set(BaseGraphFormat.customWidthKey, new Integer(2 * g.getBoundingBox().width + 30));
        BufferedImage image = ImageIO.read(write(jpg, "g.jpg"));
        Rectangle box = g.getBoundingBox();
        assertEquals(2 * box.width + 30, image.getWidth());
        assertEquals(2 * box.height + 30, image.getHeight());
        assertRed(image.getRGB(2 * (288 - box.x) + 15, 2 * (188 - box.y) + 15));
    }

    /** Red as far as palette and compression leave it. */
    private static void assertRed(int rgb) {
        Color c = new Color(rgb);
        assertTrue(c.toString(), c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60);
    }
}
