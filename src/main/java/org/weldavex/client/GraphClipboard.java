package org.weldavex.client;

import java.util.HashMap;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Holds a copy of nodes, with the content of their groups and folders, and of the edges between
 * them, together with their INOH attributes, so that they can be pasted into any document.
 */
public class GraphClipboard {

    /**
     * Starts empty, so isEmpty is true until a copy; copy replaces both fields rather than
     * clearing them.
     */
    private Graph2D graph = GraphUtil.createGraph();
    private HierarchyManager hierarchy = new HierarchyManager(graph);

    public boolean isEmpty() {
        return graph.isEmpty();
    }

    public void copyAll(Graph2D view, HierarchyManager manager) {
        copy(view, manager, view.nodes());
    }

    /**
     * Replaces the content with the given nodes (a node inside a copied group comes with it once).
     */
    public void copy(Graph2D view, HierarchyManager manager, NodeCursor nodes) {
        // A fresh graph and hierarchy on each copy, so old content never mixes with the new.
        graph = GraphUtil.createGraph();
        hierarchy = new HierarchyManager(graph);
        // parent is null, so after the nodes the edges between copied nodes are copied too.
        copyNodes(view, manager, graph, hierarchy, GraphUtil.filterGroupDescendant(view, manager, nodes),
                  null, new HashMap());
    }

    /**
     * Pastes the content into the view's graph and returns the pasted top-level nodes. With asCopy
     * the pasted nodes and edges get new LIDs; with asTemplate their global ids are cleared.
     * nodeMap, when given, receives clipboard node to pasted node; a node or edge it already maps
     * (see mapExisting) is not pasted again, and pasted edges end at the node it is mapped to.
     */
    public NodeList2 paste(Graph2D view, HierarchyManager manager, boolean asCopy, boolean fitToView,
                           boolean asTemplate, HashMap nodeMap) {
        // Without a caller map a local one is used; it still collects every pasted node for the
        // renewal below.
        HashMap map = (nodeMap != null) ? nodeMap : new HashMap();
        // The same copyNodes runs the other way here, with the clipboard as source and the view as
        // target. Nodes already in map are skipped.
        NodeList2 pasted = copyNodes(graph, hierarchy, view, manager, GraphUtil.filterGroupDescendant(graph, hierarchy, graph.nodes()), null, map);
        if (asCopy || asTemplate) {
            for (java.util.Iterator it = map.values().iterator(); it.hasNext(); ) {
                Object o = it.next();
                // A node may sit in a folder's inner graph, so ids are written through that node's
                // own graph, not the view.
                Graph2D g = (Graph2D) ((Node) o).getGraph();
                renew(g, o, asCopy, asTemplate);
                // Out-edges only, so each pasted edge is renewed once, from its source node.
                for (EdgeCursor ec = ((Node) o).outEdges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    renew(g, e, asCopy, asTemplate);
                    if (asCopy) {
                        AttributeStore basic = (AttributeStore) g.getDataProvider("Basic");
                        // SourcePtr and TargetPtr mirror the LIDs of the edge's ends in the Basic
                        // attributes.
                        basic.setValue(e, "SourcePtr", GraphUtil.getLID(g, e.source()));
                        basic.setValue(e, "TargetPtr", GraphUtil.getLID(g, e.target()));
                    }
                }
            }
        }
        // Only the top-level copies are returned; nested copies are reached through map.
        return pasted;
    }

    /**
     * Maps each node and edge of the content whose FID (diagram ID and LID) the view's graph
     * already holds to the object that holds it.
     */
    public void mapExisting(Graph2D view, HierarchyManager manager, HashMap map) {
        // Looked up by FID; an object without a match stays out of the map, so paste creates it.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = GraphUtil.findNode(view, manager, GraphUtil.getFID(graph, nc.node()), true);
            if (node != null) map.put(nc.node(), node);
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge edge = GraphUtil.findEdge(view, manager, GraphUtil.getFID(graph, ec.edge()), true);
            if (edge != null) map.put(ec.edge(), edge);
        }
    }

    /**
     * The two flags are independent; an object can get a new LID and become a template at once.
     */
    private void renew(Graph2D g, Object o, boolean asCopy, boolean asTemplate) {
        if (asCopy) {
            GraphUtil.setLID(g, o, GraphUtil.getNewLID());
        }
        if (asTemplate) {
            GraphUtil.changeToTemplate(g, o);
        }
    }

    /**
     * Copies the nodes (into parent when given), the content of groups and folders, and the edges
     * of the source graph between copied nodes. Returns the copies of the given nodes.
     */
    private NodeList2 copyNodes(Graph2D source, HierarchyManager sourceManager, Graph2D target,
                                HierarchyManager targetManager, NodeList2 nodes, Node parent, HashMap map) {
        NodeList2 copies = new NodeList2();
        for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            // A node already mapped is neither copied again nor listed in the result.
            if (map.containsKey(node)) continue;
            Node copy = GraphUtil.cloneNode(target, targetManager, source, sourceManager, node);
            // Mapped before recursing, so copyEdges can find the copies of both ends.
            map.put(node, copy);
            copies.add(copy);
            // A group's children are copied into the same target graph and placed under the copy.
            // A folder's inner graph is copied into the copy's own inner graph.
            if (sourceManager.isGrouped(node)) {
                copyNodes(source, sourceManager, target, targetManager,
                          new NodeList2(sourceManager.getChildNodes(node)), copy, map);
            } else if (sourceManager.hasSubgraph(node)) {
                Graph2D inner = (Graph2D) sourceManager.getGroupGraph(node);
                Graph2D innerCopy = (Graph2D) targetManager.getGroupGraph(copy);
                // Both inner graphs get the INOH attribute holder of their outer graph before any
                // inner node is cloned.
                GraphUtil.setSameInohAttrHolder(inner, source);
                GraphUtil.setSameInohAttrHolder(innerCopy, target);
                // parent is null, so this call also copies the folder's inner edges.
                copyNodes(inner, sourceManager, innerCopy, targetManager, new NodeList2(inner.nodes()), null, map);
            }
        }
        // Group children live in the outer graph. So their edges are copied once, by the top-level
        // call, after every node exists.
        if (parent != null) {
            targetManager.placeNodesUnder(copies, parent);
        } else {
            copyEdges(source, target, map);
        }
        return copies;
    }

    /**
     * Mapped edges already exist in the view and are skipped. An edge is cloned only when both
     * ends map to nodes of target, so an edge crossing a folder boundary is dropped.
     */
    private void copyEdges(Graph2D source, Graph2D target, HashMap map) {
        for (EdgeCursor ec = source.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (map.containsKey(edge)) continue;
            Node s = (Node) map.get(edge.source());
            Node t = (Node) map.get(edge.target());
            if (s != null && t != null && s.getGraph() == target && t.getGraph() == target) {
                GraphUtil.cloneEdge(target, source, edge, s, t);
            }
        }
    }
}
