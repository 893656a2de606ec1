/*
 * Writes one diagram file into a temporary store folder, starts the application against it with
 * -server and -depth 2, then queries through ServerQueries and pastes results through
 * HintGraphLoader on the event thread. All tests share the one running application and its main
 * frame, so each pastes into the current document or opens new tabs. Assertion texts carry the
 * messages of dialogs that MessageCloser closed. The last test stands up a local HTTP server to
 * receive the similarity search POST.
 */
package org.weldavex.client;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Node;
import y.slotmap.NodeList2;

/**
 * Search against a store holding one diagram: the event compound "Ras activation" (Ras, GTP loading,
 * Ras-GTP with IN and OUT edges), then "Raf activation" and "MEK activation" joined by PASSING edges.
 */
public class ServerSearchTest {

    /**
     * The same list MessageCloser fills; its text goes into assertion messages, so a failed paste
     * shows the dialog that explained it.
     */
    private static final List messages = MessageCloser.messages;

    @BeforeClass
    public static void startWithStore() throws Exception {
        File store = Files.createTempDirectory("inoh-store").toFile();
        // Every object carries GID G, so search results come back as IDs such as G:A:*. Top-level
        // d lists A, B, C, K and R, and A lists a1 to a3; e1 and e2 chain A to B to C.
        String xml = "<inoh>" + node("d", "Diagram", "signal", null, "A", "B", "C", "K", "R")
                + node("A", "EventCompound", "Ras activation", "d", "a1", "a2", "a3")
                + node("a1", "Protein", "Ras", "A") + node("a2", "Event", "GTP loading", "A") + node("a3", "Protein", "Ras-GTP", "A")
                + node("B", "Event", "Raf activation", "d") + node("C", "Event", "MEK activation", "d")
                + node("K", "Protein", "KRas", "d") + node("R", "Protein", "RasGAP", "d")
                + edge("a4", "IN", "a1", "a2") + edge("a5", "OUT", "a2", "a3")
                + edge("e1", "PASSING", "A", "B") + edge("e2", "PASSING", "B", "C") + "</inoh>";
        // Written before main runs, so the store already holds the diagram when the program is
        // pointed at it.
        Files.write(new File(store, "signal.inoh").toPath(), xml.getBytes("UTF-8"));
        System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
        // With -depth 2, following from A reaches B through e1 and C through e2, which
        // retrievedEventsPasteWithTheirRelations relies on.
        InohApp.main(new String[] { "-server", store.getPath(), "-depth", "2" });
        EventQueue.invokeAndWait(() -> { });
        MessageCloser.start();
    }

    /**
     * Builds a node element with an optional parentNodePtr, one childNodePtr per child and the
     * DisplayName attribute under the System list; a null parent leaves the pointer out, as for
     * the diagram d.
     */
    private static String node(String lid, String type, String name, String parent, String... children) {
        StringBuilder h = new StringBuilder((parent == null) ? "" : "<parentNodePtr GID=\"G\" LID=\"" + parent + "\"/>");
        for (String c : children) h.append("<childNodePtr GID=\"G\" LID=\"").append(c).append("\"/>");
        return "<node GID=\"G\" LID=\"" + lid + "\" Type=\"" + type + "\"><attributeGroup><attributeList Name=\"System\">"
                + "<attribute Name=\"DisplayName\" Value=\"" + name + "\"/></attributeList></attributeGroup>"
                + "<hierarchy>" + h + "</hierarchy></node>";
    }

    /**
     * Edges get an empty System attribute list and name their source and target by GID G and local
     * ID.
     */
    private static String edge(String lid, String type, String source, String target) {
        return "<edge GID=\"G\" LID=\"" + lid + "\" Type=\"" + type + "\"><attributeGroup><attributeList Name=\"System\"/></attributeGroup>"
                + "<source GID=\"G\" LID=\"" + source + "\"/><target GID=\"G\" LID=\"" + target + "\"/></edge>";
    }

    /**
     * Runs loadAndBuild on the event thread and returns its result. When query is null, the
     * argument after it is null too; otherwise the same ids set is passed there, and ids is also
     * passed as the last argument.
     */
    private static boolean paste(int style, LinkedHashSet ids, String query, HashMap hints, HashMap sections) throws Exception {
        boolean[] ok = new boolean[1];
        EventQueue.invokeAndWait(() -> ok[0] = new HintGraphLoader().loadAndBuild(style, ids, query,
                (query == null) ? null : ids, hints, sections, false, ids));
        return ok[0];
    }

    /** Keyword "Ras activation" finds the event compound; pasted as alias it comes with its members and edges. */
    @Test
    public void eventCompoundFoundByKeywordPastesWithItsMembers() throws Exception {
        // Only the compound A is named Ras activation; Raf activation does not contain ras, so the
        // event section holds a single ID.
        List events = (List) ServerQueries.searchKeywords("Ras activation", 1, true, true).get("event");
        assertEquals(Arrays.asList("G:A:*"), events);
        // The graph then holds A and its three members (four nodes) with the IN and OUT edges
        // (two).
        assertTrue(messages.toString(), paste(ViewMethodDialog.viewSingleMode, new LinkedHashSet(events), null, null, null));

        Graph2D g = InohApp.getApp().getMainFrame().getGraph2D();
        HierarchyManager hm = InohApp.getApp().getMainFrame().getHierarchyManager();
        assertEquals(4, g.nodeCount());
        assertEquals(2, g.edgeCount());
        // The test relies on the pasted compound being left selected to find it.
        Node compound = g.selectedNodes().node();
        assertEquals("Ras activation", GraphUtil.getDisplayName(g, compound));
        assertEquals(3, new NodeList2(hm.getChildNodes(compound)).size());
    }

    /** "Ras" pasted as alias beside an object of this diagram with its local ID keeps its diagram's ID: the diagram saves. */
    @Test
    public void pastedAliasWithRepeatedLocalIdSaves() throws Exception {
        File file = new File(Files.createTempDirectory("inoh-save").toFile(), "alias.inoh");
        boolean[] saved = new boolean[1];
        // A new document gets a Protein with local ID a1, the same local ID that Ras has in the
        // store, before Ras is pasted beside it.
        EventQueue.invokeAndWait(() -> {
            InohFrame frame = InohApp.getApp().getMainFrame();
            frame.m_actFileNew.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "FileNew"));
            Node own = frame.getGraph2D().createNode();
            GraphUtil.createNodeRealizer(frame.getGraph2D(), own, "Protein", "", 0, 0, 40, 40);
            GraphUtil.setLID(frame.getGraph2D(), own, "a1");
        });
        assertTrue(messages.toString(), paste(ViewMethodDialog.addToCurrentMode, new LinkedHashSet(Arrays.asList("G:a1:*")), null, null, null));
        EventQueue.invokeAndWait(() -> {
            // Two nodes: the document's own a1 and the pasted Ras, which is not merged with it.
            assertEquals(2, InohApp.getApp().getMainFrame().getGraph2D().nodeCount());
            saved[0] = InohApp.getApp().getMainFrame().getView().getDocumentModel().saveFile(file.getPath());
        });
        assertTrue(messages.toString(), saved[0]);
    }

    /**
     * Following events of "Ras activation" two steps deep list two events, sorted by name; pasted
     * one tab each, each comes with its PASSING edge and the event that edge leads back to.
     */
    @Test
    public void retrievedEventsPasteWithTheirRelations() throws Exception {
        HashMap items = new HashMap(), names = new HashMap(), diagrams = new HashMap(), hints = new HashMap();
        // fetchRelations fills the four maps; items maps a section name to the IDs found in it.
        assertTrue(ServerQueries.fetchRelations("G:A:*", Const.PathwayType.FOLLOW, items, names, diagrams, hints));
        // C comes before B because MEK activation sorts before Raf activation by name.
        assertEquals(Arrays.asList("G:C:*", "G:B:*"), items.get("followCurated"));

        HashMap sections = new HashMap();
        // Each pasted ID is mapped to the set of sections it was listed in, here followCurated for
        // both.
        sections.put("G:B:*", new HashSet(Arrays.asList("followCurated")));
        sections.put("G:C:*", new HashSet(Arrays.asList("followCurated")));
        // Counted before the paste, so the two new tabs are found at positions tabs and tabs + 1.
        int tabs = InohApp.getApp().getMainFrame().getDocumentPane().getDocumentCount();
        LinkedHashSet ids = new LinkedHashSet(Arrays.asList("G:B:*", "G:C:*"));
        assertTrue(messages.toString(), paste(ViewMethodDialog.viewSeparateMode, ids, "G:A:*", hints, sections));

        com.jidesoft.document.DocumentPane pane = InohApp.getApp().getMainFrame().getDocumentPane();
        assertEquals(tabs + 2, pane.getDocumentCount());
        Graph2D withB = ((EditorView) pane.getDocumentAt(tabs).getComponent()).getRootGraph();
        assertEquals(5, withB.nodeCount());    // Raf activation, and Ras activation with its three members
        // The three edges are e1 from A to B and the IN and OUT edges inside A.
        assertEquals(3, withB.edgeCount());
        Graph2D withC = ((EditorView) pane.getDocumentAt(tabs + 1).getComponent()).getRootGraph();
        assertEquals(2, withC.nodeCount());    // MEK activation and Raf activation
        // The single edge is e2 from B to C.
        assertEquals(1, withC.edgeCount());
    }

    /**
     * Following events of "Raf activation" pasted twice into the tab that holds it: "MEK activation"
     * and its PASSING edge come once, the edge ends at the Raf activation already there, and it saves.
     */
    @Test
    public void retrievedRelationsJoinTheEventAlreadyInTheTab() throws Exception {
        HashMap items = new HashMap(), names = new HashMap(), diagrams = new HashMap(), hints = new HashMap();
        // B's relations are fetched so that hints is filled for the pastes below; the other maps
        // are not checked.
        assertTrue(ServerQueries.fetchRelations("G:B:*", Const.PathwayType.FOLLOW, items, names, diagrams, hints));
        HashMap sections = new HashMap();
        sections.put("G:C:*", new HashSet(Arrays.asList("followCurated")));
        // B is pasted first, so the current tab already holds it when C is added.
        assertTrue(messages.toString(), paste(ViewMethodDialog.viewSingleMode, new LinkedHashSet(Arrays.asList("G:B:*")), null, null, null));
        // Pasting C twice checks that the second paste adds nothing: the counts must stay at two
        // nodes and one edge.
        for (int i = 0; i < 2; i++) {
            assertTrue(messages.toString(), paste(ViewMethodDialog.addToCurrentMode, new LinkedHashSet(Arrays.asList("G:C:*")), "G:B:*", hints, sections));
        }
        File file = new File(Files.createTempDirectory("inoh-save").toFile(), "joined.inoh");
        boolean[] saved = new boolean[1];
        EventQueue.invokeAndWait(() -> {
            InohFrame frame = InohApp.getApp().getMainFrame();
            Graph2D g = frame.getGraph2D();
            assertEquals(2, g.nodeCount());
            assertEquals(1, g.edgeCount());
            // B's degree of 1 shows that e2 ended on the B already in the tab and not on a second
            // copy.
            assertEquals(1, GraphUtil.findNode(g, frame.getHierarchyManager(), "G:B", true).degree());
            saved[0] = frame.getView().getDocumentModel().saveFile(file.getPath());
        });
        assertTrue(messages.toString(), saved[0]);
    }

    /** Starts with, ends with, contains, And and Or, and a keyword of blanks that the dialog refuses. */
    @Test
    public void matchOptions() throws Exception {
        // With mode 2, ras returns the names that begin with it (Ras, Ras-GTP, RasGAP); with mode
        // 3, the names that end with it (Ras, KRas).
        assertEquals(Arrays.asList("G:a1:*", "G:a3:*", "G:R:*"), ServerQueries.searchKeywords("ras", 2, true, true).get("material"));
        assertEquals(Arrays.asList("G:a1:*", "G:K:*"), ServerQueries.searchKeywords("ras", 3, true, true).get("material"));
        // Only RasGAP holds both ras and gap; Ras and Ras-GTP hold only one word each, so the last
        // flag true requires every word to match.
        assertEquals(Arrays.asList("G:R:*"), ServerQueries.searchKeywords("ras gap", 1, true, true).get("material"));
        // With the last flag false, either word is enough: kras matches KRas and rasgap matches
        // RasGAP.
        assertEquals(Arrays.asList("G:K:*", "G:R:*"), ServerQueries.searchKeywords("kras rasgap", 0, true, false).get("material"));
        // Upper-case RAS finds nothing once the third flag is false, whereas the same starts-with
        // search with it true found three names, so the flag turns off case-insensitive matching.
        assertEquals(Arrays.asList(), ServerQueries.searchKeywords("RAS", 2, false, true).get("material"));

        KeywordSearchDialog[] dialog = new KeywordSearchDialog[1];
        // The dialog is built and its keyword set on the event thread; the Search button's state
        // is read afterwards.
        EventQueue.invokeAndWait(() -> {
            dialog[0] = new KeywordSearchDialog(InohApp.getApp().getMainFrame());
            dialog[0].setKeyword("   ");
        });
        javax.swing.JButton search = find(dialog[0].getContentPane(), "Search");
        assertFalse(search.isEnabled());
        EventQueue.invokeAndWait(dialog[0]::dispose);
    }

    /**
     * Walks nested containers depth-first and returns the first JButton with exactly this text, or
     * null if none has it.
     */
    private static javax.swing.JButton find(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) child).getText())) return (javax.swing.JButton) child;
            javax.swing.JButton b = (child instanceof java.awt.Container) ? find((java.awt.Container) child, text) : null;
            if (b != null) return b;
        }
        return null;
    }

    /**
     * Similarity search with no mail address saved: the query goes to the server, and the connection
     * is closed though the server keeps it open; no browser can be started here.
     */
    @Test
    public void similarityPostSendsQueryAndClosesConnection() throws Exception {
        // Arrays let the handler, which runs on the HTTP server's thread, pass its results back to
        // the test.
        String[] body = new String[1];
        boolean[] closed = new boolean[1];
        // Port 0 lets the system pick a free port, which is read back below to build the base URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            exchange.getResponseHeaders().add("Location", "accept.html");
            // A response length of 0 makes HttpServer send a chunked body, so the handler can keep
            // streaming one byte every 100 ms for up to about 30 seconds; once the client closes
            // the connection, a write or flush fails and closed is set.
            exchange.sendResponseHeaders(302, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int i = 0; i < 300; i++, Thread.sleep(100)) { out.write('x'); out.flush(); }
            } catch (Exception e) {
                closed[0] = true;
            }
            exchange.close();
        });
        server.start();
        InohApp app = InohApp.getApp();
        app.setProp("similarity.server-base-uri", "http://localhost:" + server.getAddress().getPort());
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // invokeLater rather than invokeAndWait, so a hang inside the action cannot block the
        // test; the latch with its 15 second limit tells whether the action returned.
        EventQueue.invokeLater(() -> {
            Graph2D g = app.getMainFrame().getGraph2D();
            Node protein = g.createNode();
            GraphUtil.createNodeRealizer(g, protein, "Protein", "", 0, 0, 40, 40);
            g.unselectAll();
            g.setSelected(protein, true);
            app.getMainFrame().m_actSearchSimiMRO.perform();
            done.countDown();
        });
        boolean returned = done.await(15, java.util.concurrent.TimeUnit.SECONDS);
        server.stop(0);

        assertTrue("the program stayed blocked after the POST", returned);
        // The body must start with a NODE query text, carry an empty mail_add because no address
        // is saved, and use query_type molecule for the selected protein.
        assertTrue(body[0], body[0].startsWith("query_text=NODE") && body[0].contains("&mail_add=&query_type=molecule"));
        assertTrue(closed[0]);
        assertTrue(messages.toString(), messages.toString().contains("No web browser can be started"));
    }
}
