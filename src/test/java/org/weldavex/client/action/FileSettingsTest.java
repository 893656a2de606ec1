/*
 * Starts the application once for the class with -layouter naming FixedPlaceLayouter, and
 * MessageCloser dismisses the program's dialogs. The tests cover the recent-file list written back
 * to the settings file, File > Export... writing BioPAX through a stubbed file chooser, auto
 * layout handing over to the named layouter, and a new protein taking the organism setting. After
 * the class, the auto layout module's layouter is cleared.
 */
package org.weldavex.client.action;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.weldavex.client.AttributeStore;
import org.weldavex.client.ClientConfig;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.MessageCloser;
import org.weldavex.client.MruList;

import com.jidesoft.swing.JideMenu;

import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;
import graph.view.Graph2D;
import y.slotmap.Node;

/** File jobs and settings, from the program's start with a layouter named by -layouter. */
public class FileSettingsTest {

    /** Puts every node at (500, 300). */
    public static class FixedPlaceLayouter implements Layouter {
        /**
         * Accepts any graph, so auto layout always reaches doLayout.
         */
        public boolean canLayout(LayoutGraphAdapter graph) { return true; }
        public void doLayout(LayoutGraphAdapter graph) {
            // Puts every node's centre at (500, 300), which autoLayoutUsesNamedLayouter checks to
            // within 0.5.
            for (y.slotmap.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) graph.setCenterAt(nc.node(), 500, 300);
        }
    }

    /**
     * The temporary user home, kept so tests can find inoh.ini and exported files under it.
     */
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("inoh-home").toFile();
        System.setProperty("user.home", home.getPath());
        InohApp.main(new String[] { "-layouter", FixedPlaceLayouter.class.getName() });
        EventQueue.invokeAndWait(() -> { });
        MessageCloser.start();
    }

    /** The tests after this class run the program's own layout. */
    @AfterClass
    public static void dropNamedLayouter() {
        // Without this, later test classes in the same JVM would still place every node at (500,
        // 300).
        InohApp.getApp().getAutoLayoutModule().layouter = null;
    }

    private static Node protein(Graph2D g, String name) {
        Node n = g.createNode();
        // The protein is placed at (100, 100), 40 by 40, then given its display name.
        GraphUtil.createNodeRealizer(g, n, "Protein", "", 100, 100, 40, 40);
        GraphUtil.setDisplayName(g, n, name);
        return n;
    }

    /** A recent file that no longer exists leaves the list when clicked, in the settings file too. */
    @Test
    public void missingRecentFileLeavesTheStoredList() throws Exception {
        InohApp app = InohApp.getApp();
        // gone.inoh is never created, so the recent-file action finds it missing.
        String gone = new File(home, "gone.inoh").getPath();
        MruList list = new MruList();
        list.add(gone);
        list.add(new File(home, "b.inoh").getPath());
        // The list holds gone.inoh and b.inoh; after gone is clicked and the settings are stored,
        // file.mru in inoh.ini must hold only b.inoh.
        app.setFileMruList(list);
        EventQueue.invokeAndWait(() -> new RecentFileAction(gone).perform());
        assertTrue(app.storeProps());

        ClientConfig saved = new ClientConfig();
        saved.loadFrom(new File(home, ".inoh/inoh.ini").getPath());
        assertEquals(Arrays.asList(new File(home, "b.inoh").getPath()), saved.getStringList("file.mru", 10));
    }

    /** File>Export... after Save as writes the diagram as BioPAX. */
    @Test
    public void exportFromFileMenuWritesOwl() throws Exception {
        File owl = new File(home, "export.owl");
        EventQueue.invokeAndWait(() -> {
            protein(InohApp.getApp().getMainFrame().getGraph2D(), "Ras");
            JMenu file = (JMenu) find(InohApp.getApp().getMainFrame(), "File");
            ((JideMenu) file).getPopupMenuCustomizer().customize(file.getPopupMenu());
            Component[] items = file.getPopupMenu().getComponents();
            JMenuItem export = (JMenuItem) find(file.getPopupMenu(), "Export...");
            // Export... must sit directly after Save as... in the File menu.
            assertEquals("Save as...", ((JMenuItem) items[Arrays.asList(items).indexOf(export) - 1]).getText());
            ((ExportBioPaxAction) export.getAction()).fileChooser = new JFileChooser() {
                public int showSaveDialog(Component parent) { return APPROVE_OPTION; }
                public File getSelectedFile() { return owl; }
            };
            export.doClick();
        });
        assertTrue(new String(Files.readAllBytes(owl.toPath()), "UTF-8").contains("Ras"));
        // Besides the OWL file naming Ras, a second file named ext_export.owl must appear in the
        // same folder.
        assertTrue(new File(home, "ext_export.owl").isFile());
    }

    /**
     * Depth-first search for a JMenuItem with exactly this text; JMenu is a JMenuItem, so the
     * search also finds the File menu itself.
     */
    private static Component find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) return child;
            Component found = (child instanceof Container) ? find((Container) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Auto layout runs the layouter named by -layouter. */
    @Test
    public void autoLayoutUsesNamedLayouter() throws Exception {
        Node[] n = new Node[1];
        EventQueue.invokeAndWait(() -> {
            Graph2D g = InohApp.getApp().getMainFrame().getGraph2D();
            n[0] = protein(g, "Raf");
            protein(g, "MEK");
            // autoLayout is called on the frame directly, not through the menu action.
            InohApp.getApp().getMainFrame().autoLayout();
        });
        Graph2D g = InohApp.getApp().getMainFrame().getGraph2D();
        // Raf's centre must be where FixedPlaceLayouter put it, which shows the named layouter
        // ran.
        assertEquals(500, g.getCenterX(n[0]), 0.5);
        assertEquals(300, g.getCenterY(n[0]), 0.5);
    }

    /** A new protein gets the organism of Tool>Settings; an event has none. */
    @Test
    public void newMoleculeGetsOrganismSetting() throws Exception {
        // The organism is set before the nodes are created; the protein then finds it in the
        // Extended attribute store, while the event node's value stays null.
        InohApp.getApp().setOrganism("Homo sapiens");
        EventQueue.invokeAndWait(() -> {
            Graph2D g = InohApp.getApp().getMainFrame().getGraph2D();
            AttributeStore extended = (AttributeStore) g.getDataProvider("Extended");
            assertEquals("Homo sapiens", extended.getValue(protein(g, "Ras"), "Organism"));
            Node event = g.createNode();
            GraphUtil.createNodeRealizer(g, event, "Event", "", 0, 0, 40, 40);
            assertNull(extended.getValue(event, "Organism"));
        });
    }
}
