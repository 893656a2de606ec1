/*
 * Maintains a nesting hierarchy over a root Graph2, in which some nodes own a child graph made by
 * the node factory and others are flagged as groups whose children stay in the same graph. The
 * hierarchy is mirrored in the auxiliary tree `graph`: each managed node has a mirror node whose
 * first out-edge points to its parent's mirror node, and parent, ancestor and traversal queries
 * climb that chain. Maps tie graphs and owner nodes to GraphEntry records, real nodes to mirror
 * nodes and back, and edges drawn between representatives to their real endpoints. A
 * GraphEventHandler on the root graph creates and drops mirror nodes and restructures groups when
 * nodes change. Structural changes are bracketed by HierarchyEvents to registered listeners, and
 * rerouted edges are reported to the NodePlacementListener.
 */
package graph.view.hierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import qualevio.PlanarDecomposition;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.ChangeEvent2;
import y.slotmap.ChangeListener2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import y.slotmap.Port;
import app.graph.util.AbstractMapper;

public class
        HierarchyManager
{

    /**
     * Shared by all managers: each constructor adds itself and only unregister removes it.
     * findManager scans it in insertion order, so when two managers know the same graph the
     * earlier one wins.
     */
    private static Collection instances = new Vector();

    /**
     * Each value records a graph and the node owning it; the root graph's entry has a null node,
     * and that null is what ends the upward walks in getParentEntry and getCommonAncestorGraph.
     */
    private Map graphEntries; //maps graphs to GraphEntry instances
    /**
     * Maps an edge created between representatives to the NodePair of the real nodes it stands
     * for; an edge without an entry counts as unregistered for isRegisteredEdge and the rerouting
     * code.
     */
    private Map edgeEndpoints;
    /**
     * A node owns a subgraph exactly when it has an entry here, since hasSubgraph tests only this
     * map.
     */
    private Map nodeEntries; //maps nodes with subgraphs to GraphEntry instances
    /**
     * Entry of the root graph, created with a null owner node.
     */
    private GraphEntry rootEntry;
    /**
     * Added to the root graph in the constructor; it creates mirror nodes for new nodes and
     * reshapes the mirror tree for the other graph events it handles.
     */
    private ChangeListener2 eventHandler;
    /**
     * insertNode, duplicateNode and createGraph all go through this factory, and setNodeFactory
     * can replace it at any time.
     */
    private Port nodeFactory;
    /**
     * HierarchyChangeListeners, called in registration order by fireEvent.
     */
    private Vector listeners;
    /**
     * Receives each rerouted edge through fireEdgeChanged; setting it to null silences those
     * callbacks.
     */
    private NodePlacementListener edgeListener;

    /**
     * A parent's mirror node has one in-edge per child, so its in-edges enumerate its children;
     * that is what ChildEdgeCursor and the traversals walk.
     */
    private Graph2 graph; //auxiliary tree mirroring the hierarchy
    /**
     * Maps a graph to the mirror node of the node owning it, or to rootNode for the root graph;
     * new nodes of that graph get their chain edge pointing there.
     */
    private Map rootNodes;//weak hash map
    /**
     * Maps a real node to its mirror node; the null key maps to rootNode, so a null node stands
     * for the top level in lookups such as filterNodesAbove(nodes, null).
     */
    private Map mirrorNodes;//weak hash map
    /**
     * Reverse of mirrorNodes, set for each mirror node created by the event handler; rootNode is
     * never given an entry.
     */
    private NodeMap nodeMap;
    /**
     * Group flag per mirror node, read by isGrouped, isNormalNode and hasGroupedNodes.
     */
    private NodeMap groupedNodes;
    /**
     * Top of the mirror tree; upward walks in isAncestor, getNodesWithRoot and
     * countGroupedSiblings stop when they reach it.
     */
    private Node rootNode;

    // data maps exposing identity, parent and group state of nodes
    private DataMap identityMapper = new IdentityMapper();
    /**
     * Answers getParentNode for each key.
     */
    private DataMap nextNodeMapper = new NextNodeMapper();
    /**
     * Answers isGrouped for each key.
     */
    private DataMap groupFilter = new GroupNodeFilter();


    public
            HierarchyManager(Graph2 rootGraph)
    {
        // Uses a HierarchyNodeRealizerFactory as the node factory.
        this(rootGraph, new HierarchyNodeRealizerFactory());
    }


    /**
     * Builds the maps, the root entry and the mirror tree with its top node, registers the manager
     * globally, and only then starts listening to rootGraph.
     */
    public
            HierarchyManager(Graph2 rootGraph, Port nodeFactory)
    {
        edgeEndpoints = new HashMap();
        nodeEntries = new HashMap();
        graphEntries = new HashMap();
        // The root entry has no owner node, which marks it as the top of every GraphEntry chain.
        rootEntry = new GraphEntry(rootGraph, null);
        graphEntries.put(rootGraph, rootEntry);
        eventHandler = new GraphEventHandler();
        listeners = new Vector();
        this.nodeFactory = nodeFactory;
        edgeListener = new NodeStateUpdater();

        // From here findManager can return this manager for rootGraph, because the root entry was
        // stored above.
        instances.add(this);

        graph = new Graph2();

        rootNodes = new WeakHashMap();

        mirrorNodes = new WeakHashMap();
        nodeMap = graph.createNodeMap();
        groupedNodes = graph.createNodeMap();
        // rootNode gets no out-edge, so it has no parent in the mirror tree.
        rootNode = graph.createNode();
        rootNodes.put(rootGraph, rootNode);
        // Lets getMirrorNode(null) and isGrouped(null) resolve to the top level, which insertNode
        // and duplicateNode rely on when the parent is null.
        mirrorNodes.put(null, rootNode);

        // Only the root graph gets this listener here.
        rootGraph.addGraphListener(eventHandler);
    }


    public static
    HierarchyManager findManager(Graph2 graph)
    {
        // Linear scan: the first manager whose graphEntries holds the graph is returned, and null
        // means no registered manager knows it.
        for (Iterator iterator = instances.iterator(); iterator.hasNext(); ) {
            HierarchyManager result = (HierarchyManager) iterator.next();
            if (result.containsGraph(graph)) {
                return result;
            }
        }

        return null;
    }


    public void
    unregister()
    {
        // Only drops the manager from the shared registry; its listener stays attached to the root
        // graph.
        instances.remove(this);
    }


    public Node
            insertNode(Node parentNode)
    {
        Graph2 newGraph = null;

        //determine the graph where the new node should be inserted
        Graph2 parentGraph;
        // A null parent means the root graph, a parent that owns a subgraph receives the node
        // inside that subgraph, and any other parent gets the new node as a sibling in its own
        // graph.
        if (parentNode == null) {
            parentGraph = getRootGraph();
        } else if (hasSubgraph(parentNode)) {
            parentGraph = getGroupGraph(parentNode);
        } else {
            parentGraph = parentNode.getGraph();
        }
        //create the new node together with its graph
        newGraph = createGraph(parentGraph);
        Node newNode = nodeFactory.createNode(parentGraph, newGraph);
        //inserting the node into the graph
        fireEvent(new HierarchyEvent(this, (byte) 6, parentGraph, newNode));
        GraphEntry parentEntry = getGraphEntry(parentGraph);
        GraphEntry nodeEntry = new GraphEntry(newGraph, newNode);
        // Storing the entry under both keys makes hasSubgraph(newNode) true and lets getGroupGraph
        // and getParentGraph resolve the new graph.
        graphEntries.put(newGraph, nodeEntry);
        nodeEntries.put(newNode, nodeEntry);
        Node parentMirrorNode = getMirrorNode(newNode);
        // The new graph's root mirror is the new node's own mirror node, so nodes later created in
        // newGraph hang below it in the mirror tree.
        rootNodes.put(newGraph, parentMirrorNode);
        fireEvent(new HierarchyEvent(this, (byte) 4, parentGraph, newNode));
        // When the parent is a group node, the new node is re-hung under it in the mirror tree as
        // well.
        if (isGrouped(parentNode)) {
            placeNodesUnder(new NodeList2(newNode), parentNode);
        }

        //updating the mirror structure
        graph.changeEdge(parentMirrorNode.firstOutEdge(), parentMirrorNode, null, 0, parentMirrorNode.firstOutEdge().target(), null, 1);
        return newNode;
    }


    public Node
            insertNodeIn(Graph2 parentGraph)
    {
        // getRootNodeOf yields the node owning parentGraph; insertNode then places the new node
        // inside that node's subgraph.
        Node parentNode = getRootNodeOf(parentGraph);
        return insertNode(parentNode);
    }


    public Node
            duplicateNode(Node parentNode)
    {
        Graph2 parentGraph = null;
        if (parentNode == null) {
            parentGraph = getRootGraph();
        } else if (hasSubgraph(parentNode)) {
            parentGraph = getGroupGraph(parentNode);
        } else {
            parentGraph = parentNode.getGraph();
        }
        //create the new node and turn it into a group node
        Node g = nodeFactory.createNode(parentGraph, null);
        convertToGroup(g);

        // A new node under a group parent is re-hung under that parent in the mirror tree.
        if (isGrouped(parentNode)) {
            placeNodesUnder(new NodeList2(g), parentNode);
        }

        return g;
    }


    public Node
            duplicateNodeIn(Graph2 parentGraph)
    {
        // Resolves the graph to its owner node and duplicates there, as insertNodeIn does for
        // insertNode.
        Node parentNode = getRootNodeOf(parentGraph);
        return duplicateNode(parentNode);
    }


    public void
    convertToGroup(Node v)
    {
        Graph2 parentGraph = v.getGraph();
        Node b;
        NodeList2 nodes = null;
        // Read before anything changes, because convertToNode below removes the subgraph entry.
        boolean hadSubgraph = hasSubgraph(v);

        // A subgraph owner first has its children lifted into its own graph and loses the
        // subgraph; the same nodes are hung back under it as group children further down.
        if (hadSubgraph) {
            nodes = new NodeList2(getGroupGraph(v).nodes());
            moveNodesToGraph(getGroupGraph(v), nodes);
            convertToNode(v);
        }
        //mark the node as group node
        fireEvent(new HierarchyEvent(this, (byte) 6, v.getGraph(), v));
        b = getMirrorNode(v);
        // Setting the flag is idempotent; an already flagged node stays flagged.
        if (!groupedNodes.getBoolean(b)) {
            groupedNodes.setBoolean(b, true);
        }
        fireEvent(new HierarchyEvent(this, (byte) 4, parentGraph, v));

        // Uses the list gathered before convertToNode, so the lifted nodes end up as mirror-tree
        // children of v.
        if (hadSubgraph) {
            placeNodesUnder(nodes, v);
        }

        graph.changeEdge(b.firstOutEdge(), b, null, 0, b.firstOutEdge().target(), null, 1);

    }


    public Edge
            createEdge(Node s, Node t)
    {
        Graph2 sParentGraph = s.getGraph();
        Graph2 tParentGraph = t.getGraph();

        // Both endpoints must lie in a graph; in the same graph a plain edge is made and nothing
        // is registered.
        if ((sParentGraph != null) && (tParentGraph != null)) {
            if (sParentGraph == tParentGraph) {
                return sParentGraph.createEdge(s, t);
            } else {
                // Across graphs the edge lives in the nearest shared ancestor graph and joins the
                // endpoints' representatives there, while the real ends are recorded. Example: s
                // in the subgraph of a, t in the subgraph of b, a and b in the root graph: the
                // edge runs a to b in the root graph and records (s, t).
                Graph2 commonGraph = getCommonAncestorGraph(sParentGraph, tParentGraph);
                if (commonGraph != null) {
                    Edge e = commonGraph.createEdge(getRepresentative(s, commonGraph), getRepresentative(t, commonGraph));
                    registerEdge(e, s, t);
                    return e;
                } else {
                    throw new IllegalArgumentException("No common ancestor found.");
                }
            }
        } else {
            throw new IllegalArgumentException("Not all endpoints lie in a graph.");
        }
    }


    public Node
            getRepresentative(Node v, Graph2 g)
    {
        if (v.getGraph() == g) {
            return v;
        } else {
            // Climbs owner nodes: the owner of v's graph, then the owner of that owner's graph,
            // until a node lying in g is found. A null owner ends the climb with null, and any
            // RuntimeException during the climb is rethrown as IllegalArgumentException.
            Node n = null;
            try {
                n = getRootNodeOf(v.getGraph());
                while ((n != null) && (n.getGraph() != g)) {
                    n = getRootNodeOf(n.getGraph());
                }
                return n;                                          //n is the ancestor of v that lies in g

            } catch (RuntimeException e) {
                throw new IllegalArgumentException("No representative of v in inGraph.");
            }
        }
    }


    public void
    detachNode(Node v)
    {
        Graph2 targetGraph;

        // The factory creates a fresh graph under v's graph, and moveNode then makes v its owner.
        targetGraph = createGraph(v.getGraph());
        moveNode(v, targetGraph);
    }


    public void
    moveNode(Node v, Graph2 targetGraph)
    {
        Graph2 sourceGraph = v.getGraph();
        // sourceGraph's pre and post events enclose every change in this method.
        sourceGraph.firePreEvent();
        NodeList2 nodes = new NodeList2();

        boolean containsGroup = false;
        // Read before the maps change, because a node that becomes a subgraph owner loses its
        // group flag below.
        containsGroup = isGrouped(v);

        //Inserting the node into the graph
        fireEvent(new HierarchyEvent(this, (byte) 6, sourceGraph, v));
        GraphEntry parentEntry = getGraphEntry(sourceGraph);
        // v becomes the owner of targetGraph: both maps point at a new entry, and targetGraph's
        // root mirror becomes v's mirror node.
        GraphEntry nodeEntry = new GraphEntry(targetGraph, v);
        graphEntries.put(targetGraph, nodeEntry);
        nodeEntries.put(v, nodeEntry);
        Node b = getMirrorNode(v);
        rootNodes.put(targetGraph, b);
        if (containsGroup) {
            groupedNodes.setBoolean(b, false);
        }
        fireEvent(new HierarchyEvent(this, (byte) 4, sourceGraph, v));

        //updating the mirror structure
        graph.changeEdge(b.firstOutEdge(), b, null, 0, b.firstOutEdge().target(), null, 1);


        sourceGraph.firePostEvent();
    }


    public void
    expandNode(Node v)
    {

        Graph2 parentGraph = v.getGraph();
        parentGraph.firePreEvent();

        // The children are gathered from v's mirror node before v is detached.
        NodeList2 nodes = new NodeList2(getChildNodes(v));
        //Now group those nodes
        groupNodesByParent(nodes);

        //Detach the node and move the collected nodes into its new graph
        detachNode(v);
        // After detachNode v owns a new graph, and the gathered nodes are moved into it with their
        // edges rerouted.
        moveNodesInto(nodes, v);

        parentGraph.firePostEvent();
    }


    public void
    collapseNode(Node v)
    {
        Graph2 parentGraph = v.getGraph();
        parentGraph.firePreEvent();

        // Precondition: v owns a subgraph, since getGroupGraph reads its entry.
        NodeList2 nodes = new NodeList2(getGroupGraph(v).nodes());
        // Lifts every node of the subgraph into v's graph; convertToGroup then drops the subgraph
        // and flags v, and placeNodesUnder hangs the lifted nodes below v in the mirror tree.
        moveNodesToGraph(getGroupGraph(v), nodes);
        convertToGroup(v);
        placeNodesUnder(nodes, v);

        parentGraph.firePostEvent();
    }


    //Demand: v must belong to a graph
    public void
    convertToNode(Node v)
    {
        Graph2 parentGraph = v.getGraph();
        fireEvent(new HierarchyEvent(this, (byte) 6, parentGraph, v));
        //remove the graph corresponding to v
        if (hasSubgraph(v)) {
            GraphEntry parentEntry = getGraphEntry(parentGraph);

            GraphEntry _entry = getNodeEntry(v);
            graphEntries.remove(_entry.getGraph());
            nodeEntries.remove(v);
        } else if (isGrouped(v)) {
            Object o = mirrorNodes.get(v);
            groupedNodes.setBoolean(o, false);
        } else {
            throw new IllegalArgumentException("convertToNode. Node is already normal");
        }

        //reposition the chain edge
        Node mirrorNode = getMirrorNode(v);
        graph.changeEdge(mirrorNode.firstOutEdge(), null, mirrorNode.firstOutEdge().target().firstInEdge(), 0, 0);
        fireEvent(new HierarchyEvent(this, (byte) 4, parentGraph, v));
    }


    public void
    registerEdge(Edge e, Node endpoint1, Node endpoint2)
    {
        // The map change is bracketed by events with codes 7 and 5; registering the same edge
        // again replaces its earlier pair, and NodePair rejects null endpoints.
        fireEvent(new HierarchyEvent(this, (byte) 7, e.getGraph(), e));
        edgeEndpoints.put(e, new NodePair(endpoint1, endpoint2));
        fireEvent(new HierarchyEvent(this, (byte) 5, e.getGraph(), e));
    }


    public void
    unregisterEdge(Edge e)
    {
        // Fires the same pair of events even when e was never registered.
        fireEvent(new HierarchyEvent(this, (byte) 7, e.getGraph(), e));
        edgeEndpoints.remove(e);
        fireEvent(new HierarchyEvent(this, (byte) 5, e.getGraph(), e));
    }


    public void
    setNodeFactory(Port nodeFactory)
    {
        this.nodeFactory = nodeFactory;
    }


    public Port
            getNodeFactory()
    {
        return nodeFactory;
    }


    public NodePlacementListener
            getEdgeListener()
    {
        return edgeListener;
    }


    public void
    setEdgeListener(NodePlacementListener edgeListener)
    {
        this.edgeListener = edgeListener;
    }


    public void
    visitAllNodes(NodeVisitor visitor)
    {
        // Starts at the mirror tree's top, so every node reachable from the top level without
        // entering a subgraph is visited.
        traverseDescendants(this.rootNode, visitor);
    }


    public void
    visitDescendants(Node node, NodeVisitor visitor)
    {
        // Starts at the node's mirror node; the node itself is not visited, only nodes below it.
        traverseDescendants(this.getMirrorNode(node), visitor);
    }


    private void
    traverseDescendants(Node b, NodeVisitor visitor)
    {
        // Each in-edge of b comes from one child mirror; the child is visited before its own
        // children, in pre-order, and the walk does not descend below a node that owns a subgraph.
        for (Edge e = b.firstInEdge(); e != null; e = e.nextInEdge()) {
            Node a = e.source();
            Node result = (Node) nodeMap.getObject(a);
            visitor.visitNode(result);
            if ((a.degree() > 0) && !hasSubgraph(result)) {
                traverseDescendants(a, visitor);
            }
        }
    }


    public void
    visitRootChildren(NodeVisitor visitor)
    {
        // Same start as visitAllNodes, but in post-order.
        traverseChildren(this.rootNode, visitor);
    }


    public void
    visitChildren(Node node, NodeVisitor visitor)
    {
        traverseChildren(this.getMirrorNode(node), visitor);
    }


    private void
    traverseChildren(Node b, NodeVisitor visitor)
    {
        // Same walk as traverseDescendants but a child's descendants are visited before the child
        // itself, so a group is reported after its members.
        for (Edge e = b.firstInEdge(); e != null; e = e.nextInEdge()) {
            Node a = e.source();
            Node result = (Node) nodeMap.getObject(a);
            if ((a.degree() > 0) && !hasSubgraph(result)) {
                traverseChildren(a, visitor);
            }
            visitor.visitNode(result);
        }
    }


    /**
     * Returns a DataMap that maps each node to itself.
     *
     * @return the identity DataMap
     */
    public DataMap
    getIdentityMapper()
    {
        return identityMapper;
    }


    /**
     * Returns a DataMap that maps each node to its parent as returned
     * by getParentNode().
     *
     * @return the parent DataMap
     */
    public DataMap
    getNextMapper()
    {
        return nextNodeMapper;
    }


    /**
     * Returns a DataMap that tells for each node whether it is a group node.
     *
     * @return the group state DataMap
     */
    public DataMap
    getGroupFilter()
    {
        return groupFilter;
    }


    //Returns whether any node of g is a group node.
    public static boolean
    isGraphGrouped(Graph2 g)
    {
        // A graph with no registered manager is reported as not grouped.
        HierarchyManager m = HierarchyManager.findManager(g);
        if (m != null) {
            NodeCursor nc = g.nodes();
            while (nc.ok()) {
                if (m.isGrouped(nc.current())) {
                    return true;
                }
                nc.next();
            }
        }
        return false;
    }


    public Node
            getEdgeSource(Edge e)
    {
        // Reads the real source stored by registerEdge.
        return getEdgeEndpoints(e).getSource();
    }


    public Node
            getEdgeTarget(Edge e)
    {
        // Reads the real target stored by registerEdge.
        return getEdgeEndpoints(e).getTarget();
    }


    public boolean
    containsGraph(Graph2 graph)
    {
        // True for the root graph and for each graph given an owner by insertNode or moveNode,
        // until convertToNode removes it.
        return (getGraphEntry(graph) != null);
    }


    public boolean
    isRegisteredEdge(Edge edge)
    {
        // True once registerEdge stored a pair for the edge and until unregisterEdge removes it.
        return (edgeEndpoints.get(edge) != null);
    }


    public boolean
    hasSubgraph(Node node)
    {
        return (nodeEntries.get(node) != null);
    }


    public boolean
    isGrouped(Node node)
    {
        // Reads the flag on the node's mirror node; a null node resolves through the null key to
        // rootNode.
        return groupedNodes.getBoolean(mirrorNodes.get(node));
    }


    public boolean
    isNormalNode(Node node)
    {
        // A node is normal when it is neither flagged as a group nor the owner of a subgraph.
        return (!groupedNodes.getBoolean(mirrorNodes.get(node)) && nodeEntries.get(node) == null);
    }


    //Returns whether any node is marked as a group node.
    public boolean
    hasGroupedNodes()
    {
        // Scans every mirror node, so the answer covers all levels and all graphs of this manager.
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            if (groupedNodes.getBoolean(nc.current())) {
                return true;
            }
            nc.next();
        }
        return false;
    }


    public Graph2
            getGroupGraph(Node node)
    {
        // Precondition: the node owns a subgraph.
        return getNodeEntry(node).getGraph();
    }


    public Node
            getRootNodeOf(Graph2 graph)
    {
        // Two hops: from the graph to its owner's mirror node, then from that mirror node back to
        // the real node.
        Object b = rootNodes.get(graph);
        return (Node) nodeMap.getObject(b);
    }


    public Node
            getParentNode(Node node)
    {
        // The parent is the real node stored for the target of the mirror node's chain edge; for a
        // top-level node that target is rootNode, which has no entry in nodeMap.
        Node x = (Node) mirrorNodes.get(node);
        return (Node) nodeMap.getObject(x.firstOutEdge().target());
    }


    public boolean
    isAncestor(Node node1, Node node2)
    {
        // A null node1 stands for the top level, which is an ancestor of every node.
        if (node1 == null) {
            return true;
        }
        Object ancesterUtilityNode = mirrorNodes.get(node1);
        Node maybeAncester = (Node) mirrorNodes.get(node2);
        // Climbs from node2's own mirror node up to but not including rootNode, so a node counts
        // as its own ancestor. Example: for chain c, b, rootNode, isAncestor(b, c) checks c and
        // then matches b.
        while (maybeAncester != this.rootNode) {
            if (ancesterUtilityNode == maybeAncester) {
                return true;
            }
            maybeAncester = maybeAncester.firstOutEdge().target();
        }

        return false;
    }


    public Graph2
            getParentGraph(Graph2 graph)
    {
        // The graph holding the owner of graph; for the root graph, whose entry has no owner, this
        // is null.
        return getGraphEntry(graph).getNodeGraph();
    }


    public Graph2
            getRootGraph()
    {
        return rootEntry.graph;
    }


    public boolean
    isRootGraph(Graph2 graph)
    {
        // Compares identity with the graph given to the constructor.
        return (rootEntry.graph == graph);
    }


    public Object[]
    getNodesWithRoot(Object source)
    {
        // Builds the path from the top down: the root graph first, then each ancestor node from
        // outermost to the owner of the source's graph. Example: for a node in the subgraph of b,
        // with b a child of top-level a, the result is [root graph, a, b].
        CandidateList result = new CandidateList();

        if (source instanceof Node) {
            source = ((Node) source).getGraph();
        } else if (!(source instanceof Graph2)) {
            throw new IllegalArgumentException("argument neither instance of Graph nor of Node.");
        }

        Node b = (Node) rootNodes.get(source);
        while (b != this.rootNode) {
            result.addFirst(nodeMap.getObject(b));
            b = b.firstOutEdge().target();
        }
        result.addFirst(getRootGraph());

        return result.toArray();
    }


    public Object[]
    getChildren(Object source)
    {
        return getChildrenFrom(source, false);
    }


    public Object[]
    getChildrenFrom(Object source, boolean create)
    {
        CandidateList result = new CandidateList();
        Node b;
        // Like getNodesWithRoot, but a node argument with create false starts at the node's parent
        // and so leaves the node itself out, while create true includes it. A node without a
        // mirror node yields only the root graph.
        if (source instanceof Graph2) {
            b = (Node) rootNodes.get(source);
        } else {
            b = (Node) mirrorNodes.get(source);
            if (!create) {
                if (b != null) {
                    b = b.firstOutEdge().target();
                }
            }
        }

        while ((b != this.rootNode) && (b != null)) {
            result.addFirst(nodeMap.getObject(b));
            b = b.firstOutEdge().target();
        }
        result.addFirst(getRootGraph());

        return result.toArray();
    }


    public Node
            getCommonParent(NodeList2 nodes)
    {
        // Translates the nodes to their mirror nodes, lets PlanarDecomposition.findMinimalNode
        // choose a mirror node starting from rootNode, and maps the result back to a real node.
        NodeList2 l = new NodeList2();
        NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            l.add(mirrorNodes.get(nc.current()));
            nc.next();
        }

        Node b = PlanarDecomposition.findMinimalNode(graph, rootNode, false, l);
        return (b == null) ? null : (Node) nodeMap.getObject(b);
    }


    public Graph2
            getCommonAncestorGraph(Graph2 sGraph, Graph2 tGraph)
    {
        Graph2 rGraph = getRootGraph();
        if (sGraph == tGraph) {
            return sGraph;
        }
        // Any pair that includes the root graph has the root graph as answer.
        if ((sGraph == rGraph) || (tGraph == rGraph)) {
            return rGraph;
        }


        CandidateList sResult = new CandidateList();
        GraphEntry _sEntry = getGraphEntry(sGraph);
        GraphEntry sEntry;

        // A graph without an entry also yields the root graph.
        if (_sEntry == null) {
            return rGraph;
        } else {
            sResult.add(sGraph);
            sEntry = _sEntry;
        }

        // Collects sGraph and the graphs of its successive owner nodes, returning tGraph at once
        // if it turns out to enclose sGraph.
        while (sEntry.node != null) {
            Graph2 tempGraph = sEntry.node.getGraph();
            if (tempGraph == tGraph) {
                return tGraph;
            }
            sResult.add(tempGraph);
            sEntry = sEntry.getParentEntry();
        }

        CandidateList tResult = new CandidateList();
        GraphEntry _tEntry = getGraphEntry(tGraph);
        GraphEntry tEntry;

        if (_tEntry == null) {
            return rGraph;
        } else {
            tResult.add(tGraph);
            tEntry = _tEntry;
        }

        // Same climb from tGraph, returning sGraph at once if it encloses tGraph.
        while (tEntry.node != null) {
            Graph2 tempGraph = tEntry.node.getGraph();

            if (tempGraph == sGraph) {
                return sGraph;
            }
            tResult.add(tempGraph);
            tEntry = tEntry.getParentEntry();
        }

        Object[] sList = sResult.toArray();
        Object[] tList = tResult.toArray();
        int i = 0;

        // Both lists run upward from their own graph and end at the root graph, so they are
        // compared from their ends; i == 0 falls back to the root graph.
        while ((i < sList.length) && (i < tList.length) && (sList[sList.length - 1 - i] == tList[tList.length - 1 - i])) {
            i = i + 1;
        }
        if (i == 0) {
            return rGraph;
        }
        // Example: s chain [S, A, R] and t chain [T, A, R]; R and A match from the ends, i becomes
        // 2, and sList[3 - 2] returns A.
        return (Graph2) sList[sList.length - i];
    }


    public NodeList2
            getGraphNodes(Graph2 g, boolean recursive)
    {
        // Collects the nodes of g that own a subgraph and, when recursive, the owners inside those
        // subgraphs too: all owners of one graph first, then those of each owner's subgraph in
        // turn.
        NodeList2 l = new NodeList2();
        collectNodes(g, l, recursive);

        return l;
    }


    private void
    collectNodes(Graph2 g, NodeList2 output, boolean recursive)
    {
        GraphEntry entry = getGraphEntry(g);
        // Only subgraph owners are added; other nodes of g are skipped.
        Collection c = getGroupedNodes(g);
        output.addAll(c);

        if (recursive) {
            Iterator it = c.iterator();
            while (it.hasNext()) {
                Node v = (Node) it.next();
                collectNodes(getNodeEntry(v).getGraph(), output, true);
            }
        }
    }


    private void
    collectGroupedNodes(Node v, NodeList2 output)
    {
        // Collects group-flagged descendants depth first; a child that is not a group ends its
        // branch, since its own children are not examined.
        NodeCursor nc = this.getChildNodes(v);
        while (nc.ok()) {
            Node child = nc.current();
            if (isGrouped(child)) {
                output.add(child);
                collectGroupedNodes(child, output);
            }

            nc.next();
        }
    }


    public int
    countGroupedSiblings(Node x)
    {
        // Climbs from x's parent and counts each ancestor passed before reaching the top or the
        // first ancestor that owns a subgraph. Example: x under group g1 under group g2 at top
        // level gives 2.
        Node b = getMirrorNode(x);
        int count = 0;

        b = getNextSibling(b);
        while ((b != this.rootNode) && !hasSubgraph(getMappedNode(b))) {
            b = getNextSibling(b);
            count++;
        }
        return count;
    }


    public NodeCursor
            getChildNodes(Node v)
    {
        // The cursor reads the mirror node's in-edges live rather than from a list built in
        // advance.
        return new ChildEdgeCursor((Node) mirrorNodes.get(v));
    }


    public void
    addListener(HierarchyChangeListener hcl)
    {
        listeners.add(hcl);
    }


    public void
    removeListener(HierarchyChangeListener hcl)
    {
        listeners.remove(hcl);
    }


    protected void
    fireEvent(HierarchyEvent evt)
    {
        // Listeners run synchronously in order; the size is read again on every pass, so a
        // listener added during dispatch is also called.
        for (int i = 0; i < listeners.size(); i++) {
            ((HierarchyChangeListener) listeners.get(i)).onHierarchyChanged(evt);
        }
    }


    public void
    moveNodeForward(Node vo)
    {
        // Like moveNodeBackward, this only rewires the mirror tree and fires no HierarchyEvent.
        Node b = getMirrorNode(vo);
        Edge e = getNextSibling(b).firstOutEdge();
        if (e != b.firstOutEdge()) {
            graph.changeEdge(b.firstOutEdge(), b, null, 0, getNextSibling(b), null, 1);
        }
    }


    public void
    moveNodeBackward(Node vo)
    {
        Node b = getMirrorNode(vo);
        Edge e = getNextSibling(b).firstInEdge();
        if (e != b.firstOutEdge()) {
            graph.changeEdge(b.firstOutEdge(), null, e, 0, 0);
        }
    }


    public void
    moveNodesInto(NodeList2 nodes, Node parent)
    {
        // An empty list is a no-op and fires no events.
        if (nodes.isEmpty()) {
            return;
        }

        Graph2 parentGraph = parent.getGraph();
        parentGraph.firePreEvent();

        GraphEntry _ge = getGraphEntry(parentGraph);
        GraphEntry ge = getNodeEntry(parent);
        Graph2 newGraph = ge.getGraph();
        // First, each listed node whose climb toward parent's parent meets no other listed node is
        // re-hung directly under parent's parent in the mirror tree.
        moveNodesRelative(nodes, getParentNode(parent));

        // Descendants of listed group nodes are added so moveSubGraph takes whole groups along.
        nodes = removeNestedNodes(nodes);
        EdgeList edges = parentGraph.moveSubGraph(nodes, newGraph);
        EdgeCursor ec = edges.edges();

        while (ec.ok()) {
            Edge e = ec.current();
            NodePair np = getEdgeEndpoints(e);

            // An edge touching parent itself that is unregistered, or records parent as a real
            // end, stays in parentGraph; otherwise it is redirected inside newGraph to the first
            // node on the path toward its recorded real end.
            if ((e.source() == parent) || (e.target() == parent)) {
                if ((np == null) || (np.getSource() == parent) || (np.getTarget() == parent)) {
                    Node u = e.source();
                    Node v = e.target();

                    if (e.source() == parent) {
                        parentGraph.changeEdge(e, e.source(), parent);
                    } else {
                        parentGraph.changeEdge(e, parent, e.target());
                    }
                    parentGraph.reInsertEdge(e);
                    unregisterIfMatching(e);

                    // An edge not yet registered records its ends as they were before rerouting;
                    // fireEdgeChanged reports whether a record already existed.
                    if (np == null) {
                        registerEdge(e, u, v);
                    }
                    fireEdgeChanged(e, (np != null), u, v);
                } else {
                    if (np != null) {
                        Node u = e.source();
                        Node v = e.target();
                        if (u == parent) {
                            NodeList2 path = ge.getPathFrom(np.getSource());
                            newGraph.changeEdge(e, path.firstNode(), e.target());
                            newGraph.reInsertEdge(e);
                            unregisterIfMatching(e);
                            fireEdgeChanged(e, true, u, v);
                        } else {
                            NodeList2 path = ge.getPathFrom(np.getTarget());
                            newGraph.changeEdge(e, e.source(), path.firstNode());
                            newGraph.reInsertEdge(e);
                            unregisterIfMatching(e);
                            fireEdgeChanged(e, true, u, v);
                        }
                    }
                }
            } else {
                // Any other returned edge has its end outside parentGraph replaced by parent, so
                // it stays in parentGraph and runs to the new owner.
                Node u = e.source();
                Node v = e.target();
                if (u.getGraph() != parentGraph) {
                    parentGraph.changeEdge(e, parent, v);

                } else {
                    parentGraph.changeEdge(e, u, parent);
                }
                parentGraph.reInsertEdge(e);
                unregisterIfMatching(e);

                if (np == null) {
                    registerEdge(e, u, v);
                }
                fireEdgeChanged(e, np != null, u, v);
            }
            ec.next();
        }

        parentGraph.firePostEvent();
    }


    public void
    moveNodesToGraph(Graph2 sourceGraph, NodeList2 nodes)
    {
        if (nodes.isEmpty()) {
            return;
        }

        // sourceGraph must be a subgraph, since its parent entry is read; the nodes move to the
        // graph that holds its owner g.
        GraphEntry sourceEntry = getGraphEntry(sourceGraph);
        GraphEntry parentEntry = sourceEntry.getParentEntry();
        Graph2 parentGraph = parentEntry.getGraph();
        parentGraph.firePreEvent();

        nodes = removeNestedNodes(nodes);
        Node g = sourceEntry.getNode();
        EdgeList edges = sourceGraph.moveSubGraph(nodes, parentGraph);
        // First pass: each registered edge of g is moved off g to the first node on the path
        // toward its recorded real end, unless that path starts at g itself.
        EdgeCursor ec = new EdgeList(g.edges()).edges();

        while (ec.ok()) {
            Edge e = ec.current();
            if (isRegisteredEdge(e)) {
                Node u = e.source();
                Node v = e.target();
                if (u == g) {
                    NodeList2 path = parentEntry.getPathFrom(getEdgeEndpoints(e).getSource());
                    Node newSource = path.firstNode();
                    if (newSource != g) {
                        parentGraph.removeEdge(e);
                        parentGraph.changeEdge(e, newSource, e.target());
                        parentGraph.reInsertEdge(e);
                        unregisterIfMatching(e);
                        fireEdgeChanged(e, true, u, v);
                    }
                }
                if (v == g) {
                    NodePair np = getEdgeEndpoints(e);
                    if (np != null) {
                        NodeList2 path = parentEntry.getPathFrom(np.getTarget());
                        Node newTarget = path.firstNode();
                        if (newTarget != g) {
                            parentGraph.removeEdge(e);
                            parentGraph.changeEdge(e, e.source(), newTarget);
                            parentGraph.reInsertEdge(e);
                            unregisterIfMatching(e);
                            fireEdgeChanged(e, true, u, v);
                        }
                    }
                }
            }
            ec.next();
        }

        // Second pass: each edge returned by moveSubGraph that still has an end in sourceGraph
        // gets that end replaced by g, keeping it in parentGraph.
        ec = edges.edges();
        while (ec.ok()) {
            Edge e = ec.current();
            Node u = e.source();
            Node v = e.target();

            if (e.source().getGraph() == sourceGraph) {
                parentGraph.changeEdge(e, g, e.target());
                parentGraph.reInsertEdge(e);
                unregisterIfMatching(e);
                fireEdgeChanged(e, true, u, v);
            } else if (e.target().getGraph() == sourceGraph) {
                parentGraph.changeEdge(e, e.source(), g);
                parentGraph.reInsertEdge(e);
                unregisterIfMatching(e);
                fireEdgeChanged(e, true, u, v);
            }
            ec.next();
        }

        parentGraph.firePostEvent();
    }


    public void
    placeNodesUnder(NodeList2 nodes, Node parent)
    {
        // Only the topmost listed nodes are moved, so a listed node that lies below another listed
        // node keeps its place beneath it.
        if (!nodes.isEmpty()) {
            reparentNodesUnder(getTopLevelNodes(nodes), parent);
        }
    }


    public void
    groupNodesByParent(NodeList2 nodes)
    {
        if (nodes.isEmpty()) {
            return;
        }

        nodes = getTopLevelNodes(nodes);
        NodeList2 l = new NodeList2();
        // Top-level listed nodes are split into runs sharing a parent, and each run moves to its
        // parent's parent; nodes whose parent is null or owns a subgraph are skipped. Example:
        // [x1, x2, y1] with x1 and x2 under group X and y1 under group Y sends [x1, x2] under X's
        // parent, then [y1] under Y's parent.
        Node previousParent = getParentNode(nodes.firstNode());

        NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            Node v = nc.current();
            Node parent = getParentNode(v);

            if ((parent != null) && !hasSubgraph(parent)) {
                if (parent != previousParent) {
                    if (previousParent != null) {
                        reparentNodesUnder(l, getParentNode(previousParent));
                    }
                    previousParent = parent;
                    l = new NodeList2();
                }
                l.add(v);
            }
            nc.next();
        }

        if (l.size() > 0) {
            placeNodesUnder(l, getParentNode(previousParent));
        }
    }


    private Graph2
            createGraph(Graph2 parentGraph)
    {
        return nodeFactory.createGraph(parentGraph);
    }


    private List
    getGroupedNodes(Graph2 graph)
    {
        // Collects only nodes of the graph that own a subgraph, in cursor order.
        List list = new ArrayList(8);
        for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
            Node node = nodes.current();
            if (hasSubgraph(node)) {
                list.add(node);
            }
        }
        return list;
    }


    private GraphEntry
    getGraphEntry(Graph2 graph)
    {
        return (GraphEntry) graphEntries.get(graph);
    }


    private GraphEntry
    getNodeEntry(Node node)
    {
        return (GraphEntry) nodeEntries.get(node);
    }


    private NodePair
    getEdgeEndpoints(Edge e)
    {
        return (NodePair) edgeEndpoints.get(e);
    }


    private Node
            getMappedNode(Node x)
    {
        return (Node) nodeMap.getObject(x);
    }


    private Node
            getMirrorNode(Node node)
    {
        return (Node) mirrorNodes.get(node);
    }


    private Node
            getRootMirrorNode(Graph2 graph)
    {
        return (Node) rootNodes.get(graph);
    }


    private Node
            getNextSibling(Node node)
    {
        // Despite the name, this returns the mirror node's parent, the target of its chain edge;
        // callers use it to climb the mirror tree.
        return node.firstOutEdge().target();
    }


    private NodeList2
            removeNestedNodes(NodeList2 nodes)
    {
        if (nodes.isEmpty()) {
            return nodes;
        }

        NodeList2 l = new NodeList2();
        // Flags are indexed by node index in the graph of the first listed node; precondition: all
        // listed nodes lie in that graph.
        boolean[] groupFlags = new boolean[nodes.firstNode().getGraph().nodeCount()];

        NodeCursor _nc = nodes.nodes();
        while (_nc.ok()) {
            groupFlags[_nc.current().index()] = true;
            _nc.next();
        }

        // For each listed group node, its unlisted mirror-tree descendants are appended; the
        // shared flags keep any node from being added twice.
        NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            if (isGrouped(nc.current())) {
                if (groupFlags[nc.current().index()]) {
                    collectNestedNodes(nc.current(), groupFlags, l);
                }
            }
            nc.next();
        }

        // Returns the input list unchanged when nothing was added; otherwise a new list with the
        // additions after the original nodes.
        NodeList2 result = null;
        if (l.size() > 0) {
            result = new NodeList2(nodes.nodes());
            result.addAll(l);
        } else {
            result = nodes;
        }
        return result;
    }


    private void
    collectNestedNodes(Node parent, boolean[] selectedNodes, NodeList2 output)
    {
        NodeCursor nc = this.getChildNodes(parent);
        while (nc.ok()) {
            Node v = nc.current();
            // Recursion into a group child happens whether or not it was already listed, so a
            // nested group is covered completely.
            if (!selectedNodes[v.index()]) {
                output.add(v);
                selectedNodes[v.index()] = true;
            }
            if (isGrouped(v)) {
                collectNestedNodes(v, selectedNodes, output);
            }
            nc.next();
        }

        return;
    }


    private NodeList2
            getTopLevelNodes(NodeList2 nodes)
    {
        return filterNodesAbove(nodes, null);
    }


    private NodeList2
            filterNodesAbove(NodeList2 nodes, Node parent)
    {
        NodeList2 l = new NodeList2();
        // Flags are indexed by mirror node index and sized by the mirror tree.
        boolean[] groupFlags = new boolean[graph.nodeCount()];
        NodeCursor _nc = nodes.nodes();
        while (_nc.ok()) {
            Node b = getMirrorNode(_nc.current());
            groupFlags[b.index()] = true;
            _nc.next();
        }

        Node stop = getMirrorNode(parent);
        NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            Node b = getMirrorNode(nc.current());
            Node tempNode = getNextSibling(b);

            // Climbs from the node's parent until the stop mirror or a listed mirror; the node is
            // kept only when no listed node lies above it. Example: listing group G and its child
            // c keeps G and drops c.
            while ((tempNode != stop) && !groupFlags[tempNode.index()]) {
                tempNode = getNextSibling(tempNode);
            }
            if (!groupFlags[tempNode.index()]) {
                l.add(nc.current());
            }
            nc.next();
        }
        return l;
    }


    private void
    moveNodesRelative(NodeList2 nodes, Node reference)
    {
        Graph2 targetGraph;

        if (reference == null) {
            targetGraph = getRootGraph();
        } else if (hasSubgraph(reference)) {
            targetGraph = getGroupGraph(reference);
        } else {
            targetGraph = reference.getGraph();
        }

        Node refNode = getMirrorNode(reference);
        Node targetNode = getRootMirrorNode(targetGraph);

        // Indexed by real node index in targetGraph.
        boolean[] selectedNodes = new boolean[targetGraph.nodeCount()];
        NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            selectedNodes[nc.current().index()] = true;
            nc.next();
        }

        nc = nodes.nodes();
        while (nc.ok()) {
            Node v = nc.current();
            Node tempNode = getNextSibling(getMirrorNode(v));
            boolean switched = true;
            Node selectedNode = null;

            // Walks up from v's parent until reference's mirror node or the target graph's root
            // mirror; once a listed node is met, switched stays true. v is re-hung under reference
            // only if the walk took at least one step and met no listed node.
            while ((tempNode != refNode) && (tempNode != targetNode)) {
                Node n = getMappedNode(tempNode);
                switched = (selectedNode != null) || selectedNodes[n.index()];
                if (switched) {
                    selectedNode = n;
                }
                tempNode = getNextSibling(tempNode);
            }
            if (!switched) {
                placeNodesUnder(new NodeList2(v), reference);
            }
            nc.next();
        }
        return;
    }


    private void
    reparentNodesUnder(NodeList2 nodes, Node parent)
    {
        if (nodes.isEmpty()) {
            return;
        }

        Node refNode = getMirrorNode(parent);
        // Tracks the parent of the previous nodes; each time it changes, the batch so far is
        // reported with event code 8 and that former parent, so listeners get one event per run of
        // nodes that shared a parent.
        Node grandParent = getParentNode(nodes.firstNode());
        NodeList2 changedNodes = new NodeList2();

        NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            Node v = nc.current();
            Node v1 = getMirrorNode(v);
            Node tempNode = getParentNode(v);
            Edge oldEdge = v1.firstOutEdge();
            // The chain edge is rewired to end at parent's mirror node, which makes parent the new
            // answer of getParentNode(v); owners and group nodes are placed with different
            // edge-position arguments than plain nodes.
            if (hasSubgraph(v) || isGrouped(v)) {
                graph.changeEdge(oldEdge, v1, (Edge) null, 1, refNode, refNode.firstOutEdge(), 1);
            } else {
                graph.changeEdge(oldEdge, v1, (Edge) null, 1, refNode, refNode.firstInEdge(), 0);
            }
            if (grandParent != tempNode) {
                fireEvent(new HierarchyEvent(this, (byte) 8, grandParent, changedNodes));
                grandParent = tempNode;
                changedNodes = new NodeList2();
            }
            changedNodes.add(v);
            nc.next();
        }

        if (!changedNodes.isEmpty()) {
            fireEvent(new HierarchyEvent(this, (byte) 8, grandParent, changedNodes));
        }
    }


    private void
    unregisterIfMatching(Edge e)
    {
        // A record is dropped only when the edge again runs directly between its recorded real
        // endpoints, since it then needs no substitute ends.
        NodePair np = getEdgeEndpoints(e);
        if (np == null) {
            return;
        }

        if ((e.source() == np.getSource()) && (e.target() == np.getTarget())) {
            unregisterEdge(e);
        }
    }


    private void
    fireEdgeChanged(Edge e, boolean wasDetached, Node oldSource, Node oldTarget)
    {
        // Goes through the getter so a replaced listener takes effect; a null listener skips the
        // callback.
        NodePlacementListener edgeListener = getEdgeListener();
        if (edgeListener != null) {
            edgeListener.visit(e, wasDetached, oldSource, oldTarget);
        }
    }

    //----------------------------------------------------------------------------------
    //----------------------- Inner classes --------------------------------------------
    //----------------------------------------------------------------------------------
    class
            GroupNodeFilter extends AbstractMapper
    {
        public boolean
        getBoolean(Object key)
        {
            // The key must be a Node; the flag comes from its mirror node.
            return isGrouped((Node) key);
        }
    }


    class
            NextNodeMapper extends AbstractMapper
    {
        public Object
        getObject(Object key)
        {
            // The key must be a Node; the answer follows its mirror node's chain edge.
            return getParentNode((Node) key);
        }
    }


    class
            IdentityMapper extends AbstractMapper
    {
        public Object
        getObject(Object key)
        {
            return key;
        }
    }


    //----------------------------------------------------------------------------------
    //----------------------- Inner classes --------------------------------------------
    //----------------------------------------------------------------------------------
    final class ChildEdgeCursor
            implements NodeCursor
    {

        /**
         * Mirror node whose in-edges are walked; each in-edge's source is a child's mirror node,
         * mapped back to the real child through nodeMap.
         */
        Node node;
        Edge currentEdge;


        ChildEdgeCursor(Node parent)
        {
            node = parent;
            currentEdge = node.firstInEdge();
        }


        public
        Node node()
        {
            Node a = currentEdge.source();
            return (Node) nodeMap.getObject(a);
        }


        public void
        cyclicNext()
        {
            // Wraps from the last child back to the first.
            currentEdge = currentEdge.nextInEdge();
            if (currentEdge == null) {
                currentEdge = node.firstInEdge();
            }
        }


        public void
        cyclicPrev()
        {
            // Wraps from the first child back to the last.
            currentEdge = currentEdge.prevInEdge();
            if (currentEdge == null) {
                currentEdge = node.lastInEdge();
            }
        }


        public void
        next()
        {
            currentEdge = currentEdge.nextInEdge();
        }


        public Node
                current()
        {
            Node a = currentEdge.source();
            return (Node) nodeMap.getObject(a);
        }


        public boolean
        ok()
        {
            return currentEdge != null;
        }


        public void
        prev()
        {
            currentEdge = currentEdge.prevInEdge();
        }


        public int
        size()
        {
            // Counts the mirror node's in-edges, one per child.
            return node.inDegree();
        }


        public void
        toFirst()
        {
            currentEdge = node.firstInEdge();
        }


        public void
        toLast()
        {
            currentEdge = node.lastInEdge();
        }

    }


//----------------------------------------------------------------------------------
//----------------------- Inner classes --------------------------------------------
//----------------------------------------------------------------------------------
    private class
            GraphEntry
    {

        Graph2 graph;
        /**
         * Owner of graph; null only for the root entry.
         */
        Node node;


        GraphEntry(Graph2 graph, Node node)
        {
            this.graph = graph;
            this.node = node;
        }


        Graph2 getNodeGraph()
        {
            return (node != null) ? node.getGraph() : null;
        }


        GraphEntry getParentEntry()
        {
            Graph2 parentGraph = getNodeGraph();
            // Entry of the graph that holds the owner node; null for the root entry, or when that
            // graph has no entry.
            return (parentGraph != null) ? getGraphEntry(parentGraph) : null;
        }


        Graph2 getGraph()
        {
            return this.graph;
        }


        Node getNode()
        {
            return this.node;
        }


        NodeList2
        getPathFrom(Node node)
        {
            NodeList2 result = null;
            // Builds the chain of owner nodes from this entry's graph down to node by prepending
            // the owner of each enclosing graph. Example: n in b's subgraph, b in a's subgraph, a
            // in this graph: the result is [a, b, n], and its first node a represents n in this
            // graph.
            if (node.getGraph() == this.graph) {
                result = new NodeList2();
                result.addFirst(node);
            } else {
                Graph2 graph = node.getGraph();
                result = new NodeList2();
                result.addFirst(node);
                // The climb also stops at the root graph when this entry's graph does not enclose
                // node's graph.
                while ((graph != this.graph) && (graph != getRootGraph())) {
                    node = getRootNodeOf(graph);
                    result.addFirst(node);
                    graph = getParentGraph(graph);
                }
                if (graph == null) {
                    result = null;
                }
            }
            return result;
        }


        void
        removeEdgesOf(Node x)
        {
            Node v = null;
            GraphEntry _ge = null;

            // A subgraph owner has its subgraph cleared and its entries dropped through
            // convertToNode.
            if (hasSubgraph(x)) {
                Graph2 workgraph = getGroupGraph(x);
                workgraph.clear();

                convertToNode(x);
            } else {
                // Otherwise walks from this entry's owner node up through the enclosing owners,
                // removing each of their edges whose recorded real endpoint is x; the walk ends at
                // the root entry, whose parent entry is null.
                v = getNode();
                _ge = getParentEntry();
                while (_ge != null) {
                    Graph2 graph = v.getGraph();
                    NodePair np = null;
                    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                        Edge e = (Edge) ec.edge();
                        np = getEdgeEndpoints(e);
                        if ((np != null) && ((np.getSource() == x) || (np.getTarget() == x))) {
                            graph.removeEdge(e);
                        }
                    }
                    v = _ge.getNode();
                    _ge = _ge.getParentEntry();
                }
            }
        }

    }


//----------------------------------------------------------------------------------
//----------------------- Inner classes --------------------------------------------
//----------------------------------------------------------------------------------
    private class
            GraphEventHandler implements ChangeListener2
    {

        public void
        onEvent(ChangeEvent2 evt)
        {
            switch (evt.getType()) {
                case 0:
                // Both event types 0 and 6 are treated as node creation; the mirror node must
                // exist before the hierarchy event is forwarded, because listeners may query
                // isGrouped or getParentNode for the new node.
                case 6: {
                    Node v = (Node) evt.getData();
                    Graph2 g = evt.getGraph();
                    Node b = (Node) rootNodes.get(g);

                    // The mirror node is created in the auxiliary tree and its single chain edge
                    // points at the parent mirror node; getParentNode and every traversal follow
                    // this chain edge to reach the parent.
                    Node b1 = graph.createNode();
                    mirrorNodes.put(v, b1);
                    nodeMap.setObject(b1, v);
                    graph.createEdge(b1, b);

                    fireEvent(new HierarchyEvent(HierarchyManager.this, (byte) 0, evt.getGraph(), evt.getData()));
                    break;
                }
                // For event type 2: a group node first sends its children one level up and loses
                // its flag, a child of a group is re-hung under the owner of its graph, and
                // representative edges recorded for the node are removed before code 1 is
                // forwarded.
                case 2: {
                    Node v = (Node) evt.getData();
                    if (isGrouped(v)) {
                        groupNodesByParent(new NodeList2(getChildNodes(v)));
                        convertToNode(v);
                    }

                    Node n = getParentNode(v);
                    if (isGrouped(n)) {
                        placeNodesUnder(new NodeList2(v), getRootNodeOf(evt.getGraph()));
                    }

                    GraphEntry parentEntry = getGraphEntry(evt.getGraph());
                    hasSubgraph(v);
                    parentEntry.removeEdgesOf((Node) evt.getData());

                    fireEvent(new HierarchyEvent(HierarchyManager.this, (byte) 1, evt.getGraph(), evt.getData()));
                    break;
                }
                // For event type 3 the node's mirror node is removed from the mirror tree and its
                // mapping dropped.
                case 3: {
                    Node v = (Node) evt.getData();
                    Node b = (Node) mirrorNodes.get(v);
                    graph.removeNode(b);
                    mirrorNodes.remove(v);
                    break;
                }
                // Data is a node list; the old graph is taken from the first node and the new
                // graph from the event, and each graph's owner is looked up.
                case 11: {
                    NodeList2 nodes = (NodeList2) evt.getData();
                    if (nodes.size() > 0) {
                        Graph2 old_g = nodes.firstNode().getGraph();
                        Graph2 _g = evt.getGraph();
                        Node a = getRootNodeOf(old_g);
                        Node b = getRootNodeOf(_g);
                        // When the new graph's owner encloses the old graph's owner, each
                        // top-level node is re-hung under the old owner's mirror node, with one
                        // event of code 3 fired per node.
                        if (isAncestor(b, a)) {
                            a = getMirrorNode(a);
                            NodeList2 changedNodes = getTopLevelNodes(nodes);
                            NodeCursor nc = changedNodes.nodes();
                            while (nc.ok()) {
                                Node v = nc.current();
                                Node b1 = getMirrorNode(v);
                                Edge oldEdge = b1.firstOutEdge();
                                Node tempNode = oldEdge.target();
                                if (hasSubgraph(v)) {
                                    graph.changeEdge(oldEdge, b1, (Edge) null, 1, a, a.firstOutEdge(), 1);
                                } else {
                                    graph.changeEdge(oldEdge, b1, (Edge) null, 1, a, a.firstInEdge(), 0);
                                }
                                fireEvent(new HierarchyEvent(HierarchyManager.this, (byte) 3, getMappedNode(getNextSibling(a)), changedNodes));
                                nc.next();
                            }
                        } else {
                            // Otherwise the top-level nodes are re-hung under the mirror node of
                            // the new owner's parent, and a single code 3 event covers the whole
                            // batch.
                            a = getMirrorNode(getParentNode(b));
                            NodeList2 changedNodes = getTopLevelNodes(nodes);
                            NodeCursor nc = changedNodes.nodes();

                            while (nc.ok()) {
                                Node v = nc.current();
                                Node b1 = getMirrorNode(v);
                                Edge oldEdge = b1.firstOutEdge();
                                Node tempNode = oldEdge.target();
                                if (!hasSubgraph(v) && !isGrouped(v)) {
                                    graph.changeEdge(oldEdge, b1, (Edge) null, 1, a, a.firstInEdge(), 0);
                                } else {
                                    graph.changeEdge(oldEdge, b1, (Edge) null, 1, a, a.firstOutEdge(), 1);
                                }
                                nc.next();
                            }
                            fireEvent(new HierarchyEvent(HierarchyManager.this, (byte) 3, _g, changedNodes));
                        }
                    }
                    break;
                }
                case 12: {
                    // Forwarded as code 10 with no graph or data.
                    fireEvent(new HierarchyEvent(HierarchyManager.this, (byte) 10, null, null));
                    break;
                }
                case 13: {
                    // Forwarded as code 11 with no graph or data.
                    fireEvent(new HierarchyEvent(HierarchyManager.this, (byte) 11, null, null));
                    break;
                }
                default:
                    break;
            }
        }


    }


//----------------------------------------------------------------------------------
//----------------------- Inner classes --------------------------------------------
//----------------------------------------------------------------------------------

    private static class
            NodePair
    {

        /**
         * Real endpoints of a registered edge; the constructor rejects null for either one.
         */
        Node source, target;


        NodePair(Node source, Node target)
        {
            if (source == null)
                throw new IllegalArgumentException("source == null");
            if (target == null)
                throw new IllegalArgumentException("target == null");
            this.source = source;
            this.target = target;
        }


        Node getSource()
        {
            return source;
        }


        Node getTarget()
        {
            return target;
        }


        public String
        toString()
        {
            return "source = " + source + "  target = " + target;
        }

    }


//----------------------------------------------------------------------------------
//----------------------- Inner classes --------------------------------------------
//----------------------------------------------------------------------------------
    public interface
    NodeVisitor
    {

        /**
         * Called once for each node reached by the visit methods, in the order their traversal
         * produces.
         */
        void
        visitNode(Node node);

    }


}
