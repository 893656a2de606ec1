/*
 * Computes integer node ranks by the network simplex method over a spanning tree. initialize sets
 * starting ranks, either given or from longest paths, and marks a tree: given tree edges or tight
 * edges found from the root. It links that tree into parent and child lists, numbers it in
 * postorder with subtree intervals and computes a cut value for each tree edge. rankWithRoot then
 * repeatedly swaps a tree edge with a negative cut value for the least-slack non-tree edge
 * crossing the same cut. Each swap updates cut values, tree links, numbering and the ranks of the
 * moved subtree in place. Finally ranks are shifted to start at 0 and written to the output map.
 */
package qualevio;

import app.graph.queue.BucketQueue;
import java.util.ArrayList;
import java.util.Stack;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Network simplex algorithm that assigns ranks to the nodes of a graph.
 */
class NetworkSimplexRanker {
    private  Graph2 graph;
    /**
     * Weight per edge index, 1 for every edge when no weights are given.
     */
    private  int edgeWeight[];
    /**
     * Minimum of target rank minus source rank per edge index, 1 by default.
     */
    private  int edgeMinLength[];
    /**
     * Current rank per node index; pivots shift whole subtrees of it.
     */
    private  int nodeRank[];
    private  Node rootNode;
    /**
     * Next number handed out by the postorder numbering.
     */
    private  int postOrderCounter;
    /**
     * Postorder number per node; a node is numbered after all its children, so a child's number is
     * below its parent's.
     */
    private  int postOrder[];
    /**
     * Smallest postorder number in the node's subtree, so the subtree covers exactly the numbers
     * from subtreeStart to postOrder of that node.
     */
    private  int subtreeStart[];
    /**
     * Tree edge to the parent, per node index; never written for the root.
     */
    private  Edge parentEdge[];
    /**
     * Depth in the spanning tree, counted from the depth passed to the numbering (0 for the root
     * at first).
     */
    private  int nodeDepth[];
    /**
     * Per node, a list of the forward ListNodes of the tree edges to its children.
     */
    private  NodeQueue childLists[];
    /**
     * Where nextNegativeCutEdge resumes in candidateQueue; kept between calls.
     */
    private  ListNode queueCursor;
    /**
     * Tree membership per edge index; pivot keeps it in step with the child lists and
     * candidateQueue.
     */
    private  boolean isTreeEdge[];
    /**
     * Every tree edge, as its reverse ListNode, scanned for negative cut values.
     */
    private  NodeQueue candidateQueue;
    /**
     * Cut value per edge index; only entries of tree edges are read.
     */
    private  int cutValue[];
    private  int nodeCount;
    private  int edgeCount;
    /**
     * Per edge, whether it points against the walk of the current pivot cycle.
     */
    private  boolean edgeDirection[];
    /**
     * Visit count per node for assignTreeOrder: even means not yet entered in the running pass,
     * and each pass adds 2, so it needs no reset between passes.
     */
    private  int visitState[];
    /**
     * Stack of node indices for assignTreeOrder; each node is pushed once per pass, so nodeCount
     * slots suffice.
     */
    private  int dfsStack[];
    /**
     * Rank shift inherited from the parent, read when a node is first entered.
     */
    private  int subtreeOffset[];
    private  Edge edges[];
    /**
     * forwardNodes hold each edge's entry for a parent's child list and reverseNodes its entry for
     * candidateQueue, so one edge can be in both lists at once.
     */
    private  ListNode forwardNodes[];
    /**
     * Source and target node indices per edge index, cached for the edge scan in findEnteringEdge.
     */
    private  int edgeSource[];
    private  int edgeTarget[];
    /**
     * Tree path of the current pivot, in walk order.
     */
    private  ArrayList cycleEdges;
    /**
     * Scratch list for the bottom half of that path, gathered upward and appended reversed.
     */
    private  ArrayList reverseEdges;
    private  ListNode reverseNodes[];

    /**
     * Ranks the nodes of the input graph.
     * 
     * @param nodeRanks is an output parameter
     */
    public  int rank(Graph2 graph, NodeMap nodeRanks, DataMap edgeWeights,
        DataMap edgeMinLengths) {
        return rankWithRoot(
            graph,
            nodeRanks,
            edgeWeights,
            edgeMinLengths,
            null,
            null,
            false);
    }

    /**
     * treeEdges marks a start tree (otherwise tight edges are searched), rootNode fixes the root
     * (otherwise the first node), and initializeWithGivenRanks reads start ranks from nodeRanks
     * instead of computing longest paths. Returns the layer count, max rank + 1 after normalising;
     * 0 for an empty graph and 1 for a single node, which gets rank 0.
     */
    public  int rankWithRoot(Graph2 graph,
        NodeMap nodeRanks,
        DataMap edgeWeights,
        DataMap edgeMinLengths,
        DataMap treeEdges,
        Node rootNode,
        boolean initializeWithGivenRanks) {
        int rnk;

        if (graph.nodeCount() < 1) {
            return 0;
        }

        if (graph.nodeCount() == 1) {
            nodeRanks.setInt(graph.firstNode(), 0);

            return 1;
        }

        this.graph = graph;
        initialize(
            nodeRanks,
            edgeWeights,
            edgeMinLengths,
            initializeWithGivenRanks,
            rootNode,
            treeEdges);

        Edge e;

        // Each round swaps a tree edge of negative cut value for the least-slack edge across its
        // cut; it ends when a full scan finds no negative cut value.
        while ((e = nextNegativeCutEdge()) != null) {
            pivot(e, findEnteringEdge(e));
        }

        rnk = normalizeRanks();

        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            nodeRanks.setInt(nc.node(), nodeRank[nc.node().index()]);
            nc.next();
        }

        return rnk;
    }

    /**
     * Arrays are indexed by Node.index() and Edge.index(), which must stay below nodeCount and
     * edgeCount. Order matters: ranks must exist before tight edges are searched, lists before
     * growSpanningTree, and visitState, subtreeOffset and dfsStack before computeAllCutValues
     * numbers the tree.
     */
    private  void initialize(NodeMap nodeRanks,
        DataMap edgeWeights,
        DataMap edgeMinLengths,
        boolean initializeWithGivenRanks,
        Node rootNode,
        DataMap treeEdges) {
        nodeCount = graph.nodeCount();
        edgeCount = graph.edgeCount();
        //*********edges weights**********
        edgeWeight = new int[edgeCount];

        EdgeCursor ec;
        Edge currentEdge;

        int edgeIndex;

        if (edgeWeights != null) {
            for (ec = graph.edges(); ec.ok(); ec.next()) {
                currentEdge = ec.edge();
                edgeIndex = currentEdge.index();
                edgeWeight[edgeIndex] = edgeWeights.getInt(currentEdge);
            }
        } else {
            for (edgeIndex = 0; edgeIndex < edgeWeight.length;
                edgeIndex++) {
                edgeWeight[edgeIndex] = 1;
            }
        }

        //****** minimum length**********
        edgeMinLength = new int[edgeCount];

        if (edgeMinLengths != null) {
            for (ec = graph.edges(); ec.ok(); ec.next()) {
                currentEdge = ec.edge();
                edgeIndex = currentEdge.index();
                edgeMinLength[edgeIndex] = edgeMinLengths.getInt(currentEdge);
            }
        } else {
            for (edgeIndex = 0; edgeIndex < edgeMinLength.length;
                edgeIndex++) {
                edgeMinLength[edgeIndex] = 1;
            }
        }

        // ************NodeRank******************
        nodeRank = new int[nodeCount];

        NodeCursor nc;

        if (initializeWithGivenRanks) {
            Node n;

            for (nc = graph.nodes(); nc.ok(); nc.next()) {
                n = nc.node();
                nodeRank[n.index()] = nodeRanks.getInt(n);
            }
        } else {
            computeLongestPaths();
        }

        postOrder = new int[nodeCount];
        subtreeStart = new int[nodeCount];
        nodeDepth = new int[nodeCount];
        parentEdge = new Edge[nodeCount];
        cutValue = new int[edgeCount];
        candidateQueue = new NodeQueue();

        if (rootNode == null) {
            // Without a given root, the first node of the node cursor becomes the root.
            this.rootNode = graph.nodes().node();
        } else {
            this.rootNode = rootNode;
        }

        forwardNodes = new ListNode[edgeCount];
        reverseNodes = new ListNode[edgeCount];

        for (ec = graph.edges(); ec.ok(); ec.next()) {
            currentEdge = ec.edge();
            edgeIndex = currentEdge.index();
            forwardNodes[edgeIndex] = new ListNode(edgeIndex, currentEdge);
            reverseNodes[edgeIndex] = new ListNode(edgeIndex, currentEdge);
        }

        childLists = new NodeQueue[nodeCount];

        for (int i = 0; i < childLists.length; i++) {
            childLists[i] = new NodeQueue();
        }

        isTreeEdge = new boolean[edgeCount];

        if (treeEdges != null) {
            for (ec = graph.edges(); ec.ok(); ec.next()) {
                currentEdge = ec.edge();

                if (treeEdges.getBoolean(currentEdge)) {
                    isTreeEdge[currentEdge.index()] = true;
                }
            }
        } else {
            markTightTreeEdges();
        }

        growSpanningTree();
        queueCursor = candidateQueue.head;
        edgeDirection = new boolean[edgeCount];
        visitState = new int[nodeCount];
        subtreeOffset = new int[nodeCount];
        edgeSource = new int[edgeCount];
        edgeTarget = new int[edgeCount];
        edges = graph.getEdgeArray();

        for (int i = 0; i < edgeCount; i++) {
            final Edge e = edges[i];
            edgeSource[i] = e.source().index();
            edgeTarget[i] = e.target().index();
        }

        cycleEdges = new ArrayList(nodeCount);
        reverseEdges = new ArrayList(nodeCount);
        dfsStack = new int[nodeCount];
        computeAllCutValues();
    }

    /**
     * Visits nodes in topological order with every rank starting at 0, and raises each out edge's
     * target to at least source rank + minimum length. E.g. a→b (length 1), b→c (length 2) and a→c
     * (length 1) give a=0, b=1, c=3, provided every source comes before its targets.
     */
    private  void computeLongestPaths() {
        NodeCursor rnc;

        // topological sort
        for (
            rnc = NodeOrderings.topologicalOrder(graph)
                .nodes();
                rnc.ok(); rnc.next()) {
            Node n = rnc.node();
            EdgeCursor rec;
            int newRank = nodeRank[n.index()];

            for (rec = n.outEdges(); rec.ok(); rec.next()) {
                Edge r = rec.edge();

                if ((newRank + edgeMinLength[r.index()]) > nodeRank[r.target()
                    .index()]) {
                    nodeRank[r.target().index()] = newRank
                        + edgeMinLength[r.index()];
                }
            }
        }
    }

    /**
     * Calls TightTreeBuilder.computeRange with the ranks and lengths, then marks tree edges by an
     * iterative depth-first search from rootNode. The search follows edges in either direction,
     * but only tight ones (target rank - source rank - min length = 0) leading to unvisited nodes.
     */
    private  void markTightTreeEdges() {
        TightTreeBuilder ttb = new TightTreeBuilder();
        Stack currentStack;
        Node currentNode;
        EdgeCursor nextEdge;
        EdgeCursor nextIn[];
        NodeCursor nc;
        Edge e;
        ttb.computeRange(graph, nodeRank, edgeMinLength);
        currentStack = new Stack();
        currentStack.push(rootNode);

        boolean visited[] = new boolean[nodeCount];
        nextIn = new EdgeCursor[nodeCount];

        for (nc = graph.nodes(); nc.ok(); nc.next()) {
            nextIn[nc.node().index()] = nc.node().edges();
        }

        while (!currentStack.isEmpty()) {
            currentNode = (Node) currentStack.peek();
            visited[currentNode.index()] = true;
            nextEdge = nextIn[currentNode.index()];

            // Each node keeps its own edge cursor, so on returning to it the scan resumes at the
            // edge it descended over, whose other end is now visited and skipped.
            while (nextEdge.ok()) {
                e = nextEdge.edge();
                Node otherNode = e.opposite(currentNode);

                if (!(visited[otherNode.index()])
                    && ((nodeRank[e.target().index()] - nodeRank[e.source()
                    .index()] - edgeMinLength[e.index()]) == 0)) {
                    isTreeEdge[e.index()] = true;
                    currentStack.push(otherNode);

                    break;
                }

                nextEdge.next();
            }

            // Pop only when no child was pushed in this round.
            if (currentStack.peek() == currentNode) {
                currentStack.pop();
            }
        }
    }

    /**
     * Links the marked edges reachable from rootNode with the same iterative search. The forward
     * ListNode goes into the parent's child list with the child as target, and the reverse
     * ListNode goes into candidateQueue. The child records the edge as its parentEdge.
     */
    private  void growSpanningTree() {
        Stack currentStack;
        Node currentNode;
        EdgeCursor nextEdge;
        EdgeCursor nextIn[];
        NodeCursor nc;
        Edge e;
        ListNode newListNode;
        currentStack = new Stack();
        currentStack.push(rootNode);

        boolean visited[] = new boolean[nodeCount];
        nextIn = new EdgeCursor[nodeCount];

        for (nc = graph.nodes(); nc.ok(); nc.next()) {
            nextIn[nc.node().index()] = nc.node().edges();
        }

        while (!currentStack.isEmpty()) {
            currentNode = (Node) currentStack.peek();
            visited[currentNode.index()] = true;
            nextEdge = nextIn[currentNode.index()];

            while (nextEdge.ok()) {
                e = nextEdge.edge();

                Node otherNode = e.opposite(currentNode);

                if (!(visited[otherNode.index()])
                    && isTreeEdge[e.index()]) {
                    newListNode = forwardNodes[e.index()];
                    newListNode.targetNode = otherNode.index();

                    childLists[currentNode.index()].append2(newListNode);
                    candidateQueue.append2(reverseNodes[e.index()]);
                    parentEdge[otherNode.index()] = e;
                    currentStack.push(otherNode);

                    break;
                }

                nextEdge.next();
            }

            if (currentStack.peek() == currentNode)
                currentStack.pop();
        }
    }

    /**
     * Numbers the whole tree from rootNode (postorder from 1, depth 0, no border so ranks stay
     * put). updateCutValue reads the cut values of a node's child edges, so children must be
     * handled before parents. The key nnodes - depth falls as depth grows, e.g. with 5 nodes a
     * node at depth 3 gets key 2 and the root 5.
     */
    private  void computeAllCutValues() {
        startDfsNumbering(rootNode, null, 1, 0);

        int nnodes = graph.nodeCount();
        BucketQueue bq = new BucketQueue(graph, nnodes + 1);
        NodeCursor nc;

        for (nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            bq.insert(n, nnodes - nodeDepth[n.index()]);
        }

        while (!bq.isEmpty2()) {
            Node n = bq.poll();
            updateCutValue(n);
        }

    }

    /**
     * Starts from the weight of e, the tree edge to n's parent. Each child tree edge adds its cut
     * value minus its weight if it runs through n in e's direction, else its weight minus its cut
     * value. A non-tree edge subtracts its weight if it runs through n in e's direction, else adds
     * it. E.g. leaf n with p→n of weight 1 and non-tree n→x of weight 2 gives 1 - 2 = -1.
     */
    private  void updateCutValue(Node n) {
        if (n == rootNode) {
            return;
        }

        // (v,n)
        Edge e = parentEdge[n.index()];
        int newCutValue = edgeWeight[e.index()];
        EdgeCursor ec = n.edges();

        while (ec.ok()) {
            Edge a = ec.edge();
            int aEdgeIndex = a.index();
            if (isTreeEdge[aEdgeIndex]) {
                if (a != e) {
                    if (isAdjacentEdge(a, e)) {
                        newCutValue += cutValue[a.index()]
                            - edgeWeight[aEdgeIndex];
                    } else {
                        newCutValue += edgeWeight[aEdgeIndex]
                            - cutValue[aEdgeIndex];
                    }
                }
            } else {
                if (isAdjacentEdge(e, a)) {
                    newCutValue -= edgeWeight[aEdgeIndex];
                } else {
                    newCutValue += edgeWeight[aEdgeIndex];
                }
            }

            ec.next();
        }

        cutValue[e.index()] = newCutValue;
    }

    /**
     * For two edges sharing a node, true means one enters that node and the other leaves it.
     */
    private boolean isAdjacentEdge(Edge e1, Edge e2) {
        return (e1.source() == e2.target() || e1.target() == e2.source());
    }

    private  void startDfsNumbering(Node node,
        Node cuttedEdgeBorderNode,
        int newPostOrderCounter,
        int newDepth) {
        assignTreeOrder(
            node,
            cuttedEdgeBorderNode,
            newPostOrderCounter,
            newDepth);
    }

    /**
     * Recursive counterpart of assignTreeOrder; the border node must be non-null, as its index()
     * is taken.
     */
    private  void startPostOrder(Node node,
        Node cuttedEdgeBorderNode,
        int newPostOrderCounter,
        int newDepth) {
        postOrderCounter = newPostOrderCounter;
        assignPostOrder(
            node.index(),
            cuttedEdgeBorderNode.index(),
            newDepth,
            0);
    }

    /**
     * Sets subtree start, depth and postorder and adds diff to the rank. At borderNode diff is
     * recomputed to make its parent edge tight, and that diff then reaches every node below.
     * Recursion depth follows tree depth.
     */
    private  void assignPostOrder(int node,
        int borderNode,
        int depth,
        int diff) {
        subtreeStart[node] = postOrderCounter;
        nodeDepth[node] = depth;

        if (node == borderNode) {
            Edge cuttedEdge = parentEdge[borderNode];
            Node sinkBorderNode = cuttedEdge.source();

            if (sinkBorderNode.index() == borderNode) {
                diff = -edgeMinLength[cuttedEdge.index()]
                    - nodeRank[sinkBorderNode.index()]
                    + nodeRank[cuttedEdge.target().index()];
            } else {
                diff = edgeMinLength[cuttedEdge.index()]
                    + nodeRank[sinkBorderNode.index()]
                    - nodeRank[cuttedEdge.target().index()];
            }
        }

        nodeRank[node] += diff;
        depth++;

        for (ListNode ln = childLists[node].head; ln != null; ln = ln
            .next) {
            assignPostOrder(ln.targetNode, borderNode, depth, diff);
        }

        postOrder[node] = postOrderCounter++;
    }

    /**
     * Iterative depth-first numbering of the spanning tree below the given
     * node.
     */
    private  void assignTreeOrder(Node node,
        Node borderNode,
        int newPostOrderCounter,
        int newDepth) {
        postOrderCounter = newPostOrderCounter;
        int depth = newDepth, stackSize = 0;
        final int borderIndex = borderNode == null ? -1 : borderNode.index();
        final int root = node.index();
        dfsStack[0] = root;
        subtreeOffset[root] = 0;

        while (stackSize >= 0) {
            final int currentTree = dfsStack[stackSize];

            // First visit: record subtree start and depth, apply the inherited shift and push the
            // children with it; the node stays on the stack for its second visit.
            if ((visitState[currentTree] % 2) == 0) {
                int diff = subtreeOffset[currentTree];
                visitState[currentTree] = visitState[currentTree] + 1;
                subtreeStart[currentTree] = postOrderCounter;
                nodeDepth[currentTree] = depth;

                // The border's parent edge, the new tree edge after a pivot, is made tight. If the
                // border is its source, that rank becomes target rank - min length, else the
                // target's becomes source rank + min length. E.g. source 2, target 7, length 1,
                // border = source: diff 4, new source rank 6.
                if (currentTree == borderIndex) {
                    Edge cuttedEdge = parentEdge[borderIndex];
                    Node sinkBorderNode = cuttedEdge.source();
                    if (sinkBorderNode == borderNode) {
                        diff = -edgeMinLength[cuttedEdge.index()]
                            - nodeRank[sinkBorderNode.index()]
                            + nodeRank[cuttedEdge.target().index()];
                    } else {
                        diff = edgeMinLength[cuttedEdge.index()]
                            + nodeRank[sinkBorderNode.index()]
                            - nodeRank[cuttedEdge.target().index()];
                    }
                }

                nodeRank[currentTree] += diff;
                depth++;

                for (ListNode ln = childLists[currentTree].head; ln != null; ln = ln
                    .next) {
                    subtreeOffset[ln.targetNode] = diff;
                    dfsStack[++stackSize] = ln.targetNode;
                }
            } else {
                visitState[currentTree] = visitState[currentTree] + 1;
                postOrder[currentTree] = postOrderCounter++;
                stackSize--;
                depth--;
            }
        }
    }

    /**
     * Returns whether the tree edge does not separate the test node from the
     * root node of the spanning tree.
     * 
     * @param treeEdge The spanning tree edge.
     * @param testNode The test node.
     */
    private  boolean crossesSubtree(Edge treeEdge, Node testNode) {
        return !separatesRoot(treeEdge, testNode, rootNode);
    }

    /**
     * Returns whether the tree edge separates the given node from the given
     * root node in the spanning tree.
     * 
     * @param treeEdge The spanning tree edge.
     * @param node1 The specified node.
     * @param root The spanning tree root node.
     */
    private  boolean separatesRoot(Edge treeEdge, Node node1, Node root) {
        int center1 = treeEdge.target().index();
        int center2 = treeEdge.source().index();
        int test1 = node1.index();
        int test2 = root.index();
        return intervalsOverlap(center1, center2, test1, test2);
    }

    /**
     * Uses the postorder interval of the edge's end with the smaller postorder, the child. Returns
     * true when exactly one test node lies inside it, so the edge is on the tree path between
     * them. E.g. interval [3,5] with tests 4 and 9 gives true.
     */
    private  boolean intervalsOverlap(int center1,
        int center2,
        int test1,
        int test2) {
        int left, right;
        boolean inside1, inside2;

        if (postOrder[center1] > postOrder[center2]) {
            right = postOrder[center2];
            left = subtreeStart[center2];
        } else {
            right = postOrder[center1];
            left = subtreeStart[center1];
        }

        int left1 = postOrder[test1];
        int left2 = postOrder[test2];
        inside1 = (left <= left1) && (left <= left2)
            && (right >= left1) && (right >= left2);
        inside2 = ((left > left1) || (right < left1))
            && ((left > left2) || (right < left2));

        return !(inside1 || inside2);
    }

    /**
     * Collects the tree edges on the path between the two nodes and records a
     * direction flag for each of them. Returns the node where both paths meet.
     */
    private  Node collectCycle(Node centerNode,
        Node bottomNode,
        ArrayList cycleEdges,
        boolean direction[]) {
        int topIndex = centerNode.index();
        int bottomIndex = bottomNode.index();
        reverseEdges.clear();

        // Climb the deeper side until depths match, then both sides together until they meet.
        // Bottom-side edges are collected in reverseEdges and appended reversed, so cycleEdges
        // runs from centerNode up to the meeting node and down to bottomNode.
        while (nodeDepth[topIndex] < nodeDepth[bottomIndex]) {
            Edge e = parentEdge[bottomIndex];
            reverseEdges.add(e);
            // A flag is true when the edge points against that walk: on this side when bottomNode
            // is its source, on the center side when centerNode is its target.
            direction[e.index()] = (e.target() != bottomNode);
            bottomNode = e.opposite(bottomNode);
            bottomIndex = bottomNode.index();
        }

        while (nodeDepth[topIndex] > nodeDepth[bottomIndex]) {
            Edge e = parentEdge[topIndex];
            cycleEdges.add(e);
            direction[e.index()] = (e.source() != centerNode);
            centerNode = e.opposite(centerNode);
            topIndex = centerNode.index();
        }

        while (centerNode != bottomNode) {
            Edge e = parentEdge[topIndex];
            cycleEdges.add(e);
            direction[e.index()] = (e.source() != centerNode);
            centerNode = e.opposite(centerNode);
            topIndex = centerNode.index();
            e = parentEdge[bottomIndex];
            reverseEdges.add(e);
            direction[e.index()] = (e.target() != bottomNode);
            bottomNode = e.opposite(bottomNode);
            bottomIndex = bottomNode.index();
        }

        for (int i = reverseEdges.size() - 1; i >= 0; i--) {
            cycleEdges.add(reverseEdges.get(i));
        }

        return centerNode;
    }

    /**
     * Scans candidateQueue round-robin from where the last call stopped, wrapping to the head, for
     * at most nodeCount entries, enough for the nodeCount - 1 edges of a spanning tree. Returns
     * null when no cut value is negative.
     */
    private  Edge nextNegativeCutEdge() {
        int i = 0;

        while ((i++ < nodeCount)) {
            if (queueCursor == null) {
                queueCursor = candidateQueue.head;
            }

            Edge res = queueCursor.edge;
            int aEdgeIndex = queueCursor.index;
            queueCursor = queueCursor.next;

            if (cutValue[aEdgeIndex] < 0) {
                return res;
            }
        }

        return null;
    }

    /**
     * Looks at edges with exactly one end in the subtree below cutted, the postorder interval of
     * its child end, and with the target on the other side from cutted's target. Returns the one
     * of least slack; the scan runs from the highest index down and only a strictly smaller slack
     * replaces, so ties go to the highest index.
     */
    private  Edge findEnteringEdge(Edge cutted) {
        int minE = -1;
        int minR = Integer.MAX_VALUE;
        Node n = cutted.target();
        int cStart = cutted.source().index();
        int nStart = n.index();
        int nFinish = postOrder[nStart];
        int pFinish;
        int pStart;

        if (postOrder[cStart] > postOrder[nStart]) {
            pFinish = postOrder[nStart];
            pStart = subtreeStart[nStart];
        } else {
            pFinish = postOrder[cStart];
            pStart = subtreeStart[cStart];
        }

        for (int i = edgeCount - 1; i >= 0; i--) {
            int eS = edgeSource[i];
            int eT = edgeTarget[i];
            int left = postOrder[eS];
            int right = postOrder[eT];

            // exactly one end of the edge has to lie in the subtree interval
            boolean inside1 = (pStart <= left) && (pStart <= right)
                && (pFinish >= left) && (pFinish >= right);
            boolean inside2 = ((pStart <= left) && (pFinish >= left))
                || ((pStart <= right) && (pFinish >= right));

            if (inside1 || !inside2) {
                continue;
            }

            // Same test with cutted's target in place of the edge's source: keep the edge only if
            // exactly one of the two targets is in the subtree.
            inside1 = (pStart <= nFinish) && (pStart <= right)
                && (pFinish >= nFinish) && (pFinish >= right);
            inside2 = ((pStart <= nFinish) && (pFinish >= nFinish))
                || ((pStart <= right) && (pFinish >= right));

            if (inside1 || !inside2) {
                continue;
            }

            int newRont = nodeRank[eT] - nodeRank[eS]
                - edgeMinLength[i];

            if (minR > newRont) {
                minR = newRont;
                minE = i;
            }
        }

        return edges[minE];
    }

    /**
     * Each cycle edge's cut value moves by delta, cutted's cut value, with the sign set by whether
     * its flag matches cutted's. From startNode, the end of entered below cutted, edges are
     * re-hung up to cutted, so that part now hangs from entered. Only the meeting node's subtree
     * is renumbered, as its node set is unchanged.
     */
    private  void pivot(Edge cutted, Edge entered) {
        // first find cycle
        cycleEdges.clear();

        int cuttedIndex = cutted.index();
        int enteredIndex = entered.index();
        Node startNode;
        Node cycleNode;
        Node nextNode;
        Edge backEdge;

        int cycleIndex;
        Node sourceNode = entered.source();
        Node targetNode = entered.target();

        // Both crossesSubtree tests use the numbering from before the swap, so they agree:
        // startNode here is the node later passed as the border.
        if (crossesSubtree(cutted, targetNode)) {
            startNode = sourceNode;
            edgeDirection[enteredIndex] = true;
            cycleNode = collectCycle(
                sourceNode,
                targetNode,
                cycleEdges,
                edgeDirection);
        } else {
            startNode = targetNode;
            edgeDirection[enteredIndex] = false;
            cycleNode = collectCycle(
                targetNode,
                sourceNode,
                cycleEdges,
                edgeDirection);
        }

        backEdge = entered;
        boolean compute = true;
        Edge minEdge;
        // cutted's own entry ends at delta - delta = 0, as its flag equals dir.
        int delta = cutValue[cuttedIndex];
        boolean dir = edgeDirection[cuttedIndex];
        nextNode = startNode;

        int nextIndex = nextNode.index();

        for (cycleIndex = 0; cycleIndex < cycleEdges.size();
            cycleIndex++) {
            minEdge = (Edge) cycleEdges.get(cycleIndex);
            final int aEdgeIndex = minEdge.index();

            if (edgeDirection[aEdgeIndex] == dir) {
                cutValue[aEdgeIndex] -= delta;
            } else {
                cutValue[aEdgeIndex] += delta;
            }

            if (!compute) {
                continue;
            }

            // The current node takes backEdge as parent edge. Its edge to the old parent leaves
            // that parent's child list and, unless it is cutted, joins the current node's list
            // pointing to the old parent. Reaching cutted drops it and stops re-hanging; cut
            // updates go on for the rest of the cycle.
            int jumpIndex = nextIndex;
            parentEdge[jumpIndex] = backEdge;
            nextNode = minEdge.opposite(nextNode);
            nextIndex = nextNode.index();

            ListNode ln = forwardNodes[aEdgeIndex];
            childLists[nextIndex].remove(ln);

            if (minEdge != cutted) {
                childLists[jumpIndex].append2(ln);
                ln.targetNode = nextIndex;
                backEdge = minEdge;
            } else {
                compute = false;
            }
        }

        cutValue[enteredIndex] = (edgeDirection[cuttedIndex] == edgeDirection[enteredIndex])
            ? -delta
            : delta;
        isTreeEdge[cuttedIndex] = false;
        isTreeEdge[enteredIndex] = true;
        // The candidate list keeps holding exactly the tree edges.
        candidateQueue.remove(reverseNodes[cuttedIndex]);
        candidateQueue.append2(reverseNodes[enteredIndex]);
        Node borderNode = cycleNode;
        int borderIndex = borderNode.index();

        ListNode stepList = forwardNodes[enteredIndex];

        // Hang entered below its end outside the cut-off subtree, then renumber from the meeting
        // node with its old start and depth, so numbers outside its subtree stay valid; the border
        // and the nodes below it get their ranks shifted.
        if (crossesSubtree(cutted, sourceNode)) {
            stepList.targetNode = targetNode.index();
            childLists[sourceNode.index()].append2(stepList);
            startDfsNumbering(
                borderNode,
                targetNode,
                subtreeStart[borderIndex],
                nodeDepth[borderIndex]);
        } else {
            stepList.targetNode = sourceNode.index();
            childLists[targetNode.index()].append2(stepList);
            startDfsNumbering(
                borderNode,
                sourceNode,
                subtreeStart[borderIndex],
                nodeDepth[borderIndex]);
        }
    }

    /**
     * E.g. ranks -2..3 become 0..5 and 6 is returned.
     */
    private  int normalizeRanks() {
        int minimum = Integer.MAX_VALUE;
        int maximum = -Integer.MAX_VALUE;
        int rank;

        for (int n = 0; n < nodeRank.length; n++) {
            rank = nodeRank[n];

            if (rank < minimum) {
                minimum = rank;
            }

            if (rank > maximum) {
                maximum = rank;
            }
        }

        if (minimum != 0) {
            for (int n = 0; n < nodeRank.length; n++) {
                nodeRank[n] -= minimum;
            }

            maximum -= minimum;
        }

        return maximum + 1;
    }

    /** ******************debugging************************* */
    private  void verifyTreeConsistency() {
        NodeList2 queue = new NodeList2();
        queue.add(rootNode);

        boolean consistent = true;
        boolean visited[] = new boolean[nodeCount];

        while (!queue.isEmpty()) {
            Node n = queue.popNode();
            visited[n.index()] = true;

            for (ListNode ln = childLists[n.index()].head; ln != null;
                ln = ln.next) {
                Edge e = edges[ln.index];
                queue.addFirst(e.opposite(n));

                if (parentEdge[e.opposite(n).index()] != e) {
                    consistent = false;
                    System.out.println("Parent inconsistent");
                }

                if (!isTreeEdge[ln.index]) {
                    consistent = false;
                    System.out
                        .println("treeEdge mark inconsistent");
                }

                if (visited[e.opposite(n).index()]) {
                    consistent = false;
                    System.out.println("Loop !");
                }

                int slack = nodeRank[e.target().index()]
                    - nodeRank[e.source().index()]
                    - edgeMinLength[e.index()];

                if (slack != 0) {
                    consistent = false;
                    System.out.println("Slack int Tree != 0");
                }
            }
        }

        EdgeCursor ec = graph.edges();

        while (ec.ok()) {
            Edge e = ec.edge();
            int slack = nodeRank[e.target().index()]
                - nodeRank[e.source().index()]
                - edgeMinLength[e.index()];

            if (slack < 0) {
                consistent = false;
                System.out.println("Slack < 0");
            }

            ec.next();
        }

        for (int i = 0; i < nodeCount; i++) {
            if (!visited[i]) {
                consistent = false;
                System.out.println("Node not visited !");
            }
        }

        System.out.println("Conistent:" + consistent);
    }

    /**
     * Doubly linked list threaded through ListNode fields; a ListNode belongs to one list at a
     * time, as append2 overwrites its links.
     */
    public static class NodeQueue {
        public ListNode head;
        public ListNode tail;

        /** **************node list handling************************************ */
        // Appends the specified element to the list.
        public void append2(ListNode ln) {
            ln.prev = null;
            ln.next = null;

            if (tail == null) {
                tail = ln;
                head = ln;
            } else {
                tail.next = ln;
                ln.prev = tail;
                tail = ln;
            }
        }

        // Removes the specified element from the list.
        public void remove(ListNode ln) {
            // ln must be in this list; its own next and prev are left as they were, so a cursor
            // standing on ln can still step to its old successor.
            if (ln != head) {
                ln.prev.next = ln.next;
            } else {
                head = ln.next;
            }

            if (ln != tail) {
                ln.next.prev = ln.prev;
            } else {
                tail = ln.prev;
            }
        }

        /**
         * Drops only head and tail; the elements keep their links.
         */
        public void clear() {
            head = tail = null;
        }
    }

    /** ********************auxiliary classes********************************** */

    static class ListNode {
        ListNode next;
        ListNode prev;
        /**
         * Edge index; targetNode holds the child's node index while the node sits in a child list.
         */
        final int index;
        int targetNode;
        Edge edge;

        ListNode(int index, Edge edge) {
            this.index = index;
            this.edge = edge;
        }
    }
}
