package app.layout;

import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.CandidateList;

/**
 * A node label model that places the label at an offset relative to the
 * upper left corner of the node.
 *
 */
public class OffsetLabelModel
                     implements LabelPlacer
{

    /**
     * This single shared instance is also handed out as the initial state and as the candidate
     * parameter, so setOffset changes those references too.
     */
    OffsetVector offset = new OffsetVector(-20, -20);


    /**
     * Creates a label model with a default offset of (-20,-20) from the node.
     */
    public OffsetLabelModel()
    {
    }

    /**
     * Returns an initial state for this model.
     * @see CandidateSelector
     */
    public Object createInitialState()
    {
        return offset;
    }

    /**
     * Computes the actual position of the label dependent on the specified model parameter.
     *
     * @param parameter a model parameter specifying an instance of this model.
     * @param labelBox the bounding box of the label
     * @param nodeGeometry the geometry of the parent node
     * @return the coordinates of the upper left corner of the label
     */
    public Point2 placeLabel(NodeBox labelBox, NodeGeometry nodeGeometry, Object parameter)
    {
        // Offsets are added to the node's upper left corner; the label size is not used. Throws
        // ClassCastException unless the parameter is an OffsetVector.
        OffsetVector vector = (OffsetVector) parameter;
        return new Point2(nodeGeometry.getX() + vector.offsetX, nodeGeometry.getY() + vector.offsetY);
    }

    /**
     * Builds a list of all candidates for the label position.
     * @param labelLayout the label to be laid out
     * @param ng the geometry of the parent node
     * @return a list containing the single candidate for the current offset
     * @see CandidateSelector
     */
    public CandidateList buildCandidates(NodeLabelLayout labelLayout,
                                     NodeGeometry ng)
    {
        CandidateList list = new CandidateList();
        // Always one candidate, at the current default offset.
        list.add(new EdgeBend(placeLabel(labelLayout.getLabelInfo(), ng, offset),
                                           labelLayout.getLabelInfo(),
                                           offset,
                             labelLayout));
        return list;
    }

    /**
     * Specifies a default offset to place the label. The offset is relative to the upper left corner of the node.
     * @param offsetX x-offset of label
     * @param offsetY y-offset of label
     */
    public void setOffset(double offsetX, double offsetY)
    {
        offset.setOffset(offsetX, offsetY);
    }

    /**
     * Derives the offset from the label's stored x and y. Example: a label at (90, 45) on a node
     * at (100, 50) gives (-10, -5).
     */
    public Object layoutLabel(LabelInfo label, // current label information
                                                                  NodeGeometry ng) // the geometry of the node to be labeled
    {
        return new OffsetVector(label.x - ng.getX(), label.y - ng.getY());
    }

    /**
     * Container class for the parameter of this model: the offset, relative to the upper left corner of a node, where the label will be placed
     */
    public static class OffsetVector
    {
        double offsetX;
        double offsetY;

        public OffsetVector()
        {
            offsetX = 0;
            offsetY = 0;
        }

        public OffsetVector(double offsetX, double offsetY)
        {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        /**
         * @return this OffsetVector as a Point2
         */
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
