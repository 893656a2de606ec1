package org.weldavex.client;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Search>Keyword/ID search against a store holding one diagram with a protein "Ras" and one "Raf":
 * the keyword finds the protein as a direct material match.
 */
public class ServerQueriesKeywordTest {

    @Test
    public void keywordFindsMaterialByDisplayName() throws Exception {
        File store = Files.createTempDirectory("inoh-store").toFile();
        Files.write(new File(store, "d.inoh").toPath(), ("<inoh><node LID=\"d\" Type=\"Diagram\"/>"
                + node("p1", "Ras") + node("p2", "Raf") + "</inoh>").getBytes("UTF-8"));
        System.setProperty("user.home", Files.createTempDirectory("inoh-home").toString());
        InohApp.main(new String[] { "-server", store.getPath() });
        EventQueue.invokeAndWait(() -> { });

        HashMap result = ServerQueries.searchKeywords("ras", 1, true, true);
        assertEquals(1, ((List) result.get("material")).size());
        assertEquals(0, ((List) result.get("diagram")).size());
        EventQueue.invokeAndWait(InohApp.getApp().getMainFrame()::dispose);
    }

    private static String node(String lid, String name) {
        return "<node LID=\"" + lid + "\" Type=\"Protein\"><attributeGroup><attributeList Name=\"System\">"
                + "<attribute Name=\"DisplayName\" Value=\"" + name + "\"/></attributeList></attributeGroup></node>";
    }
}
