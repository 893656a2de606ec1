package app.layout;

import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.CandidateList;

/**
 * A label model that places the label at several predefined positions relative to a node, e.g.
 * next to it, inside it etc.
 *
 * @see PositionalLabelModel#PositionalLabelModel(int)
 * @see PositionalLabelModel#PositionalLabelModel(int, double)
 */
public class PositionalLabelModel implements LabelPlacer {

    /**
     * Place label above the node, centered
     */
    public final static int ABOVE_CENTER = 0x001;

    /**
     * Place label above the node to the left
     */
    public final static int ABOVE_LEFT = 0x002;

    /**
     * Place label above the node to the right
     */
    public final static int ABOVE_RIGHT = 0x004;
    /**
     * Place label to the right of the node, vertically centered
     */
    public final static int RIGHT = 0x008;

    /**
     * Place label to the left of the node, vertically centered
     */
    public final static int LEFT = 0x010;

    /**
     * Place label below the node, centered
     */
    public final static int BELOW_CENTER = 0x020;

    /**
     * Place label below the node, left aligned
     */
    public final static int BELOW_LEFT = 0x040;

    /**
     * Place label below the node, right aligned
     */
    public final static int BELOW_RIGHT = 0x080;

    /**
     * Place label centered in the node
     */
    public final static int CENTER = 0x100;

    /**
     * Place label vertically aligned to the bottom (inside the node)
     */
    public final static int INSIDE_BOTTOM = 0x200;

    /**
     * Place label vertically aligned to the top (inside the node)
     */
    public final static int INSIDE_TOP = 0x400;

    /**
     * Place label inside the node at its left border, vertically centered
     */
    public final static int INSIDE_RIGHT = 0x800;

    /**
     * Place label inside the node at its right border, vertically centered
     */
    public final static int INSIDE_LEFT = 0x1000;


    /**
     * Place label aligned to the top and the left (inside the node)
     */
    public final static int INSIDE_TOP_LEFT = 0x2000;

    /**
     * Place label aligned to the top and the right (inside the node)
     */
    public final static int INSIDE_TOP_RIGHT = 0x4000;

    /**
     * Place label aligned to the bottom and the left (inside the node)
     */
    public final static int INSIDE_BOTTOM_LEFT = 0x8000;

    /**
     * Place label aligned to the bottom and the right (inside the node)
     */
    public final static int INSIDE_BOTTOM_RIGHT = 0x10000;

    /**
     * Despite the name, this combines the above and below center positions, 0x021.
     */
    public static final int VERTICAL_CENTER = ABOVE_CENTER | BELOW_CENTER;
    public static final int ALL_INSIDE = CENTER | INSIDE_BOTTOM | INSIDE_TOP
                                       | INSIDE_RIGHT | INSIDE_LEFT
                                       | INSIDE_TOP_LEFT | INSIDE_TOP_RIGHT
                                       | INSIDE_BOTTOM_LEFT | INSIDE_BOTTOM_RIGHT;
    /**
     * The VERTICAL_CENTER bits are already present, so this equals LEFT | RIGHT | ABOVE_CENTER |
     * BELOW_CENTER.
     */
    public static final int SIDES_AND_CENTER = LEFT | RIGHT | BELOW_CENTER
                                             | ABOVE_CENTER | VERTICAL_CENTER;
    public static final int ABOVE_AND_BELOW_CORNERS = ABOVE_LEFT | ABOVE_RIGHT | BELOW_LEFT | BELOW_RIGHT;
    public static final int ALL_OUTSIDE = ABOVE_CENTER | ABOVE_LEFT | ABOVE_RIGHT |
                                          RIGHT | LEFT | BELOW_CENTER | BELOW_LEFT |
                                          BELOW_RIGHT;

    /**
     * Each entry is a single-bit position in candidate order. buildCandidates goes through this
     * array, so a position missing here never becomes a candidate.
     */
    static final Integer[] POSITIONS =
            new Integer[]{
                new Integer(ABOVE_CENTER),
                new Integer(ABOVE_LEFT),
                new Integer(ABOVE_RIGHT),
                new Integer(RIGHT),
                new Integer(LEFT),
                new Integer(BELOW_CENTER),
                new Integer(BELOW_LEFT),
                new Integer(BELOW_RIGHT),
                new Integer(CENTER),
                new Integer(INSIDE_BOTTOM),
                new Integer(INSIDE_TOP),
                new Integer(INSIDE_RIGHT),
                new Integer(INSIDE_LEFT),
                new Integer(INSIDE_TOP_LEFT),
                new Integer(INSIDE_TOP_RIGHT),
                new Integer(INSIDE_BOTTOM_LEFT),
                new Integer(INSIDE_BOTTOM_RIGHT)
            };

    private double gap;
    /**
     * This initializer is always overwritten by the constructors.
     */
    private int positionMask = ALL_INSIDE;


    /**
     * Creates a label model that allows all positions inside the node, with a gap of 4.
     * @see PositionalLabelModel#PositionalLabelModel(int,double)
     */
    public PositionalLabelModel() {
        // The default gap is 4 and all inside positions are allowed.
        this(ALL_INSIDE, 4.0d);
    }

    /**
     * Creates a label model that places the label relatively to the node.
     * @param positionMask a mask that specifies one ore more positions of the label. The
     * positions are specified using the constants <code>ABOVE_CENTER</code>, <code>ABOVE_RIGHT</code>,
     * etc
     */
    public PositionalLabelModel(int positionMask) {
        this(positionMask, 4d);
    }

    /**
     * Creates a label model that places the label relatively to the node.
     * @param positionMask a mask that specifies one ore more positions of the label. The
     * positions are specified using the constants <code>ABOVE_CENTER</code>, <code>ABOVE_RIGHT</code>,
     * etc.
     *
     * @param gap the distance between the outline of the label and the node's
     *            bounding box.
     */
    public PositionalLabelModel(int positionMask, double gap) {
        this.gap = gap;
        this.positionMask = positionMask;
    }

    /**
     * Specifies the distance between the outline of the label
     * and the node's bounding box.
     *
     * @param gap the distance
     */
    public void setGap(double gap) {
        this.gap = gap;
    }

    /**
     * Returns an initial state for this model.
     * @see CandidateSelector
     */
    public Object createInitialState() {
        // Falls through a fixed order of preference. CENTER is returned even when the mask
        // excludes it.
        if ((positionMask & CENTER) != 0)
            return new Integer(CENTER);
        else if ((positionMask & ABOVE_RIGHT) != 0)
            return new Integer(ABOVE_RIGHT);
        else if ((positionMask & ABOVE_CENTER) != 0)
            return new Integer(ABOVE_CENTER);
        else if ((positionMask & RIGHT) != 0)
            return new Integer(RIGHT);
        else
            return new Integer(CENTER);
    }

    /**
     * True when any bit of the parameter is in the mask. Throws ClassCastException unless the
     * parameter is an Integer.
     */
    public boolean isAllowedParameter(Object parameter) {
        int i = ((Integer)parameter).intValue();
        return (positionMask & i) != 0;
    }

    /**
     * Computes the actual position of the label dependent on the specified model parameter.
     *
     * @param labelBox the bounding box of the label
     * @param nodeGeometry the geometry of the node
     * @param parameter a model parameter specifying an instance of this model. In this implementation
     * this is the position of the label relative to the node specified by one of the constants
     * <code>ABOVE_CENTER</code>, <code>ABOVE_LEFT</code>,..
     * @return the coordinates of the upper left corner of the label
     */
    public Point2 placeLabel(NodeBox labelBox, NodeGeometry nodeGeometry, Object parameter) {
        // The parameter must be an Integer holding one position constant.
        return computePosition(labelBox, nodeGeometry, ((Integer)parameter).intValue());
    }

    /**
     * Builds a list of all candidates for the label position.
     * @param labelLayout the label to be laid out
     * @param nodeGeometry the geometry of the node
     * @return a list of candidates for all positions allowed by the position mask
     * @see CandidateSelector
     */
    public CandidateList buildCandidates(NodeLabelLayout labelLayout,
                                         NodeGeometry nodeGeometry) {
        CandidateList list = new CandidateList();
        LabelInfo label = labelLayout.getLabelInfo();
        // Only positions allowed by the mask become candidates. Each candidate is marked as inside
        // the node or outside it.
        for (int i = 0; i < POSITIONS.length; i++) {
            int p = POSITIONS[i].intValue();
            if ((positionMask & p) != 0) {
                boolean insideNode = false;
                // The nine inside positions are the same set as the ALL_INSIDE bits.
                switch(p) {
                    case INSIDE_BOTTOM:
                    case INSIDE_BOTTOM_LEFT:
                    case INSIDE_BOTTOM_RIGHT:
                    case INSIDE_LEFT:
                    case INSIDE_RIGHT:
                    case INSIDE_TOP:
                    case INSIDE_TOP_LEFT:
                    case INSIDE_TOP_RIGHT:
                    case CENTER:
                        insideNode = true;
                        break;
                }
                Point2 at = computePosition(label,
                                            nodeGeometry,
                                            p);
                list.add(new EdgeBend(at,
                                       label,
                                       POSITIONS[i],
                                       labelLayout,
                                       insideNode)
                        );
            }
        }
        return list;
    }

    /**
     * Computes the upper left corner of the label's
     * outline for the given position.
     *
     * @param labelBox the bounds of the label
     * @param nodeGeometry the geometry of the node
     * @param position the position flag
     * @return the position
     */
    protected Point2 computePosition(NodeBox labelBox, NodeGeometry nodeGeometry,
                                     int position) {
        // A value matching no case leaves NaN coordinates rather than throwing.
        double x = Double.NaN;
        double y = Double.NaN;
        switch (position) {
            case ABOVE_CENTER: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth() - labelBox.getWidth()) / 2;
                y = nodeGeometry.getY() - labelBox.getHeight() - gap;
                break;
            }
            // The corner positions outside the node apply the gap only horizontally, so the label
            // touches the node's top edge line.
            case ABOVE_LEFT: {
                x = nodeGeometry.getX() - labelBox.getWidth() - gap;
                y = nodeGeometry.getY() - labelBox.getHeight();
                break;
            }
            case ABOVE_RIGHT: {
                x = nodeGeometry.getX() + nodeGeometry.getWidth() + gap;
                y = nodeGeometry.getY() - labelBox.getHeight();
                break;
            }
            case LEFT: {
                x = nodeGeometry.getX() - labelBox.getWidth() - gap;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) / 2;
                break;
            }
            case RIGHT: {
                x = nodeGeometry.getX() + nodeGeometry.getWidth() + gap;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) / 2;
                break;
            }
            case BELOW_CENTER: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth() - labelBox.getWidth()) / 2;
                y = nodeGeometry.getY() + nodeGeometry.getHeight() + gap;
                break;
            }
            // As above, the label sits at the node's bottom line with no vertical gap.
            case BELOW_LEFT: {
                x = nodeGeometry.getX() - labelBox.getWidth() - gap;
                y = nodeGeometry.getY() + nodeGeometry.getHeight();
                break;
            }
            case BELOW_RIGHT: {
                x = nodeGeometry.getX() + nodeGeometry.getWidth() + gap;
                y = nodeGeometry.getY() + nodeGeometry.getHeight();
                break;
            }
            case CENTER: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth() - labelBox.getWidth()) / 2;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) / 2;
                break;
            }
            case INSIDE_BOTTOM: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth() - labelBox.getWidth()) / 2;
                // Example: for y = 0, a height of 40, a label height of 10 and a gap of 4, the
                // label top is at 26.
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) - gap;
                break;
            }
            case INSIDE_TOP: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth() - labelBox.getWidth()) / 2;
                y = nodeGeometry.getY() + gap;
                break;
            }
            // Despite its name, this puts the label at the left border; INSIDE_LEFT puts it at the
            // right border.
            case INSIDE_RIGHT: {
                x = nodeGeometry.getX() + gap;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) / 2;
                break;
            }
            case INSIDE_LEFT: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth()  - labelBox.getWidth()) - gap;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) / 2;
                break;
            }
            case INSIDE_TOP_LEFT: {
                x = nodeGeometry.getX() + gap;
                y = nodeGeometry.getY() + gap;
                break;
            }
            case INSIDE_TOP_RIGHT: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth()  - labelBox.getWidth()) - gap;
                y = nodeGeometry.getY() + gap;
                break;
            }
            case INSIDE_BOTTOM_LEFT: {
                x = nodeGeometry.getX() + gap;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) - gap;
                break;
            }
            case INSIDE_BOTTOM_RIGHT: {
                x = nodeGeometry.getX() + (nodeGeometry.getWidth()  - labelBox.getWidth()) - gap;
                y = nodeGeometry.getY() + (nodeGeometry.getHeight() - labelBox.getHeight()) - gap;
                break;
            }
        }
        return new Point2(x, y);
    }

    /**
     * Computes the model parameter whose candidate position is nearest to the label's anchor.
     * @param labelInfo the current label info
     * @param nodeGeometry the geometry of the node
     * @return the model parameter for the label
     */
    public Object layoutLabel(LabelInfo labelInfo, NodeGeometry nodeGeometry) {
        // A record with no parameter and no node wraps the label so candidates can be built.
        PlacementRecord labelLayout = new PlacementRecord(this, null, labelInfo, null);
        CandidateList candidates = buildCandidates(labelLayout,
                                                   nodeGeometry);
        // With an empty mask there are no candidates, so the initial state is used instead.
        if (candidates.isEmpty()) {
            return createInitialState();
        } else {
            BendBase candidate = CandidateSelector.findNearest(candidates,
                                                                labelInfo.getPoint());
            // Returns the stored parameter, an Integer from POSITIONS, not the coordinates.
            return candidate.getParameter();
        }
    }
}
