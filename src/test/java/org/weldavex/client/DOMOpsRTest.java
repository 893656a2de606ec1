/*
 * Builds a small document with DOMOpsR, saves it into a byte buffer, parses those bytes back and
 * checks that the root tag and a child element's text survive the round trip.
 */
package org.weldavex.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saving and loading a diagram file go through DOMOpsR: what it writes must read back the same.
 */
public class DOMOpsRTest {
    @Test
    public void savedDocumentLoadsBack() throws Exception {
        DOMOpsR dom = new DOMOpsR();
        assertTrue(dom.initDOM());
        Document doc = dom.newDocument();
        Element root = doc.createElement("inoh");
        doc.appendChild(root);
        // The text holds a non-ASCII letter, so the round trip also checks that save and load
        // agree on the character encoding.
        dom.appendChildElement(root, "node", "Protein \u00e9");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(dom.saveXML(doc, out));
        Document back = dom.loadXML(new ByteArrayInputStream(out.toByteArray()), "mem.inoh");

        Element node = (Element) back.getDocumentElement().getElementsByTagName("node").item(0);
        assertEquals("inoh", back.getDocumentElement().getTagName());
        assertEquals("Protein \u00e9", dom.getElementText(node));
    }
}
