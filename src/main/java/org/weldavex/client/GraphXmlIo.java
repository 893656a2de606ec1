/*
 * Reads and writes graph documents as XML through a shared DOMOpsR helper. Each load path turns
 * its input into a DOM Document and passes it to convertDocument, which checks the root element
 * and hands the Document to a DocumentImporter that fills the given graph and hierarchy alongside
 * the reference ones. The save paths go the other way: they build a Document with InohXmlExporter
 * and write it to a file or a Writer. A null Document gives ImportResult.NG on load and false on
 * save, while I/O and parse exceptions from the helper pass up to the caller.
 */
package org.weldavex.client;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GraphXmlIo
{
	DOMOpsR domOps = new DOMOpsR();

	GraphXmlIo()
	{
		// The DOM helper is initialized here, once, before any load or save can use it.
		domOps.initDOM();
	}
	
	// Loads the document from the given URI.
	public DocumentImporter.ImportResult loadFromUri(graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy, String inputUri) throws IOException, SAXException
	{		
		Document document = domOps.loadXML(null, inputUri);
		
		if (document == null) {
			return DocumentImporter.ImportResult.NG;
		}

		return convertDocument(document, referenceGraph, referenceHierarchy, graph, hierarchy);
	}
	
	// Loads the document from XML text, using inputUri as the system id.
	public DocumentImporter.ImportResult loadFromText(graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy, String text, String inputUri) throws IOException, SAXException
	{		
		StringReader reader = new StringReader(text);
		
		InputSource inputSource = new InputSource(reader);
		
		// A StringReader carries no location of its own, so the system id gives the parser a base
		// for resolving relative references in the text.
		inputSource.setSystemId(inputUri);
		
		Document document = domOps.loadXML(inputSource);

		if (document == null) {
			return DocumentImporter.ImportResult.NG;
		}
		
		return convertDocument(document, referenceGraph, referenceHierarchy, graph, hierarchy);
	}
	
	public DocumentImporter.ImportResult loadFromDocument(graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy, Document document)
	{		
		if (document == null) {
			return DocumentImporter.ImportResult.NG;
		}
		
		return convertDocument(document, referenceGraph, referenceHierarchy, graph, hierarchy);
	}
	
	protected DocumentImporter.ImportResult convertDocument(Document document, graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy)
	{
		Element documentElement = document.getDocumentElement();
	
		// Only a document whose root element is named "inoh" is imported. Anything else shows an
		// error and returns NG without touching the graphs.
		if (documentElement == null || "inoh".equals(documentElement.getNodeName()) == false) {
			InohUtil.errorMessage("Root element 'inoh' not found");
			return DocumentImporter.ImportResult.NG;
		}
		
		// The format version is read but not used
		String xmlFormatVersion = documentElement.getAttribute("FormatVersion");
		
		DocumentImporter importer = new DocumentImporter();
		
		return importer.importDocument(document, referenceGraph, referenceHierarchy, graph, hierarchy);
	}
	
	public boolean saveToFile(graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy, String fileName) throws IOException
	{
		Document document = buildDocument(referenceGraph, referenceHierarchy, graph, hierarchy);
		
		if (document == null) {
			return false;
		}
		
		return domOps.saveXML(document, fileName);
	}
	
	public boolean saveToWriter(graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy, Writer writer) throws IOException
	{
		Document document = buildDocument(referenceGraph, referenceHierarchy, graph, hierarchy);
		
		if (document == null) {
			return false;
		}

		return domOps.saveXML(document, writer);
	}

	protected Document buildDocument(graph.view.Graph2D referenceGraph, graph.view.hierarchy.HierarchyManager referenceHierarchy, graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager hierarchy)
	{
		InohXmlExporter builder = new InohXmlExporter();
		
		return builder.buildDocument(referenceGraph, referenceHierarchy, graph, hierarchy);		
	}
}
