/*
 * Static helpers that drive node and edge selection on a Graph2D: selecting or deselecting nodes
 * together with the bends of their self-loops, testing whether anything is selected, exposing
 * selection as boolean data maps, and gathering the unselected nodes and bends around a selection
 * in a group hierarchy. The hierarchy walk needs a HierarchyManager found for the view, and it
 * shares one visited array across all selected nodes, so a node is added at most once across the
 * two node lists. NestingListener turns graph and hierarchy events into calls of one overridable
 * hook, deferring those calls to the end of an event bracket.
 */
package graph.view;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.ChangeEvent2;
import y.slotmap.ChangeListener2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import y.util.EdgeMapAdapter;
import y.util.NodeMapAdapter;
import graph.view.hierarchy.HierarchyChangeListener;
import graph.view.hierarchy.HierarchyEvent;
import graph.view.hierarchy.HierarchyManager;

/**
 * Utility class providing static methods for selecting and deselecting whole classes of entities
 * in the GraphView.
 */
public abstract class SelectionUtils {
    /**
     * Private, so the class cannot be instantiated from outside; its helpers are static.
     */
    private SelectionUtils() {
    }

    /**
     * Selects every node in the view, together with the bends of each node's self-loops, by
     * reusing selectNode for each node.
     */
    public static void selectAllNodes(Graph2D view) {
        NodeCursor cursor = view.nodes();

        while (cursor.ok()) {
            Node node = cursor.node();
            selectNode(view, node);
            cursor.next();
        }
    }

    /**
     * Selects the specified node and the bends of its adjacent self-loop edges.
     *
     * @param view View in question.
     * @param node Node to select.
     */
    public static void selectNode(Graph2D view, Node node) {
        view.setSelected(node, true);
        // Only self-loop bends are touched; bends of edges to other nodes keep their selection
        // state.
        EdgeCursor ec = node.edges();
        for (; ec.ok(); ec.next()) {
            Edge tmpe = ec.edge();
            if (tmpe.isSelfLoop()) {
                EdgeRealizer cd = view.getRealizer(tmpe);
                BendCursor bc = cd.bendCursor();
                while (bc.ok()) {
                    Bend b = bc.bend();
                    b.setSelected(true);
                    bc.next();
                }
            }
        }
    }

    /**
     * Mirror of selectNode: deselects the node and every bend of its self-loops, leaving
     * other edges untouched.
     */
    public static void deselectNode(Graph2D view, Node node) {
        view.setSelected(node, false);
        EdgeCursor ec = node.edges();
        for (; ec.ok(); ec.next()) {
            Edge tmpe = ec.edge();
            if (tmpe.isSelfLoop()) {
                EdgeRealizer cd = view.getRealizer(tmpe);
                BendCursor bc = cd.bendCursor();
                while (bc.ok()) {
                    Bend b = bc.bend();
                    b.setSelected(false);
                    bc.next();
                }
            }
        }
    }

    /**
     * Stops at the first selected edge; a graph without edges yields true.
     */
    public static boolean noEdgesSelected(Graph2D view) {
        EdgeCursor ec = view.edges();
        for (; ec.ok(); ec.next()) {
            if (view.isSelected(ec.edge())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same early-exit scan over nodes; a graph without nodes yields true.
     */
    public static boolean noNodesSelected(Graph2D view) {
        NodeCursor nc = view.nodes();
        for (; nc.ok(); nc.next()) {
            if (view.isSelected(nc.node())) {
                return false;
            }
        }
        return true;

    }

    /**
     * Builds one DataMap over both selections: getBoolean on a node or edge reads its selected
     * state from the view, and any other key falls through to false.
     */
    public static DataMap createAdapter(Graph2D view) {
        return new CombinedAdapter(createNodeAdapter(view), createEdgeAdapter(view));
    }

    /**
     * Returns a new adapter on each call; setBoolean on it changes the view's selection directly,
     * with nothing cached in between.
     */
    public static NodeMap createNodeAdapter(Graph2D view) {
        return new NodeSelectionAdapter(view);
    }

    /**
     * Edge counterpart of createNodeAdapter, backed by the same view.
     */
    public static EdgeMap createEdgeAdapter(Graph2D view) {
        return new EdgeSelectionAdapter(view);
    }

    /**
     * For every selected node, collects the unselected descendants and the unselected bends
     * inside selected group nodes, and the group nodes above it.
     */
    public static void collectNodesAndBends(Graph2D view, NodeList2 descendants, NodeList2 ancestors, BendList bends) {
        // Without a hierarchy manager there is no grouping to walk, so the lists are left as they
        // were.
        final HierarchyManager hm = HierarchyManager.findManager(view);
        if (hm == null) {
            return;
        }

        // Indexed by node index, so node indices must stay below nodeCount. Sharing it between the
        // descendant and ancestor walks keeps a node from entering both lists, or one list twice.
        boolean[] visited = new boolean[view.nodeCount()];
        for (NodeCursor nc = view.nodes(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            if (view.isSelected(node)) {
                // Each selected group is walked when the cursor reaches it, even if it was already
                // marked as an ancestor of another selected node.
                if (hm.isGrouped(node)) {
                    collectDescendants(hm, view, node, node, descendants, bends, visited);
                }
                // Climbs the parent chain while the parent is grouped and stops at the first
                // parent already visited, because everything above it was added then. Example:
                // selected x and y both sit in group g inside group h; for x, g and h are added;
                // for y, the walk finds g visited and stops at once.
                for (Node n = hm.getParentNode(node); hm.isGrouped(n) && !visited[n.index()]; n = hm.getParentNode(n)) {
                    ancestors.add(n);
                    visited[n.index()] = true;
                }
            }
        }
    }

    /**
     * Recursive depth-first walk over the children of group. startNode stays the selected group
     * the walk began at and only decides which edges count as internal. nl and bl may each be null
     * to skip that kind of collection.
     */
    private static void collectDescendants(HierarchyManager hm, Graph2D view, Node startNode, Node group, NodeList2 nl, BendList bl, boolean[] visited) {
        for (NodeCursor nc = hm.getChildNodes(group); nc.ok(); nc.next()) {
            final Node child = nc.node();
            // Selected children are left out because they are already in the selection; visited is
            // set only when nl is non-null.
            if (nl != null && !visited[child.index()] && !view.isSelected(child)) {
                nl.add(child);
                visited[child.index()] = true;
            }
            // Nested groups are walked with the same startNode, so their edges are judged against
            // the outermost selected group.
            if (hm.isGrouped(child)) {
                collectDescendants(hm, view, startNode, child, nl, bl, visited);
            }
            if (bl != null) {
                // Only out edges are scanned, so each edge is examined from its source side. Its
                // unselected bends are collected only when the target also lies under startNode,
                // meaning the whole edge runs inside the selected group; edges leaving the group
                // keep their bends out of the list.
                for (Edge e = child.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    EdgeRealizer cd = view.getRealizer(e);
                    if (cd.getBendCount() > 0) {
                        if (hm.isAncestor(startNode, e.target())) {
                            for (BendCursor bc = cd.bendCursor(); bc.ok(); bc.next()) {
                                if (!bc.bend().isSelected()) {
                                    bl.add(bc.bend());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposes node selection as a boolean node map; reads and writes go straight to the view, and
     * the adapter keeps no state of its own.
     */
    private static final class NodeSelectionAdapter extends NodeMapAdapter {
        private Graph2D view;

        NodeSelectionAdapter(Graph2D view) {
            this.view = view;
        }

        public void setBoolean(Object node, boolean value) {
            view.setSelected((Node) node, value);
        }

        public boolean getBoolean(Object dataHolder) {
            return view.isSelected((Node) dataHolder);
        }
    }

    /**
     * Edge version of NodeSelectionAdapter; the parameter named node is an Edge here.
     */
    private static final class EdgeSelectionAdapter extends EdgeMapAdapter {
        private Graph2D view;

        EdgeSelectionAdapter(Graph2D view) {
            this.view = view;
        }

        public void setBoolean(Object node, boolean value) {
            view.setSelected((Edge) node, value);
        }

        public boolean getBoolean(Object dataHolder) {
            return view.isSelected((Edge) dataHolder);
        }
    }

    /**
     * Dispatches each lookup on the key's runtime type. Node keys go to nodeMap and Edge keys to
     * edgeMap. Any other key, null included since instanceof fails on it, gets the neutral value
     * of the type: null, false, 0.0 or 0.
     */
    private static final class CombinedAdapter implements DataMap {
        private NodeMap nodeMap;
        private EdgeMap edgeMap;

        CombinedAdapter(NodeMap nodeMap, EdgeMap edgeMap) {
            this.nodeMap = nodeMap;
            this.edgeMap = edgeMap;
        }

        public Object getObject(Object dataHolder) {
            if (dataHolder instanceof Node) {
                return nodeMap.getObject(dataHolder);
            }
            if (dataHolder instanceof Edge) {
                return edgeMap.getObject(dataHolder);
            }
            return null;
        }

        public boolean getBoolean(Object dataHolder) {
            if (dataHolder instanceof Node) {
                return nodeMap.getBoolean(dataHolder);
            }
            if (dataHolder instanceof Edge) {
                return edgeMap.getBoolean(dataHolder);
            }
            return false;
        }

        public double getDouble(Object dataHolder) {
            if (dataHolder instanceof Node) {
                return nodeMap.getDouble(dataHolder);
            }
            if (dataHolder instanceof Edge) {
                return edgeMap.getDouble(dataHolder);
            }
            return 0.0d;
        }

        public int getInt(Object dataHolder) {
            if (dataHolder instanceof Node) {
                return nodeMap.getInt(dataHolder);
            }
            if (dataHolder instanceof Edge) {
                return edgeMap.getInt(dataHolder);
            }
            return 0;

        }
    }

    /**
     * Listener that calls onNestingChanged when the nesting of the graph may have changed.
     */
    public static class NestingListener implements HierarchyChangeListener, ChangeListener2, EditStateListener {
        /**
         * Number of open event brackets (event types 12 and 13); calls of the hook are deferred
         * while it is above zero.
         */
        int depth = 0;
        /**
         * Set by every relevant change; tells the close of the outermost bracket whether
         * onNestingChanged must run.
         */
        boolean dirty = false;

        public void onHierarchyChanged(HierarchyEvent hce) {
            // nesting may have changed, inside an event bracket the
            // post event will handle the rest
            dirty = true;
            if (depth == 0) {
                onNestingChanged((Graph2D) hce.getGraph());
            }
        }

        /**
         * Edit-state changes call the hook directly, without looking at depth or dirty.
         */
        public void stateChanged(HitEvent event) {
            onNestingChanged(event.getView());
        }

        /**
         * Example: events of types 12, 0, 1, 13 in turn give depth 1, then two changes that only
         * set dirty, then depth 0 and exactly one onNestingChanged call. A bracket with no
         * relevant change in it triggers nothing.
         */
        public void onEvent(ChangeEvent2 event) {
            switch (event.getType()) {
                case 0:
                case 1:
                case 6:
                case 7:
                case 11:
                    dirty = true;
                    if (depth == 0) {
                        onNestingChanged((Graph2D) event.getGraph());
                    }
                    break;
                case 12:
                    // Only the outermost opening resets dirty, so a change inside a nested bracket
                    // still counts at the outer close.
                    if (depth++ == 0) {
                        dirty = false;
                    }
                    break;
                case 13:
                    depth--;
                    // The hook runs once per outermost bracket and only if a change was seen;
                    // dirty is cleared first, so a change raised by the hook itself starts a fresh
                    // cycle.
                    if (depth == 0 && dirty) {
                        dirty = false;
                        onNestingChanged((Graph2D) event.getGraph());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Override this to do something when the graph nesting has
         * changed.
         */
        protected void onNestingChanged(Graph2D view) {
        }

    }
}
