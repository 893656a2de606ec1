/*
 * Computes a tree layout one subtree at a time. layoutSubtree takes the shapes of a node's
 * children, packs them in a stack or a row depending on the node alignment, shifts the parent
 * relative to them by the parent placement, and merges everything into the parent's SubtreeShape.
 * Each child is pushed against the accumulated border envelope of the children placed before it.
 * Once packing is done, applyEdgeStyle writes the bends of every child edge, and placeEdgePorts
 * adds target points to the edge entering the root according to its port constraint.
 * getSortComparator orders child edges along the axis the children are packed on.
 */
package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NumericValue;
import app.layout.PathLayoutData;
import app.path.Envelope;
import app.path.Point2;

public class TreeLayouter2 extends AbstractEdgeRouter implements EdgeRouter,Cloneable {

    /**
     * Alignment values: TOP and BOTTOM put the children in a row, CENTER and LEFT stack them.
     * getPortMode returns the same value, and placeEdgePorts switches on it.
     */
    public final static byte ALIGN_CENTER = (byte) 1;
    public final static byte ALIGN_LEFT = (byte) 3;
    public final static byte ALIGN_BOTTOM = (byte) 2;
    public final static byte ALIGN_TOP = (byte) 0;
    /**
     * Parent placement values, read by the switch at the end of each packing branch of
     * layoutSubtree; any value not listed there is handled like PLACE_CENTER.
     */
    public final static byte PLACE_BELOW = (byte) 0;
    public final static byte PLACE_TOP = (byte) 1;
    public final static byte PLACE_CENTER = (byte) 2;
    public final static byte PLACE_MIDDLE = (byte) 3;
    public final static byte PLACE_END = (byte) 4;
    public final static byte PLACE_START = (byte) 5;
    /**
     * POLYLINE leaves edge paths untouched and turns off port placement, ORTHOGONAL writes one
     * bend and STRAIGHT writes two; any other value clears the bends and writes none.
     */
    public final static byte EDGE_STRAIGHT = (byte) 1;
    public final static byte EDGE_ORTHOGONAL = (byte) 2;
    public final static byte EDGE_POLYLINE = (byte) 3;
    public final static byte EDGE_ROUTED = (byte) 4;
    /**
     * The gap fields have no initial value; every constructor chain ends in the five-argument
     * constructor, which sets them.
     */
    private double verticalGap;
    private double horizontalGap;
    private byte nodeAlignment = ALIGN_TOP;
    private byte parentPlacement = PLACE_CENTER;
    private byte edgeStyle = EDGE_STRAIGHT;
    /**
     * Shared comparators; xComparator is built with byX true, which in CoordinateComparator orders
     * edges by the center y of their targets.
     */
    private final static Comparator xComparator = new CoordinateComparator(true);
    private final static Comparator yComparator = new CoordinateComparator(false);

    /**
     * Constructs a new TreeLayouter2 instance
     * with ALIGN_TOP node alignment,
     * PLACE_CENTER parent node placement,
     * EDGE_STRAIGHT edge style,
     * a vertical gap of 40.0 and a horizontal gap of 40.0.
     */
    public TreeLayouter2() {
        this(ALIGN_TOP, PLACE_CENTER, EDGE_STRAIGHT, 40.0, 40.0);
    }
    /**
     * Constructs a new TreeLayouter2 instance
     * with the specified node alignment, vertical gap and horizontal gap,
     * PLACE_CENTER parent node placement and
     * EDGE_STRAIGHT edge style
     */
    public TreeLayouter2(byte nodeAlignment, double verticalGap, double horizontalGap) {
        this(nodeAlignment, PLACE_CENTER, EDGE_STRAIGHT, verticalGap, horizontalGap);
    }

    /**
     * Constructs a new TreeLayouter2 instance
     * with the specified node alignment,
     * parent node placement,
     * vertical gap and horizontal gap
     * and EDGE_STRAIGHT edge style.
     */
    public TreeLayouter2(byte nodeAlignment, byte parentPlacement, double verticalGap, double horizontalGap) {
        this(nodeAlignment, parentPlacement, EDGE_STRAIGHT, verticalGap, horizontalGap);
    }

    /**
     * Constructs a new TreeLayouter2 instance
     * with the specified node alignment,
     * parent node placement,
     * edge style,
     * vertical gap and horizontal gap.
     */
    public TreeLayouter2(byte nodeAlignment, byte parentPlacement, byte edgeStyle, double verticalGap, double horizontalGap) {
        // Values are stored unchecked. An alignment outside the four constants takes the stacking
        // branch with the ALIGN_LEFT moves and adds no port points.
        super();
        this.nodeAlignment = nodeAlignment;
        this.parentPlacement = parentPlacement;
        this.edgeStyle = edgeStyle;
        this.verticalGap = verticalGap;
        this.horizontalGap = horizontalGap;
    }

    /**
     * Lays out the subtree hanging off the specified node and returns its shape.
     */
    protected SubtreeShape layoutSubtree(Node root, byte portSide) {
        // Geometry of the root node box, used at the end for edge styling and for placing ports on
        // the incoming edge.
        NodeGeometry ng = layoutGraph.nodeLayoutOf(root);
        SubtreeShape subtree;
        // A leaf's shape holds just its own node, but it still gets port points if it has an
        // incoming edge.
        if (root.outDegree() == 0) {
            //only a leaf node
            subtree = createShape(root);
        } else {
            SubtreeShape childEnvelope = null;
            subtree = createShape(root);
            // nodeBox is taken before the parent moves. In the stacking branch the parent first
            // moves only in x and the final switch reads only nodeBox y values; the row branch
            // swaps the two axes, so each switch reads the axis the earlier move did not touch.
            Rectangle2D nodeBox = subtree.getBounds();

            // Every alignment other than TOP and BOTTOM takes this stacking branch.
            if (nodeAlignment != ALIGN_BOTTOM && nodeAlignment != ALIGN_TOP) {
                // children are stacked one below the other
                Envelope childBounds = new Envelope(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0);
                // The envelope built just above covers the whole double range at 0.0 and is the
                // common reference line: the parent is moved half a horizontalGap to one side of
                // it and each child half a gap to the other, so parent and children end up
                // horizontalGap apart.
                boolean trivialA = (nodeAlignment == ALIGN_CENTER);
                Envelope placed = null;
                int d = 0;
                double center = 0.0;
                // Index of the middle child: with 3 children cidx is 1, and with 4 children cidx
                // is 1 and children 1 and 2 are averaged.
                int cidx = (root.outDegree() % 2) == 1 ? (root.outDegree() - 1) / 2 : (root.outDegree()) / 2 - 1;
                boolean even = (root.outDegree() % 2) == 0;
                if (trivialA) {
                    double aCurX = -childBounds.minimumGapTo(subtree.getBorderLine(3));
                    subtree.move(aCurX + horizontalGap * 0.5, 0.0);
                } else {
                    double aCurX = subtree.getBorderLine(1).minimumGapTo(childBounds);
                    subtree.move(aCurX - horizontalGap * 0.5, 0.0);
                }

                Edge e = root.firstOutEdge();
                while (e != null) {
                    // The child's shape is fetched here, not computed, so the child subtree must
                    // already have been laid out.
                    SubtreeShape ca = getSubtreeShape(e.target());
                    if (trivialA) {
                        double ax = ca.getBorderLine(1).minimumGapTo(childBounds);
                        ca.move(ax - horizontalGap * 0.5, 0.0);
                    } else {
                        double ax = -childBounds.minimumGapTo(ca.getBorderLine(3));
                        ca.move(ax + horizontalGap * 0.5, 0.0);
                    }
                    // The connector's end x is set to 0, the reference line, so each child edge
                    // ends at the line between parent and children.
                    ca.setConnector(ca.getConnectorX(), ca.getConnectorY(), 0.0, ca.getConnectorY());

                    // placed collects the lower borders of the stacked children; each later child
                    // moves along y until its upper border clears them by verticalGap, so children
                    // stack in out-edge order.
                    if (placed == null) {
                        placed = ca.getBorderLine(2);
                    } else {
                        double apy = -placed.minimumGapTo(ca.getBorderLine(0));
                        ca.move(0.0, apy + verticalGap);
                        placed.maximumInPlace(ca.getBorderLine(2));
                    }
                    // The first child's shape object is the accumulator, so merging later children
                    // into it also changes that first child's shape.
                    if (childEnvelope == null) {
                        childEnvelope = ca;
                    } else {
                        childEnvelope.mergeWith(ca);
                    }
                    // With 4 children whose connectors sit at y 10, 50, 90 and 130, center becomes
                    // (50 + 90) / 2 = 70; PLACE_MIDDLE uses this value.
                    if (even) {
                        if (d == cidx) {
                            center = ca.getConnectorY();
                        } else if (d == (cidx + 1)) {
                            center = (center + ca.getConnectorY()) * 0.5;
                        }
                    } else {
                        if (d == cidx) {
                            center = ca.getConnectorY();
                        }
                    }
                    // Old bends are cleared here; new ones are written by applyEdgeStyle after the
                    // parent has been placed.
                    clearEdgeBends(null, ca, e);
                    e = e.nextOutEdge();
                    ++d;
                }
                double rrx = 0.0;
                double rry = 0.0;
                double y;
                // y shifts the parent along the stack: BELOW ends the node box verticalGap before
                // the children's min y, TOP aligns the min ys, MIDDLE centers the node on the
                // middle connector(s), END aligns the max ys, and START begins the node
                // verticalGap past the children's max y.
                switch (parentPlacement) {
                    case PLACE_BELOW:
                        y = childEnvelope.getMinY() - nodeBox.getMaxY() - verticalGap;
                        break;
                    case PLACE_TOP:
                        y = childEnvelope.getMinY() - nodeBox.getY();
                        break;
                    case PLACE_MIDDLE:
                        y = center - nodeBox.getCenterY();
                        break;
                    case PLACE_END:
                        y = childEnvelope.getMaxY() - nodeBox.getMaxY();
                        break;
                    case PLACE_START:
                        y = childEnvelope.getMaxY() - nodeBox.getMinY() + verticalGap;
                        break;
                    case PLACE_CENTER:
                    default:
                        // For children spanning y 0 to 100 and a node box spanning 0 to 20 (center
                        // 10), y = (0 + 100) / 2 - 10 = 40, so the node's center ends at 50.
                        y = childEnvelope.getMinY() + childEnvelope.getMaxY();
                        y *= 0.5;
                        y -= nodeBox.getCenterY();
                        break;
                }
                // Only a y shift is applied, because the x offset was already fixed against the
                // reference line; afterwards the children's shapes are merged into the parent's.
                subtree.move(rrx, y);
                subtree.mergeWith(childEnvelope);
            } else {
                // children are placed side by side
                double onlyX = Double.MAX_VALUE;
                double onlyPX = -Double.MAX_VALUE;
                // Same reference-line scheme as the stacking branch with the axes swapped:
                // ALIGN_TOP moves the parent half a verticalGap to one side and the children to
                // the other.
                Envelope childBounds = new Envelope(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0);
                boolean trivialA = (nodeAlignment == ALIGN_TOP);
                Envelope placed = null;
                int d = 0;
                double center = 0.0;
                // Same middle-child index as in the stacking branch.
                int cidx = (root.outDegree() % 2) == 1 ? (root.outDegree() - 1) / 2 : (root.outDegree()) / 2 - 1;
                boolean even = (root.outDegree() % 2) == 0;
                if (trivialA) {
                    double aCurY = subtree.getBorderLine(2).minimumGapTo(childBounds);
                    subtree.move(0.0, aCurY - verticalGap * 0.5);
                } else {
                    double aCurY = -childBounds.minimumGapTo(subtree.getBorderLine(0));
                    subtree.move(0.0, aCurY + verticalGap * 0.5);
                }

                Edge e = root.firstOutEdge();
                while (e != null) {
                    SubtreeShape ca = getSubtreeShape(e.target());
                    if (trivialA) {
                        double ay = -childBounds.minimumGapTo(ca.getBorderLine(0));
                        ca.move(0.0, ay + verticalGap * 0.5);
                    } else {
                        double ay = ca.getBorderLine(2).minimumGapTo(childBounds);
                        ca.move(0.0, ay - verticalGap * 0.5);
                    }
                    // The connector's end y is set to 0, the reference line, so child edges end
                    // between parent and row.
                    ca.setConnector(ca.getConnectorX(), ca.getConnectorY(), ca.getConnectorX(), 0.0);

                    // Neighbours in the row are separated by a full horizontalGap along x,
                    // measured from the accumulated right border to the new child's left border.
                    if (placed == null) {
                        placed = ca.getBorderLine(1);
                    } else {
                        double apx = -placed.minimumGapTo(ca.getBorderLine(3));
                        ca.move(apx + horizontalGap, 0.0);
                        placed.maximumInPlace(ca.getBorderLine(1));
                    }

                    onlyX = Math.min(onlyX, ca.getConnectorX());
                    onlyPX = Math.max(onlyPX, ca.getConnectorX());
                    if (childEnvelope == null) {
                        childEnvelope = ca;
                    } else {
                        childEnvelope.mergeWith(ca);
                    }
                    // Tracks the x of the middle connector, or the mean of the two middle ones,
                    // for PLACE_MIDDLE.
                    if (even) {
                        if (d == cidx) {
                            center = ca.getConnectorX();
                        } else if (d == (cidx + 1)) {
                            center = (center + ca.getConnectorX()) * 0.5;
                        }
                    } else {
                        if (d == cidx) {
                            center = ca.getConnectorX();
                        }
                    }
                    clearEdgeBends(null, ca, e);
                    e = e.nextOutEdge();
                    ++d;
                }
                double rrx = 0.0;
                double rry = 0.0;
                double x;
                // Mirrors the y switch above on the x axis with horizontalGap: each case lines up
                // one side or the center of the node box with the children's extent in x.
                switch (parentPlacement) {
                    case PLACE_BELOW:
                        x = childEnvelope.getMinX() - nodeBox.getMaxX() - horizontalGap;
                        break;
                    case PLACE_TOP:
                        x = childEnvelope.getMinX() - nodeBox.getX();
                        break;
                    case PLACE_MIDDLE:
                        x = center - nodeBox.getCenterX();
                        break;
                    case PLACE_END:
                        x = childEnvelope.getMaxX() - nodeBox.getMaxX();
                        break;
                    case PLACE_START:
                        x = childEnvelope.getMaxX() - nodeBox.getMinX() + horizontalGap;
                        break;
                    case PLACE_CENTER:
                    default:
                        // For children spanning x 0 to 200 and a node box spanning 0 to 40, x =
                        // 100 - 20 = 80, which centers the node over the row.
                        x = childEnvelope.getMaxX() + childEnvelope.getMinX();
                        x *= 0.5;
                        x -= nodeBox.getCenterX();
                        break;
                }
                subtree.move(x, rry);
                subtree.mergeWith(childEnvelope);
            }
            // Runs after all children are packed and the parent has been shifted; each styled
            // child edge is then added to the parent's shape.
            Edge e = root.firstOutEdge();
            while (e != null) {
                SubtreeShape ca = getSubtreeShape(e.target());
                applyEdgeStyle(ng, ca, e);
                subtree.addEdgeSegments(layoutGraph, e);
                e = e.nextOutEdge();
            }
        }
        // Only the first incoming edge of the root gets port points.
        if (root.firstInEdge() != null) {
            PathLayoutData pdo = layoutGraph.edgePathOf((Object) root.firstInEdge());
            placeEdgePorts(layoutGraph, root, ng, subtree, root.firstInEdge(), pdo, portSide);
        }
        return subtree;
    }

    protected void placeEdgePorts(LayoutGraphAdapter graph, Node root, NodeGeometry ng, SubtreeShape subtree, Edge pe, PathLayoutData pdo, byte portMode) {
        // -2 is what getPortMode returns for EDGE_POLYLINE; -1 also skips port placement.
        if (portMode == -2 || portMode == -1) {
            return;
        }
        // The side to attach to comes from the edge's target constraint; without one, a value
        // built from 0 is used so the side tests below still have an object to query.
        NumericValue nv = NumericValue.targetConstraint(graph, pe);
        if (nv == null) {
            nv = NumericValue.of((byte) 0);
        }

        // Right and bottom coordinates of the root node box; the points below sit half or quarter
        // gaps outside the node or the whole subtree on the constrained side.
        double aSideX = ng.getX() + ng.getWidth();
        double aSideY = ng.getY() + ng.getHeight();
        double halfVerticalGap = verticalGap * 0.5;
        double halfHorizontalGap = horizontalGap * 0.5;
        double quarterVerticalGap = verticalGap * 0.25;
        double quarterHorizontalGap = horizontalGap * 0.25;

        // The outer switch picks the alignment and the inner one the port mode; combinations
        // without a case add no points, but updateShape still runs.
        switch (nodeAlignment) {
            case ALIGN_TOP:
                switch (portMode) {
                    case 0:
                        if (nv.isEast()) {
                            // For a node at x 0, width 30 and horizontalGap 40, the east point
                            // lands at x 30 + 20 = 50, at the connector's height.
                            subtree.addTargetPoint(aSideX + halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + quarterVerticalGap);
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                        }
                        break;
                    case 1:
                        if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + quarterVerticalGap);
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMinY() - halfVerticalGap);
                        }
                        break;
                    case 2:
                    case 3:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(aSideX + halfHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMinY() - halfVerticalGap);
                        } else if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + quarterVerticalGap);
                        }
                        // Mode 2 adds two more points half a gap outside the subtree's min x,
                        // which lead the edge around that side of the subtree down to its max y.
                        if (portMode == 2) {
                            subtree.addTargetPoint(subtree.getMinX() - halfHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getMinX() - halfHorizontalGap, subtree.getMaxY());
                        }
                        break;
                }
                break;
            case ALIGN_CENTER:
                switch (portMode) {
                    case 0:
                    case 3:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(subtree.getMaxX() + halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + halfVerticalGap);
                            subtree.addTargetPoint(subtree.getMaxX() + halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - quarterHorizontalGap, subtree.getConnectorY());
                        }
                        // Mode 3 adds two more points half a gap past the subtree's min y, which
                        // run the edge along that side to the subtree's min x.
                        if (portMode == 3) {
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMinY() - halfVerticalGap);
                            subtree.addTargetPoint(subtree.getMinX(), subtree.getMinY() - halfVerticalGap);
                        }
                        break;
                    case 1:
                        if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + halfVerticalGap);
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - quarterHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                        }
                        break;
                    case 2:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(subtree.getMaxX() + halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                            subtree.addTargetPoint(subtree.getMaxX() + halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - quarterHorizontalGap, subtree.getConnectorY());
                        }
                        break;
                }
                break;
            case ALIGN_BOTTOM:
                switch (portMode) {
                    case 0:
                    case 3:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(aSideX + halfHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMaxY() + halfVerticalGap);
                        } else if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - quarterVerticalGap);
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + halfVerticalGap);
                        }
                        // Mode 0 adds two more points half a gap outside the subtree's min x,
                        // which lead the edge around to its min y.
                        if (portMode == 0) {
                            subtree.addTargetPoint(subtree.getMinX() - halfHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getMinX() - halfHorizontalGap, subtree.getMinY());
                        }
                        break;
                    case 1:
                        if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - quarterVerticalGap);
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMaxY() + halfVerticalGap);
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMaxY() + halfVerticalGap);
                        }
                        break;
                    case 2:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(aSideX + halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - quarterVerticalGap);
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                        }
                        break;
                }
                break;
            case ALIGN_LEFT:
                switch (portMode) {
                    case 0:
                    case 1:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(aSideX + quarterHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + halfVerticalGap);
                            subtree.addTargetPoint(subtree.getMinX() - halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(ng.getX() - halfHorizontalGap, subtree.getConnectorY());
                        }
                        // Mode 1 adds two more points half a gap past the subtree's min y, which
                        // lead the edge along that side to the subtree's max x.
                        if (portMode == 1) {
                            subtree.addTargetPoint(subtree.getConnectorX(), subtree.getMinY() - halfVerticalGap);
                            subtree.addTargetPoint(subtree.getMaxX(), subtree.getMinY() - halfVerticalGap);
                        }
                        break;
                    case 2:
                        if (nv.isEast()) {
                            subtree.addTargetPoint(aSideX + quarterHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                            subtree.addTargetPoint(subtree.getMinX() - halfHorizontalGap, subtree.getConnectorY());
                        } else if (nv.isWest()) {
                            subtree.addTargetPoint(subtree.getMinX() - quarterHorizontalGap, subtree.getConnectorY());
                        }
                        break;
                    case 3:
                        if (nv.isNorth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                        } else if (nv.isSouth()) {
                            subtree.addTargetPoint(subtree.getConnectorX(), aSideY + halfVerticalGap);
                        } else if (nv.isEast()) {
                            subtree.addTargetPoint(aSideX + quarterHorizontalGap, subtree.getConnectorY());
                            subtree.addTargetPoint(subtree.getConnectorX(), ng.getY() - halfVerticalGap);
                        }
                        break;
                }
                break;
        }

        // Called once after all points are added, whichever case ran.
        subtree.updateShape();
    }

    protected void clearEdgeBends(NodeGeometry fng, SubtreeShape subtree, Edge e) {
        PathLayoutData pd = layoutGraph.edgePathOf((Object) e);
        pd.clearPoints();
    }

    protected void applyEdgeStyle(NodeGeometry fng, SubtreeShape subtree, Edge e) {
        // Returns before clearing, so polyline edges keep their existing points and are not added
        // to the subtree's edge paths.
        if (edgeStyle == EDGE_POLYLINE) {
            return;
        }
        PathLayoutData pd = layoutGraph.edgePathOf((Object) e);
        pd.clearPoints();

        switch (edgeStyle) {
            // One bend: in the stacking layout at (source port x, connector y), in the row layout
            // at (connector x, source port y).
            case EDGE_ORTHOGONAL:
                Point2 mst = layoutGraph.getSourcePort(e);
                if (nodeAlignment != ALIGN_BOTTOM && nodeAlignment != ALIGN_TOP) {
                    pd.addPoint(mst.xCoord, subtree.getConnectorY());
                } else {
                    pd.addPoint(subtree.getConnectorX(), mst.yCoord);
                }
                break;
            // Two bends on the reference line at coordinate 0: in the stacking layout at x 0 level
            // with the source port and with the connector, in the row layout at y 0 the same way.
            case EDGE_STRAIGHT:
                Point2 mst2 = layoutGraph.getSourcePort(e);
                if (nodeAlignment != ALIGN_BOTTOM && nodeAlignment != ALIGN_TOP) {
                    pd.addPoint(0.0, mst2.yCoord);
                    pd.addPoint(0.0, subtree.getConnectorY());
                } else {
                    pd.addPoint(mst2.xCoord, 0.0);
                    pd.addPoint(subtree.getConnectorX(), 0.0);
                }
                break;
        }
        // Other styles reach this line with an emptied path, which is still added to the subtree.
        subtree.addEdgePath(pd);
    }


    public byte getNodeAlignment() {
        return nodeAlignment;
    }

    public void setNodeAlignment(byte alignment) {
        nodeAlignment = alignment;
    }

    public byte getParentPlacement() {
        return parentPlacement;
    }

    public void setParentPlacement(byte placement) {
        parentPlacement = placement;
    }

    /**
     * Returns -2 for EDGE_POLYLINE so that placeEdgePorts skips it; otherwise it returns the
     * alignment value, which placeEdgePorts also switches on.
     */
    protected byte getPortMode(Node root) {
        if (edgeStyle == EDGE_POLYLINE) {
            return -2;
        }
        return nodeAlignment;
    }

    public byte getEdgeStyle() {
        return edgeStyle;
    }

    public void setEdgeStyle(byte edgeStyle) {
        this.edgeStyle = edgeStyle;
    }

    public double getVerticalGap() {
        return verticalGap;
    }

    public void setVerticalGap(double verticalGap) {
        this.verticalGap = verticalGap;
    }

    public double getHorizontalGap() {
        return horizontalGap;
    }

    public void setHorizontalGap(double horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    /**
     * Stacking alignments get the comparator that orders by target center y, and row alignments
     * the one that orders by center x, so edges sort along the packing axis.
     */
    public Comparator getSortComparator() {
        if (nodeAlignment != ALIGN_TOP && nodeAlignment != ALIGN_BOTTOM) {
            return xComparator;
        } else {
            return yComparator;
        }
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked, with its text as the message.
            throw new RuntimeException(e.toString());
        }
    }

    final static class CoordinateComparator implements Comparator {
        private final boolean byX;

        public CoordinateComparator(boolean byX) {
            this.byX = byX;
        }

        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            LayoutGraphAdapter lgs = (LayoutGraphAdapter) e1.getGraph();
            double d;
            if (byX) {
                d = lgs.getCenterY(e1.target()) - lgs.getCenterY(e2.target());
            } else {
                d = lgs.getCenterX(e1.target()) - lgs.getCenterX(e2.target());
            }
            // Returns the sign instead of casting the difference: a difference of 0.3 gives 1
            // here, where an int cast would give 0 and wrongly report equal centers.
            return d > 0.0 ? 1 : d < 0.0 ? -1 : 0;
        }
    }
}
