package org.weldavex.client;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Pastes the objects picked in a server result dialog: GraphLoader fetches their details (and,
 * for retrieved events, the related objects the hints name), the details are joined into one INOH
 * document, DocumentImporter builds it into a graph, and the graph is pasted into new tabs or the
 * current one.
 */
public class HintGraphLoader {

    private boolean templateMode;

    /**
     * With template mode the pasted objects lose their global ids (paste as template).
     */
    public void setTemplateMode(boolean templateMode) {
        this.templateMode = templateMode;
    }

    /**
     * style is a ViewMethodDialog mode (one tab per object, the current tab, or one new tab).
     * relatedIds, hints and sections (event id to the relation keys checked for it) come from the
     * retrieved-objects dialog and are null otherwise; the pasted objects whose ids are in
     * selectIds are selected.
     */
    public boolean loadAndBuild(int style, LinkedHashSet ids, String queryName, LinkedHashSet relatedIds,
                                HashMap hints, HashMap sections, boolean autoLayout, LinkedHashSet selectIds) {
        // Keeps fetch order, so tabs and pasting follow it.
        LinkedHashMap details = new LinkedHashMap();
        HashMap related = new HashMap();
        // A failed fetch ends the method before any tab is opened.
        if (!ServerQueries.fetchGraph(ids, details, relatedIds, hints, related)) {
            InohUtil.errorMessage("Can't get graph information.");
            return false;
        }
        // each group is pasted in one go: every object alone, or all together
        ArrayList groups = new ArrayList();
        // Separate mode starts a new group for every object; any other style puts all objects into
        // the one group. With no details there is no group, nothing is pasted, and true is still
        // returned.
        for (Iterator it = details.keySet().iterator(); it.hasNext(); ) {
            if (style == ViewMethodDialog.viewSeparateMode || groups.isEmpty()) groups.add(new ArrayList());
            ((ArrayList) groups.get(groups.size() - 1)).add(details.get(it.next()));
        }
        // the details of the checked relations of each retrieved event (edges and the objects they lead to)
        LinkedHashMap relations = new LinkedHashMap();
        // related is keyed by event id, section and more, joined by ':'. A key belongs to a
        // checked section when it starts with "id:section:". Example: id E1 with section S matches
        // "E1:S:2" but not "E1:S2:1".
        if (relatedIds != null && sections != null) {
            for (Iterator it = relatedIds.iterator(); it.hasNext(); ) {
                String id = (String) it.next();
                HashSet keys = (HashSet) sections.get(id);
                // keys null means no section was checked for that event, so it gets no relations.
                for (Iterator k = related.keySet().iterator(); keys != null && k.hasNext(); ) {
                    String key = (String) k.next();
                    for (Iterator s = keys.iterator(); s.hasNext(); ) {
                        if (!key.startsWith(id + ":" + s.next() + ":")) continue;
                        if (!relations.containsKey(id)) relations.put(id, new ArrayList());
                        ((ArrayList) relations.get(id)).addAll((ArrayList) related.get(key));
                    }
                }
            }
        }
        InohFrame frame = InohApp.getApp().getMainFrame();
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            // Each group gets its own copy of relations, since build removes the entries it uses.
            GraphClipboard clipboard = build((ArrayList) it.next(), queryName, new LinkedHashMap(relations));
            // A failed build stops here; groups pasted before stay in their tabs.
            if (clipboard == null) return false;
            // Add-to-current falls back to a new tab when no view is open.
            if (style != ViewMethodDialog.addToCurrentMode || frame.getView() == null) frame.fileNew();
            Graph2D graph = frame.getGraph2D();
            HierarchyManager hierarchy = frame.getHierarchyManager();
            graph.unselectAll();
            // Receives clipboard node to pasted or existing object; its values drive the
            // selection.
            HashMap pasted = new HashMap();
            // an object the current tab already holds is not pasted again; the new edges end at it
            if (style == ViewMethodDialog.addToCurrentMode && !templateMode) clipboard.mapExisting(graph, hierarchy, pasted);
            // asCopy is false, so pasted objects keep the LIDs from the fetched details.
            clipboard.paste(graph, hierarchy, false, false, templateMode, pasted);
            select(graph, pasted.values(), selectIds);
            frame.getDocument().setDirty(true);
            if (autoLayout) frame.autoLayout();
            GraphUtil.fitContent(graph, frame.getGraph2DView(), hierarchy);
        }
        return true;
    }

    /**
     * Joins the detail documents (each an inoh element holding a node, with what is inside it, or
     * an edge) under one inoh element with a Diagram node, and imports it into a clipboard graph.
     * A retrieved event among the picked objects brings the details of its relations.
     */
    private GraphClipboard build(ArrayList xmls, String name, LinkedHashMap relations) {
        DOMOpsR domOps = new DOMOpsR();
        domOps.initDOM();
        Document document = domOps.newDocument();
        Element root = document.createElement("inoh");
        document.appendChild(root);
        HashSet seen = new HashSet();
        Element diagram = null;
        try {
            // picked is the count of picked documents. Relation documents appended to xmls past it
            // are read by this same loop.
            for (int i = 0, picked = xmls.size(); i < xmls.size(); i++) {
                Element e = domOps.loadXML(new InputSource(new StringReader((String) xmls.get(i)))).getDocumentElement();
                for (Iterator c = domOps.getChildElements(e).iterator(); c.hasNext(); ) {
                    Element child = (Element) c.next();
                    // an object met twice (an alias of two picks) is pasted once
                    if (!seen.add(child.getTagName() + InohXmlParser.getFullId(child))) continue;
                    // The first Diagram element is held back and inserted first after the loop;
                    // any later one is imported like other objects.
                    if (diagram == null && InohXmlParser.isDiagramElement(child)) diagram = child;
                    else root.appendChild(document.importNode(child, true));
                }
                // Relations are only taken while a picked document is read. A relation is taken
                // when its event, the id without its last ':' part, was just seen as a node. Its
                // details are appended to xmls, and removing the entry stops it from being added
                // twice.
                for (Iterator r = relations.keySet().iterator(); i < picked && r.hasNext(); ) {
                    String id = (String) r.next();
                    if (!seen.contains("node" + id.substring(0, id.lastIndexOf(':')))) continue;
                    xmls.addAll((ArrayList) relations.get(id));
                    r.remove();
                }
            }
        } catch (Exception e) {
            // Any parse or import error shows its message, and no clipboard is returned.
            InohUtil.errorMessage(e.getMessage());
            return null;
        }
        if (diagram != null) {
            // The Diagram node always becomes the root's first child.
            root.insertBefore(document.importNode(diagram, true), root.getFirstChild());
        } else {
            // With no fetched diagram a new Diagram node is made: empty GID, a new LID, the query
            // name as display name.
            Element node = document.createElement("node");
            node.setAttribute("Type", "Diagram");
            node.setAttribute("GID", "");
            node.setAttribute("LID", GraphUtil.getNewLID());
            node.setAttribute("DisplayName", (name != null) ? name : "");
            // the importer reads every object's attributes from the lists of its attributeGroup
            Element group = document.createElement("attributeGroup");
            for (int i = 0; i < 3; i++) {
                Element list = document.createElement("attributeList");
                list.setAttribute("Name", new String[] {"System", "Editing", "Biological"}[i]);
                group.appendChild(list);
            }
            node.appendChild(group);
            root.insertBefore(node, root.getFirstChild());
        }
        Graph2D graph = GraphUtil.createGraph();
        HierarchyManager hierarchy = new HierarchyManager(graph);
        // The importer also fills a reduced graph; only graph is used afterwards.
        Graph2D reduced = GraphUtil.createGraph();
        // NG means the import failed; no clipboard is built.
        if (new GraphXmlIo().loadFromDocument(graph, hierarchy, reduced, new HierarchyManager(reduced), document)
                == DocumentImporter.ImportResult.NG) return null;
        GraphClipboard clipboard = new GraphClipboard();
        clipboard.copyAll(graph, hierarchy);
        return clipboard;
    }

    /**
     * ids null selects nothing, leaving the view as unselectAll left it.
     */
    private void select(Graph2D graph, java.util.Collection nodes, LinkedHashSet ids) {
        if (ids == null) return;
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            Object node = it.next();
            // Values may also be edges mapped by mapExisting; only nodes are selected.
            if (node instanceof y.slotmap.Node && ids.contains(GraphUtil.getSearchID(graph, node))) graph.setSelected((y.slotmap.Node) node, true);
        }
    }
}
