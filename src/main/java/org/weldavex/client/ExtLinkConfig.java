/*
 * Loads external-link definitions from an XML file into nested, insertion-ordered maps and answers
 * lookups on them. load resolves the file path, then walks each /def-links/def-link element
 * through a chain of NodeVisitor handlers. DefLinkHandler covers the def-link element itself,
 * ObjectHandler its object children, NamedAttributeHandler each object's attribute children and
 * IdPatternHandler each attribute's id children, while UrlHandler covers the url children of
 * def-link. Each handler builds its model object, fills it from its child elements and only then
 * stores it in its parent's map. A handler returns false on a missing required attribute or an
 * invalid value, and load returns false when parsing reports failure. The lookups return null
 * whenever a key is empty or absent.
 */
package org.weldavex.client;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExtLinkConfig extends XmlDocumentBase {

	private String confPath;
	/**
	 * Kept so that NamedAttributeHandler can validate sub-attribute names. It is set at the start
	 * of load, before any parsing.
	 */
	private Configurator configurator;
	/**
	 * Maps each link type name to its LinkType in file order. A repeated Type replaces the earlier
	 * entry but keeps its original position.
	 */
	private LinkedHashMap linkTypes = new LinkedHashMap();

	public boolean load(String confName, Configurator configurator) {
		this.configurator = configurator;

		boolean quietMode;
		// With no name given, the built-in default path is used and loadDocument is called in
		// quiet mode; an explicit name is loaded with quiet mode off.
		if (InohUtil.isEmpty(confName)) {
			confPath = "conf/ext-link-def.xml";
			quietMode = true;
		}
		else {
			confPath = confName;
			quietMode = false;
		}
		Document doc = loadDocument(confPath, quietMode);
		if (doc == null)
			return false;

		Element root = doc.getDocumentElement();
		if (!parseDefLinks(root))
			return false;

		return true;
	}

	private boolean parseDefLinks(Element root) {
		return parseLinkElements(root, "/def-links/def-link", linkTypes);
	}

	private boolean parseLinkElements(Element parent, String xpath, LinkedHashMap linkTypes) {
		DefLinkHandler handler = new DefLinkHandler();
		handler.setLinkTypes(linkTypes);
		return forEachNode(parent, xpath, handler);
	}

	/**
	 * Walks three levels: link type, then object type, then that object's map from attribute name
	 * to NamedAttribute. It returns null if any level is missing, and otherwise returns the
	 * internal map itself.
	 */
	public LinkedHashMap getAttributeSpecs(String linkType, String attrType) {
		if (InohUtil.isEmpty(linkType) || InohUtil.isEmpty(attrType))
			return null;

		LinkType type = (LinkType)linkTypes.get(linkType);
		if (type == null)
			return null;

		AttributeDef attr = (AttributeDef)type.attributes.get(attrType);
		if (attr == null)
			return null;

		return attr.attributeSpecs;
	}

	/**
	 * Returns the trimmed URL text stored under the url element's Type attribute for this scope,
	 * or null if there is none.
	 */
	public String getLinkUrl(String linkType, String scope) {
		if (InohUtil.isEmpty(linkType))
			return null;

		LinkType type = (LinkType)linkTypes.get(linkType);
		if (type == null)
			return null;

		return (String)type.urls.get(scope);
	}

	private class DefLinkHandler implements NodeVisitor {
		private LinkedHashMap linkTypes;
		public void setLinkTypes(LinkedHashMap linkTypes) {
			this.linkTypes = linkTypes;
		}

		/**
		 * The LinkType is added to the map only after all of its object and url children parse, so
		 * a def-link that fails is never stored.
		 */
		public boolean visit(Node node) {
			String linkTypeName = getRequiredAttribute(node, "Type", confPath);
			if (linkTypeName == null)
				return false;

			LinkType link = new LinkType(linkTypeName);

			ObjectHandler objHandler = new ObjectHandler();
			objHandler.setLinkType(link);
			boolean success = forEachNode((Element)node, "object", objHandler);
			if (!success)
				return false;

			UrlHandler urlHandler = new UrlHandler();
			urlHandler.setLinkType(link);
			success = forEachNode((Element)node, "url", urlHandler);
			if (!success)
				return false;

			linkTypes.put(linkTypeName, link);

			return true;
		}
	}

	private class UrlHandler implements NodeVisitor {
		private LinkType linkType;
		public void setLinkType(LinkType linkType) {
			this.linkType = linkType;
		}

		public boolean visit(Node node) {
			String scope = getRequiredAttribute(node, "Type", confPath);
			if (scope == null)
				return false;
			// The text is trimmed first, so a url element holding only whitespace counts as
			// missing.
			String urlText = dom.getElementText((Element)node).trim();
			if (InohUtil.isEmpty(urlText)) {
				InohUtil.errorMessage("URL is missing in " + confPath + ".");
				return false;
			}
			// A second url with the same Type overwrites the first.
			linkType.urls.put(scope, urlText);
			return true;
		}
	}

	private class ObjectHandler implements NodeVisitor {
		private LinkType linkType;
		public void setLinkType(LinkType linkType) {
			this.linkType = linkType;
		}

		public boolean visit(Node node) {
			String objectType = getRequiredAttribute(node, "Type", confPath);
			if (objectType == null)
				return false;

			AttributeDef attrDef = new AttributeDef(objectType);
			NamedAttributeHandler attrHandler = new NamedAttributeHandler();
			attrHandler.setAttributeDef(attrDef);
			boolean success = forEachNode((Element)node, "attribute", attrHandler);
			if (!success)
				return false;

			linkType.attributes.put(objectType, attrDef);

			return true;
		}
	}

	private class NamedAttributeHandler implements NodeVisitor {
		private AttributeDef attributeDef;
		public void setAttributeDef(AttributeDef attributeDef) {
			this.attributeDef = attributeDef;
		}

		public boolean visit(Node node) {
			String name = getRequiredAttribute(node, "Name", confPath);
			if (name == null)
				return false;

			NamedAttribute namedAttr = new NamedAttribute(name);

			Element elm = (Element)node;
			// DOM getAttribute returns an empty string for an absent attribute, so a missing
			// SubAttr is treated like an empty one. In that case subAttrValuePos stays -1.
			namedAttr.subAttrName = elm.getAttribute("SubAttr");
			if (!InohUtil.isEmpty(namedAttr.subAttrName)) {
				if (!configurator.isValidSubAttrName(name, namedAttr.subAttrName)) {
					InohUtil.errorMessage("Unknown sub-attribute '" + namedAttr.subAttrName +
										  "' was found in " + confPath + ".");
					return false;
				}
				namedAttr.subAttrValuePos =
					configurator.getSubAttrValuePos(name, namedAttr.subAttrName);
			}

			IdPatternHandler idPatHandler = new IdPatternHandler();
			idPatHandler.setAttributeSpec(namedAttr);
			boolean success = forEachNode(elm, "id", idPatHandler);
			if (!success)
				return false;

			attributeDef.attributeSpecs.put(name, namedAttr);

			return true;
		}
	}

	private class IdPatternHandler implements NodeVisitor {
		private NamedAttribute attributeSpec;
		public void setAttributeSpec(NamedAttribute attributeSpec) {
			this.attributeSpec = attributeSpec;
		}

		public boolean visit(Node node) {
			String type = getRequiredAttribute(node, "Type", confPath);
			if (type == null)
				return false;
			String patText = getRequiredAttribute(node, "Pattern", confPath);
			if (patText == null)
				return false;
			IdPattern idPat = new IdPattern(type, patText);
			try {
				// Each pattern is compiled once, at load time. A syntax error reports both the
				// pattern and the parser's message, and the handler returns false.
				idPat.pattern = Pattern.compile(patText);
			}
			catch (PatternSyntaxException e) {
				String err = e.getMessage();
				InohUtil.errorMessage("Regular expression syntax error '" + patText +
									  "' was found in " + confPath + ".\n" + err);
				return false;
			}

			// Patterns are keyed by the id element's Type, so a duplicate Type keeps only the last
			// pattern.
			attributeSpec.idPatterns.put(type, idPat);
			return true;
		}
	}

	public class LinkType {
		public String name;
		public LinkedHashMap attributes = new LinkedHashMap();
		public LinkedHashMap urls = new LinkedHashMap();
		public LinkType(String name) {
			this.name = name;
		}
	}

	public class AttributeDef {
		public String typeName;
		public LinkedHashMap attributeSpecs = new LinkedHashMap();
		public AttributeDef(String name) {
			typeName = name;
		}
	}

	public class NamedAttribute {
		public String name;
		public String subAttrName;
		/**
		 * -1 means no sub-attribute was configured; otherwise it holds the position returned by
		 * the configurator.
		 */
		public int subAttrValuePos = -1;
		public LinkedHashMap idPatterns = new LinkedHashMap();

		public NamedAttribute(String name) {
			this.name = name;
		}
	}

	public class IdPattern {
		public String type;
		public String patternText;
		public Pattern pattern;
		public IdPattern(String type, String patternText) {
			this.type = type;
			this.patternText = patternText;
		}
	}
}
