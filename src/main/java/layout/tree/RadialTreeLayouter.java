package layout.tree;

import java.util.Arrays;
import java.util.Comparator;

import app.graph.util.Log;
import app.layout.AbstractLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.path.Geometry;
import app.path.Point2;
import qualevio.PlanarDecomposition;
import y.slotmap.ArgumentError;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/**
 * Implements a layouter that builds radial tree layouts. The algorithm
 * is suited for trees with arbitrary outdegree. The layout is
 * performed from the leaves to the root. On each subtree a balancing
 * algorithm trys to align all subtrees so that they don't overlap.
 */

public class RadialTreeLayouter extends AbstractLayouter {
    // Root selection modes
    public static final byte ROOT_MODE_DEFAULT = 0;
    public static final byte ROOT_MODE_ALTERNATE = 1;
    public static final byte ROOT_MODE_SECONDARY = 2;

    // Layout algorithm parameters
    private double maxChildAngle = 340;
    private double leafAngle = 360;
    private double baseDistance = 40;
    private boolean useAverageSize = false;
    private double spacingFactor = 0.5;
    
    // Layout data
    private NodeInfo[] nodeInfos;
    protected LayoutGraphAdapter graph;

    /** Specify root node selection algorithm */
    public void setRootSelectionMode(byte mode) {
    	this.rootSelectionMode = mode;
    }
    /** Get root node selection algorithm */
    public byte getRootSelectionMode() {
    	return this.rootSelectionMode;
    }
    private byte rootSelectionMode = ROOT_MODE_DEFAULT;

    /** Set the maximum angles that the children of one node are 
     * allowed to cover. It must be at least one degree, but less
     * than 360 so that there is always a gap between two subtrees. */ 
    public void setMaxChildAngle(int angle) {
        if (angle < 1)
            angle = 1;
        else if (angle > 359)
            angle = 359;

        maxChildAngle = angle;
    }
    /** Set the angle that a leaf can cover. It must be at least one
     * degree but less than 360 to preserve a gap. */
    public void setLeafAngle(int angle) {
        if (angle < 1)
            angle = 1;
        else if (angle > 359)
            angle = 359;

        leafAngle = angle;
    }

    /** Get the angle that a leaf can cover */
    public int getLeafAngle() {
        return (int)leafAngle;
    }
    /** Get the maximum angle that the children of a node can cover */
    public int getMaxChildAngle() {
        return (int)maxChildAngle;
    }
    /** Specify whether actual node sizes should be used, or if a fixed
     * average size should be used for all nodes. Defaults to false.
     */
    public void setUseAverageSize(boolean avg) {
        useAverageSize = avg;
    }
    /** Return current node size parameter */
    public boolean isUseAverageSize() {
        return useAverageSize;
    }
    /** Set the spacing factor. The layouter scales the radii at which
     * trees are placed around their ancestor. In each step, the radii
     * are multiplied by (1 + spacing factor), so a higher value results
     * in faster but less dense layouts.
     * Must be greater than zero, not greater than 1.
     */
    public void setSpacingFactor(double factor) {
        if (factor <= 0)
            factor = 0.05;
        if (factor > 1.0)
            factor = 1.0;
        spacingFactor = factor; 
    }
    /** Get spacing factor, see {@link #setSpacingFactor(double)} */
    public double getSpacingFactor() {
        return spacingFactor;
    }
    
    /** Set the base distance of children from their parent */
    public void setBaseDistance(int d) {
        baseDistance = d;
    }
    
    /** Get the base distance of children from the parent node, affects
     * the radius of child subtrees.
     */
    public int getBaseDistance() {
        return (int)baseDistance;
    }
    
    /** This is the default layout method. It will layout the graph
     * with the radial algorithm.
     */
    public void layoutCore(LayoutGraphAdapter graph) {
        // Rejects the graph before any layout state is touched, so a failed call leaves nodeInfos
        // and the graph as they were.
        if (!PlanarDecomposition.isSeriesParallel(graph)) {
            throw new ArgumentError("Graph is not a tree");
        }
        // Must be set before selectRoot and getNodeRadius, which both read this.graph.
        this.graph = graph; 
        Node root = selectRoot();
        // The returned edges are turned back by reverseEdge once placement is
        // done.
        EdgeList treeEdges = PlanarDecomposition.collectEdgesFrom(graph, root);
        EdgeLayoutUtils.clearAllBends(graph);
        
        // initialize node infos with their radius
        nodeInfos = new NodeInfo[graph.nodeCount()];
        for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
            Node n = nodes.node();
            if (n == root) {
                setNodeInfo(n, new NodeInfo(baseDistance));
            } else {
                // A child's radius is its distance from the parent: base distance plus the radius
                // of its first predecessor. Example: base 40 and a 20x20 parent give 40 + 1.41 *
                // 10 = 54.1.
                setNodeInfo(n, new NodeInfo(baseDistance + this.getNodeRadius(n.predecessors().node())));
            }
        }
        // Order matters: layoutSubtree computes offsets relative to each parent bottom-up. The
        // root is then fixed at the origin, and placeNodes turns offsets into absolute centers
        // top-down.
        layoutSubtree(root);
        this.graph.setCenterAt(root, 0, 0);
        placeNodes(root);
        // Finally, turn the reversed edges back
        while (!treeEdges.isEmpty())
            graph.reverseEdge(treeEdges.popEdge());
    }
    public boolean canLayoutCore(LayoutGraphAdapter graph) 
    	{ return PlanarDecomposition.isSeriesParallel(graph); } 

    protected NodeInfo getNodeInfo(Node n) {
        return nodeInfos[n.index()];
    }
    
    protected Node selectRoot() {
    	switch (rootSelectionMode) {
    	default:
    	case ROOT_MODE_DEFAULT:
			// Unknown mode values fall through from default to this case.
			return PlanarDecomposition.findSource(graph);

    	case ROOT_MODE_ALTERNATE:
			return PlanarDecomposition.findRoot(graph);

		case ROOT_MODE_SECONDARY:
			return PlanarDecomposition.findCenter(graph);
	}
    }
    
    /** This method should balance the children of parent such that no
     * subtree collides with any other subtree.
     */
    protected void balanceChildren(Node parent) {
        
        // get angle that children may cover
        double availableAngle = getAvailableAngle(parent);
        
        // compute angle sum
        double angleSum;
        // Each pass moves every child outward by (1 + spacingFactor), e.g. 40, 60, 90 for factor
        // 0.5. Shapes seen from farther away cover smaller angles, so the sum shrinks until it
        // fits. A factor of zero would leave the radii unchanged, which is why setSpacingFactor
        // maps it to 0.05.
        while (true) {
            angleSum = computeAngleSum(parent);
            // Enlarge children if angle sum to high
            if (angleSum > availableAngle) {
                for (NodeCursor i = parent.successors(); i.ok(); i.next()) {
                    Node child = i.node();
                    NodeInfo ci = getNodeInfo(child);
                    ci.radius *= (1.0 + spacingFactor);
                }
            } else {
                break;
            }
        }
        
        // shift slopes so that balanced children can be placed
        double averageSlope = (availableAngle - angleSum) / (2 * parent.outDegree());
        double checkSum = 0;
        for (NodeCursor i = parent.successors(); i.ok(); i.next()) {
            NodeInfo ci = getNodeInfo(i.node());
            ci.leftSlope += averageSlope;
            ci.rightSlope += averageSlope;
            checkSum += ci.leftSlope + ci.rightSlope;
        }
        
        reorderEdges(parent);
    }

    /**
     * Orders edges by the angle sum of their target subtree, ascending; equal sums compare as 0.
     */
    class AngleComparator implements Comparator  {
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge)o1;
            Edge e2 = (Edge)o2;
            Node n1 = e1.target();
            Node n2 = e2.target();
            double diff = getNodeInfo(n1).getAngleSum() - getNodeInfo(n2).getAngleSum();
            if (diff > 0)
                return 1;
            if (diff < 0)
                return -1;
            return 0;
        }
        
    }

    /** Reorder the edges of the given parent by the angle sums of
     * their subtrees, smallest first, alternating between both ends.
     */
    protected void reorderEdges(Node parent) {
        // Sort edges by the angle sum of their subtrees
        Edge edges[] = new Edge[parent.outDegree()];
        int i = 0;
        for (EdgeCursor ei = parent.outEdges(); ei.ok(); ei.next()) {
            edges[i] = ei.edge();
            i++;
        }
        Arrays.sort(edges, new AngleComparator());
        // move edges according to their order
        for (i = 0; i < edges.length; i++) {
            graph.moveToEnd(edges[i]);
        }
        for (i = 0; i < edges.length; i += 2) {
            graph.moveToFront(edges[i]);
        }
        i = edges.length - 1;
        // Starts from the highest odd index. With one edge i becomes -1, and with none it stays -1
        // (Java's -1 % 2 is -1), so the loop is skipped.
        if (i % 2 == 0)
            i--;
        for (; i > 0; i -= 2) {
            graph.moveToFront(edges[i]);
        }
    }
    
    /** Get the angle covered by children */
    protected double getAvailableAngle(Node n) {
        double angle;
        if (n.inDegree() == 0) {
            // no parent, it is free to use 360 degrees
            angle = leafAngle;
        } else {
            if (n.outDegree() == 2) {
                // Give max 180 degree to a node with two children
                angle = angle = Math.min(180, maxChildAngle);
            } else {
                //  All other nodes can use up to the max degree
                angle = maxChildAngle;
            }
        }    
        return angle;
    }
    /** Compute the sum of all angles covered by the children */
    protected double computeAngleSum(Node n) {
        // Compute slope of each child subtree
        double angleSum = 0.0;
        
        // Unused when the loop runs over no children; an empty parent yields 0.
        double distance = getNodeRadius(n);
        
        for (EdgeCursor i = n.outEdges(); i.ok(); i.next()) {
            NodeInfo ci = getNodeInfo(i.edge().target());    
            
            double maxSlopeLeft = 0.0;
            double maxSlopeRight = 0.0;

            // Position of the parent relative to the subtree shape
            double px = -ci.radius, 
            py = ci.offsetY;
            
            // Compute angle for left side
            
            // start with up the digonal as slope
            maxSlopeLeft = 1.0;
            CandidateList poly = ci.shape;
            ListCell proot = poly.firstCell();
            Point2 proc = (Point2)proot.getValue(), last = null;
            while (maxSlopeLeft > maxSlopeRight) {
                last = proc;
                proot = poly.cyclicSucc(proot);
                proc = (Point2)proot.getValue();
                maxSlopeRight = (proc.getYCoord() - last.getYCoord()) / 
                    (proc.getXCoord() - last.getXCoord());
                maxSlopeLeft = (last.getYCoord() - py) / 
                    (last.getXCoord() - px);
            }

            ci.leftSlope = -Geometry.toDegrees(Math.atan(maxSlopeLeft));
            // It is possible that the leftmost point is repeated, so 
            // skip forward while the next point has the same x 
            ListCell proroot = poly.firstCell();
            proc = (Point2)proroot.getValue(); 
            while (((Point2)proroot.getNext().getValue()).getXCoord() == proc.getXCoord()) {
                proroot = proroot.getNext();
                proc = (Point2)proroot.getValue(); 
            }
            
            // Starts at -1.0 < 0 to enter the loop, then walks backward around the shape for the
            // tangent on the other side.
            maxSlopeLeft = -1.0;
            maxSlopeRight = 0.0;

            // Compute angle for right side
            while (maxSlopeLeft < maxSlopeRight) {
                last = proc;
                proroot = poly.cyclicPred(proroot);
                proc = (Point2)proroot.getValue();
                maxSlopeRight = (proc.getYCoord() - last.getYCoord()) / 
                    (proc.getXCoord() - last.getXCoord());
                maxSlopeLeft = (last.getYCoord() - py) / 
                    (last.getXCoord() - px);
            }

            ci.rightSlope = Geometry.toDegrees(Math.atan(maxSlopeLeft));

            angleSum += ci.leftSlope + ci.rightSlope;
        }        
        return angleSum;
        
    }
    /** Associate given node info to the given node */
    void setNodeInfo(Node node, NodeInfo info) {
        nodeInfos[node.index()] = info;
    }
    

    /** Set info for a leaf with the given radius */
    void setLeafGeometry(Node node) {
        NodeInfo info = getNodeInfo(node);
        
        // The leaf is a square of side 2 * radius with one corner at (0,0) and the node center in
        // the middle. Example: 20x20 with actual sizes gives side 28.2 and offsets 14.1.
        CandidateList shape = new CandidateList();
        double nodeSize = 2 * getNodeRadius(node);
        shape.add(new Point2(0, 0));
        shape.add(new Point2(0, nodeSize));
        shape.add(new Point2(nodeSize, nodeSize));
        shape.add(new Point2(nodeSize, 0));
        info.shape = shape;
        info.offsetX = nodeSize / 2;
        info.offsetY = nodeSize / 2;
    }
    void computeBounds(Node n) {
        // Compute bounds for a subtree with convex hull
        if (n.outDegree() == 0) {
            setLeafGeometry(n);
            return;
        } else {
            NodeInfo info = getNodeInfo(n);
            double radius = getNodeRadius(n);
            // root geometry
            CandidateList poly = new CandidateList();
            // Square of side 2 * radius centered on the subtree root, which is the origin here.
            poly.add(new Point2(-radius, -radius));
            poly.add(new Point2(-radius, radius));
            poly.add(new Point2(radius, -radius));
            poly.add(new Point2(radius, radius));
            // add shapes of each child
            for (NodeCursor i = n.successors(); i.ok(); i.next()) {
                // Child shapes have already been moved into this node's frame by layoutSubtree, so
                // they can be appended as they are.
                poly.addAll(getNodeInfo(i.node()).shape);
            }
            // Compute convex hull
            
            CandidateList hull = Geometry.convexHull(poly);
            
            // Compute bounding box
            double left = 0, bottom = 0, right = 0, top = 0;
            left = bottom =  Double.MAX_VALUE;
            right = top = - Double.MAX_VALUE;
            for (BendCursor i = hull.cursor(); i.ok(); i.next()) {
                Point2 p = (Point2)i.current();
                if (p.getXCoord() < left)
                    left = p.getXCoord();
                if (p.getXCoord() > right)
                    right = p.getXCoord();
                if (p.getYCoord() < bottom)
                    bottom = p.getYCoord();
                if (p.getYCoord() > top)
                    top = p.getYCoord();
            }
            double w = right - left, 
            h = top - bottom;
            
            // Shift hull into box
            CandidateList hull2 = new CandidateList();
            // Shifts all points so the box's minimum corner is (0,0). The root, formerly at the
            // origin, lands at (-left, -bottom), e.g. (30, 10) for left -30 and bottom -10.
            for (BendCursor i = hull.cursor(); i.ok(); i.next()) {
                Point2 p = (Point2)i.current();
                hull2.add(new Point2(p.getXCoord() - left, p.getYCoord() - bottom));
            }
            hull = hull2;
            // computeAngleSum walks the hull from its leftmost point on, so the hull starts there.
            while (((Point2) hull.first()).getXCoord() > 0) {
                hull.addLast(hull.pop());
            }
            
            info.shape = hull;
            info.offsetX = -left;
            info.offsetY = -bottom;
        }
    }
    /** Layout subtree with root n. Compute bounds, balance children
     * and move them to new coordinates.
     */
    void layoutSubtree(Node n) {
        // compute bounds of subgraph, they are used for balancing
        if (n.outDegree() == 0) {
            computeBounds(n);
        } else {
            // Layout subgraphs
            for (NodeCursor i = n.successors(); i.ok(); i.next()) {
                // Children are laid out first because computeAngleSum and computeBounds read their
                // finished shapes.
                layoutSubtree(i.node());
            }
            balanceChildren(n);
            // Move subtrees to new location
            double childAngles = 0;
            for (NodeCursor i = n.successors(); i.ok(); i.next()) {
                NodeInfo info = getNodeInfo(i.node());
                // Compute the direction of this subtree from the angles
                // already used by the previous subtrees
                double subAngle = 180 - ((360 - getAvailableAngle(n)) / 2) - childAngles - (info.rightSlope + info.ownAngle);
                childAngles += info.getAngleSum();
                double angSin, angCos;
                {
                    // Compute sin and cos of angle
                    double angle = Geometry.toRadians(subAngle);
                    angSin = Math.sin(angle);
                    angCos = Math.cos(angle);
                }
                for (ListCell cell = info.shape.firstCell(); cell != null; cell = cell.getNext()) {
                    Point2 point = (Point2)cell.getValue();
                    // First, shift point so that root node is centered in origin
                    double px = point.getXCoord() + info.radius;
                    double py = point.getYCoord() - info.offsetY;
                    // Then, rotate by the subtree angle
                    double rx, ry;
                    rx = px * angCos - py * angSin;
                    ry = px * angSin + py * angCos;
                    cell.setValue(new Point2(rx, ry));
                }
                // Compute offset
                double offset = info.offsetX + info.radius;
                double dy = 0.0;
                info.offsetX = offset * angCos;
                info.offsetY = offset * angSin;
            }
            // Runs after all children are rotated. It overwrites only this node's shape and
            // offsets; the children keep their parent-relative offsets for placeNodes.
            computeBounds(n);
        }        
    }
    
    
    void placeNodes(Node root) {
        Point2 rootLocation = graph.getCenterPoint(root);
        // Direction from the parent to this node. Children were laid out around the +x axis, so
        // their offsets are rotated into that direction; for the root no rotation is done.
        double angle = 0;
        if (root.inDegree() > 0) {
            // compute angle to parent
            Node parent = root.predecessors().node();
            Point2 parentLocation = graph.getCenterPoint(parent);
            angle = Math.PI + Math.atan2(parentLocation.getYCoord() - rootLocation.getYCoord(),
                                         parentLocation.getXCoord() - rootLocation.getXCoord());
        }
        
        for (NodeCursor i = root.successors(); i.ok(); i.next()) {
            Node n = i.node();
            
            NodeInfo info = getNodeInfo(n);
            
            if (angle != 0) {
                double ca = Math.cos(angle);
                double sa = Math.sin(angle);
                double ox = info.offsetX * ca - (info.offsetY * sa);
                double oy = info.offsetX * sa + info.offsetY * ca;
                
                
                // Offsets are overwritten in place, so a second placeNodes call without a fresh
                // layoutSubtree would rotate them again.
                info.offsetX = ox;
                info.offsetY = oy;
            }
            
            // The parent's center must already be set, which is why recursion follows placement
            // (pre-order).
            graph.setCenterAt(n, rootLocation.getXCoord() + info.offsetX,
                                 rootLocation.getYCoord() + info.offsetY);
            
            placeNodes(n);
        }
        
    }
    
    double getNodeRadius(Node n) {
        double radius;
        
        if (useAverageSize) {
            // Example for 30x10: average gives (30 + 10) / 4 = 10, while actual size gives 1.41 *
            // 15 = 21.15.
            radius = (graph.getWidth(n) + graph.getHeight(n)) / 4;
        } else {
            // about sqrt(2) times half of the larger node side
            radius = (1.41 * (Math.max(graph.getWidth(n), graph.getHeight(n)) / 2));
        }
        return radius;
    }
 
    void printDebugInfo(Graph2 graph, Object header, EdgeMap edgeMap, 
                        NodeMap nodeMap) {
        Log.debug(header);
        Log.debug("nodes: " + graph.nodeCount());
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            Log.debug(n + " inAngle: " + 
                nodeMap.getObject(n));
            for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                Node target = e.target();
                Log.debug(" >edge to " + target + " outAngle: " +
                    edgeMap.getObject(e));
            }
        }
    }
    /**
     * One entry per node, reused across the bottom-up and top-down passes.
     */
    public static class NodeInfo {
        /** Outer border of the locally laid out tree. 
         * This is not the bounding box. */
        CandidateList shape;

        /** Angles covered by the subtree on either side of the
         * line from the parent, in degrees.
         */
        public double leftSlope;
        public double rightSlope;
        /** Additional angle covered by the subtree. */
        public double ownAngle;
        /** Radius of this tree */
        public double radius;

        /** Offset of the subtree root, derived from the bounding
         * convex hull.
         */
        double offsetX;
        double offsetY;
        

        NodeInfo(double radius) {
            super();
            this.radius = radius;
            this.shape = new CandidateList();
        }
        
        /**
         * Total angle this subtree needs at its parent, in degrees.
         */
        public double getAngleSum() {
            return leftSlope + rightSlope + ownAngle;
        }
    }
}
