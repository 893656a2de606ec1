/*
 * Lays out a tree in two recursive passes that share a node map of subtree extents. measureNode
 * first walks the tree bottom-up and stores each subtree's width and height. arrangeChildren then
 * walks it top-down and uses those extents to set child positions and one-bend edge paths. The
 * role stored for a node under ROLE_KEY picks the shape of both passes: the leaf role puts the
 * children in a column, and other nodes get a row. The map exists only inside layoutCore, and the
 * measuring pass must finish before arrangement reads it.
 */
package layout.tree;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import y.slotmap.ArgumentError;
import qualevio.PlanarDecomposition;
import app.layout.AbstractLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.PathLayoutData;

/**
 * Lays out a tree by placing the children of each node either in a row
 * or in a column, depending on the role registered for the node under ROLE_KEY.
 */
public class CompactTreeLayouter extends AbstractLayouter {
    /**
     * Per-node record kept in metricsMap during a run; width and height hold the extent of the
     * node together with all of its descendants, not just the node box.
     */
    class NodeMetrics {
        double width;  // extent of the subtree
        double height;
        double offsetX;
        double offsetY;
    }

    /**
     * The role markers are plain identity objects and the role tests compare with ==, so a role
     * data provider must return these exact instances.
     */
    public final static Object ROLE_KEY = new Object();
    public final static Object ROLE_BRANCH = new Object();
    public final static Object ROLE_LEAF = new Object();

    /**
     * Both gaps default to 10; siblingGap is used for every horizontal distance and levelGap for
     * every vertical one, in the column and the row arrangement alike.
     */
    private double siblingGap = 10.0;
    private double levelGap = 10.0;
    /**
     * Created at the start of layoutCore and disposed before it returns, so it is only usable
     * during a layout run.
     */
    private NodeMap metricsMap;
    private TreeRootFinder treeHelper;
    /**
     * Stored by layoutCore; the role tests read it, so they work only once a run has set it.
     */
    protected LayoutGraphAdapter graph;

    public void setSiblingGap(double siblingGap) {
        this.siblingGap = siblingGap;
    }

    public double getSiblingGap() {
        return siblingGap;
    }

    public void setLevelGap(double levelGap) {
        this.levelGap = levelGap;
    }

    public double getLevelGap() {
        return levelGap;
    }

    public void layoutCore(LayoutGraphAdapter graph) {
        // Uses the same test as canLayoutCore, so a caller can check a graph first instead of
        // catching the error.
        if (!PlanarDecomposition.isSeriesParallel(graph)) {
            throw new ArgumentError("Graph is not a tree");
        }
        // Old bends are dropped; afterwards only the single bend added by the placement pass
        // remains on each tree edge.
        EdgeLayoutUtils.clearAllBends(graph);
        this.graph = graph;
        // The edges in this list get their paths and directions reversed by the loop at the end,
        // after placement is done.
        EdgeList reversed = PlanarDecomposition.collectEdgesFromSource(graph);
        treeHelper = new TreeRootFinder(graph);
        Node root = treeHelper.getRoot();

        // Measuring must come before arranging, because each placement step reads the stored
        // extent of the child it places.
        metricsMap = graph.createNodeMap();
        measureNode(root);
        arrangeChildren(root);
        graph.disposeNodeMap(metricsMap);

        // The bend list is reversed together with the edge, so the points still run from the
        // edge's new source to its new target.
        while (!reversed.isEmpty()) {
            Edge e = reversed.popEdge();
            EdgeLayoutUtils.reversePath(graph.getEdgePath(e));
            graph.reverseEdge(e);
        }
    }

    public boolean canLayoutCore(LayoutGraphAdapter graph) {
        return PlanarDecomposition.isSeriesParallel(graph);
    }

    /**
     * Tests if the node has the leaf role.
     */
    protected boolean isLeafNode(Node node) {
        DataMap roles = graph.getDataProvider(ROLE_KEY);
        if (roles == null) {
            return false;
        } else {
            return roles.getObject(node) == ROLE_LEAF;
        }
    }

    /**
     * Tests if the node has the branch role; without registered roles every node counts as a branch node.
     */
    protected boolean isBranchNode(Node node) {
        DataMap roles = graph.getDataProvider(ROLE_KEY);
        if (roles == null) {
            return true;
        } else {
            return roles.getObject(node) == ROLE_BRANCH;
        }
    }

    /**
     * A leaf-role node gets a column and a branch-role node gets a row; without a role map every
     * node counts as a branch node. If a role map gives a node neither role, this method moves
     * none of its children or their subtrees.
     */
    void arrangeChildren(Node node) {
        if (isLeafNode(node)) {
            placeChildrenBelow(node);
        } else if (isBranchNode(node)) {
            placeChildrenRight(node);
        }
    }

    /**
     * Uses the column measure for leaf-role nodes and the row measure for all others.
     */
    void measureNode(Node node) {
        if (isLeafNode(node)) {
            computeVerticalExtent(node);
        } else {
            computeHorizontalExtent(node);
        }
    }

    /**
     * Row extent: for a 30x20 node with children of extent 40x10 and 20x30 and both gaps at 10,
     * width = 30 + (40+10) + (20+10) = 110 and height = 20 + 10 + 30 = 60. A node that treeHelper
     * reports as a leaf keeps its own size.
     */
    void computeHorizontalExtent(Node node) {
        NodeMetrics metrics = new NodeMetrics();
        metrics.width = graph.getWidth(node);
        metrics.height = graph.getHeight(node);
        metricsMap.setObject(node, metrics);

        if (!treeHelper.isLeaf(node)) {
            double maxHeight = 0.0;
            double sumWidth = 0.0;
            NodeCursor nc = node.successors();
            while (nc.ok()) {
                Node child = nc.node();
                measureNode(child);
                NodeMetrics childMetrics = (NodeMetrics) metricsMap.getObject(child);
                maxHeight = Math.max(maxHeight, childMetrics.height);
                sumWidth += childMetrics.width + siblingGap;
                nc.next();
            }
            metrics.height = metrics.height + levelGap + maxHeight;
            metrics.width += sumWidth;
        }
    }

    /**
     * Column extent: for the same 30x20 node and children, width = 30 + 10 + 40 = 80 and height =
     * 20 + (10+10) + (30+10) = 80.
     */
    void computeVerticalExtent(Node node) {
        NodeMetrics metrics = new NodeMetrics();
        metrics.width = graph.getWidth(node);
        metrics.height = graph.getHeight(node);
        metricsMap.setObject(node, metrics);

        if (!treeHelper.isLeaf(node)) {
            double maxWidth = 0.0;
            double sumHeight = 0.0;
            NodeCursor nc = node.successors();
            while (nc.ok()) {
                Node child = nc.node();
                measureNode(child);
                NodeMetrics childMetrics = (NodeMetrics) metricsMap.getObject(child);
                maxWidth = Math.max(maxWidth, childMetrics.width);
                sumHeight += childMetrics.height + levelGap;
                nc.next();
            }
            metrics.width = metrics.width + siblingGap + maxWidth;
            metrics.height += sumHeight;
        }
    }

    /**
     * Children go in a column starting one siblingGap right of the node and one levelGap below it.
     * For a node at (0,0) of size 30x20 with both gaps at 10, the first child lands at (40,30); if
     * its subtree is 60 high, the next child lands at y 100.
     */
    void placeChildrenBelow(Node node) {
        NodeMetrics metrics = (NodeMetrics) metricsMap.getObject(node);
        double positionY = graph.getY(node) + graph.getHeight(node) + levelGap;
        double maxX = graph.getX(node) + graph.getWidth(node) + siblingGap;
        EdgeCursor ec = node.outEdges();
        while (ec.ok()) {
            Edge edge = ec.edge();
            Node child = edge.target();

            NodeMetrics childMetrics = (NodeMetrics) metricsMap.getObject(child);
            // The location must be set before recursing, because the recursive call positions the
            // grandchildren from the child's current coordinates.
            graph.setLocation(child, maxX, positionY);
            positionY += childMetrics.height + levelGap;
            arrangeChildren(child);

            PathLayoutData pdo = graph.getEdgePath(edge);
            pdo.clearPoints();
            // A single elbow bend under the parent's center at the child's center height joins the
            // edge vertically out of the parent and horizontally into the child.
            pdo.addPoint(graph.getCenterX(node), graph.getCenterY(child));
            ec.next();
        }
    }

    /**
     * Children go in a row starting one siblingGap right of the node and one levelGap below it,
     * and x advances by each child's subtree width plus siblingGap.
     */
    void placeChildrenRight(Node node) {
        NodeMetrics metrics = (NodeMetrics) metricsMap.getObject(node);
        double positionX = graph.getX(node) + graph.getWidth(node) + siblingGap;
        double maxY = graph.getY(node) + graph.getHeight(node) + levelGap;
        EdgeCursor ec = node.outEdges();
        while (ec.ok()) {
            Edge edge = ec.edge();
            Node child = edge.target();

            NodeMetrics childMetrics = (NodeMetrics) metricsMap.getObject(child);
            graph.setLocation(child, positionX, maxY);
            positionX += childMetrics.width + siblingGap;
            arrangeChildren(child);

            PathLayoutData pdo = graph.getEdgePath(edge);
            pdo.clearPoints();
            // The elbow sits at the child's center x and the parent's center y, so the edge leaves
            // the parent horizontally and enters the child vertically.
            pdo.addPoint(graph.getCenterX(child), graph.getCenterY(node));
            ec.next();
        }
    }
}
