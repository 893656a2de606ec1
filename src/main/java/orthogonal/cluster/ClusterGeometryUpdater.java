/*
 * Writes final positions back to the layout graph once the orthogonal stages are done. run first
 * resizes and recentres each cluster node around the points of its border edges, found by walking
 * the cluster tree. It then rebuilds each edge in the shared edge list from the paths of its
 * segments. An edge that was split at a zero-size node is rebuilt from the segments of both
 * halves, so it gets one point list from source to target. The routing context, adapter, tree and
 * edge list all belong to the caller.
 */
package orthogonal.cluster;

import app.path.Point2;
import app.path.SegmentIterator;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;
import app.dual.RoutingContext;
import tree.GraphTree;
import tree.MappedNode;
import tree.NodeVisitor;
import tree.Traversal;
import tree.TreeNode;

public class ClusterGeometryUpdater {
    
    /**
     * Its graph must be a LayoutGraphAdapter, because the constructor casts it; any other graph
     * type throws ClassCastException there.
     */
    private RoutingContext workGraph;
    private LayoutGraphAdapter graphAdapter;
    private GraphTree nodeInfo;
    private EdgeList bendEdges;

    public ClusterGeometryUpdater(RoutingContext workGraph, EdgeList bendEdges) {
        this.workGraph = workGraph;
        this.graphAdapter = (LayoutGraphAdapter) this.workGraph.getGraph();
        this.nodeInfo = this.workGraph.getSettings();
        this.bendEdges = bendEdges;
    }

    /**
     * Entry point used by NodeSplitter.cleanup; each call creates a new instance and runs it once.
     */
    public static void apply(RoutingContext workGraph, EdgeList bendEdges) {
    	new ClusterGeometryUpdater(workGraph, bendEdges).run();
    }
    
    public void run() {
        // computeBounds reads border edge paths as the layout left them; only after that does
        // updateNodes rewrite the paths of the edges in bendEdges.
        computeBounds();
        updateNodes();
    }
    
    /**
     * Rebuilds the path of every edge from the paths of its segments.
     */
    private void updateNodes() {
        EdgeCursor edges0 = bendEdges.edges();
        while (edges0.valid()) {
            EdgeList splits;
            EdgeList segments = new EdgeList();

            Edge e = edges0.current();

            // Edges not yet marked visited are first passed to addBendNode on the adapter.
            if (!graphAdapter.isVisited(e)) {
                graphAdapter.addBendNode(e);
            }

            // A non-null list means insertBendNodes replaced this edge with two halves that meet
            // at a zero-size node; otherwise the edge's own segments are used.
            splits = workGraph.getSplitEdges(e);
            CandidateList clCandidates;
            if (splits != null) {
                // Points of the first half, which runs from the source to the split node, come
                // first and the second half's follow, so the list runs from source to target.
                clCandidates = gatherNodes(splits.firstEdge());
                clCandidates.addAll(gatherNodes(splits.lastEdge()));
            } else {
                clCandidates = gatherNodes(e);
            }

            // The first gathered point is set as the source port and the last as the target port.
            // Both are then removed so that only the inner points become path points.
            graphAdapter.setSourcePort(e, (Point2) clCandidates.firstPoint());
            graphAdapter.setTargetPort(e, (Point2) clCandidates.lastPoint());

            clCandidates.removeCell(clCandidates.firstCell());
            clCandidates.removeCell(clCandidates.lastCell());

            // For a gathered list [s, b1, b2, t], the ports become s and t and the path points
            // become b1 and b2; with only two points gathered, no path points remain.
            graphAdapter.setPathPointsFromCollection(e, clCandidates);

            edges0.next();
        }
    }

    /**
     * The result starts with the owner point of the first segment, then holds every path point of
     * each segment in order, and ends with the last segment's target port. If there is a payload
     * node, it supplies the segment list, with moved segments dropped; otherwise the edge's own
     * list is used; if neither exists, the edge is its own single segment.
     */
    private CandidateList gatherNodes(Edge e) {
        CandidateList clCandidate = new CandidateList();
        EdgeList segments = null;
        Edge n = workGraph.getPayloadNode(e);

        if (n != null) {
            segments = workGraph.getEdgeList(n);
            EdgeCursor ec = segments.edges();
            while (ec.valid()) {
                Edge enew = ec.current();
                // Moved segments are removed from the context's stored list itself, so later
                // lookups also see the list without them.
                if (workGraph.isMoved(enew)) {
                    segments.remove(enew);
                }
                ec.next();
            }
        } else {
            segments = workGraph.getEdgeList(e);
        }

        // The one-edge fallback gives the cursor below a non-empty list when no segment list was
        // recorded.
        if (segments == null) {
            segments = new EdgeList(e);
        }

        EdgeCursor ec = segments.edges();
        ec.toFirst();
        clCandidate.add(graphAdapter.getNodeOwner(ec.current()));
        while (ec.valid()) {
            Edge base = ec.current();

            clCandidate.addAll(graphAdapter.getEdgePathAsCollection(base));
            ec.next();
        }
        ec.toLast();
        clCandidate.addNode(graphAdapter.getTargetPort(ec.current()));
        return clCandidate;
    }

    /**
     * Sets the bounds of every cluster node to the box around its border edges.
     */
    private void computeBounds() {
    	Traversal.traverse(new BoundsCalculator(), nodeInfo);
    }
    
    /**
     * Skips the root and every leaf, so only inner tree nodes, whose keys are cluster nodes, get
     * new bounds.
     */
    private class BoundsCalculator implements NodeVisitor {

        public void visit(TreeNode node) {
            if (node.isRoot()) {
                return;
            }
    
            if (node.isLeaf()) {
                return;
            }
    
            Node n = ((MappedNode) node).getKey();
            graphAdapter.clearBounds(n);
    
            // These start values let the first point seen set both the minimum and the maximum on
            // each axis.
            double minx = Double.MAX_VALUE;
            double miny = Double.MAX_VALUE;
            double maxx = -Double.MAX_VALUE;
            double maxy = -Double.MAX_VALUE;
    
            // loop over all border edges of the node
            EdgeCursor ec = workGraph.getBorder(n).edges();
            while (ec.valid()) {
                Edge e = ec.current();
    
                // loop over all points of the edge path
                SegmentIterator segments = graphAdapter.getEdgePath(e).getSegments();
                while (segments.valid()) {
                    double x = segments.current().getXCoord(); 
                    double y = segments.current().getYCoord();
                    if (x < minx) {
                        minx = x;
                    }
    
                    if (x > maxx) {
                        maxx = x;
                    }
    
                    if (y < miny) {
                        miny = y;
                    }
    
                    if (y > maxy) {
                        maxy = y;
                    }
                    segments.next();
                }
                ec.next();
            }
    
            // Example: border points spanning x 10 to 110 and y 20 to 70 give a size of 100 by 50
            // and a centre at (60, 45).
            graphAdapter.setSize(n, maxx - minx, maxy - miny);
            // The middle of the box is passed as the centre.
            graphAdapter.setCenterAt(n, (minx + maxx) / 2, (miny + maxy) / 2);
        }
    }

}
