/*
 * Reads INOH XML through one shared DOMOpsR instance and turns elements into plain Java values: id
 * strings, attribute maps, edge endpoints and points. Most helpers take an Element and search its
 * whole subtree with getElementsByTagName, using the first match where only one is expected.
 * parseDocument is the entry for raw strings; it checks the root name and feeds parseAttributes
 * (inoh root) or parseMethodDocument (inohPathwayRetrieval root). The method path fills
 * caller-owned maps with item ids, display names and hints, then asks the web service stub for
 * each item's diagram node id. Failures are reported through InohUtil.errorMessage and signalled
 * by false or null returns.
 */
package org.weldavex.client;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.weldavex.webserviceclient.InohWebServiceStub2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for reading INOH XML documents through DOM.
 */
public class InohXmlParser
{
    
    /**
     * One parser helper is shared by every static method; the static block below initializes it
     * once at class load, before any call can reach loadXML or getChildElements.
     */
    private static DOMOpsR domOps = new DOMOpsR();
    
    static {
        domOps.initDOM();
    }
    
    /**
     * Treats a null list and a zero-length list alike, so callers can use one guard before reading
     * item(0).
     */
    final static public boolean isEmptyNodeList(NodeList nodeList)
    {
        return (null == nodeList || 0 == nodeList.getLength());
    }
    
    public static boolean isInohElement(Element e)
    {
        return "inoh".equals(e.getTagName());
    }
    
    public static boolean isNodeElement(Element e)
    {
        return "node".equals(e.getTagName());
    }
    
    public static boolean isEdgeElement(Element e)
    {
        return "edge".equals(e.getTagName());
    }
    
    /**
     * A diagram is a node element whose Type attribute is exactly Diagram; edges and other tags
     * return false without reading Type.
     */
    public static boolean isDiagramElement(Element e)
    {
        if (!isNodeElement(e)) return false;
        return ("Diagram".equals(getType(e)));
    }

    /**
     * Needs InohApp.getApp() to return an app with a configurator, because the type test is
     * delegated to it; non-node elements return false before that lookup.
     */
    public static boolean isCompoundNodeElement(Element e)
    {
        if (!isNodeElement(e)) return false;
        Configurator configurator = InohApp.getApp().getConfigurator();
        return (configurator.isCompoundNode(getType(e)));
    }
    
    /**
     * The id getters return an empty string for a null element; for a present element, DOM
     * getAttribute also yields an empty string when the attribute is absent.
     */
    public static String getGid(Element e)
    {
        if (e == null) return "";
        return e.getAttribute("GID");
    }
    
    public static String getLid(Element e)
    {
        if (e == null) return "";
        return e.getAttribute("LID");
    }

    /**
     * Joins GID and LID with a colon, e.g. GID g1 and LID 7 give g1:7; with both attributes absent
     * the result is a lone colon, never an empty string.
     */
    public static String getFullId(Element e)
    {
        if (e == null) return "";
        return new StringBuffer().append(getGid(e)).append(":").append(getLid(e)).toString();
    }
    
    public static String getMatId(Element e)
    {
        if (e == null) return "";
        return e.getAttribute("MatID");
    }

    public static String getPreMatId(Element e)
    {
        if (e == null) return "";
        return e.getAttribute("PreMatID");
    }

    public static String getInohId(Element e)
    {
        if (e == null) return "";
        return e.getAttribute("INOHID");
    }

    public static String getSecondaryInohId(Element e)
    {
        if (e == null) return "";
        return e.getAttribute("secondaryINOHID");
    }

    /**
     * Has no null guard, unlike the id getters, so callers must pass a non-null element.
     */
    public static String getType(Element e)
    {
        return e.getAttribute("Type");
    }

    /**
     * Looks up the attribute whose Name equals attrName inside the list found by findAttributeList
     * and returns its Value; a missing list or name yields an empty string, and if several
     * attribute elements share the name the first in document order wins.
     */
    public static String getAttributeValue(Element elem, String listName, String attrName)
    {
        Element listElem = findAttributeList(elem, listName);
        if (listElem == null) return "";
        
        NodeList nodeList = listElem.getElementsByTagName("attribute");
        if (nodeList == null) return "";
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element attrElem = (Element)nodeList.item(i);
            if (attrElem.getAttribute("Name").equals(attrName)) {
                return attrElem.getAttribute("Value");
            }
        }
        
        return "";
    }
    
    /**
     * getElementsByTagName searches all descendants, so only the first attributeGroup in document
     * order is used even when nested nodes carry their own; the first attributeList in it whose
     * Name equals listName is returned, or null.
     */
    public static Element findAttributeList(Element elem, String listName)
    {
        NodeList nodeList = elem.getElementsByTagName("attributeGroup");
        
        if (isEmptyNodeList(nodeList)) return null;
        
        NodeList nodeList2 = ((Element)nodeList.item(0)).getElementsByTagName("attributeList");
        if (isEmptyNodeList(nodeList2)) return null;
        
        for (int i = 0; i < nodeList2.getLength(); i++) {
            Element attrList = (Element)nodeList2.item(i);
            if (listName.equals(attrList.getAttribute("Name"))) {
                return attrList;
            }
        }
        return null;
    }
    
    /**
     * attrLists must have at least three slots; slots are filled by name and never cleared, so a
     * slot with no matching list keeps what the caller put there. Returns false only when there is
     * no attributeGroup or its list query returns null.
     */
    public static boolean collectAttributeLists(Element elem, Element[] attrLists)
    {        
        NodeList nodeList = elem.getElementsByTagName("attributeGroup");
        
        if (isEmptyNodeList(nodeList)) return false;
        
        Element attrGrp = (Element)nodeList.item(0);
        NodeList attrListList = attrGrp.getElementsByTagName("attributeList");
        if (null == attrListList) return false;

        // slot 0: System, slot 1: Editing, slot 2: any other list
        for (int i = 0; i < attrListList.getLength(); i++) {
            
            Element attrList = (Element)attrListList.item(i);
            String name = attrList.getAttribute("Name");
            
            if ("System".equals(name)) {
                attrLists[0] = attrList;
                
            } else if ("Editing".equals(name)) {
                attrLists[1] = attrList;
                
            } else {
                // Every list not named System or Editing goes into slot 2, so with several such
                // lists the last one in document order replaces the others; repeated System or
                // Editing lists replace each other the same way.
                attrLists[2] = attrList;
            }
        }
        return true;
    }

    /**
     * Like getHierarchy, returns the first matching descendant anywhere under elem, or null.
     */
    public static Element getLayout(Element elem)
    {
        NodeList nodeList = elem.getElementsByTagName("layout");
        
        if (isEmptyNodeList(nodeList)) return null;
        
        return (Element)nodeList.item(0);
    }
    
    public static Element getHierarchy(Element elem)
    {
        NodeList nodeList = elem.getElementsByTagName("hierarchy");
        
        if (isEmptyNodeList(nodeList)) return null;
        
        return (Element)nodeList.item(0);
    }
    
    /**
     * Each childNodePtr adds its GID:LID full id in document order; duplicates are kept, and a
     * null list gives an empty list rather than null.
     */
    public static ArrayList getChildNodeIds(Element e)
    {
        NodeList nodeList = e.getElementsByTagName("childNodePtr");
        ArrayList childIds = new ArrayList();
        if (null == nodeList) return childIds;
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element cnElem = (Element)nodeList.item(i);
            childIds.add(getFullId(cnElem));
        }

        return childIds;
    }
    
    /**
     * Stores the source and target full ids under the edge's own full id in the two caller-owned
     * maps, and only when both are found; on failure neither map is touched and the message names
     * the edge id.
     */
    public static boolean parseEdgeEndpoints(Element edgeElem, HashMap sourceIds, HashMap targetIds)
    {
        String srcId = null, tgtId = null;
        
        NodeList nodeList = edgeElem.getElementsByTagName("source");
        // Only the first source element is used; the target below is read the same way.
        if (!isEmptyNodeList(nodeList)) {
            Element srcEdge = (Element)nodeList.item(0);
            if (srcEdge != null) srcId = getFullId(srcEdge);
        }
        
        nodeList = edgeElem.getElementsByTagName("target");
        if (!isEmptyNodeList(nodeList)) {
            Element tgtEdge = (Element)nodeList.item(0);
            if (tgtEdge != null) tgtId = getFullId(tgtEdge);
        }

        String edgeId = getFullId(edgeElem);
        if (InohUtil.isEmpty(srcId)) {
            InohUtil.errorMessage("Edge source is missing. Edge ID = "+edgeId);
            return false;
        }
        
        if (InohUtil.isEmpty(tgtId)) {
            InohUtil.errorMessage("Edge target is missing. Edge ID = "+edgeId);
            return false;
        }
        
        sourceIds.put(edgeId, srcId);
        targetIds.put(edgeId, tgtId);
        return true;
    }
    
    /**
     * Appends the points of the first graphics/bend element to the list stored under the edge's
     * full id, creating the list when the map has none or an empty one, so calling twice for the
     * same edge adds its points twice.
     */
    public static void parseBendPoints(Element edgeElem, HashMap bendPointsMap)
    {
        String edgeId = getFullId(edgeElem);

        // graphics
        NodeList nodeList = edgeElem.getElementsByTagName("graphics");
        if (isEmptyNodeList(nodeList)) return;
        
        Element gElem = (Element)nodeList.item(0);
        if (gElem == null) return;
        
        // graphics/bend
        nodeList = gElem.getElementsByTagName("bend");
        if (isEmptyNodeList(nodeList)) return;
        
        // graphics/bend/point
        nodeList = ((Element)nodeList.item(0)).getElementsByTagName("point");
        if (isEmptyNodeList(nodeList)) return;
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element bendPointElem = (Element)nodeList.item(i);
            // The lookup runs on every pass; after the first point it finds the list just stored
            // and keeps appending to it.
            ArrayList bendPointList = (ArrayList)bendPointsMap.get(edgeId);
            if (bendPointList == null || bendPointList.size() == 0) {
                bendPointList = new ArrayList();
                bendPointsMap.put(edgeId, bendPointList);
            }
            
            bendPointList.add(parsePoint(bendPointElem));
        }
    }
    
    /**
     * Always stores a two-slot list, slot 0 for the source point and slot 1 for the target point,
     * before looking for graphics; without graphics both slots stay null, so callers find an entry
     * for the edge either way.
     */
    public static void parseEdgePoints(Element edgeElem, HashMap edgePointsMap)
    {
        String edgeId = getFullId(edgeElem);
        
        // index 0 means source edge point and 1 means target point
        ArrayList edgePoints = new ArrayList();
        edgePoints.add(null);
        edgePoints.add(null);
        edgePointsMap.put(edgeId, edgePoints);
        
        // graphics
        NodeList nodeList = edgeElem.getElementsByTagName("graphics");
        
        if (isEmptyNodeList(nodeList)) return;
        
        Element gElem = (Element)nodeList.item(0);
        if (gElem == null) return;
        
        // Each slot is filled on its own, so an edge can end up with only one of its two points
        // set.
        edgePoints.set(0, getEdgePoint(gElem, "sourcePoint"));
        edgePoints.set(1, getEdgePoint(gElem, "targetPoint"));
        
        return;
    }
    
    /**
     * targetParentId is the tag searched under graphics, sourcePoint or targetPoint; returns the
     * first point inside the first match, or null when either level is missing.
     */
    private static app.path.Point2 getEdgePoint(Element gElem, String targetParentId)
    {
        // graphics/sourcePoint(or targetPoint)
        NodeList nodeList = gElem.getElementsByTagName(targetParentId);
        
        if (isEmptyNodeList(nodeList)) return null;
        
        Element spElem = (Element)nodeList.item(0);
        
        // graphics/sourcePoint(or targetPoint)/point
        nodeList = spElem.getElementsByTagName("point");
        if (isEmptyNodeList(nodeList)) return null;
        
        return parsePoint((Element)nodeList.item(0));
    }
    
    /**
     * Coordinates come from the XPoint and YPoint attributes, converted by InohUtil.strToNum.
     */
    private static app.path.Point2 parsePoint(Element pElem)
    {
        double x = InohUtil.strToNum(pElem.getAttribute("XPoint"));
        double y = InohUtil.strToNum(pElem.getAttribute("YPoint"));
        return new app.path.Point2(x, y);
    }
    
    /**
     * Method Type values recognized in pathway retrieval documents; the entry at index i pairs
     * with the entry at index i in attrNames.
     */
    private static final String eventKeys[] = {
        "PreviousEventsCurated", 
        "PreviousEventsInferred", 
        "FollowingEventsCurated", 
        "FollowingEventsInferred", 
        "ControllerEvents", 
        "ControlledEvents", 
        "SuperEvent", 
        "SubEvents", 
        "HomologousEvents", 
        "MolecularVariation" 
    };
    
    
    /**
     * Short keys used as the top-level keys of the item and hint result maps; this array must be
     * at least as long as eventKeys, or the static block below fails with an index error at class
     * load.
     */
    private static final String attrNames[] = {
        "prevCurated", 
        "prevInferred", 
        "followCurated", 
        "followInfereed", 
        "controller", 
        "controlled", 
        "super", 
        "sub", 
        "homo",
        "mol"
    };
    
    
    /**
     * Built once at class load from the two parallel arrays, e.g. SuperEvent maps to super and
     * SubEvents to sub; parseMethodElement reads it to turn a method Type into a result key.
     */
    private static HashMap keyMap = new HashMap();
    
    static {
        for (int i = 0; i < eventKeys.length; i++) {
            keyMap.put(eventKeys[i], attrNames[i]);
        }
    }

    /**
     * The Diagram test runs before the compound-node test, so a Diagram node gets the diagram
     * option even if the configurator also counts Diagram as compound. With no handler, or for any
     * other element, a new InohAttr is returned.
     */
    public static InohAttr getDefaultOption(Element elem)
    {
        LayoutOptionHandler layoutOptionHandler = InohApp.getApp().getLayoutOptionHandler();
        if (layoutOptionHandler != null) {
            if (isDiagramElement(elem)) return layoutOptionHandler.getDefaultDiagramOption();
            if (isCompoundNodeElement(elem)) return layoutOptionHandler.getDefaultNodeOption();
            if (isEdgeElement(elem)) return layoutOptionHandler.getDefaultEdgeOption();
        }
        
        return new InohAttr();      
    }
    
    /**
     * Returns the root only when its tag is inohPathwayRetrieval (isPathwayRetrieval true) or inoh
     * (false); empty input, a parse error or a wrong root all give null, with the error reported
     * first.
     */
    public static Element parseDocument(String xmlString, boolean isPathwayRetrieval)
    {
        if (InohUtil.isEmpty(xmlString)) return null;
        InputSource is = new InputSource(new StringReader(xmlString));

        // The system id names this in-memory source for the parser, which uses it in its messages
        // and as the base for any relative references.
        is.setSystemId("XMLStringReader");
        
        Document doc = null;
        try {
            doc = domOps.loadXML(is);
        } catch (IOException ie) {
            InohUtil.errorMessage(ie.getMessage()+"\n"+ie.getCause());
            ie.printStackTrace();
            return null;
        } catch (SAXException se) {
            InohUtil.errorMessage(se.getMessage()+"\n"+se.getCause());
            se.printStackTrace();
            return null;
        }
        
        if (doc == null) return null;
        
        Element rootElem = doc.getDocumentElement();
        String rootName = isPathwayRetrieval ? "inohPathwayRetrieval" : "inoh";
        if (rootElem == null || !rootName.equals(rootElem.getNodeName())) {
            InohUtil.errorMessage("Root element '"+rootName+"' not found");
            return null;
        }
        
        return rootElem;
    }
    
    /**
     * Entry point for inoh documents; any of the three maps may be null, and that list is then
     * skipped.
     */
    public static boolean parseAttributes(String xmlString, 
                                            LinkedHashMap hash_system, 
                                            LinkedHashMap hash_editing, 
                                            LinkedHashMap hash_communication)
    {
        Element elem = parseDocument(xmlString, false);
        if (elem == null) return false;
        
        return parseAttributesElement(elem, hash_system, hash_editing, hash_communication);
    }
    
    /**
     * Attribute lists are read from elem as passed, which for an inoh root means the first
     * attributeGroup anywhere in the document; only afterwards is elem switched to the first node,
     * or the first edge, for the identity values.
     */
    private static boolean parseAttributesElement(Element elem, 
                                                  LinkedHashMap hash_system, 
                                                  LinkedHashMap hash_editing, 
                                                  LinkedHashMap hash_communication)
    {
        
        Element[] attrLists = new Element[3]; 
        if (!collectAttributeLists(elem, attrLists)) return false;
        
        Element systemList = attrLists[0];
        Element editingList = attrLists[1];
        Element communicationList = attrLists[2];
        
        
        if (hash_system != null && systemList != null) {
            if (!collectAttributes((NodeList)systemList.getElementsByTagName("attribute"), hash_system))
                return false;
        }
        
        if (hash_editing != null && editingList != null) {
            if (!collectAttributes((NodeList)editingList.getElementsByTagName("attribute"), hash_editing))
                return false;
        }
        
        // Slot 2 holds the last list named neither System nor Editing, so only that one list feeds
        // this map.
        if (hash_communication != null && communicationList != null) {
            if (!collectAttributes((NodeList)communicationList.getElementsByTagName("attribute"), hash_communication))
                return false;
        }
        
        // An inoh root must have node or edge children or the call fails, and nodes take
        // precedence when both exist; a bare node or edge element is used as is, and any other tag
        // fails.
        if (InohXmlParser.isInohElement(elem)) {
            // for node case
            Collection collection = domOps.getChildElements(elem, "node");
            if (collection.size() == 0) {
                // for edge case
                collection = domOps.getChildElements(elem, "edge");
                if (collection.size() == 0) return false;
            }
            Iterator it = collection.iterator();
            if (it.hasNext()) {
                elem = (Element)it.next();
            }
        } else if (!isNodeElement(elem) && !isEdgeElement(elem)) {
            return false;
        }
        
        // Identity attributes are written after the System list, so they replace any System
        // attribute of the same name, such as Type.
        if (hash_system != null) {
            hash_system.put("GID", getGid(elem));
            hash_system.put("LID", getLid(elem));
            hash_system.put("MatID", getMatId(elem));
            hash_system.put("PreMatID", getPreMatId(elem));
            hash_system.put("INOHID", getInohId(elem));
            hash_system.put("secondaryINOHID", getSecondaryInohId(elem));
            hash_system.put("Type", getType(elem));
        }
        
        return true;
    }
    
    /**
     * Entries pass through a HashMap first, so the LinkedHashMap receives them in HashMap
     * iteration order rather than document order, and any key the caller already put is
     * overwritten. Always returns true.
     */
    private static boolean collectAttributes(NodeList nodeList, LinkedHashMap hash)
    {
        Configurator configurator = InohApp.getApp().getConfigurator();
        HashMap attrMap = new HashMap();
        collectAttributeMap(nodeList, attrMap);
        
        for (Iterator it = attrMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            hash.put((String)entry.getKey(), (String)entry.getValue());
        }
        
        return true;
    }
    
    /**
     * For ordinary names a later attribute with the same Name replaces the earlier one; entries
     * with a null element or an empty Name are skipped. Needs the app configurator to be
     * available.
     */
    public static void collectAttributeMap(NodeList nodeList, HashMap attrMap)
    {
        Configurator configurator = InohApp.getApp().getConfigurator();
        int nodeLength = nodeList.getLength();
        for (int i = 0; i < nodeLength; i++) {
            Element attrElem = (Element)nodeList.item(i);
            
            if (attrElem == null) continue;
            String name = attrElem.getAttribute("Name");
            if (InohUtil.isEmpty(name)) continue;
            
            String value = attrElem.getAttribute("Value");
            
            // For sub-attribute, multi-value and MoleculeRoleOntology names, repeated entries are
            // joined: Value a and then Value b under one name give a;b. A sub-attribute name uses
            // its comma-joined sub-attribute values in place of its own Value.
            if (configurator.isSubAttrPropName(name) 
                || configurator.isMultiValuePropName(name)
                || name.equals("MoleculeRoleOntology")
               )
            {
                // repeated names are joined with ";"
                if (configurator.isSubAttrPropName(name)) {
                    value = buildSubAttrValue(attrElem.getElementsByTagName("sub-attribute"));
                }
                
                String oldValue = (String)attrMap.get(name);
                if (oldValue != null) value = new StringBuffer().append(oldValue).append(";").append(value).toString();
            }
            
            
            attrMap.put(name, value);
        }
    }
    
    /**
     * Joins the Value of each sub-attribute with commas, e.g. values 1 and 2 give 1,2. Entries
     * with a null element or empty Name are skipped, but the comma depends only on position, so a
     * skipped final entry leaves the result ending in a comma. Nested sub-attributes are reached
     * as well, since the list covers all descendants.
     */
    private static String buildSubAttrValue(NodeList nodeList)
    {
        StringBuffer buf = new StringBuffer();
        
        int nodeLength = nodeList.getLength();
        for (int j = 0; j < nodeLength; j++) {
            Element subAttrElem = (Element)nodeList.item(j);
            if (subAttrElem == null) continue;
            String subName = subAttrElem.getAttribute("Name");
            if (InohUtil.isEmpty(subName)) continue;
            buf.append(subAttrElem.getAttribute("Value"));
            if (j < nodeLength -1) buf.append(",");
        }
        
        return buf.toString();
    }

    /**
     * retItems maps each keyMap key to a list of GID:LID:MatID item ids, retDisplayNames maps item
     * ids and later diagram ids to names, retDiagramIds maps item ids to diagram node ids, and
     * retHints maps item-id:key:hint-type to hint ids. Calls on stub may throw.
     */
    public static boolean parseMethodDocument(InohWebServiceStub2 stub, String xmlString, 
                                                   HashMap retItems, 
                                                   HashMap retDisplayNames, 
                                                   HashMap retDiagramIds, 
                                                   HashMap retHints) throws Exception, RemoteException
    {
        Element rootElem = parseDocument(xmlString, true);
        if (rootElem == null) return false;
        
        return parseMethodElements(stub, rootElem, retItems, retDisplayNames, retDiagramIds, retHints);
    }
    
    /**
     * Fails when there is no method element; otherwise parses every method in document order,
     * stops at the first failure with the maps partly filled, and only then resolves diagram ids
     * for all collected items.
     */
    private static boolean parseMethodElements(InohWebServiceStub2 stub, Element rootElem,
                                               HashMap retItems, 
                                               HashMap retDisplayNames, 
                                               HashMap retDiagramIds, 
                                               HashMap retHints) throws Exception, RemoteException
    {
        NodeList nodeList = rootElem.getElementsByTagName("method");
        if (isEmptyNodeList(nodeList)) return false;
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element methodElem = (Element)nodeList.item(i);
            
            if (!parseMethodElement(methodElem, retItems, retDisplayNames, retHints)) return false;
        }
        return resolveDiagramIds(stub, retItems, retDisplayNames, retDiagramIds);
    }
    
    /**
     * A Type not listed in eventKeys maps to a null key, which HashMap accepts, so its items are
     * grouped under null. A method with no items succeeds and adds nothing.
     */
    private static boolean parseMethodElement(Element methodElem,
                                              HashMap retItems, 
                                              HashMap retDisplayNames, 
                                              HashMap retHints)
    {
        String type = methodElem.getAttribute("Type");
        if (InohUtil.isEmpty(type)) {
            InohUtil.errorMessage("Type of method element is empty.");
            return false;
        }
        String key = (String)keyMap.get(type);
        
        NodeList nodeList = methodElem.getElementsByTagName("item");
        if (isEmptyNodeList(nodeList)) return true;
        
        // Duplicate filtering covers one method element only: a second method of the same Type
        // starts with an empty set, so an item repeated there is appended again to the shared
        // list.
        HashSet ids = new HashSet();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element itemElem = (Element)nodeList.item(i);
            
            if (!parseItemElement(key, itemElem, retItems, retDisplayNames, retHints, ids)) return false;
        }
        
        return true;
    }
    
    /**
     * An item needs a non-empty GID, LID and MatID; its id is GID:LID:MatID, e.g. g1, 5 and m2
     * give g1:5:m2. The display name is stored even for a duplicate, so the last DisplayName seen
     * for an id wins.
     */
    private static boolean parseItemElement(String key, 
                                            Element itemElem,
                                            HashMap retItems, 
                                            HashMap retDisplayNames, 
                                            HashMap retHints, 
                                            HashSet ids)
    {
        String gid = getGid(itemElem);
        String lid = getLid(itemElem);
        String matId = getMatId(itemElem);
        
        if (InohUtil.isEmpty(gid)) {
            InohUtil.errorMessage("GID of item element is empty.");
            return false;
        }
        if (InohUtil.isEmpty(lid)) {
            InohUtil.errorMessage("LID of item element is empty.");
            return false;
        }
        if (InohUtil.isEmpty(matId)) {
            InohUtil.errorMessage("MatID of hint element is empty.");
            return false;
        }
        
        ArrayList retItemsForKey = (ArrayList)retItems.get(key);
        if (retItemsForKey == null) retItemsForKey = new ArrayList();

        StringBuffer buf = new StringBuffer();
        buf.append(gid).append(":").append(lid).append(":").append(matId);
        String itemId = buf.toString();
        

        if (!ids.contains(itemId)) { // roughly avoid duplicated ids
            retItemsForKey.add(itemId);
            ids.add(itemId);
        }
        // Putting the list back covers the case where it was just created above.
        retItems.put(key, retItemsForKey);
        retDisplayNames.put(itemId, itemElem.getAttribute("DisplayName"));
        
        NodeList nodeList = itemElem.getElementsByTagName("hint");
        if (isEmptyNodeList(nodeList)) return true;
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element hintElem = (Element)nodeList.item(i);

            if (!parseHintElement(key, hintElem, itemId, retHints)) return false;
        }
        
        return true;
    }

    /**
     * hintKey combines the owning item, the method key and the hint's Type, e.g. item g1:5:m2, key
     * super and Type T give g1:5:m2:super:T; each hint appends its own GID:LID:MatID to that key's
     * list.
     */
    private static boolean parseHintElement(String key, 
                                            Element hintElem, 
                                            String itemId,
                                            HashMap retHints)
                                            
    {
        String gid = getGid(hintElem);
        String lid = getLid(hintElem);
        String matId = getMatId(hintElem);
        String type = getType(hintElem);

        if (InohUtil.isEmpty(gid)) {
            InohUtil.errorMessage("GID of hint element is empty.");
            return false;
        }
        if (InohUtil.isEmpty(lid)) {
            InohUtil.errorMessage("LID of hint element is empty.");
            return false;
        }
        if (InohUtil.isEmpty(matId)) {
            InohUtil.errorMessage("MatID of hint element is empty.");
            return false;
        }
        if (InohUtil.isEmpty(type)) {
            InohUtil.errorMessage("Type of hint element is empty.");
            return false;
        }
        
        StringBuffer buf = new StringBuffer();
        buf.append(gid).append(":").append(lid).append(":").append(matId);
        String hintId = buf.toString();
        
        buf = new StringBuffer();
        buf.append(itemId).append(":").append(key).append(":").append(type);
        String hintKey = buf.toString();
        
        ArrayList retHintsForKey = (ArrayList)retHints.get(hintKey);
        if (retHintsForKey == null) retHintsForKey = new ArrayList();
        // duplicated hint ids are kept
        retHintsForKey.add(hintId);
        retHints.put(hintKey, retHintsForKey);
        
        return true;
    }
    
    /**
     * Makes two stub calls per listed item: one for its diagram node id and one for that diagram's
     * display name, which goes into the same display-name map keyed by diagram id. An item listed
     * under several keys is looked up each time. The first empty diagram id returns false and
     * keeps the entries already written.
     */
    private static boolean resolveDiagramIds(InohWebServiceStub2 stub, 
                                             HashMap eventIds, 
                                             HashMap eventDisplayNames, 
                                             HashMap retDiagramIds) throws Exception, RemoteException
    {
        for (Iterator it = eventIds.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            
            ArrayList values = (ArrayList)entry.getValue();
            for (Iterator it2 = values.iterator(); it2.hasNext();) {
                String value = (String)it2.next();
                
                String diagramId = stub.getDiagramNodeID(value);
                if (InohUtil.isEmpty(diagramId)) {
                    InohUtil.errorMessage("DiagramID is empty.");
                    return false;
                }
                
                retDiagramIds.put(value, diagramId);
                
                String diagramName = stub.getNodeDisplayName(diagramId);
                eventDisplayNames.put(diagramId, diagramName);
            }
        }
        
        return true;
    }
    
    /**
     * Same lookup as parseEdgeEndpoints but with no messages or maps: returns the source and
     * target full ids in slots 0 and 1, or null when either is missing.
     */
    public static String[] getEdgeEndpoints(Element edgeElem)
    {
       String srcId = null, tgtId = null;
        
        NodeList nodeList = edgeElem.getElementsByTagName("source");
        if (!isEmptyNodeList(nodeList)) {
            Element srcEdge = (Element)nodeList.item(0);
            if (srcEdge != null) srcId = getFullId(srcEdge);
        }
        
        nodeList = edgeElem.getElementsByTagName("target");
        if (!isEmptyNodeList(nodeList)) {
            Element tgtEdge = (Element)nodeList.item(0);
            if (tgtEdge != null) tgtId = getFullId(tgtEdge);
        }

        if (InohUtil.isEmpty(srcId)) return null;
        if (InohUtil.isEmpty(tgtId)) return null;
        
        String[] endpoints = new String[2];
        endpoints[0] = srcId;
        endpoints[1] = tgtId;
        return endpoints;
    }
}
