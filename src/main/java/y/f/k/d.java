/*
 * Lays out each node's child subtrees by packing padded rectangles around the node and joining
 * each child with a two-bend orthogonal edge. layoutSubtree takes each child's SubtreeShape, sizes
 * a rectangle from its bounds and packs all rectangles with EdgeLayoutUtils.packRectangles. It
 * then moves the children into their rectangles and merges them into the node's own shape. In
 * horizontal mode, width and height are swapped before packing, and x and y are swapped when the
 * packed rectangles are read back.
 */
package y.f.k;

import java.awt.geom.Rectangle2D;

import y.slotmap.Node;
import app.layout.EdgeLayoutUtils;
import app.layout.PathLayoutData;
import app.path.Point2;
import layout.tree.AbstractEdgeRouter;
import layout.tree.SubtreeShape;

public class d
        extends AbstractEdgeRouter
{
    public static final byte void_ = 1;
    public static final byte else_ = 4;
    public static final byte c = 3;
    public static final byte char_ = 2;

    /**
     * True selects vertical packing; false swaps rectangle axes around the packing step and makes
     * getPortMode return 3 instead of 0.
     */
    private boolean b = false;

    /**
     * Extra space added to the width of each child's bounds.
     */
    private double d = 40.0;

    /**
     * Extra space added to the height of each child's bounds.
     */
    private double null_ = 40.0;

    /**
     * Passed to packRectangles as-is when vertical and as its reciprocal when horizontal, which is
     * why do__2 keeps it positive.
     */
    private double goto_;

    /**
     * Alignment byte passed unchanged to packRectangles; the no-argument constructor sets it to
     * void_.
     */
    private byte long_;

    public d()
    {
        this(false, 1.0, void_, 40.0, 40.0);
    }

    public d(boolean isVertical, double spacing, byte alignment,
             double nodeWidth, double nodeHeight)
    {
        this.b = isVertical;
        this.d = nodeWidth;
        this.null_ = nodeHeight;
        do__2(spacing);
        a(alignment);
    }

    @Override
    protected byte getPortMode(Node selectedNode)
    {
        return this.b ? (byte)0 : (byte)3;
    }

    @Override
    protected SubtreeShape layoutSubtree(Node selectedNode, byte rootNodeSide)
    {
        //add space between edge paths and boundaries
        double radiusX = d * .5;
        // Half of each padding: with d = null_ = 40, a child keeps 20 units on each side inside
        // its rectangle.
        double radiusY = null_ * .5;
        layoutGraph.getNodeLayout(selectedNode);
        SubtreeShape edgeLayout;

        if(selectedNode.outDegree() == 0)  //no out edges
        {
            edgeLayout = createShape(selectedNode);

        } else
        {
            Object rootLayout = null;
            edgeLayout = createShape(selectedNode);
            edgeLayout.getBounds();

            Rectangle2D.Double[] rectangles =
                    new Rectangle2D.Double[selectedNode.outDegree()];
            Rectangle2D tmp = new Rectangle2D.Double();
            int counter = 0;

            for(y.slotmap.Edge e = selectedNode.firstOutEdge(); e != null; e = e.nextOutEdge())
            {
                SubtreeShape targetLayout = getSubtreeShape(e.target());
                //clear the path of this edge
                layoutGraph.edgePathOf((Object)e).clearPoints();

                Rectangle2D bounds = targetLayout.getBounds();
                // Example: a child 100 wide and 60 tall with 40 padding gets a 140 x 100 rectangle
                // when vertical, or 100 x 140 when horizontal.
                if(b) rectangles[counter++] =
                        new Rectangle2D.Double(0, 0, bounds.getWidth() + d,
                                               bounds.getHeight() + null_);
                else rectangles[counter++] =
                        new Rectangle2D.Double(0, 0, bounds.getHeight() + null_,
                                               bounds.getWidth() + d);

            }

            //calculate totals ...
            if(b)
            {
                EdgeLayoutUtils.packRectangles(rectangles, tmp, goto_,
                     long_);
            } else
            {
                // Spacing 2 becomes 0.5 here, matching the transposed rectangles.
                EdgeLayoutUtils.packRectangles(rectangles, tmp, 1. / goto_,
                     long_);
            }

            // Shifts the node's own shape so its minimum corner lies half a padding before tmp's
            // origin, reading tmp with swapped axes when horizontal.
            if(b)
                edgeLayout.move(-edgeLayout.getMinX() + tmp.getX() -
                             radiusX, -edgeLayout.getMinY() +
                             tmp.getY() - radiusY);
            else
                edgeLayout.move(-edgeLayout.getMinX() + tmp.getY() -
                             radiusX, -edgeLayout.getMinY() +
                             tmp.getX() - radiusY);

            //go through all nodes and edges again
            counter = 0;
            // Visits out-edges in the same order as the first loop, so counter picks each edge's
            // own packed rectangle.
            for(y.slotmap.Edge e = selectedNode.firstOutEdge(); e != null; e = e.nextOutEdge())
            {
                SubtreeShape targetLayout = getSubtreeShape(e.target());
                Rectangle2D.Double r = rectangles[counter++];

                if(b)
                {
                    // Puts the child's minimum corner half a padding inside its rectangle; r at
                    // (140, 0) with radius 20 gives (160, 20).
                    targetLayout.move(-targetLayout.getMinX() + r.x + radiusX,
                                   -targetLayout.getMinY() + r.y + radiusY);
                } else
                {
                    targetLayout.move(-targetLayout.getMinX() + r.y + radiusX,
                                   -targetLayout.getMinY() + r.x + radiusY);
                }

                //for each edge
                //add two points!
                PathLayoutData pOf = layoutGraph.edgePathOf((Object)e);
                pOf.clearPoints();
                if(b)
                {
                    // The path runs straight from the source port to height r.y, then across to
                    // the child's connector x.
                    pOf.addPoint(layoutGraph.getSourcePort(e).xCoord, r.y);
                    pOf.addPoint(targetLayout.getConnectorX(), r.y);
                } else
                {
                    pOf.addPoint(r.y, layoutGraph.getSourcePort(e).yCoord);
                    pOf.addPoint(r.y, targetLayout.getConnectorY());
                }

                targetLayout.addEdgePath(pOf);

                targetLayout.addEdgeSegments(layoutGraph, e);

                //register the target node layout
                edgeLayout.mergeWith(targetLayout);
            }
        }

        // Nodes without in-edges get no anchor; otherwise the first in-edge's target port fixes
        // the anchor's coordinate along the side.
        if(selectedNode.inDegree() > 0)
        {
            //align the layout with the target port of the first in edge
            Point2 p = layoutGraph.getTargetPort(selectedNode.firstInEdge());
            switch(rootNodeSide)
            {
                // Side 1 anchors half a padding above the shape at the port's x, side 2 half a
                // padding left of it at the port's y; other sides add nothing.
                case 1:
                    edgeLayout.addTargetPoint(p.xCoord, edgeLayout.getMinY() - radiusY);
                    edgeLayout.updateShape();
                    break;
                case 2:
                    edgeLayout.addTargetPoint(edgeLayout.getMinX() - radiusX,
                                     p.yCoord);
                    edgeLayout.updateShape();
                    break;
                default:
                    break;
            }
        }

        return edgeLayout;
    }

    public boolean int_()
    {
        return b;
    }

    public void a(boolean vertical)
    {
        this.b = vertical;
    }

    public double for_()
    {
        return null_;
    }

    public void if__2(double nodeHeight)
    {
        this.null_ = nodeHeight;
    }

    public double if__3()
    {
        return d;
    }

    public void a(double nodeWidth)
    {
        this.d = nodeWidth;
    }

    public double a()
    {
        return goto_;
    }

    public void do__2(double spacing)
    {
        // Zero or negative spacing is refused here because 1 / goto_ would otherwise be infinite
        // or negative.
        if(spacing <= 0)
        {
            throw new IllegalArgumentException();
        }
        this.goto_ = spacing;
    }

    public byte do__3()
    {
        return long_;
    }

    public void a(byte value)
    {
        this.long_ = value;
    }

}
