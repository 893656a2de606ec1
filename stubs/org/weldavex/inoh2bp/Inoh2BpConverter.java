// Stands in for the separate INOH-to-BioPAX converter (org.weldavex.inoh2bp.Inoh2BpConverter): writes
// the diagram of an INOH XML document (root <inoh>, its reduced model skipped) as BioPAX level 2 OWL.
// Diagrams, events and processes become pathways holding their child pathways and edges, materials
// become proteins, complexes, small molecules, DNA, RNA or physical entities, Control and Catalyze
// edges become controls and catalyses and other edges interactions. The INOH ids and types, which
// BioPAX has no place for, go to the extension file (errlog, imported under the name setExtFname
// gives) together with a comment for each edge that could not be written. Both outputs are closed.
// The JDK's own XML parser and serializer are used (the application's may be set JVM-wide).
package org.weldavex.inoh2bp;

import java.io.Closeable;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Inoh2BpConverter {

    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String OWL = "http://www.w3.org/2002/07/owl#";
    private static final String BP = "http://www.biopax.org/release/biopax-level2.owl#";
    private static final String EXT = "urn:inoh:ext#";

    private TransformerFactory transformerFactory;
    private DocumentBuilder builder;
    private boolean noDbVersion;
    private String extFname;

    public void init() throws Inoh2BpException {
        try {
            transformerFactory = TransformerFactory.newDefaultInstance();
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            builder = f.newDocumentBuilder();
        } catch (Exception e) {
            throw new Inoh2BpException("Can't set up the BioPAX converter: " + e.getMessage(), e);
        }
    }

    /** When set, the INOH format version is not written into the ontology header. */
    public void setNoDbVersion(boolean b) { noDbVersion = b; }

    /** The name under which the extension file is imported by the main file. */
    public void setExtFname(String name) { extFname = name; }

    public void convert(StreamSource inohXml, StreamResult owlFile, PrintWriter errlog) throws Inoh2BpException {
        try {
            InputSource input = new InputSource(inohXml.getSystemId());
            input.setCharacterStream(inohXml.getReader());
            input.setByteStream(inohXml.getInputStream());
            Element inoh = builder.parse(input).getDocumentElement();
            if (inoh == null || !"inoh".equals(inoh.getNodeName())) {
                throw new Inoh2BpException("Root element 'inoh' not found", null);
            }
            Document owl = builder.newDocument();
            Document ext = builder.newDocument();
            Element owlRoot = rdfRoot(owl);
            Element extRoot = rdfRoot(ext);
            Element ontology = add(owlRoot, OWL, "owl:Ontology");
            ontology.setAttributeNS(RDF, "rdf:about", "");
            add(ontology, OWL, "owl:imports").setAttributeNS(RDF, "rdf:resource", BP.substring(0, BP.length() - 1));
            if (extFname != null) add(ontology, OWL, "owl:imports").setAttributeNS(RDF, "rdf:resource", extFname);
            if (!noDbVersion) add(ontology, OWL, "owl:versionInfo").setTextContent("INOH " + inoh.getAttribute("FormatVersion"));
            String base = (owlFile.getSystemId() == null) ? "" : new File(owlFile.getSystemId()).getName();

            HashMap rdfIds = new HashMap();     // GID:LID -> rdf:ID
            for (Node n = inoh.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ("node".equals(n.getNodeName()) || "edge".equals(n.getNodeName()))) {
                    rdfIds.put(fid((Element) n), "inoh_" + (rdfIds.size() + 1));
                }
            }
            for (Node n = inoh.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && rdfIds.containsKey(fid((Element) n))) {
                    writeObject((Element) n, rdfIds, owlRoot, extRoot, base);
                }
            }
            write(owl, owlFile);
            write(ext, new StreamResult(errlog));
        } catch (Inoh2BpException e) {
            throw e;
        } catch (Exception e) {
            throw new Inoh2BpException("BioPAX conversion failed: " + e.getMessage(), e);
        } finally {
            close(owlFile.getOutputStream());
            close(owlFile.getWriter());
            errlog.close();
        }
    }

    private void writeObject(Element e, HashMap rdfIds, Element owlRoot, Element extRoot, String base) {
        String id = (String) rdfIds.get(fid(e));
        String type = e.getAttribute("Type");
        boolean edge = "edge".equals(e.getTagName());
        String source = null;
        String target = null;
        if (edge) {
            source = (String) rdfIds.get(fid(child(e, "source")));
            target = (String) rdfIds.get(fid(child(e, "target")));
            if (source == null || target == null) {
                extRoot.appendChild(extRoot.getOwnerDocument().createComment(
                        " edge " + fid(e) + " (" + type + ") not written: an end is missing "));
                return;
            }
        }
        Element obj = add(owlRoot, BP, "bp:" + bioPaxClass(type, edge));
        obj.setAttributeNS(RDF, "rdf:ID", id);
        text(obj, "bp:NAME", edge ? type : attr(e, "DisplayName"));
        text(obj, "bp:COMMENT", attr(e, "Comment"));
        if (edge) {
            boolean control = "Control".equals(type) || "Catalyze".equals(type);
            add(obj, BP, control ? "bp:CONTROLLER" : "bp:PARTICIPANTS").setAttributeNS(RDF, "rdf:resource", "#" + source);
            add(obj, BP, control ? "bp:CONTROLLED" : "bp:PARTICIPANTS").setAttributeNS(RDF, "rdf:resource", "#" + target);
        } else if ("pathway".equals(bioPaxClass(type, false))) {
            Element hierarchy = child(e, "hierarchy");
            for (Node n = (hierarchy == null) ? null : hierarchy.getFirstChild(); n != null; n = n.getNextSibling()) {
                String part = ("childNodePtr".equals(n.getNodeName()) || "childEdgePtr".equals(n.getNodeName()))
                        ? (String) rdfIds.get(fid((Element) n)) : null;
                if (part != null) add(obj, BP, "bp:PATHWAY-COMPONENTS").setAttributeNS(RDF, "rdf:resource", "#" + part);
            }
        }
        Element desc = add(extRoot, RDF, "rdf:Description");
        desc.setAttributeNS(RDF, "rdf:about", base + "#" + id);
        String[] names = { "GID", "LID", "MatID", "PreMatID", "INOHID", "secondaryINOHID", "Type", "SubType" };
        for (int i = 0; i < names.length; i++) {
            if (e.getAttribute(names[i]).length() > 0) add(desc, EXT, "inoh:" + names[i]).setTextContent(e.getAttribute(names[i]));
        }
    }

    private static String bioPaxClass(String type, boolean edge) {
        if (edge) return "Control".equals(type) ? "control" : "Catalyze".equals(type) ? "catalysis" : "interaction";
        if ("Diagram".equals(type) || type.startsWith("Event") || "Process".equals(type)) return "pathway";
        if (type.startsWith("Protein")) return "protein";
        if (type.startsWith("MolecularComplex")) return "complex";
        if ("ChemicalSubstance".equals(type)) return "smallMolecule";
        if (type.startsWith("DNA")) return "dna";
        if (type.startsWith("RNA")) return "rna";
        return "physicalEntity";
    }

    private static Element rdfRoot(Document doc) {
        Element root = doc.createElementNS(RDF, "rdf:RDF");
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rdf", RDF);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:owl", OWL);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:bp", BP);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:inoh", EXT);
        doc.appendChild(root);
        return root;
    }

    private static Element add(Element parent, String ns, String name) {
        Element e = parent.getOwnerDocument().createElementNS(ns, name);
        parent.appendChild(e);
        return e;
    }

    private static void text(Element parent, String name, String value) {
        if (value.length() > 0) {
            Element e = add(parent, BP, name);
            e.setAttributeNS(RDF, "rdf:datatype", "http://www.w3.org/2001/XMLSchema#string");
            e.setTextContent(value);
        }
    }

    private static String fid(Element e) {
        return (e == null) ? "" : e.getAttribute("GID") + ":" + e.getAttribute("LID");
    }

    private static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        }
        return null;
    }

    /** The value of the named attribute in the element's attribute lists, or "". */
    private static String attr(Element e, String name) {
        Element group = child(e, "attributeGroup");
        for (Node l = (group == null) ? null : group.getFirstChild(); l != null; l = l.getNextSibling()) {
            for (Node a = l.getFirstChild(); a != null; a = a.getNextSibling()) {
                if (a instanceof Element && name.equals(((Element) a).getAttribute("Name"))) {
                    return ((Element) a).getAttribute("Value");
                }
            }
        }
        return "";
    }

    private void write(Document doc, StreamResult result) throws Exception {
        Transformer t = transformerFactory.newTransformer();
        t.setOutputProperty("indent", "yes");
        t.transform(new DOMSource(doc), result);
    }

    private static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (java.io.IOException e) {
        }
    }
}
