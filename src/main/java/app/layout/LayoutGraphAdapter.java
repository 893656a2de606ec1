/*
 * Adapts a Graph2 for layout code by keeping node boxes, edge bends and labels in per-element
 * layout objects that subclasses supply through the abstract getters, and builds point, size, port
 * and path helpers on top of them. Each reader and writer fetches the layout object again and
 * works on it in place. Edge ports are stored as offsets from the center of their end node, so the
 * port getters add the node's current center and the port setters subtract it, and moving a node
 * carries its ports along. The path helpers join the absolute ports with the stored bends, or
 * split such a list back into ports and bends.
 */
package app.layout;

import java.awt.Rectangle;
import java.util.Vector;

import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import app.path.SegmentIterator;
import app.path.PointPath;
import y.slotmap.BendCursor;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.CandidateList;

public abstract class LayoutGraphAdapter
        extends Graph2
        implements GraphLayoutInterface
 {
    public LayoutGraphAdapter() {
        super();
    }

    /**
     * Every other method reads and writes through the objects these return, so they must be the
     * live stored objects: setters such as setSize change them in place and keep nothing else.
     */
    abstract public NodeGeometry getNodeLayout(Node aNode);
    abstract public PathLayoutData getEdgePath(Edge aPath);
    abstract public NodeLabelLayout[] getNodeLabels(Node aNode);
    abstract public EdgeLabelItem[] getEdgeLabels(Edge aEdge);
    abstract public Node getLabelOwner(NodeLabelLayout aLabel);
    abstract public Edge getEdgeOwner(EdgeLabelItem aEdgeLabel);

    /**
     * The Object-typed variants only cast and forward, so an argument that is not a Node or an
     * Edge throws ClassCastException.
     */
    public NodeGeometry nodeLayoutOf(Object aNode) {
        return getNodeLayout((Node)aNode);
    }

    public PathLayoutData edgePathOf(Object anEdge) {
        return getEdgePath((Edge) anEdge);
    }

    public NodeLabelLayout[] nodeLabelsOf(Object aNode) {
        return getNodeLabels((Node) aNode);
    }

    public EdgeLabelItem[] edgeLabelsOf(Object anEdge) {
        return getEdgeLabels((Edge)anEdge);
    }

    /**
     * The center is the stored x plus half the width, e.g. x 10 and width 30 give 25.
     */
    public double getCenterX(Node aNode) {
        NodeGeometry l = getNodeLayout(aNode);
        return l.getX() + l.getWidth() / 2.0;
    }
    public double getCenterY(Node aNode) {
        NodeGeometry l = getNodeLayout(aNode);
        return l.getY() + l.getHeight() / 2.0;
    }
    public Point2 getCenterPoint(Node aNode) {
        return new Point2(getCenterX(aNode), getCenterY(aNode));
    }
    public double getX(Node aNode) {
        return getNodeLayout(aNode).getX();
    }
    public double getY(Node aNode) {
        return getNodeLayout(aNode).getY();
    }
    public Point2 getLocation(Node aNode) {
        NodeGeometry l = getNodeLayout(aNode);
        return new Point2(l.getX(), l.getY());
    }
    public double getWidth(Node aNode) {
        return getNodeLayout(aNode).getWidth();
    }
    public double getHeight(Node aNode) {
        return getNodeLayout(aNode).getHeight();
    }
    public NodeBox getSize(Node aNode) {
        return new NodeBox(getWidth(aNode), getHeight(aNode));
    }
    public LabelInfo getBounds(Node aNode) {
        return new LabelInfo(getLocation(aNode), getSize(aNode));
    }
    public void setCenter(Node aNode, Point2 aPoint) {
        setCenterAt(aNode, aPoint.getXCoord(), aPoint.getYCoord());
    }

    /**
     * NodeGeometry.setCenter is given the wanted center minus half the current size, e.g. center
     * (50, 40) on a 20 x 10 node passes (40, 35), while setLocation and moveBy pass their
     * coordinates without that shift.
     */
    public void setCenterAt(Node aNode, double poX, double pcY) {
        NodeGeometry l = getNodeLayout(aNode);
        l.setCenter(poX - l.getWidth() / 2.0, pcY - l.getHeight() / 2.0);
    }
    public void setSize(Node aNode, double width, double height) {
        NodeGeometry l = getNodeLayout(aNode);
        l.setSize(width, height);
    }
    public void setSize(Node aNode, NodeBox aSize) {
        setSize(aNode, aSize.getWidth(), aSize.getHeight());
    }
    public void setLocation(Node aNode, double loX, double loY) {
        NodeGeometry l = getNodeLayout(aNode);
        l.setCenter(loX, loY);
    }
    public void setLocation(Node aNode, Point2 aPoint) {
        setLocation(aNode, aPoint.getXCoord(), aPoint.getYCoord());
    }
    /**
     * Puts the node back at the origin, as EdgeLayoutUtils.resetNodePositions does for every node.
     */
    public void resetNode(Node aNode) {
        setLocation(aNode, 0, 0);
    }
    public void moveBy(Node aNode, double xDelta, double yDelta) {
        NodeGeometry l = getNodeLayout(aNode);
        // The deltas are added to the stored x and y; ports follow the node because they are kept
        // relative to its center.
        l.setCenter(l.getX() + xDelta, l.getY() + yDelta);
    }

    /**
     * Copies only the bends, in order, into a new path; the ports are left out, so an edge without
     * bends gives an empty path.
     */
    public PointPath getEdgePathAsList(Edge anEdge) {
        PathLayoutData epl = getEdgePath(anEdge);
        Vector<Point2> pv = new Vector<Point2>(epl.getPointCount());
        for (int i = 0; i < epl.getPointCount(); i++) {
            pv.addElement(epl.getPoint(i));
        }
        return new PointPath(pv);
    }

    public CandidateList getEdgePathAsCollection(Edge anEdge) {
        PathLayoutData epl = getEdgePath(anEdge);
        CandidateList result = new CandidateList();
        for (int i = 0; i < epl.getPointCount(); i++) {
            result.add(epl.getPoint(i));
        }
        return result;
    }

    /**
     * Source port, bends, then target port, all absolute, so the result has at least two points
     * even for an edge without bends.
     */
    public PointPath getPathWithEnds(Edge anEdge) {
        Vector<Object> pv = new Vector<Object>();
        pv.addElement(getSourcePort(anEdge));
        BendCursor it = getEdgePathAsList(anEdge).getCursor();
        while (it.ok()) {
            pv.addElement(it.current());
            it.next();
        }
        pv.addElement(getTargetPort(anEdge));
        return new PointPath(pv);
    }

    public CandidateList getPathWithEndsCollection(Edge anEdge) {
        CandidateList result = new CandidateList();
        result.add(getSourcePort(anEdge));
        BendCursor it = getEdgePathAsList(anEdge).getCursor();
        while (it.ok()) {
            result.add(it.current());
            it.next();
        }
        result.add(getTargetPort(anEdge));
        return result;
    }

    /**
     * Expects the shape getPathWithEnds builds: the first point becomes the source port, the last
     * the target port, and the points between become bends. The loop compares by reference and
     * stops at the first element that is the same object as the last one, so [s, b1, b2, t] stores
     * bends b1 and b2 and target t.
     */
    public void setPath(Edge anEdge, PointPath aPath) {
        PathLayoutData epl = getEdgePath(anEdge);
        epl.clearPoints();
        SegmentIterator it = aPath.getCursor();
        setSourcePort(anEdge, it.currentPoint());
        Point2 terminal = aPath.last();
        it.next();
        while (it.current() != terminal) {
            Point2 l = it.currentPoint();
            epl.addPoint(l.getXCoord(), l.getYCoord());
            it.next();
        }
        setTargetPort(anEdge, terminal);
    }

    /**
     * Same split as setPath for a CandidateList; every element must be a Point2 or the casts fail.
     */
    public void setPathFromCollection(Edge anEdge, CandidateList aCollection) {
        PathLayoutData epl = getEdgePath(anEdge);
        epl.clearPoints();
        BendCursor it = aCollection.cursor();
        setSourcePort(anEdge, (Point2) it.current());
        Point2 terminal = (Point2) aCollection.last();
        // skip source
        it.next();
        while (it.current() != terminal) {
            Point2 l = (Point2) it.current();
            epl.addPoint(l.getXCoord(), l.getYCoord());
            it.next();
        }
        setTargetPort(anEdge, terminal);
    }

    /**
     * Replaces the bends with every point of the path and leaves both ports as they are, unlike
     * setPath, which takes the ends as ports.
     */
    public void setPathPoints(Edge anEdge, PointPath aPath) {
        PathLayoutData epl = getEdgePath(anEdge);
        epl.clearPoints();
        for (SegmentIterator it = aPath.getCursor(); it.ok(); it.next()) {
            Point2 l = it.currentPoint();
            epl.addPoint(l.getXCoord(), l.getYCoord());
        }
    }

    public void setPathPointsFromCollection(Edge anEdge, CandidateList aCollection) {
        PathLayoutData epl = getEdgePath(anEdge);
        epl.clearPoints();
        BendCursor it = aCollection.cursor();
        while (it.ok()) {
            Point2 l = (Point2) it.current();
            epl.addPoint(l.getXCoord(), l.getYCoord());
            it.next();
        }
    }

    public void setEndpoints(Edge anEdge, Point2 start, Point2 end) {
        setSourcePort(anEdge, start);
        setTargetPort(anEdge, end);
    }

    /**
     * Raw stored offset from the source node center, which is null when no port was set;
     * getSourcePort turns it into an absolute point.
     */
    public Point2 getRelativeSourcePort(Edge anEdge) {
     return getEdgePath(anEdge).getSourcePoint();
    }

    public Point2 getRelativeTargetPort(Edge anEdge) {
        return getEdgePath(anEdge).getTargetPoint();
    }

    public void setRelativeSourcePort(Edge anEdge, Point2 aPoint) {
        getEdgePath(anEdge).setSourcePoint(aPoint);
    }

    public void setRelativeTargetPort(Edge anEdge, Point2 aPoint) {
        getEdgePath(anEdge).setTargetPoint(aPoint);
    }

    public Point2 getSourcePort(Edge anEdge) {
        // Worked example: source center (100, 50) and stored offset (10, -10) give port (110, 40).
        Point2 res = getEdgePath(anEdge).getSourcePoint();
        if (res == null) {
            // no port set: use the node center
            return getCenterPoint(anEdge.source());
        } else {
            // edge layouts remember relative ports.
            return new Point2(getCenterX(anEdge.source()) + res.getXCoord(),
                              getCenterY(anEdge.source()) + res.getYCoord());
        }
    }

    public Point2 getTargetPort(Edge anEdge) {
        Point2 res = getEdgePath(anEdge).getTargetPoint();
        if (res == null) {
            // no port set: use the node center
            return getCenterPoint(anEdge.target());
        } else {
            // edge layouts remember relative ports.
            return new Point2(getCenterX(anEdge.target()) + res.getXCoord(),
                              getCenterY(anEdge.target()) + res.getYCoord());
        }
    }

    /**
     * Stores the offset from the node's current center, so a node should be placed before its
     * ports are set; e.g. port (110, 40) on a node centered at (100, 50) stores (10, -10).
     */
    public void setSourcePort(Edge anEdge, Point2 aPortPoint) {
        // edge layouts remember relative ports.
        Point2 portRelative = new Point2(aPortPoint.getXCoord() - getCenterX(anEdge.source()),
                                         aPortPoint.getYCoord() - getCenterY(anEdge.source()));
        getEdgePath(anEdge).setSourcePoint(portRelative);
    }

    public void setTargetPort(Edge anEdge, Point2 aPortPoint) {
        // edge layouts remember relative ports.
        Point2 portRelative = new Point2(aPortPoint.getXCoord() - getCenterX(anEdge.target()),
                                         aPortPoint.getYCoord() - getCenterY(anEdge.target()));
        getEdgePath(anEdge).setTargetPoint(portRelative);
    }

    public EdgeList getEdgeList() {
        // A snapshot: edges added to or removed from the graph later do not change the returned
        // list.
        EdgeList list = new EdgeList();
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            list.add(ec.edge());
        }
    return list;
    }

    /**
     * Spans every node box and every bend; ports are not added on their own, so a port lying
     * outside its node box and all bends is not covered.
     */
    public Rectangle getBoundingBox() {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            Point2 pt = getLocation(nc.node());
            NodeBox nb = getSize(nc.node());
            minX = Math.min(pt.getXCoord(), minX);
            minY = Math.min(pt.getYCoord(), minY);
            maxX = Math.max(pt.getXCoord() + nb.getWidth(), maxX);
            maxY = Math.max(pt.getYCoord() + nb.getHeight(), maxY);
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            BendCursor it = getEdgePathAsList(ec.edge()).getPoints();
            while (it.ok()) {
                Point2 pt = (Point2) it.current();
                minX = Math.min(pt.getXCoord(), minX);
                minY = Math.min(pt.getYCoord(), minY);
                maxX = Math.max(pt.getXCoord(), maxX);
                maxY = Math.max(pt.getYCoord(), maxY);
                it.next();
            }
        }
        // The int casts truncate toward zero, e.g. a minimum x of 2.7 becomes 2 and -2.7 becomes
        // -2.
        return new Rectangle((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
    }

    /**
     * The first point the edge runs to from its source port: its first bend, or the target port.
     */
    public Point2 getFirstBend(Edge anEdge) {
        PathLayoutData path = getEdgePath(anEdge);
        return path.getPointCount() > 0 ? path.getPoint(0) : getTargetPort(anEdge);
    }

    /**
     * The last point the edge runs from to its target port: its last bend, or the source port.
     */
    public Point2 getLastBend(Edge anEdge) {
        PathLayoutData path = getEdgePath(anEdge);
        return path.getPointCount() > 0 ? path.getPoint(path.getPointCount() - 1) : getSourcePort(anEdge);
    }

    /** Moves the edge to the end of the out-edges of its source. */
    public void moveToEnd(Edge anEdge) {
        changeEdge(anEdge, anEdge.source(), anEdge.target());
    }

    /** Moves the edge to the front of the out-edges of its source. */
    public void moveToFront(Edge anEdge) {
        Edge first = anEdge.source().firstOutEdge();
        // The guard skips the call when the edge is already first, which would otherwise place the
        // edge relative to itself.
        if (first != anEdge) {
            changeEdge(anEdge, first, null, BEFORE, AFTER);
        }
    }
}
