/*
 * Abstract base that turns a list of DOM elements into graph objects, each with four attribute
 * sets. load runs three phases in order. collectElements reads basic, extended, graphics and
 * layout sets for every element into four parallel lists. createObjects asks the subclass's
 * createObject for each index, stores the four sets in the graph's "Basic", "Extended", "Graphics"
 * and "Layout" data providers, and records a "GID:LID" id per object. initObjects then runs the
 * initObject hook on each object. A phase that returns false stops load, and anything already
 * added to objects, ids and objectMap stays there.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public abstract class ListProcessor {
    DOMOpsR domOps;
    /**
     * objects and ids grow together; objectMap maps each id to its object, and a duplicate id
     * replaces the earlier map entry while ids keeps both.
     */
    protected ArrayList objects = new ArrayList();
    protected HashMap objectMap = new HashMap();
    protected ArrayList ids = new ArrayList();

    protected graph.view.Graph2D graph;

    /**
     * Parallel lists in which index i of each belongs to the i-th element: attributes holds basic
     * sets, attributes1 extended, attributes2 graphics and attributes3 layout.
     */
    protected ArrayList attributes = new ArrayList();
    protected ArrayList attributes1 = new ArrayList();
    protected ArrayList attributes2 = new ArrayList();
    protected ArrayList attributes3 = new ArrayList();

    protected AttributeStore basicStore;
    protected AttributeStore extendedStore;
    protected AttributeStore graphicsStore;
    protected AttributeStore layoutStore;

    protected ListProcessor(graph.view.Graph2D graph) {
        domOps = new DOMOpsR();
        domOps.initDOM();

        this.graph = graph;
    }

    public ArrayList getObjects() {
        return objects;
    }

    public HashMap getObjectMap() {
        return objectMap;
    }

    public ArrayList getIds() {
        return ids;
    }

    public boolean load(ArrayList elements) {
        if (elements == null)
            return false;

        // An empty list counts as success and leaves the stores untouched.
        if (elements.size() <= 0)
            return true;

        if (!collectElements(elements, attributes, attributes1, attributes2, attributes3))
            return false;

        if (!createObjects())
            return false;

        if (!initObjects())
            return false;

        return true;
    }

    protected boolean createObjects() {
        // The four stores are looked up by provider name on each call and cast to AttributeStore.
        basicStore = (AttributeStore)graph.getDataProvider("Basic");
        extendedStore = (AttributeStore)graph.getDataProvider("Extended");
        graphicsStore = (AttributeStore)graph.getDataProvider("Graphics");
        layoutStore = (AttributeStore)graph.getDataProvider("Layout");

        // The loop runs over attributes and reads the same index from the other three lists, so it
        // relies on collectElements having added to all four for every element.
        int size = attributes.size();
        for (int i = 0; i < size; i++) {
            InohAttr basicAttrs = (InohAttr)attributes.get(i);
            InohAttr extendedAttrs = (InohAttr)attributes1.get(i);
            InohAttr graphicsAttrs = (InohAttr)attributes2.get(i);
            InohAttr layoutAttrs = (InohAttr)attributes3.get(i);

            Object obj = createObject(basicAttrs, extendedAttrs, graphicsAttrs);
            if (obj == null) {
                InohUtil.errorMessage("Can't create object.");
                return false;
            }

            // The object is added and its sets are stored before the LID check, so an empty LID
            // leaves it in objects and the stores without an id.
            objects.add(obj);
            basicStore.setAttr(obj, basicAttrs);
            extendedStore.setAttr(obj, extendedAttrs);
            graphicsStore.setAttr(obj, graphicsAttrs);
            layoutStore.setAttr(obj, layoutAttrs);

            String lid = basicAttrs.getValue("LID");
            if (InohUtil.isEmpty(lid)) {
                InohUtil.errorMessage("LID is empty.");
                return false;
            }

            String gid = basicAttrs.getValue("GID");
            // For example, GID "g1" and LID "n5" give "g1:n5"; if getValue returned null for GID,
            // the concatenation would give "null:n5".
            String id = gid + ':' + lid;

            ids.add(id);
            objectMap.put(id, obj);
        }
        return true;
    }

    /**
     * Receives the basic, extended and graphics sets but not the layout set; returning null makes
     * createObjects report the failure and stop load.
     */
    protected abstract Object createObject(InohAttr basicAttrs, InohAttr extendedAttrs, InohAttr graphicsAttrs);

    protected boolean initObjects() {
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            Object obj = objects.get(i);
            if (!initObject(obj))
                return false;
        }

        return true;
    }

    /**
     * Default hook that accepts every object; subclasses return false to stop load.
     */
    protected boolean initObject(Object obj) {
        return true;
    }

    protected boolean collectElements(ArrayList elements, ArrayList attrs, ArrayList atts1, ArrayList atts2, ArrayList atts3) {
        if (elements == null)
            return false;

        if (elements.size() <= 0)
            return true;

        int size = elements.size();
        for (int i = 0; i < size; i++) {
            Element obj = (Element)elements.get(i);
            if (obj == null)
                return false;

            // collectAttributeLists fills three slots, read here as 0 = basic, 1 = graphics list
            // merged into basic, 2 = extended.
            Element[] hRef = new Element[3];
            if (!InohXmlParser.collectAttributeLists(obj, hRef))
                return false;

            Element basicAttr = hRef[0];
            Element graphicsAttr = hRef[1];
            Element extendedAttr = hRef[2];

            InohAttr basicAttrs = createAttributes(obj, basicAttr, graphicsAttr);
            if (basicAttrs == null)
                return false;
            attrs.add(basicAttrs);

            // A missing extended element gives an empty set, which validateProperties then fills
            // with the hidden properties as empty strings.
            InohAttr extendedAttrs = readAttributes(extendedAttr);
            if (extendedAttrs == null)
                return false;

            if (!validateProperties(basicAttrs, extendedAttrs))
                return false;

            atts1.add(extendedAttrs);

            // The graphics set is made from the XML attributes of the first descendant graphics
            // element, not from attribute children; with no such element it is empty.
            InohAttr graphicsAttrs = readFirstAttributes(obj.getElementsByTagName("graphics"));
            if (graphicsAttrs == null)
                return false;

            atts2.add(graphicsAttrs);

            Element layoutElt = null;

            // Only diagrams, compound nodes and edges get a layout lookup; every other element, or
            // one without a layout element, uses the parser's default option.
            if (InohXmlParser.isDiagramElement(obj) || InohXmlParser.isCompoundNodeElement(obj) || InohXmlParser.isEdgeElement(obj))
                layoutElt = InohXmlParser.getLayout(obj);

            if (layoutElt == null) {
                atts3.add(InohXmlParser.getDefaultOption(obj));
            } else {
                InohAttr subAttrs = readSubAttributes(layoutElt);
                if (subAttrs != null)
                    atts3.add(subAttrs);
                else
                    atts3.add(InohXmlParser.getDefaultOption(obj));
            }
        }
        return true;
    }

    protected InohAttr createAttributes(Element obj, Element basicAttr, Element graphicsAttr) {
        InohAttr basicAttrs = readAttributes(basicAttr.getElementsByTagName("attribute"));
        if (basicAttrs == null)
            return null;

        // These identifying XML attributes are written after the attribute entries and replace
        // entries with the same name; per DOM getAttribute, an absent one comes back as an empty
        // string, not null.
        basicAttrs.put("GID", obj.getAttribute("GID"));
        basicAttrs.put("LID", obj.getAttribute("LID"));
        basicAttrs.put("MatID", obj.getAttribute("MatID"));
        basicAttrs.put("PreMatID", obj.getAttribute("PreMatID"));
        basicAttrs.put("INOHID", obj.getAttribute("INOHID"));
        basicAttrs.put("secondaryINOHID", obj.getAttribute("secondaryINOHID"));
        basicAttrs.put("Type", obj.getAttribute("Type"));
        basicAttrs.put("SubType", obj.getAttribute("SubType"));

        if (graphicsAttr != null) {
            InohAttr attrs = readAttributes(graphicsAttr.getElementsByTagName("attribute"));
            if (attrs == null)
                return null;

            // Graphics entries are merged last, so they override everything above; for example, a
            // graphics attribute named Type replaces the element's Type.
            Iterator it = attrs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                basicAttrs.put(entry.getKey(), entry.getValue());
            }
        }

        return basicAttrs;
    }

    protected boolean validateProperties(InohAttr basic, InohAttr extended) {
        Configurator conf = InohApp.getApp().getConfigurator();

        ArrayList properties = null;
        String type = basic.getValue("Type");

        // Property lists are tried in order: the diagram list for type "Diagram", then the node,
        // compound and edge lists for the type, and the first non-null list wins; a type matching
        // none fails the element.
        if ("Diagram".equals(type)) {
            properties = conf.getDiagramPropList();
        }

        if (properties == null) {
            properties = conf.getNodePropList(type);

            if (properties == null) {
                properties = conf.getCompoundPropList(type);

                if (properties == null) {
                    properties = conf.getEdgePropList(type);
                }
            }
        }

        if (properties == null) {
            InohUtil.errorMessage("Can't get property list. type = '" + type + "'.");
            return false;
        }

        // Hidden properties are gathered in configuration order, the ones extended already has are
        // removed, and the rest are added as empty strings; for example, hidden {a, b} with
        // extended holding a adds b = "".
        LinkedHashSet extOnlyProps = new LinkedHashSet();

        for (Iterator it = properties.iterator(); it.hasNext();) {
            AnnotatedProperty prop = (AnnotatedProperty)it.next();
            if (prop.isHidden())
                extOnlyProps.add(prop.getName());
        }

        Iterator it1 = extended.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry entry = (Map.Entry)it1.next();
            String key = (String)entry.getKey();
            if (extOnlyProps.contains(key)) {
                extOnlyProps.remove(key);
            }
        }

        for (Iterator it2 = extOnlyProps.iterator(); it2.hasNext();) {
            String prop = (String)it2.next();
            extended.setValue(prop, "");
        }

        return true;
    }

    protected InohAttr readAttributes(Element elt) {
        if (elt == null)
            return new InohAttr();

        return readAttributes(elt.getElementsByTagName("attribute"));
    }

    protected InohAttr readSubAttributes(Element elt) {
        return readAttributes(elt.getElementsByTagName("attribute"));
    }

    protected InohAttr readAttributes(NodeList nodeList) {
        Configurator conf = InohApp.getApp().getConfigurator();

        // Always returns a non-null set, which is empty when the node list has no attribute
        // entries.
        HashMap map = new HashMap();
        InohXmlParser.collectAttributeMap(nodeList, map);

        InohAttr attrs = new InohAttr();

        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            attrs.setValue((String)entry.getKey(), (String)entry.getValue());
        }

        return attrs;
    }

    protected InohAttr readFirstAttributes(NodeList nodeList) {
        // DOM item(0) returns null on an empty list, so a missing graphics element gives an empty
        // set.
        Element graphicsElt = (Element)nodeList.item(0);

        if (graphicsElt == null) {
            return new InohAttr();
        } else {
            return elementAttributes(graphicsElt);
        }
    }

    protected InohAttr elementAttributes(Element elt) {
        if (elt == null)
            return null;

        InohAttr attrs = new InohAttr();

        NamedNodeMap map = elt.getAttributes();
        // Each XML attribute's name and value are copied into the set.
        if (map == null)
            return attrs;

        int size = map.getLength();
        for (int i = 0; i < size; i++) {
            Attr attr = (Attr)map.item(i);
            attrs.setValue(attr.getName(), attr.getValue());
        }

        return attrs;
    }
}
