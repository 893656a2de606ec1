/*
 * Centers a node's label on the node geometry, then, when the held node has edges, pushes it
 * outward, away from the mean position of its neighbours as the layout context reports them.
 * buildCandidates offers that single position with a null parameter, and no model state is kept,
 * since createInitialState and layoutLabel both return null.
 */
package app.layout;

import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;

public class NodeLabelPlacer implements LabelPlacer
{

    private LayoutGraphAdapter layoutContext;
    private Node edge;


    public NodeLabelPlacer(LayoutGraphAdapter context, Node edge)
    {
        this.layoutContext = context;
        this.edge = edge;
    }



    public Object createInitialState()
    {
        return null;
    }



    public Point2 placeLabel(NodeBox label, NodeGeometry node, Object parameter)
    {
        double x,y;
         x = node.getX() + (node.getWidth() - label.getWidth()) / 2;
        y = node.getY() + (node.getHeight() - label.getHeight()) / 2;


        double yOffset = node.getHeight();
        // A null node, or a node with no edges, keeps the centered position.
        if(edge != null && edge.degree() > 0)
        {
            EdgeCursor ec = edge.edges();

            double dx = 0;
            double dy = 0;

            // sum of the directions pointing away from the neighbours
            while(ec.ok())
            {
                // A self-loop's opposite is the node itself, so it adds nothing to either sum.
                Node opposite = ec.getData().opposite(edge);
                dx += layoutContext.getCenterX(edge) - layoutContext.getCenterX(opposite);
                dy += layoutContext.getCenterY(edge) - layoutContext.getCenterY(opposite);
                ec.next();
            }

            dx /= edge.degree();
            dy /= edge.degree();

            // If the neighbour directions cancel out, e.g. two neighbours mirrored across the
            // node, there is no outward direction and the centered position is returned.
            if((dx != 0) || (dy != 0))
            {
                double x1 = layoutContext.getWidth(edge);
                double y1 = layoutContext.getHeight(edge);

                double fac = Math.sqrt(dx*dx + dy*dy);

                double h = Math.sqrt(x1 * x1 + y1*y1);

                // dx/fac and dy/fac form a unit vector, so the label moves by the node's diagonal
                // plus 10. Example: one neighbour 100 to the left gives dx=100, dy=0, fac=100; a
                // 30x40 node gives h=50, so the label shifts 60 to the right.
                return new Point2(x + dx * (h + 10) / fac, y + dy * (h + 10) / fac);
            }
        }

        return new Point2(x,y);
    }



    public CandidateList buildCandidates(NodeLabelLayout placement, NodeGeometry node)
    {
        CandidateList list = new CandidateList();

        list.add(new EdgeBend(placeLabel(placement.getLabelInfo(), node, null),
                                           placement.getLabelInfo(),
                                           null,
                             placement));
        return list;
    }



    public Object layoutLabel(LabelInfo label, NodeGeometry ng)
    {
        return null;
    }



    public class LabelOffset
    {
        double offsetX;
        double offsetY;

        public LabelOffset()
        {
            offsetX = 0;
            offsetY = 0;
        }

        public LabelOffset(double offsetX, double offsetY)
        {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public Point2 toPoint()
        {
            return new Point2(offsetX, offsetY);
        }

        public void setOffset(double offsetX, double offsetY)
        {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

    }
}
