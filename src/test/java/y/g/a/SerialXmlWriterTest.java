/*
 * Writes a one-node Graph2D to memory with one q and reads the bytes into a new graph with another
 * q, then checks that the node count and the label text come back unchanged.
 */
package y.g.a;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import graph.view.Graph2D;
import y.g.q;

/** The XGML writer writes labels so that the XGML reader gets them back unchanged. */
public class SerialXmlWriterTest {

    @Test
    public void aLabelWithACharacterOutsideTheBasicPlaneIsReadBack() throws Exception {
        // The label holds a surrogate pair, which stands for one character outside the Basic
        // Multilingual Plane, and the whole string must match after reading.
        String label = "Mol \uD83D\uDE00 \u20AC";
        Graph2D g = new Graph2D();
        g.setLabelText(g.createNode(100, 50), label);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new q().write(g, out);

        Graph2D r = new Graph2D();
        new q().read(r, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, r.nodeCount());
        assertEquals(label, r.getLabelText(r.firstNode()));
    }
}
