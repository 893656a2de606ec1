package org.weldavex.client;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerException;

import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class that offers basic functionality for derived XML document classes.
 */
public abstract class XmlDocumentBase {

	/**
	 * Subclasses may rely on dom being initialized by the time their own constructor body runs.
	 */
	protected DOMOpsR dom = new DOMOpsR();
	protected XPathHelper xpath = new XPathHelper();

	/**
	 * This constructor initializes dom.
	 */
	protected XmlDocumentBase() {
		dom.initDOM();
	}

	/**
	 * Load the specified .xml file.
	 */
	protected Document loadDocument(String fileName, boolean fromJar) {
		Document document = null;
		try {
			if(fromJar) {
				InputStream fileIn = getClass().getResourceAsStream(fileName);
				if(fileIn == null) {
					InohUtil.errorMessage("Can't get " + fileName + " stream from jar." );
					return null;
				}
				document = dom.loadXML(fileIn, fileName);
			} else {
				document = dom.loadXML(fileName);
			}
		} catch (IOException e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
			return null;
		}
		catch(SAXException e2) {
			System.err.println(e2.getMessage());
			return null;
		}
		return document;
	}

	/**
	 * Get the value of a required attribute.
	 *
	 * @return The attribute value if the attribute exists and the value is not empty;
	 *         null otherwise.
	 */
	protected String getRequiredAttribute(Node node, String attribName, String errorContext) {
		// A non-element node yields null without a message. A missing attribute gives "" from
		// getAttribute and is reported the same way as an empty value.
		if(node.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}

		String attribValue = ((Element)node).getAttribute(attribName);
		if(InohUtil.isEmpty(attribValue)) {
			InohUtil.errorMessage("Attribute value of '" + attribName + "' is missing in " + errorContext + ".");
			return null;
		}
		return attribValue;
	}

	protected interface NodeVisitor {
		/**
		 * @return true to continue or false to stop visiting.
		 */
		boolean visit(Node node);
	}

	/**
	 * Visits every node selected by the XPath expression.
	 *
	 * @return false if some error occurred or visitor returned false.
	 */
	protected boolean forEachNode(Element baseElem, String expr, NodeVisitor visitor) {
		// A null base element counts as failure, while a null XPath result counts as success.
		if(baseElem == null) {
			return false;
		}
		XObject obj = xpath.evaluate(baseElem, expr);
		if(obj == null) {
			return true;	// nothing to visit
		}
		try {
			// The expression must select a node set. Any other result type makes this cast throw.
			NodeList nodes = ((XNodeSet)obj).nodelist();
			int count = nodes.getLength();
			for(int index = 0; index < count; ++index) {
				if(!visitor.visit(nodes.item(index))) {
					return false;
				}
			}
			return true;
		}catch(TransformerException e) {
			System.err.println(e.getMessage());
			return false;
		}
	}
}
