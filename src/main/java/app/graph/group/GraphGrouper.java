package app.graph.group;

import java.util.Hashtable;

import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.NodeCursor;
import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.EdgeMap;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import app.graph.util.DataMaps;
import app.graph.util.Log;
import qualevio.NodePartitions;

/**
 * This class wraps around the basic partitioner call.  It is used to group
 * a graph structure according to a particular result in the partition.
 */
class GraphGrouper extends Graph2 {
    // grouping method
    public static final byte MODE_NODES = 0;
    public static final byte MODE_EDGES = 1;
    // map for data
    NodeMap nodeGroups;     // maps new node to nodes in group (node list)
    NodeMap nodeEdgeSets;   // maps new node to edges in group (edge list)
    EdgeMap edgeSets;       // maps new edge to edges in group (edge list)
    Graph2 graph3;             // local working graph
    // records removable edges after building
    Hashtable removableEdges;
    // operation mode
    byte mode;

    /**
     * Constructor.  Sets working objects and initalizes data maps.
     * @param graph Graph to group
     */
    public GraphGrouper(Graph2 graph) {
        graph3 = graph;
        // nodeEdgeSets is not created here; assignNodeEdgeSets creates it when first needed.
        nodeGroups = createNodeMap();
        edgeSets = createEdgeMap();
    }

    /**
     * Nodes in a group node.
     * Cast to node list.
     */
    NodeList2 groupOf(Node node) {
        return (NodeList2)nodeGroups.getObject(node);
    }

    /**
     * Define a group of nodes and associate with the new group node.
     */
    void setGroup(Node node, NodeList2 group) {
        nodeGroups.setObject(node, group);
    }

    /**
     * All edges in each node group, that are internal to the group.
     */
    public void assignNodeEdgeSets() {
        if (nodeEdgeSets == null) nodeEdgeSets = createNodeMap();
        // Marks are indexed by node index and sized one past the node count, so every index of the
        // working graph fits; a slot holds the number of the group that last claimed the node.
        int[] marks = new int[graph3.nodeCount() + 1];
        int groupNum = 1;
        // Look at each group and determine the edges in the group that
        // are internal.
        for (NodeCursor gcursor = nodes(); gcursor.ok(); groupNum++, gcursor.next()) {
            NodeList2 group = groupOf(gcursor.node());
            for (NodeCursor ncursor = group.nodes(); ncursor.ok(); ncursor.next())
                marks[ncursor.node().index()] = groupNum;
            EdgeList internal = new EdgeList();
            for (NodeCursor ncursor = group.nodes(); ncursor.ok(); ncursor.next()) {
                Node node = ncursor.node();
                int nMark = marks[node.index()];
                for (EdgeCursor ecursor = node.outEdges(); ecursor.ok(); ecursor.next()) {
                    Edge edge = ecursor.edge();
                    // An edge counts as internal only when its other end carries the same group
                    // number as this node; numbers start at 1 so the zero left in unmarked slots
                    // never matches a group.
                    if (marks[edge.target().index()] == nMark) internal.addFirst(edge);
                }
            }
            nodeEdgeSets.setObject(gcursor.node(), internal);
        }
    }

    /**
     * Get set of edges that are internal to a group of nodes.
     */
    EdgeList getNodeEdgeSet(Node node) {
        return (EdgeList)nodeEdgeSets.getObject(node);
    }

    /**
     * Get edge set for a group of edges.
     */
    EdgeList getEdgeSet(Edge edge) {
        return (EdgeList)edgeSets.getObject(edge);
    }

    void setEdgeSet(Edge edge, EdgeList edges) {
        edgeSets.setObject(edge, edges);
    }

    /**
     * Primary entry point and driver for this object.  It sets up the working
     * object and calls the applicable grouping method.
     * @param type Choice of grouping type.
     *         MODE_NODES groups by node sets.
     *         MODE_EDGES groups by edge chains.
     */
    public void process(byte type) {
        NodeMap nIntObj1 = graph3.createNodeMap();
        // Each edge gets an int slot to receive its partition number.
        EdgeMap edgeInts = DataMaps.edgeInts(new int[graph3.edgeCount()]);
        // numgroups is the number of partitions; the node map is filled alongside and read later
        // through if_.
        int numgroups = NodePartitions.numberBlocksAndCuts(graph3, edgeInts, nIntObj1);
        EdgeList[] eGroups = NodePartitions.groupEdges(graph3, edgeInts, numgroups);
        mode = type;
        switch (type) {
            case MODE_EDGES:
                // group by edge chains
                groupEdgeChains(nIntObj1, eGroups);
                break;
            case MODE_NODES:
                // group by nodes sets based on which edges the edges
                // and nodes of those edges are included.
                groupByNodeSets(nIntObj1, eGroups);
                break;
        }
        // The node map taken from the working graph is handed back once grouping is done.
        graph3.disposeNodeMap(nIntObj1);
    }

    /**
     * Group edges that form chains.
     */
    void groupEdgeChains(NodeMap nIntObj1, EdgeList[] eGroups) {
        Hashtable htable = new Hashtable();
        boolean[] marked = new boolean[graph3.nodeCount()];
        // Create group nodes for all nodes with values.
        // Group nodes are mapped to subnodes in the nodeGroups map.
        for (NodeCursor ncursor = graph3.nodes(); ncursor.ok(); ncursor.next()) {
            Node node = ncursor.node();
            // create individual nodes for nodes with values
            if (nIntObj1.getBoolean(node)) {
                Node n = createNode();
                NodeList2 group = new NodeList2();
                group.add(node);
                nodeGroups.setObject(n, group);
                htable.put(node, n);
            }
        }
        // Create group nodes for all edge chains.  For chains, the group node
        // is mapped to nodes in the nodeGroups map.  A single edge between
        // valued nodes gets an edge between their group nodes instead.
        for (int i = 0; i < eGroups.length; i++) {
            EdgeList eg = eGroups[i];
            Node n;
            // A one-edge group with valued nodes at both ends gets no group node of its own, only
            // a direct edge between the two group nodes made in the first loop.
            if ((eg.size() == 1) && nIntObj1.getBoolean(eg.firstEdge().source()) &&
                    nIntObj1.getBoolean(eg.firstEdge().target())) {
                // Single edge between two valued nodes.
                Edge edge = eg.firstEdge();
                Edge e = createEdge((Node)htable.get(edge.source()), (Node)htable.get(edge.target()));
                EdgeList ge = new EdgeList();
                ge.add(edge);
                setEdgeSet(e, ge);
                continue;
            } else {
                // Edges form one or more chains, inclusive and exclusive of valued
                // nodes.  Create a new node for the group that will be used to associate
                // connected edge groups.
                n = createNode();
            }
            // Group consists of chain nodes that are not in marked list.  This is the
            // node group for the group node.
            NodeList2 nl = new NodeList2();
            for (EdgeCursor ecursor = eg.edges(); ecursor.ok(); ecursor.next()) {
                Edge edge = ecursor.edge();
                Node node = edge.source();
                // A chain node is given to the first edge group that reaches it; the shared marked
                // array keeps it out of every later group, and valued nodes are never placed in
                // chain groups.
                if (!marked[node.index()] && !nIntObj1.getBoolean(node)) {
                    // Chain node not yet used for a group node.
                    nl.add(node);
                    marked[node.index()] = true;
                }
                node = edge.target();
                if (!marked[node.index()] && !nIntObj1.getBoolean(node)) {
                    // Chain node not yet used for a group node.
                    nl.add(node);
                    marked[node.index()] = true;
                }
            }
            nodeGroups.setObject(n, nl);
            // map new edge group node to group node
            htable.put(eg, n);
        }
        // Map each edge index to the edge group that contains it.
        EdgeList[] egMap = new EdgeList[graph3.edgeCount()];
        for (int i = 0; i < eGroups.length; i++)
            for (EdgeCursor ecursor = eGroups[i].edges(); ecursor.ok(); ecursor.next())
                egMap[ecursor.edge().index()] = eGroups[i];
        // now create edges for connected chains
        Node[] nodes = new Node[2];
        for (int i = 0; i < eGroups.length; i++) {
            EdgeList edgeGroup = eGroups[i];
            // get group node for edge list
            Node n1 = (Node)htable.get(edgeGroup);
            // Edge groups handled as single direct edges have no entry in the table, so they are
            // skipped here.
            if (n1 != null) {
                // for each edge in this group
                for (EdgeCursor ecursor = edgeGroup.edges(); ecursor.ok(); ecursor.next()) {
                    // for each end in the edge
                    nodes[0] = ecursor.edge().source();
                    nodes[1] = ecursor.edge().target();
                    for (int j = 0; j < 2; j++) {
                        // determine neighbor group node
                        Node node = nodes[j];
                        Node n2 = (Node)htable.get(node);
                        // An edge is added only when the two group nodes are not yet adjacent, so
                        // a chain meeting the same valued node at several edges yields a single
                        // link between the two group nodes.
                        if (nIntObj1.getBoolean(node) && (n2.getEdge(n1) == null)) {
                            // make set of edges from this node that are not
                            // in this edge group.
                            EdgeList grpedges = new EdgeList();
                            for (EdgeCursor c = node.edges(); c.ok(); c.next()) {
                                Edge e = c.edge();
                                Node other = e.opposite(node);
                                if (!nIntObj1.getBoolean(other)) {
                                    // determine if edge is in this group
                                    if (egMap[e.index()] == edgeGroup) {
                                        grpedges.add(e);
                                    }
                                }
                            }
                            // create analogous link between group nodes
                            Edge e = createEdge(n1, n2);
                            setEdgeSet(e, grpedges);
                        }
                    }
                }
            }
        }
    }

    /**
     * Determine which edges are removable.  For each group edge with more
     * than one sub edge, the nodes reached by consecutive sub edges are
     * linked in the working graph where not yet adjacent, and the new
     * edges are recorded as removable.
     */
    void collectRemovableEdges() {
        removableEdges = new Hashtable();
        if (mode == MODE_EDGES) {
            for (EdgeCursor ecursor = edges(); ecursor.ok(); ecursor.next()) {
                Edge e = ecursor.edge();
                EdgeList group = getEdgeSet(e);
                if (group.size() > 1) {
                    // traverse each edge of the multi-edge group and
                    // collect the nodes opposite to the group node.
                    EdgeCursor cursor = group.edges();
                    // The group node is taken from the target end of the group edge, and each sub
                    // edge is walked to its opposite end; consecutive opposite ends are joined in
                    // the working graph.
                    Node group_node = groupOf(e.target()).firstNode();
                    Node node_src = cursor.edge().opposite(group_node);
                    cursor.next();
                    while (cursor.ok()) {
                        Edge e2 = cursor.edge();
                        Node node_tgt = e2.opposite(group_node);
                        // New links are made only between nodes not yet adjacent, and only those
                        // links are recorded, so removeMarkedEdges deletes just what was added
                        // here.
                        if (node_src.getEdge(node_tgt) == null) {
                            Edge e3 = graph3.createEdge(node_src, node_tgt);
                            // Keys are the new edges of the working graph; the value only flags
                            // membership.
                            removableEdges.put(e3, Boolean.TRUE);
                        }
                        node_src = node_tgt;
                        cursor.next();
                    }
                }
            }
        }
    }

    /**
     * Remove marked edges from graph.
     */
    void removeMarkedEdges() {
        if (mode == MODE_EDGES) {
            // The cursor is advanced after the removal check, so the current edge is read before
            // it is removed.
            EdgeCursor c = graph3.edges();
            while (c.ok()) {
                if (removableEdges.containsKey(c.edge()))
                    graph3.removeEdge(c.edge());
                c.next();
            }
        }
    }

    /**
     * Perform grouping by analyzing edge grouping and determining what
     * nodes are connected.
     */
    void groupByDirectedEdges(NodeMap nIntObj1, EdgeList[] eGroups) {
        // create a new group node for each original node that has a value
        // map new node to object in group
        // map node to group node in hashtable
        Hashtable htable = new Hashtable();
        for (NodeCursor ncursor = graph3.nodes(); ncursor.ok(); ncursor.next()) {
            Node node = ncursor.node();
            // create individual nodes for nodes with values
            if (nIntObj1.getBoolean(node)) {
                Node n = createNode();
                NodeList2 group = new NodeList2();
                group.add(node);
                nodeGroups.setObject(n, group);
                htable.put(node, n);
            }
        }
        // create a group node for each edge group, mapped to edges, not nodes
        for (int i = 0; i < eGroups.length; i++) {
            htable.put(eGroups[i], createNode());
        }
        // create edges for single edge groups
        for (int i = 0; i < eGroups.length; i++) {
            EdgeList eg = eGroups[i];
            if (eg.size() == 1) {
                if (nIntObj1.getBoolean(eg.firstEdge().source()) &&
                        nIntObj1.getBoolean(eg.firstEdge().target())) {
                    Edge edge = eg.firstEdge();
                    Edge e = createEdge((Node)htable.get(edge.source()), (Node)htable.get(edge.target()));
                    EdgeList ge = new EdgeList();
                    ge.add(edge);
                    edgeSets.setObject(e, ge);

                }
            }
        }
        // create edges that connect nodes to edge groups
        EdgeList set;
        for (int i = 0; i < eGroups.length; i++) {
            set = eGroups[i];
            EdgeCursor ecursor = set.edges();
            while (ecursor.ok()) {
                Edge edge = ecursor.edge();
                Node node = null;
                // Only edges with exactly one valued end link a node to an edge group; edges with
                // both or neither end valued are left out here.
                if (nIntObj1.getBoolean(edge.source()) && !nIntObj1.getBoolean(edge.target()))
                    node = edge.source();
                else if (nIntObj1.getBoolean(edge.target()) && !nIntObj1.getBoolean(edge.source()))
                    node = edge.target();
                if (node != null) {
                    Node n1 = (Node)htable.get(node);
                    Node n2 = (Node)htable.get(set);
                    // When a valued node already links to this edge group node, the edge is added
                    // to that link's set instead of creating a parallel link.
                    Edge e = n1.getEdgeTo(n2);
                    EdgeList group;
                    if (e != null)
                        group = (EdgeList)edgeSets.getObject(e);
                    else {
                        group = new EdgeList();
                        e = createEdge(n1, n2);
                    }
                    group.add(edge);
                    edgeSets.setObject(e, group);
                }
                ecursor.next();
            }
        }
        boolean[] marked = new boolean[graph3.nodeCount()];
        // associate nodes with edge groups and node groups
        for (int i = 0; i < eGroups.length; i++) {
            NodeList2 nl = new NodeList2();
            set = eGroups[i];
            for (EdgeCursor cursor = set.edges(); cursor.ok(); cursor.next()) {
                Edge edge = cursor.edge();
                // for each node connected to edge must determine if not
                // the basis for a node group, otherwise add to set
                if (!nIntObj1.getBoolean(edge.source()) && !marked[edge.source().index()]) {
                    nl.add(edge.source());
                    marked[edge.source().index()] = true;
                }
                if (!nIntObj1.getBoolean(edge.target()) && !marked[edge.target().index()]) {
                    nl.add(edge.target());
                    marked[edge.target().index()] = true;
                }
            }
            Node n = (Node)htable.get(set);
            // An edge group with no unclaimed non-valued nodes leaves its group node with nothing
            // to hold, so that node is passed to if_ instead of getting an empty group.
            if (nl.size() == 0)
                removeNode(n);
            else
                nodeGroups.setObject(n, nl);
        }
    }

    /**
     * Helper method.  Returns the largest edge group of the edge groups.
     */
    EdgeList largestSet(NodeMap nIntObj1, EdgeList[] sets) {
        EdgeList largest = null;
        // Starting below zero means the first set is always taken, so the result is null only when
        // the array is empty; ties keep the earliest set.
        int maxsize = -1;
        for (int i = 0; i < sets.length; i++) {
            EdgeList set = sets[i];
            if (set.size() > maxsize) {
                largest = set;
                maxsize = set.size();
            }
        }
        return largest;
    }

    /**
     * Entry point for group by nodes method.
     * Algorithm is based on partition sets:
     * <ol>
     * <li>Find the largest partition set
     * <li>From the set determine the ajacent partition sets for all nodes.
     * <li>Recursively follow from the first (largest) set to the rest,
     *     assigning group nodes and groups to the intersection/union nodes
     * </ol>
     */
    void groupByNodeSets(NodeMap nIntObj1, EdgeList[] sets) {
        EdgeMap edgeSets = graph3.createEdgeMap();
        NodeMap nodeSets = graph3.createNodeMap();
        // build node sets for edge sets
        for (int i = 0; i < sets.length; i++) {
            EdgeList set = sets[i];
            for (EdgeCursor cursor = set.edges(); cursor.ok(); cursor.next())
                edgeSets.setObject(cursor.edge(), set);
        }
        // The walk starts from the largest set so that valued nodes on its ends are assigned to it
        // before any smaller set can claim them.
        EdgeList startset = largestSet(nIntObj1, sets);
        // recurse from here
        if (startset != null)
            visitSet(startset, nIntObj1, edgeSets,
                    new Hashtable(), nodeSets);
        // look up the node set of each node
        for (NodeCursor ncursor = graph3.nodes(); ncursor.ok(); ncursor.next()) {
            Node node = ncursor.node();
            EdgeList nodeSet = (EdgeList)nodeSets.getObject(node);
        }
        // create node group nodes for node groups
        Hashtable htable = new Hashtable();
        // Only sets with more than one edge get a group node; single-edge sets are handled through
        // their end nodes below.
        for (int i = 0; i < sets.length; i++) {
            EdgeList set = sets[i];
            // multi-edge set
            if (set.size() > 1)
                htable.put(set, createNode());
        }
        // create node group nodes for groups from lone singleton nodes
        for (NodeCursor ncursor = graph3.nodes(); ncursor.ok(); ncursor.next()) {
            Node node = ncursor.node();
            if (nIntObj1.getBoolean(node)) {
                if (nodeSets.getObject(node) == null) {
                    // lone node, not in a node group
                    Node n = createNode();
                    htable.put(node, n);
                    // add to map
                    NodeList2 group = new NodeList2();
                    group.add(node);
                    nodeGroups.setObject(n, group);
                }
            }
        }
        // create node groups for end nodes of single edge sets
        Node nodes[] = new Node[2];
        for (int i = 0; i < sets.length; i++) {
            EdgeList set = sets[i];
            if (set.size() == 1) {
                // possible lone set edge
                Edge edge = set.firstEdge();
                nodes[0] = edge.source();
                nodes[1] = edge.target();
                for (int j = 0; j < 2; j++) {
                    Node node = nodes[j];
                    // determine if free floating node
                    if (node.degree() == 1) {
                        Node n = createNode();
                        htable.put(node, n);
                        // add to map
                        NodeList2 group = new NodeList2();
                        group.add(node);
                        nodeGroups.setObject(n, group);
                    }
                }
            }
        }
        // for each node in graph determine if its edges are intra or inter,
        // if inter determine the group nodes and connect them
        for (NodeCursor ncursor = graph3.nodes(); ncursor.ok(); ncursor.next()) {
            Node node = ncursor.node(), n1, n2;
            Edge edge;
            EdgeList mapset;
            if (nodeSets.getObject(node) != null) {
                // node in a set, equals larger than one node
                mapset = (EdgeList)nodeSets.getObject(node);
                n1 = (Node)htable.get(mapset);
                for (EdgeCursor ecursor = node.edges(); ecursor.ok(); ecursor.next()) {
                    edge = ecursor.edge();
                    // Edges of the node's own set are internal; only edges leading into other sets
                    // become links between group nodes.
                    if (edgeSets.getObject(edge) != mapset) {
                        n2 = (Node)htable.get(edgeSets.getObject(edge));
                        // When the other set has no group node, the far end node's own set or its
                        // individual group node stands in for it.
                        if (n2 == null) {
                            // node on end of edge in next set, could be individual
                            // node or node in larger group set.
                            Node n = edge.opposite(node);
                            EdgeList nextset = (EdgeList)nodeSets.getObject(n);
                            if (nextset != null)
                                n2 = (Node)htable.get(nextset);
                            else
                                n2 = (Node)htable.get(n);
                        }
                        EdgeList group;
                        // Links already present between the two group nodes are reused and their
                        // sub edge set grows, so repeated crossings give one group edge.
                        Edge e = n1.getEdge(n2);
                        if (e == null) {
                            group = new EdgeList();
                            e = createEdge(n1, n2);
                        } else
                            group = getEdgeSet(e);
                        group.add(edge);
                        setEdgeSet(e, group);
                    }
                }
            } else if (nIntObj1.getBoolean(node)) {
                // node that represents a value
                n1 = (Node)htable.get(node);
                for (EdgeCursor ecursor = node.edges(); ecursor.ok(); ecursor.next()) {
                    edge = ecursor.edge();
                    n2 = (Node)htable.get(edge.opposite(node));
                    if ((n2 != null) && (n1.getEdge(n2) == null)) {
                        // build edge, don't duplicate for both nodes
                        Edge e = createEdge(n1, n2);
                        EdgeList group = new EdgeList();
                        group.add(edge);
                        setEdgeSet(e, group);
                    }
                }
            }
        }
        // special case for graph with 2 nodes and one edge
        if ((graph3.nodeCount() == 2) && (graph3.edgeCount() == 1)) {
            Edge edge = graph3.edges().edge();
            Node n1 = (Node)htable.get(edge.source());
            Node n2 = (Node)htable.get(edge.target());
            if (n2 != null && n1 != null && n2.getEdge(n1) == null) {
                // build edge, don't duplicate for both nodes
                Edge e = createEdge(n1, n2);
                EdgeList group = new EdgeList();
                group.add(edge);
                setEdgeSet(e, group);
            }
        }
        // assign nodes to group nodes and mark
        int[] marks = new int[graph3.nodeCount()];
        int gnum = 1;
        for (int i = 0; i < sets.length; i++) {
            EdgeList s = sets[i];
            Node n = (Node)htable.get(s);
            if (n != null) {
                // some node sets do not have a group node
                NodeList2 group = groupOf(n);
                if (group == null) {
                    group = new NodeList2();
                    setGroup(n, group);
                }
                for (EdgeCursor cursor = s.edges(); cursor.ok(); cursor.next()) {
                    Edge edge = cursor.edge();
                    Node node = edge.source();
                    // Marks hold the current group number, so a node reached through several edges
                    // of the same set is added only once; a valued node joins only the set it was
                    // assigned to in visitSet.
                    if (marks[node.index()] != gnum)
                        // node has not been assigned
                        if (!nIntObj1.getBoolean(node) ||
                                (nodeSets.getObject(node) == s)) {
                            marks[node.index()] = gnum;
                            group.add(node);
                        }
                    node = edge.target();
                    if (marks[node.index()] != gnum)
                        // node has not been assigned
                        if (!nIntObj1.getBoolean(node) ||
                                (nodeSets.getObject(node) == s)) {
                            marks[node.index()] = gnum;
                            group.add(node);
                        }
                }
            }
        }
        // The temporary maps made on the working graph are handed back to it once grouping is
        // done.
        graph3.disposeEdgeMap(edgeSets);
        graph3.disposeNodeMap(nodeSets);
    }

    /**
     * Recursive method to perform group creation from neighbor nodes.
     */
    void visitSet(EdgeList set, NodeMap nIntObj1, EdgeMap edgeSets,
                  Hashtable visited, NodeMap nodeSets) {
        // Each set is visited at most once, which stops the recursion on cycles between sets.
        if (visited.containsKey(set))
            return;
        visited.put(set, Boolean.TRUE);
        EdgeCursor cursor;
        Node node, nodes[] = new Node[2];
        for (cursor = set.edges(); cursor.ok(); cursor.next()) {
            Edge edge = cursor.edge();
            nodes[0] = edge.source();
            nodes[1] = edge.target();
            for (int i = 0; i < 2; i++) {
                node = nodes[i];
                // A valued node is claimed by the first set that reaches it; it is recorded only
                // for multi-edge sets, then the walk continues into every set touching its edges.
                if (nIntObj1.getBoolean(node) && (nodeSets.getObject(node) == null)) {
                    // node on end of multi-edge
                    if (set.size() > 1)
                        nodeSets.setObject(node, set);
                    for (EdgeCursor ncursor = node.edges(); ncursor.ok(); ncursor.next())
                        visitSet((EdgeList)edgeSets.getObject(ncursor.edge()), nIntObj1, edgeSets, visited, nodeSets);
                }
            }
        }
    }

    // Debug method: prints the sub nodes of each group node and the sub edges of each group edge.
    void dumpGraph() {
        for (NodeCursor cursor = nodes(); cursor.ok(); cursor.next()) {
            Node node = cursor.node();
            Log.print("node " + node + " subnodes-> ");
            for (NodeCursor c2 = groupOf(node).nodes(); c2.ok(); c2.next())
                Log.print(" " + c2.node());
            Log.debug("");  // newline
        }
        for (EdgeCursor cursor = edges(); cursor.ok(); cursor.next()) {
            Edge edge = cursor.edge();
            Log.print("edge " + edge + " subedges-> ");
            for (EdgeCursor c2 = getEdgeSet(edge).edges(); c2.ok(); c2.next())
                Log.print(" " + c2.edge());
            Log.debug("");  // newline
        }
    }
}
