/*
 * Wraps the Xalan XPathAPI to evaluate queries against DOM nodes and pick single nodes, elements
 * or attributes from the results. The selection methods chain: selectNode evaluates and indexes
 * into the node set, selectElement keeps only elements, and getAttribute and setAttribute act on
 * that element. Failures yield null, an empty string or false rather than exceptions.
 */
package org.weldavex.client;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathHelper
{
	/**
	 * When set, this node is passed to XPathAPI.eval as the namespace node for resolving prefixes,
	 * not as the node the query starts from.
	 */
	private Node contextNode;

	public XPathHelper()
	{
		contextNode = null;
	}

	public XPathHelper(Node context)
	{
		contextNode = context;
	}

	public XObject evaluate(Node contextNode, String query)
	{
		XObject result = null;

		if (contextNode != null && query != null && query.length() > 0) {
			try {
				if (this.contextNode != null) {
					result = XPathAPI.eval(contextNode, query, this.contextNode);
				} else {
					result = XPathAPI.eval(contextNode, query);
				}
			} catch (TransformerException ex) {
				ex.printStackTrace();
				return null;
			}
		}

		return result;
	}

	public String evaluateString(Node contextNode, String query)
	{
		String result = "";
		XObject object = evaluate(contextNode, query);

		if (object != null) {
			// A failed or skipped evaluation gives "", which cannot be told apart from a query
			// whose string value is empty.
			result = object.str();
		}

		return result;
	}

	public Node getNodeAt(XObject object, int index)
	{
		Node result = null;

		if (object != null && object.getType() == XObject.CLASS_NODESET) {
			try {
				XNodeSet nodeSet = (XNodeSet) object;
				NodeList nodeList = nodeSet.nodelist();

				if (nodeList == null) {
					return result;
				}

				int nodeCount = nodeList.getLength();

				// An index out of range, e.g. 3 with three nodes, yields null.
				if (index < 0 || index >= nodeCount) {
					return result;
				}

				result = nodeList.item(index);
			} catch (TransformerException ex) {
				return null;
			}
		}

		return result;
	}

	public Node selectNode(Node contextNode, String query, int index)
	{
		Node result = null;

		if (contextNode == null || query == null || query.length() <= 0) {
			return null;
		}

		XObject object = evaluate(contextNode, query);

		result = getNodeAt(object, index);

		return result;
	}

	public Element selectElement(Node contextNode, String path, int index)
	{
		Element result = null;
		Node node = selectNode(contextNode, path, index);

		// A match that is a text or attribute node yields null.
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			result = (Element) node;
		}

		return result;
	}

	public String getAttribute(Node contextNode, String path, int index, String attr)
	{
		String result = "";
		Element element = selectElement(contextNode, path, index);

		if (element != null) {
			// DOM returns "" for a missing attribute too, so "" means either no element or no such
			// attribute.
			result = element.getAttribute(attr);
		}

		return result;
	}

	public boolean setAttribute(Node contextNode, String path, int index, String attr, String value)
	{
		boolean result = false;
		Element element = selectElement(contextNode, path, index);

		if (element != null) {
			element.setAttribute(attr, value);
			result = true;
		}

		return result;
	}
}
