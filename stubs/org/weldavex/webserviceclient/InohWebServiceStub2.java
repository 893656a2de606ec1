// Stands in for the generated client of the INOH pathway web service (an Axis2 stub in the original).
// It does the service's work from a local store: the .inoh diagram files in the directory that the
// server URI names (a file: URI or a plain path). A store that can't be read makes every call throw
// RemoteException. Objects are named "GID:LID:MatID", with "*" for an empty part. Relations come
// from the stored edges between events (a node of type Event..., or Process, holding the edge's
// end): PASSING edges give previous/following events, HomologousEvent and MolecularVariation edges
// their kinds, any other edge a controller/controlled pair; the hierarchy gives super/sub events,
// and a material (same MatID) produced in one event and consumed in another an inferred step.
// A relation through an edge is hinted with the edge and, as "alias", the edge's end on the side of
// the event asked about. A node asked for with its graphics comes with the nodes inside it (a
// diagram with all its nodes) and the edges between them, as a paste needs them.
// The JDK's own XML parser and serializer are used (the application's may be set JVM-wide).
package org.weldavex.webserviceclient;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InohWebServiceStub2 {

    private static final String[] ALL_METHODS = {
        "PreviousEventsCurated", "PreviousEventsInferred", "FollowingEventsCurated", "FollowingEventsInferred",
        "ControllerEvents", "ControlledEvents", "SuperEvent", "SubEvents", "HomologousEvents", "MolecularVariation"
    };

    private String uri;
    private DocumentBuilder builder;
    private LinkedHashMap objects;              // id -> node or edge element
    private HashMap fidToId = new HashMap();    // "GID:LID" -> id
    private HashMap diagramOf = new HashMap();  // id -> id of its diagram
    private HashMap parentOf = new HashMap();   // id -> id of its parent node
    private HashMap sourceOf = new HashMap();   // edge id -> source id
    private HashMap targetOf = new HashMap();   // edge id -> target id
    private HashMap relations = new HashMap();  // event id + "\n" + method -> (item id -> [hint id, hint type]...)

    public InohWebServiceStub2(String uri) {
        this.uri = uri;
    }

    // ---------------------------------------------------------------- store

    private synchronized void load() throws RemoteException {
        if (objects != null) return;
        File dir = null;
        try {
            dir = uri.startsWith("file:") ? new File(new URI(uri)) : (uri.indexOf("://") < 0) ? new File(uri) : null;
        } catch (Exception e) {
            dir = null;
        }
        File[] files = (dir == null) ? null : dir.listFiles();
        if (files == null) throw new RemoteException("Can't read the diagram store " + uri);
        Arrays.sort(files);
        objects = new LinkedHashMap();
        try {
            builder = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".inoh")) loadDiagram(builder.parse(files[i]).getDocumentElement());
            }
        } catch (Exception e) {
            objects = null;
            throw new RemoteException("Can't read the diagram store " + uri, e);
        }
        buildRelations();
    }

    private static String part(String s) {
        return (s == null || s.length() == 0) ? "*" : s;
    }

    private static String idOf(Element e) {
        return part(e.getAttribute("GID")) + ":" + part(e.getAttribute("LID")) + ":" + part(e.getAttribute("MatID"));
    }

    private static String fidOf(Element e) {
        return e.getAttribute("GID") + ":" + e.getAttribute("LID");
    }

    /** The first node of an .inoh file is its diagram; the reduced model is skipped. */
    private void loadDiagram(Element root) {
        ArrayList elems = new ArrayList();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ("node".equals(n.getNodeName()) || "edge".equals(n.getNodeName()))) {
                elems.add(n);
                fidToId.put(fidOf((Element) n), idOf((Element) n));
            }
        }
        if (elems.isEmpty()) return;
        String diagram = idOf((Element) elems.get(0));
        for (Iterator it = elems.iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            String id = idOf(e);
            objects.put(id, e);
            diagramOf.put(id, diagram);
            if ("edge".equals(e.getTagName())) {
                Element src = child(e, "source");
                Element tgt = child(e, "target");
                if (src != null) sourceOf.put(id, fidToId.get(fidOf(src)));
                if (tgt != null) targetOf.put(id, fidToId.get(fidOf(tgt)));
                continue;
            }
            Element hierarchy = child(e, "hierarchy");
            if (hierarchy == null) continue;
            Element parent = child(hierarchy, "parentNodePtr");
            Object parentId = (parent == null) ? null : fidToId.get(fidOf(parent));
            if (parentId != null && !diagram.equals(parentId)) parentOf.put(id, parentId);
            for (Node n = hierarchy.getFirstChild(); n != null && !id.equals(diagram); n = n.getNextSibling()) {
                Object edge = "childEdgePtr".equals(n.getNodeName()) ? fidToId.get(fidOf((Element) n)) : null;
                if (edge != null) parentOf.put(edge, id);
            }
        }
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

    /** The object with the id, or with its GID:LID when the MatID part differs. */
    private Element find(String id) {
        if (id == null) return null;
        Object full = objects.containsKey(id) ? id : fidToId.get(id);
        if (full == null && id.lastIndexOf(':') > 0) full = fidToId.get(id.substring(0, id.lastIndexOf(':')).replaceAll("\\*", ""));
        return (full == null) ? null : (Element) objects.get(full);
    }

    private String type(String id) {
        Element e = find(id);
        return (e == null) ? "" : e.getAttribute("Type");
    }

    private boolean isEvent(String id) {
        Element e = find(id);
        String type = (e == null) ? "" : e.getAttribute("Type");
        return e != null && "node".equals(e.getTagName()) && (type.startsWith("Event") || "Process".equals(type));
    }

    /** The object itself when it is an event, else its nearest event ancestor, or null. */
    private String eventOf(String id) {
        while (id != null && !isEvent(id)) id = (String) parentOf.get(id);
        return id;
    }

    private String kind(String id) {
        String type = type(id);
        if ("edge".equals(find(id).getTagName())) return "Edge";
        if ("Diagram".equals(type)) return "Diagram";
        if ("Process".equals(type)) return "Process";
        return isEvent(id) ? "Event" : "Materials";
    }

    // ---------------------------------------------------------------- relations

    private void relate(String event, String method, String item, String hintId, String hintType) {
        String key = event + "\n" + method;
        LinkedHashMap items = (LinkedHashMap) relations.get(key);
        if (items == null) relations.put(key, items = new LinkedHashMap());
        List hints = (List) items.get(item);
        if (hints == null) items.put(item, hints = new ArrayList());
        if (hintId != null) hints.add(new String[] { hintId, hintType });
    }

    /** A relation through an edge: the edge, and as alias the edge's end on the side of the event asked about. */
    private void relate(String event, String method, String item, String edge, String type, String end) {
        relate(event, method, item, edge, type);
        relate(event, method, item, end, "alias");
    }

    private void buildRelations() {
        HashMap outputs = new HashMap();    // MatID -> [event, material] pairs made there
        HashMap inputs = new HashMap();     // MatID -> [event, material] pairs used there
        for (Iterator it = sourceOf.keySet().iterator(); it.hasNext();) {
            String edge = (String) it.next();
            String src = (String) sourceOf.get(edge);
            String tgt = (String) targetOf.get(edge);
            String a = eventOf(src);
            String b = eventOf(tgt);
            if (tgt != null && b != null && !isEvent(tgt)) addUse(outputs, tgt, b);
            if (src != null && a != null && !isEvent(src)) addUse(inputs, src, a);
            if (a == null || b == null || a.equals(b)) continue;
            String type = type(edge);
            if ("PASSING".equals(type)) {
                relate(b, "PreviousEventsCurated", a, edge, "PASSING", tgt);
                relate(a, "FollowingEventsCurated", b, edge, "PASSING", src);
            } else if ("HomologousEvent".equals(type) || "MolecularVariation".equals(type)) {
                String method = "HomologousEvent".equals(type) ? "HomologousEvents" : type;
                relate(a, method, b, edge, type, src);
                relate(b, method, a, edge, type, tgt);
            } else {
                relate(b, "ControllerEvents", a, edge, "IN", tgt);
                relate(a, "ControlledEvents", b, edge, "OUT", src);
            }
        }
        for (Iterator it = objects.keySet().iterator(); it.hasNext();) {
            String id = (String) it.next();
            String parent = isEvent(id) ? eventOf((String) parentOf.get(id)) : null;
            if (parent == null) continue;
            relate(id, "SuperEvent", parent, null, null);
            relate(parent, "SubEvents", id, null, null);
        }
        for (Iterator it = outputs.keySet().iterator(); it.hasNext();) {
            Object mat = it.next();
            List made = (List) outputs.get(mat);
            List used = (List) inputs.get(mat);
            for (int i = 0; used != null && i < made.size(); i++) {
                String[] p = (String[]) made.get(i);
                for (int j = 0; j < used.size(); j++) {
                    String[] q = (String[]) used.get(j);
                    if (p[0].equals(q[0])) continue;
                    relate(q[0], "PreviousEventsInferred", p[0], p[1], "source");
                    relate(q[0], "PreviousEventsInferred", p[0], q[1], "target");
                    relate(p[0], "FollowingEventsInferred", q[0], p[1], "source");
                    relate(p[0], "FollowingEventsInferred", q[0], q[1], "target");
                }
            }
        }
    }

    private void addUse(HashMap uses, String material, String event) {
        String mat = find(material).getAttribute("MatID");
        if (mat.length() == 0) return;
        List list = (List) uses.get(mat);
        if (list == null) uses.put(mat, list = new ArrayList());
        list.add(new String[] { event, material });
    }

    // ---------------------------------------------------------------- XML answers

    private String serialize(Document doc) throws RemoteException {
        try {
            StringWriter out = new StringWriter();
            TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new RemoteException("Can't write the answer", e);
        }
    }

    /** The object as a stored element under an inoh root; without graphics, layout and hierarchy unless full. */
    private String objectXml(String id, String tag, boolean full) throws RemoteException {
        load();
        Element e = find(id);
        if (e == null || !tag.equals(e.getTagName())) return "";
        Document doc = builder.newDocument();
        Element root = doc.createElement("inoh");
        doc.appendChild(root);
        Element copy = (Element) doc.importNode(e, true);
        for (Node n = copy.getFirstChild(); !full && n != null;) {
            Node next = n.getNextSibling();
            String name = n.getNodeName();
            if ("graphics".equals(name) || "layout".equals(name) || "hierarchy".equals(name)) copy.removeChild(n);
            n = next;
        }
        root.appendChild(copy);
        if (full && "node".equals(tag)) appendInside(doc, root, idOf(e));
        return serialize(doc);
    }

    /** The nodes inside the node (all nodes of a diagram), and the edges between them and it, in stored order. */
    private void appendInside(Document doc, Element root, String id) {
        HashSet inside = new HashSet();
        inside.add(id);
        for (int pass = 0; pass < 2; pass++) {
            for (Iterator it = objects.keySet().iterator(); it.hasNext();) {
                String o = (String) it.next();
                boolean node = "node".equals(((Element) objects.get(o)).getTagName());
                boolean in = (pass == 0) ? node && "Diagram".equals(type(id)) && id.equals(diagramOf.get(o))
                                         : !node && inside.contains(sourceOf.get(o)) && inside.contains(targetOf.get(o));
                for (String p = (String) parentOf.get(o); pass == 0 && node && !in && p != null; p = (String) parentOf.get(p)) {
                    in = id.equals(p);
                }
                if (in && inside.add(o)) root.appendChild(doc.importNode((Element) objects.get(o), true));
            }
        }
    }

    private static void setIds(Element e, String id) {
        String[] p = id.split(":", -1);
        e.setAttribute("GID", p[0]);
        e.setAttribute("LID", (p.length > 1) ? p[1] : "*");
        e.setAttribute("MatID", (p.length > 2) ? p[2] : "*");
    }

    /** The relations of the query's event for each method; previous and following steps go depth steps deep. */
    private String retrievalXml(String query, int depth, String[] methods) throws RemoteException {
        load();
        String event = (find(query) == null) ? null : eventOf(idOf(find(query)));
        Document doc = builder.newDocument();
        Element root = doc.createElement("inohPathwayRetrieval");
        doc.appendChild(root);
        for (int m = 0; m < methods.length; m++) {
            Element method = doc.createElement("method");
            method.setAttribute("Type", methods[m]);
            root.appendChild(method);
            boolean deep = methods[m].startsWith("Previous") || methods[m].startsWith("Following");
            LinkedHashMap found = new LinkedHashMap();
            List level = new ArrayList();
            if (event != null) level.add(event);
            for (int d = 0; d < (deep ? Math.max(depth, 1) : 1) && !level.isEmpty(); d++) {
                List next = new ArrayList();
                for (Iterator it = level.iterator(); it.hasNext();) {
                    Map items = (Map) relations.get(it.next() + "\n" + methods[m]);
                    for (Iterator i = (items == null) ? new ArrayList().iterator() : items.keySet().iterator(); i.hasNext();) {
                        Object item = i.next();
                        if (found.containsKey(item) || item.equals(event)) continue;
                        found.put(item, items.get(item));
                        next.add(item);
                    }
                }
                level = next;
            }
            for (Iterator it = found.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String id = (String) entry.getKey();
                Element item = doc.createElement("item");
                setIds(item, id);
                item.setAttribute("DisplayName", attr(find(id), "DisplayName"));
                method.appendChild(item);
                for (Iterator h = ((List) entry.getValue()).iterator(); h.hasNext();) {
                    String[] hint = (String[]) h.next();
                    Element he = doc.createElement("hint");
                    setIds(he, hint[0]);
                    he.setAttribute("Type", hint[1]);
                    item.appendChild(he);
                }
            }
        }
        return serialize(doc);
    }

    // ---------------------------------------------------------------- operations

    public String getDiagramNode(String id, boolean withGraphics) throws RemoteException {
        return objectXml(id, "node", withGraphics);
    }

    public String getDiagramEdge(String id) throws RemoteException {
        return objectXml(id, "edge", true);
    }

    public String getDiagramNodeID(String id) throws RemoteException {
        load();
        Element e = find(id);
        return (e == null) ? "" : (String) diagramOf.get(idOf(e));
    }

    public String getNodeDisplayName(String id) throws RemoteException {
        load();
        Element e = find(id);
        return (e == null) ? "" : attr(e, "DisplayName");
    }

    public String[] getDiagramNodeIDs(String[] ids) throws RemoteException {
        String[] result = new String[(ids == null) ? 0 : ids.length];
        for (int i = 0; i < result.length; i++) result[i] = getDiagramNodeID(ids[i]);
        return result;
    }

    public String[] getNodeDisplayNames(String[] ids) throws RemoteException {
        String[] result = new String[(ids == null) ? 0 : ids.length];
        for (int i = 0; i < result.length; i++) result[i] = getNodeDisplayName(ids[i]);
        return result;
    }

    public String[] getEdgeTypes(String[] ids) throws RemoteException {
        load();
        String[] result = new String[(ids == null) ? 0 : ids.length];
        for (int i = 0; i < result.length; i++) result[i] = type(ids[i]);
        return result;
    }

    /**
     * For each object its nearest enclosing event. An event or process in no event answers itself;
     * any other object in no event gives no answer.
     */
    public String[] searchParentEvents(String[] ids) throws RemoteException {
        load();
        ArrayList result = new ArrayList();
        for (int i = 0; ids != null && i < ids.length; i++) {
            Element e = find(ids[i]);
            String id = (e == null) ? ids[i] : idOf(e);
            String parent = eventOf((String) parentOf.get(id));
            if (parent != null) result.add(parent);
            else if (isEvent(id)) result.add(id);
        }
        return (String[]) result.toArray(new String[0]);
    }

    /** Entries "id Kind:Type" for the objects whose id, GID:LID, LID, MatID or INOH ids equal one of the words. */
    public String[] searchByID(String text) throws RemoteException {
        load();
        List words = Arrays.asList(text.trim().toLowerCase().split("[\\s,]+"));
        ArrayList hits = new ArrayList();
        for (Iterator it = objects.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Element e = (Element) entry.getValue();
            String[] keys = { (String) entry.getKey(), fidOf(e), e.getAttribute("LID"), e.getAttribute("MatID"),
                              e.getAttribute("INOHID"), e.getAttribute("secondaryINOHID") };
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].length() > 0 && words.contains(keys[i].toLowerCase())) {
                    hits.add(entry.getKey() + " " + kind((String) entry.getKey()) + ":" + e.getAttribute("Type"));
                    break;
                }
            }
        }
        return (String[]) hits.toArray(new String[hits.size()]);
    }

    /**
     * Entries "id Kind:Type" for the objects whose name or one of whose ids matches every keyword,
     * and whose attribute fields[i] matches values[i]; at most maxHits when it is positive.
     */
    public String[] searchNodeByKeyword(String[] keywords, String[] fields, String[] values, int maxHits,
                                        boolean exact, boolean caseSensitive) throws RemoteException {
        load();
        ArrayList hits = new ArrayList();
        for (Iterator it = objects.entrySet().iterator(); it.hasNext() && (maxHits <= 0 || hits.size() < maxHits);) {
            Map.Entry entry = (Map.Entry) it.next();
            Element e = (Element) entry.getValue();
            String[] texts = { attr(e, "DisplayName"), (String) entry.getKey(), e.getAttribute("MatID"),
                               e.getAttribute("INOHID"), e.getAttribute("secondaryINOHID") };
            boolean match = true;
            for (int k = 0; match && keywords != null && k < keywords.length; k++) {
                match = false;
                for (int i = 0; !match && i < texts.length; i++) match = matches(texts[i], keywords[k], exact, caseSensitive);
            }
            for (int f = 0; match && fields != null && values != null && f < fields.length && f < values.length; f++) {
                String value = e.hasAttribute(fields[f]) ? e.getAttribute(fields[f]) : attr(e, fields[f]);
                match = matches(value, values[f], exact, caseSensitive);
            }
            if (match) hits.add(entry.getKey() + " " + kind((String) entry.getKey()) + ":" + e.getAttribute("Type"));
        }
        return (String[]) hits.toArray(new String[hits.size()]);
    }

    private static boolean matches(String text, String word, boolean exact, boolean caseSensitive) {
        if (!caseSensitive) {
            text = text.toLowerCase();
            word = word.toLowerCase();
        }
        return exact ? text.equals(word) : text.indexOf(word) >= 0;
    }

    public String searchPathwayRetrievalXML(String query, int depth) throws RemoteException {
        return retrievalXml(query, depth, ALL_METHODS);
    }

    public String searchPreviousEventsCuratedAndInferredXML(String query, int depth) throws RemoteException {
        return retrievalXml(query, depth, new String[] { "PreviousEventsCurated", "PreviousEventsInferred" });
    }

    public String searchFollowEventsCuratedAndInferredXML(String query, int depth) throws RemoteException {
        return retrievalXml(query, depth, new String[] { "FollowingEventsCurated", "FollowingEventsInferred" });
    }

    public String searchControllerEventsAndControlledEventsXML(String query) throws RemoteException {
        return retrievalXml(query, 1, new String[] { "ControllerEvents", "ControlledEvents" });
    }

    public String searchSuperEventAndSubEventsXML(String query) throws RemoteException {
        return retrievalXml(query, 1, new String[] { "SuperEvent", "SubEvents" });
    }

    public String searchHomologousEventsXML(String query) throws RemoteException {
        return retrievalXml(query, 1, new String[] { "HomologousEvents" });
    }

    public String searchMolecularVariationXML(String query) throws RemoteException {
        return retrievalXml(query, 1, new String[] { "MolecularVariation" });
    }
}
