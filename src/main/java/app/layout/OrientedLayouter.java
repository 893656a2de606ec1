/*
 * Runs the next layouter on a turned or mirrored geometry and then maps the result back.
 * prepareLayout turns node centers, edge ports and bends, and label boxes with rotatePoint, swaps
 * widths and heights for the quarter turns, and puts wrappers in place of the port and group
 * insets data providers so they report turned sides and insets. finishLayout undoes each step with
 * unrotatePoint and reinstalls the original providers. The original port providers are kept in
 * fields between the two calls, so each prepareLayout must be followed by its finishLayout on the
 * same graph before the next one.
 */
package app.layout;

import java.awt.Insets;

import app.path.Point2;
import y.slotmap.DataMap;
import y.slotmap.EdgeCursor;
import y.slotmap.NodeCursor;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.GraphView;
import app.graph.util.AbstractMapper;

public class OrientedLayouter extends DelegatingLayouter implements Orientable {
    /**
     * Hold the wrapped and the original port providers from wrapPortProviders until
     * restorePortProviders puts the originals back and clears them.
     */
    DataMap sourcePortMapper, targetPortMapper;
    DataMap sourcePortData, targetPortData;
    /**
     * Only 0 to 3 change anything: other values leave points as they are in rotatePoint and
     * unrotatePoint, copy insets unchanged, and are treated as 0 by the port mapper.
     */
    private byte orientation;

    public OrientedLayouter(Layouter next) {
        this();
        setNext(next);
        setOrientation((byte) 0);
    }

    public OrientedLayouter() {
    }

    public OrientedLayouter(byte orientation) {
        setOrientation(orientation);
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public byte getOrientation() {
        return orientation;
    }

    public boolean swapsAxes() {
        return orientation == 1 || orientation == 3;
    }

    /**
     * Turning the geometry does not change whether a layout is possible, so the question goes
     * straight to the next layouter.
     */
    public boolean canLayout(LayoutGraphAdapter aGraph) {
        return canLayoutNext(aGraph);
    }

    public void doLayout(LayoutGraphAdapter aGraph) {
        prepareLayout(aGraph);
        if (getNext() != null) {
            layoutNext(aGraph);
        }
        // Runs even without a next layouter; the turns only negate and swap coordinates, so
        // turning and turning back gives the same values.
        finishLayout(aGraph);
    }

    /**
     * Ports are stored as offsets from node centers, and each turn here is linear about the
     * origin, so turning centers and offsets separately yields the turned absolute port; e.g.
     * center (20, 10) with offset (5, 0) under orientation 1 becomes center (-10, 20) with offset
     * (0, 5), absolute (-10, 25), which is (25, 10) turned.
     */
    protected void prepareLayout(LayoutGraphAdapter aGraph) {
        rotateNodeCenters(aGraph);
        rotateEdgePaths(aGraph);
        wrapPortProviders(aGraph);
        rotateLabels(aGraph);
        wrapInsetsProvider(aGraph);
    }

    private void wrapInsetsProvider(LayoutGraphAdapter aGraph) {
        DataMap map = aGraph.getDataProvider(GroupingKeys.groupNodeInsetsKey);
        // Wraps only when GraphView.hasAllKeys accepts the graph and an insets provider is
        // registered; the wrapper keeps the original so unwrapInsetsProvider can put it back.
        if (GraphView.hasAllKeys(aGraph) && map != null) {
            InsetsProviderMapper m = new InsetsProviderMapper(map);
            aGraph.addDataProvider(GroupingKeys.groupNodeInsetsKey, m);
        }
    }

    private void unwrapInsetsProvider(LayoutGraphAdapter aGraph) {
        DataMap map = aGraph.getDataProvider(GroupingKeys.groupNodeInsetsKey);
        if (GraphView.hasAllKeys(aGraph) && map instanceof InsetsProviderMapper) {
            map = ((InsetsProviderMapper)map).insetsProvider;
            aGraph.addDataProvider(GroupingKeys.groupNodeInsetsKey, map);
        }
    }

    /**
     * The center is read before the size swap, and setCenter then derives the corner from the
     * swapped size, so the node stays centered on the turned point; e.g. a 40 x 20 node at (0, 0)
     * has center (20, 10), and under orientation 1 becomes 20 x 40 with center (-10, 20) and
     * corner (-20, 0).
     */
    private void rotateNodeCenters(LayoutGraphAdapter aGraph) {
        Point2 s;
        NodeGeometry l;
        for (NodeCursor nc = aGraph.nodes(); nc.ok(); nc.next()) {
            s = aGraph.getCenterPoint(nc.node());
            if (swapsAxes()) {
                l = aGraph.getNodeLayout(nc.node());
                l.setSize(l.getHeight(), l.getWidth());
            }
            aGraph.setCenter(nc.node(), rotatePoint(s));
        }
    }

    /**
     * Reverts the transformations done in {@link #prepareLayout}.
     */
    protected void finishLayout(LayoutGraphAdapter aGraph) {
        unrotateNodeCenters(aGraph);
        unrotateEdgePaths(aGraph);
        restorePortProviders(aGraph);
        unrotateLabels(aGraph);
        unwrapInsetsProvider(aGraph);
    }

    private void unrotateNodeCenters(LayoutGraphAdapter aGraph) {
        Point2 s;
        NodeGeometry l;
        for (NodeCursor nc = aGraph.nodes(); nc.ok(); nc.next()) {
            s = aGraph.getCenterPoint(nc.node());
            if (swapsAxes()) {
                l = aGraph.getNodeLayout(nc.node());
                l.setSize(l.getHeight(), l.getWidth());
            }
            aGraph.setCenter(nc.node(), unrotatePoint(s));
        }
    }

    private void unrotateEdgePaths(LayoutGraphAdapter aGraph) {
        Point2 s;
        PathLayoutData epl;
        for (EdgeCursor ec = aGraph.edges(); ec.ok(); ec.next()) {
            epl = aGraph.edgePathOf(ec.edge());
            epl.setSourcePoint(unrotatePoint(epl.getSourcePoint()));
            epl.setTargetPoint(unrotatePoint(epl.getTargetPoint()));
            for (int i = 0; i < epl.getPointCount(); i++) {
                s = unrotatePoint(epl.getPoint(i));
                epl.setPoint(i, s.getXCoord(), s.getYCoord());
            }
        }
    }

    private void rotateEdgePaths(LayoutGraphAdapter aGraph) {
        Point2 s;
        PathLayoutData epl;
        for (EdgeCursor ec = aGraph.edges(); ec.ok(); ec.next()) {
            epl = aGraph.edgePathOf(ec.edge());
            // Source and target points are offsets from the node centers and bends are absolute,
            // and both are turned the same way.
            epl.setSourcePoint(rotatePoint(epl.getSourcePoint()));
            epl.setTargetPoint(rotatePoint(epl.getTargetPoint()));
            for (int i = 0; i < epl.getPointCount(); i++) {
                s = rotatePoint(epl.getPoint(i));
                epl.setPoint(i, s.getXCoord(), s.getYCoord());
            }
        }
    }

    protected Point2 transformPoint(Point2 aPoint, boolean to) {
        return to ? rotatePoint(aPoint) : unrotatePoint(aPoint);
    }

    /**
     * Orientation 1 maps (x, y) to (-y, x), e.g. (3, 5) to (-5, 3); 2 mirrors y; 3 maps (x, y) to
     * (y, -x). Each of these returns a new point, while 0 and unknown values return the argument
     * itself.
     */
    protected Point2 rotatePoint(Point2 aPoint) {
        switch (orientation) {
            case 0:
                return aPoint;
            case 1:
                return new Point2(-aPoint.getYCoord(), aPoint.getXCoord());
            case 2:
                return new Point2(aPoint.getXCoord(), -aPoint.getYCoord());
            case 3:
                return new Point2(aPoint.getYCoord(), -aPoint.getXCoord());
        }
        return aPoint;
    }

    /**
     * Inverse of rotatePoint case by case: orientation 1 maps (-5, 3) back to (3, 5), 2 is its own
     * inverse, and 3 maps (x, y) to (-y, x).
     */
    protected Point2 unrotatePoint(Point2 aPoint) {
        switch (orientation) {
            case 0:
                return aPoint;
            case 1:
                return new Point2(aPoint.getYCoord(), -aPoint.getXCoord());
            case 2:
                return new Point2(aPoint.getXCoord(), -aPoint.getYCoord());
            case 3:
                return new Point2(-aPoint.getYCoord(), aPoint.getXCoord());
        }
        return aPoint;
    }

    private void restorePortProviders(LayoutGraphAdapter aGraph) {
        // Clearing the fields after reinstalling makes a second call do nothing; when no provider
        // was registered at prepare time nothing is reinstalled.
        if (sourcePortData != null) {
            aGraph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, sourcePortData);
            sourcePortMapper = sourcePortData = null;
        }
        if (targetPortData != null) {
            aGraph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, targetPortData);
            targetPortMapper = targetPortData = null;
        }
    }

    private void unrotateLabels(LayoutGraphAdapter aGraph) {
        transformLabels(aGraph, false);
    }

    private void wrapPortProviders(LayoutGraphAdapter aGraph) {
        sourcePortData = aGraph.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
        if (sourcePortData != null) {
            sourcePortMapper = new PortProviderMapper(sourcePortData);
            aGraph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, sourcePortMapper);
        }
        targetPortData = aGraph.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
        if (targetPortData != null) {
            targetPortMapper = new PortProviderMapper(targetPortData);
            aGraph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, targetPortMapper);
        }
    }

    private void rotateLabels(LayoutGraphAdapter aGraph) {
        transformLabels(aGraph, true);
    }

    /**
     * Changes the label objects held by the node and edge label providers in place; a missing
     * provider or a null array is skipped.
     */
    private void transformLabels(LayoutGraphAdapter aGraph, boolean to) {
        LabelPlacement[] labels;
        DataMap dp = aGraph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
        if (dp != null) {
            for (NodeCursor nc = aGraph.nodes(); nc.ok(); nc.next()) {
                labels = (LabelPlacement[])dp.getObject(nc.node());
                if (labels != null && labels.length > 0) {
                    for (int i = 0; i < labels.length; i++) {
                        transformLabel(labels[i], to);
                    }
                }
            }
        }
        dp = aGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
        if (dp != null) {
            for (EdgeCursor ec = aGraph.edges(); ec.ok(); ec.next()) {
                labels = (LabelPlacement[])dp.getObject(ec.edge());
                if (labels != null) {
                    for (int i = 0; i < labels.length; i++) {
                        transformLabel(labels[i], to);
                    }
                }
            }
        }
    }

    private void transformLabel(LabelPlacement aLabel, boolean to) {
        // The label center is turned rather than its corner, so the box can be rebuilt around it
        // after the size swap, as for nodes.
        Point2 s = transformPoint(
                    new Point2(aLabel.getX() + aLabel.getWidth() / 2.0,
                               aLabel.getY() + aLabel.getHeight() / 2.0),
                    to);
        if (swapsAxes()) {
            aLabel.setSize(aLabel.getHeight(), aLabel.getWidth());
        }
        aLabel.setLocation(s.getXCoord() - aLabel.getWidth() / 2.0,
                           s.getYCoord() - aLabel.getHeight() / 2.0);
        // The low three bits and bit 8 are kept, bits 0x10 and 0x20 trade places, and bits 0x40
        // and 0x80 are cleared; e.g. 0x12 becomes 0x22.
        if (orientation == 2) {
            // vertically mirrored: swap the placement bits 0x10 and 0x20
            int newPlacement = aLabel.getPlacement() & 7;
            int lrPlacement = aLabel.getPlacement() & 0x38;
            if ((lrPlacement & 8) != 0) {
                newPlacement |= 8;
            }
            if ((lrPlacement & 0x10) != 0) {
                newPlacement |= 0x20;
            }
            if ((lrPlacement & 0x20) != 0) {
                newPlacement |= 0x10;
            }
            aLabel.setPlacement((byte)newPlacement);
        }
    }

    /**
     * Returns a new Insets in every case, so this method leaves the provider's object unchanged;
     * under orientation 1, top 1, left 2, bottom 3, right 4 become top 2, left 3, bottom 4, right
     * 1, and orientation 2 swaps top with bottom.
     */
    public Insets rotateInsets(Insets aInset) {
        switch (orientation) {
            case 0:
                return new Insets(aInset.top, aInset.left, aInset.bottom, aInset.right);
            case 1:
                return new Insets(aInset.left, aInset.bottom, aInset.right, aInset.top);
            case 2:
                return new Insets(aInset.bottom, aInset.left, aInset.top, aInset.right);
            case 3:
                return new Insets(aInset.right, aInset.top, aInset.left, aInset.bottom);
            default:
                return new Insets(aInset.top, aInset.left, aInset.bottom, aInset.right);
        }
    }

    /**
     * Reports each port constraint turned by the orientation current at lookup time; null and
     * isNone values, side values other than 1, 2, 4 and 8, and orientation 0 return the stored
     * object, and the isStrong flag is carried onto every new value.
     */
    private class PortProviderMapper extends AbstractMapper {
        DataMap portProvider;

        PortProviderMapper(DataMap dp) {
            portProvider = dp;
        }

        public Object getObject(Object aEntity) {
            NumericValue port = (NumericValue)portProvider.getObject(aEntity);
            if (port != null && !port.isNone()) {
                boolean inverted = port.isStrong();
                switch (getOrientation()) {
                    default:
                    case 0:
                        // do nothing.
                        break;

                    case 1:
                        // Orientation 1 maps side 1 to 4, 2 to 8, 4 to 2 and 8 to 1; orientation 3
                        // below is the reverse mapping.
                        switch (port.getSide()) {
                            case 1:
                                return NumericValue.create((byte)4, inverted);
                            case 2:
                                return NumericValue.create((byte)8, inverted);
                            case 4:
                                return NumericValue.create((byte)2, inverted);
                            case 8:
                                return NumericValue.create((byte)1, inverted);
                        }
                        break;
                    case 2:
                        // The mirror swaps sides 1 and 2 and returns sides 4 and 8 as the stored
                        // object.
                        switch (port.getSide()) {
                            case 1:
                                return NumericValue.create((byte)2, inverted);
                            case 2:
                                return NumericValue.create((byte)1, inverted);
                            case 4:
                                return port;
                            case 8:
                                return port;
                        }
                        break;
                    case 3:
                        switch (port.getSide()) {
                            case 1:
                                return NumericValue.create((byte)8, inverted);
                            case 2:
                                return NumericValue.create((byte)4, inverted);
                            case 4:
                                return NumericValue.create((byte)1, inverted);
                            case 8:
                                return NumericValue.create((byte)2, inverted);
                        }
                        break;
                }
            }
            // return unchanged port.
            return port;
        }

    }

    /**
     * Rotates the insets delivered by the wrapped provider;
     * values that are no insets are passed through unchanged.
     */
    class InsetsProviderMapper extends AbstractMapper {
        DataMap insetsProvider;

        InsetsProviderMapper(DataMap aInsetsProvider) {
            insetsProvider = aInsetsProvider;
        }

        public Object getObject(Object aEntity) {
            Object res = insetsProvider.getObject(aEntity);
            if (res instanceof Insets) {
                res = rotateInsets((Insets)res);
            }
            return res;
        }
    }
}
