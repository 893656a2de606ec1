package app.layout;

import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.CandidateList;

/**
 * Maps model parameters to label positions for edge labels and back again.
 */
public interface LabelModel {

    /**
     * Returns the default model parameter that describes the position of a label.
     * @return   an {@link Object} containing position information
     */
    public Object createDefaultParameter();

    /**
     * Computes the upper left corner of the label for the given model parameter.
     */
    public Point2 getLabelPosition(NodeBox label,
                                    PathLayoutData points,
                                    NodeGeometry source,
                                    NodeGeometry target,
                                    Object parameter
                                    );


    /**
     * Creates a list of possible label candidates that may be used for label layout.
     * @param   pli      the label to create candidates for
     * @param   points   the bends of the edge
     * @param   source   the geometry of the source node
     * @param   target   the geometry of the target node
     * @return  a list of possible label positions
     */
    public CandidateList createPlacements(EdgeLabelItem pli, PathLayoutData points, NodeGeometry source, NodeGeometry target);

    /**
     * Computes an Object representing the label's current position, which
     * {@link #getLabelPosition} can turn back into a position.
     *
     * @param   li      the label
     * @param   points  the edge's points
     * @param   source  the geometry of the source node
     * @param   target  the geometry of the target node
     * @return  an Object that can be used to determine the label position
     */
    public Object createLabelParameter(LabelInfo li, PathLayoutData points, NodeGeometry source, NodeGeometry target);


}
