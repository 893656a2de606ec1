/*
 * Loads attribute check rules from an XML file and tests attribute values against them. load picks
 * the file, then a visitor walks each /def-check/attribute element and builds an AttributeDef, and
 * a second visitor compiles that element's nested match elements into regular expression rules.
 * Definitions are kept by name in file order, so getAttributeDef and matchesAttribute only give
 * results after load has run. The configurator given to load is used both while parsing and while
 * matching, for multi-value handling, sub-attribute positions and value extraction.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Attribute value check definitions loaded from XML.
 */
public class AttrCheckConfig extends XmlDocumentBase {

    private String configPath;
    /**
     * Set by load before parsing starts, because both handlers consult it while building
     * definitions.
     */
    private Configurator configurator;
    /**
     * Maps attribute name to AttributeDef in file order; a repeated Name replaces the earlier
     * definition but keeps its original position.
     */
    private LinkedHashMap attributeDefs = new LinkedHashMap();

    public boolean load(String filePath, Configurator configurator) {
        this.configurator = configurator;
        boolean defaultFile;
        // An empty or null path falls back to the default path, and the flag tells loadDocument
        // which kind of file it is reading.
        if (InohUtil.isEmpty(filePath)) {
            this.configPath = "conf/attr-check-def.xml";
            defaultFile = true;
        } else {
            this.configPath = filePath;
            defaultFile = false;
        }
        Document d = loadDocument(this.configPath, defaultFile);
        // A document that cannot be loaded fails the whole load without touching attributeDefs.
        if (d == null) {
            return false;
        }
        Element topElement = d.getDocumentElement();
        return loadAttributes(topElement);
    }

    private boolean loadAttributes(Element topElement) {
        return parseAttributes(topElement, "/def-check/attribute",
            attributeDefs);
    }

    /**
     * Returns false when any attribute element fails; definitions accepted before it stay in
     * defMap.
     */
    private boolean parseAttributes(
            Element topElement, String xPath, LinkedHashMap defMap) {

        AttributeDefHandler handler = new AttributeDefHandler();
        handler.setDefs(defMap);
        return forEachNode(topElement, xPath, handler);
    }

    /**
     * Null or empty names yield null, as do names absent from the file.
     */
    public AttributeDef getAttributeDef(String name) {
        if (InohUtil.isEmpty(name)) {
            return null;
        }
        return (AttributeDef) attributeDefs.get(name);
    }

    /**
     * Every value must pass for true. A multi-valued attribute is split on ';', and an empty or
     * null split result is treated as one empty value, which then passes. Each part is first
     * reduced by getAttrValue using the definition's sub-attribute settings, and a null result
     * fails at once.
     */
    public boolean matchesAttribute(AttributeDef def, String valueString) {
        String e = null;

        String[] values = null;
        if (def.multiValue) {
            values = InohUtil.splitEscapedMultiValue(valueString, ';');
            if (values == null || values.length == 0) {
                values = new String[] { "" };
            }
        } else {
            values = new String[] { valueString };
        }

        for (int i = 0; i < values.length; ++i) {

            String value = InohUtil.getAttrValue(def.name,
                values[i], !InohUtil.isEmpty(def.subAttribute),
                def.subAttrPos, def.subAttribute, configurator, false);

            if (value == null) {
                return false;
            }

            // An empty value, in any position, passes on its own; later values are still
            // checked.
            if (InohUtil.isEmpty(value)) {
                continue;
            }

            // A definition with no match rules therefore rejects every non-empty value.
            if (!matchesAnyPattern(def, value)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Matching is on the full string: with the rule [0-9]+, "12" passes but "12a" fails, because
     * matches() needs the whole value. Rules are tried in file order and the first hit wins.
     */
    private boolean matchesAnyPattern(AttributeDef def, String v) {
        ArrayList patterns = def.patterns;
        for (int k = 0; k < patterns.size(); ++k) {
            AttributeRule ar = (AttributeRule) patterns.get(k);
            Pattern p = ar.pattern;
            if (p.matcher(v).matches()) {
                return true;
            }
        }
        return false;
    }

    //=========================
    // XML config handling
    //=========================

    /**
     * Representation of an attribute definition (name and rules).
     */
    public class AttributeDef {
        public String name;
        public boolean multiValue;   // does this attribute allow multiple values?
        public String subAttribute;  // sub-attribute to check
        public int subAttrPos = -1;  // position of sub-attr to check
        public ArrayList patterns;   // list of regexp patterns

        public AttributeDef(String name) {
            patterns = new ArrayList();
            this.name = name;
        }

        public ArrayList getPatternTexts() {
            ArrayList texts = new ArrayList();
            for (int i = 0; i < patterns.size(); ++i) {
                AttributeRule pr = (AttributeRule) patterns.get(i);
                texts.add(pr.text);
            }
            return texts;
        }
    }

    /**
     * Attribute regexp pattern.
     */
    public class AttributeRule {
        public String text;
        /**
         * Null until PatternHandler compiles text; a rule whose syntax fails is never added to a
         * definition.
         */
        public Pattern pattern;

        public AttributeRule(String text) {
            this.text = text;
        }
    }

    /**
     * setDefs must be called before visit. A definition is stored only after its name, SubAttr and
     * all match rules are accepted, so a failing element leaves no partial entry.
     */
    private class AttributeDefHandler
            implements XmlDocumentBase.NodeVisitor {

        private LinkedHashMap defs;

        public void setDefs(LinkedHashMap defs) {
            this.defs = defs;
        }

        public boolean visit(Node attributeNode) {
            String attrName = getRequiredAttribute(attributeNode, "Name",
                configPath);
            if (attrName == null) {
                return false;
            }
            AttributeDef def = new AttributeDef(attrName);
            def.multiValue = configurator.isMultiValuePropName(attrName);
            // DOM getAttribute gives an empty string when SubAttr is absent, which skips the
            // sub-attribute check and leaves subAttrPos at -1.
            def.subAttribute = ((Element) attributeNode).getAttribute("SubAttr");
            if (!InohUtil.isEmpty(def.subAttribute)) {
                if (!configurator.isValidSubAttrName(attrName,
                        def.subAttribute)) {
                    String message = "Unknown sub-attribute '" +
                        def.subAttribute + "' was found in " + configPath + ".";
                    InohUtil.errorMessage(message);
                    return false;
                }
                def.subAttrPos = configurator.getSubAttrValuePos(
                    attrName, def.subAttribute);
            }
            PatternHandler handler = new PatternHandler();
            handler.setDef(def);
            if (!forEachNode((Element) attributeNode, "match", handler)) {
                return false;
            }
            defs.put(attrName, def);
            return true;
        }
    }

    /**
     * Compiles one match element's Pattern attribute into an AttributeRule on the definition set
     * by setDef; a missing attribute or a syntax error is reported and returns false.
     */
    private class PatternHandler implements XmlDocumentBase.NodeVisitor {
        private AttributeDef def;

        public void setDef(AttributeDef def) {
            this.def = def;
        }

        public boolean visit(Node matchNode) {
            String regexp = getRequiredAttribute(matchNode, "Pattern",
                configPath);
            if (regexp == null) {
                return false;
            }
            AttributeRule patterns = new AttributeRule(regexp);
            try {
                patterns.pattern = Pattern.compile(regexp);
            } catch (PatternSyntaxException pse) {
                String pseMessage = pse.getMessage();
                String message = "Regular expression syntax error '" + regexp +
                    "' was found in " + configPath + ".\n" + pseMessage;
                InohUtil.errorMessage(message);
                return false;
            }
            def.patterns.add(patterns);
            return true;
        }
    }
}
