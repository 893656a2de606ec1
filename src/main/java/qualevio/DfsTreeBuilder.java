/*
 * Produces an ordering of the graph's nodes in two passes. A recursive depth-first search from the
 * first node numbers the nodes it reaches and keeps each node's low link. For every node it
 * records the edge that discovered it and the edge that last lowered its low link. A work list
 * seeded with the root and its first non-loop neighbour then takes nodes one by one and appends
 * each to the result. For every unused edge of the taken node, it walks a path of unplaced nodes
 * along low-link or tree edges and puts that path at the front of the list. The maps are shared
 * with the helpers through fields and live only for one buildDfsTree call.
 */
package qualevio;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

/**
 * Orders the nodes of a graph with the help of depth-first numbers and low
 * links.
 */
class DfsTreeBuilder {
    Graph2 graph;
    /**
     * Per-node DfsNodeInfo with depth-first number and low link; not the same as the local result
     * list of the same name in buildDfsTree.
     */
    NodeMap nodeInfo;
    /**
     * Nodes already placed on a path; collectPath stops at the first one it meets.
     */
    NodeMap finished;
    /**
     * For each node, the edge over which assignNumbers first reached it.
     */
    NodeMap treeEdges;
    /**
     * For each node, the edge that last lowered its low link; unset while the low link equals the
     * node's own number.
     */
    NodeMap lowEdges;
    NodeMap dfsNumbers;
    /**
     * Edges already consumed, either scanned from a taken node or walked by collectPath, so each
     * edge starts at most one path.
     */
    EdgeMap visitedEdges;

    public DfsTreeBuilder(Graph2 graph) {
        this.graph = graph;
    }

    /**
     * Returns the taken nodes in order; the local nodeInfo list is that result. A node enters the
     * work list at most once, since only unfinished nodes are collected and each is marked
     * finished as it is collected.
     */
    public NodeList2 buildDfsTree() {
        NodeList2 nodeInfo = new NodeList2();
        NodeList2 workQueue = new NodeList2();
        this.finished = graph.createNodeMap();
        this.nodeInfo = graph.createNodeMap();
        this.treeEdges = graph.createNodeMap();
        this.lowEdges = graph.createNodeMap();
        this.dfsNumbers = graph.createNodeMap();
        this.visitedEdges = graph.createEdgeMap();

        Node n;
        Edge e;
        Node root;

        Edge rootEdge = null;

        // the root is the first node, the start node its neighbour over the
        // first edge that is not a loop
        Node startNode = null;
        root = graph.firstNode();

        for (EdgeCursor ec = root.edges(); ec.ok(); ec.next()) {
            rootEdge = ec.edge();

            if (!rootEdge.isSelfLoop()) { // not a loop
                startNode = rootEdge.opposite(root);

                break;
            }
        }

        this.treeEdges.setObject(root, rootEdge);

        // init values
        for (
            NodeCursor nc = graph.nodes();
                nc.ok(); nc.next()) {
            n = nc.node();
            this.nodeInfo.setObject(n, new DfsNodeInfo());
        }

        // establish tree order
        assignNumbers(root, (DfsNodeInfo) this.nodeInfo.getObject(root), 1);
        // Root and start node are finished up front so no path walks past them, and rootEdge is
        // consumed so neither end rescans it; the start node is pushed last and so sits before the
        // root.
        this.finished.setBoolean(startNode, true);
        this.finished.setBoolean(root, true);
        this.visitedEdges.setBoolean(rootEdge, true);
        workQueue.addFirst(root);
        workQueue.addFirst(startNode);

        int dfsNumber = 1;
        NodeList2 subList = new NodeList2();

        // the queue
        while (!workQueue.isEmpty()) {
            n = workQueue.popNode();
            nodeInfo.addLast(n);

            // Running position of each taken node, counting from 1.
            this.dfsNumbers.setObject(n, new Integer(dfsNumber++));

            for (
                EdgeCursor ec = n.edges();
                    ec.ok(); ec.next()) {
                e = ec.edge();

                if (!this.visitedEdges.getBoolean(e)) {
                    this.visitedEdges.setBoolean(e, true);

                    Node n1 = e.opposite(n);

                    // Self-loops are consumed without collecting anything.
                    if (n != n1) {
                        subList.clear();

                        // e discovered n1, so n1 is a child of n: follow low-link edges from n1
                        // until a finished node.
                        if (this.treeEdges.getObject(n1) == e) {
                            collectPath(n1, subList, this.lowEdges);
                        } else {
                            int dfsNumber1 = ((DfsNodeInfo) this.nodeInfo
                                .getObject(n1)).dfsNumber;

                            // e is a back edge from n down to a descendant with a higher number,
                            // so climb tree edges from n1; back edges to lower-numbered nodes
                            // collect nothing.
                            if (((DfsNodeInfo) this.nodeInfo.getObject(n)).dfsNumber < dfsNumber1) {
                                collectPath(n1, subList, this.treeEdges);
                            }
                        }

                        // Moving tail-first onto the front keeps the path's order: a subList [b,
                        // a, n1] ends up as b, a, n1 at the front of the work list.
                        while (!subList.isEmpty()) {
                            workQueue.addFirst(subList.popLast());
                        }
                    }
                }
            }
        }

        graph.disposeNodeMap(this.finished);
        graph.disposeNodeMap(this.nodeInfo);
        graph.disposeNodeMap(this.treeEdges);
        graph.disposeNodeMap(this.lowEdges);
        graph.disposeNodeMap(this.dfsNumbers);
        graph.disposeEdgeMap(this.visitedEdges);

        return nodeInfo;
    }

    /**
     * Gives node the number counter and returns the next free number, e.g. a root numbered 1 with
     * two leaf neighbours returns 4. A neighbour still numbered 0 becomes a tree child and hands
     * up a smaller low link; any other neighbour lowers the low link if its number is smaller.
     * Recursion depth follows the longest search path.
     */
    private int assignNumbers(Node node, DfsNodeInfo nodeInfo, int counter) {
        nodeInfo.dfsNumber = counter;
        nodeInfo.lowLink = counter;
        counter++;

        for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();

            Node other = edge.opposite(node);
            DfsNodeInfo otherInfo = (DfsNodeInfo) this.nodeInfo.getObject(other);

            if (otherInfo.dfsNumber == 0) {
                this.treeEdges.setObject(other, edge);
                counter = assignNumbers(other, otherInfo, counter);

                if (otherInfo.lowLink < nodeInfo.lowLink) {
                    nodeInfo.lowLink = otherInfo.lowLink;
                    this.lowEdges.setObject(node, edge);
                }
            } else if (otherInfo.dfsNumber < nodeInfo.lowLink) {
                nodeInfo.lowLink = otherInfo.dfsNumber;
                this.lowEdges.setObject(node, edge);
            }
        }

        return counter;
    }

    /**
     * Prepends each unfinished node met to list, marking it finished and its stored edge consumed,
     * then steps across that edge; the finished node that ends the walk is not added, and every
     * node before it needs an entry in map.
     */
    private void collectPath(Node n, NodeList2 list, NodeMap map) {
        while (!this.finished.getBoolean(n)) {
            Edge e = (Edge) map.getObject(n);
            list.addFirst(n);
            this.finished.setBoolean(n, true);
            this.visitedEdges.setBoolean(e, true);
            n = e.opposite(n);
        }
    }

    class DfsNodeInfo {
        int dfsNumber;
        int lowLink;
    }
}
