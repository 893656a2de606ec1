/*
 * Merges rectangles from each node's label placement array into the four bend envelopes held by
 * the node's EdgeInfo. routePortsOfType selects nodes by the port side in their settings and
 * passes each one to distributePorts. distributePorts works in coordinates relative to the node:
 * it centres the node geometry at the origin, then calls setPortSideLocations once per rectangle.
 */
package app.layout.sequence;

import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.path.Envelope;
import app.layout.LabelLayoutKeys;
import app.layout.LabelPlacement;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;

class PortRouter {

    public PortRouter() {
    }

    /**
     * Distributes the ports of all nodes whose port settings have the
     * given side, or of nodes without settings if {@code defaultType}
     * is set.
     */
    public void routePortsOfType(LayoutGraphAdapter graph,
                                 LayoutDataProvider context,
                                 byte type, boolean defaultType) {
        PortSettings settings;
        for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
            settings = context.getNodeInfo(cursor.current()).getInfo();
            // Nodes with settings match only on an equal port side; nodes without settings are
            // taken only when defaultType is true.
            if (( settings != null && settings.getPortSide() == type)
                    || (settings == null && defaultType)) {
                distributePorts(graph, cursor.current(), context);
            }
        }
    }

    public void distributePorts(LayoutGraphAdapter graph, Node node,
                                LayoutDataProvider context) {
        EdgeInfo ei = context.getNodeInfo(node);
        if (ei.kind() == 0) {
            LabelPlacement[] array = getPortArray(graph, node);
            if (array != null && array.length > 0) {
                NodeGeometry geometry = graph.nodeLayoutOf(node);
                double tx = geometry.getX();
                double ty = geometry.getY();
                // Centring at the origin makes envelope coordinates node-relative, and the
                // placements are shifted by half the node size below; afterwards the centre is set
                // to the saved getX and getY values.
                geometry.setCenter(0.0, 0.0);

                for (int index = 0; index < array.length; index++) {
                    LabelPlacement ld = array[index];
                    double cx = geometry.getWidth() * 0.5;
                    double cy = geometry.getHeight() * 0.5;

                    setPortSideLocations(ei, geometry, ld.getX() + cx, ld.getY() + cy,
                            ld.getWidth(), ld.getHeight(), true);
                }

                geometry.setCenter(tx, ty);
            }
        }
    }

    /**
     * Returns null when the graph has no data provider for the node label layout key; otherwise it
     * returns whatever the map holds for the node, which may itself be null.
     */
    protected LabelPlacement[] getPortArray(LayoutGraphAdapter graph, Node node) {
        DataMap map = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
        if (map != null) {
            return (LabelPlacement[])map.getObject(node);
        } else {
            return null;
        }
    }

    /**
     * Envelope 0 takes the rectangle's line at py, 1 the vertical line at px + width, 2 the line
     * at py + height and 3 the vertical line at px. With centered set, the envelopes come from
     * getBendWith for the geometry, otherwise from getBend; a null envelope is skipped.
     */
    public void setPortSideLocations(EdgeInfo ei, NodeGeometry nl,
                                     double px, double py, double width,
                                     double height, boolean centered) {
        Envelope upper = centered ? ei.getBendWith(0, nl) : ei.getBend(0);
        if (upper != null) {
            upper.minimumWithLine(px, px + width, py);
        }

        Envelope trailing = centered ? ei.getBendWith(1, nl) : ei.getBend(1);
        if (trailing != null) {
            trailing.maximumWithLine(py, py + height, px + width);
        }

        Envelope lower = centered ? ei.getBendWith(2, nl) : ei.getBend(2);
        if (lower != null) {
            lower.maximumWithLine(px, px + width, py + height);
        }

        Envelope leading = centered ? ei.getBendWith(3, nl) : ei.getBend(3);
        if (leading != null) {
            leading.minimumWithLine(py, py + height, px);
        }
    }

}
