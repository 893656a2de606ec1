/*
 * Bundles what a node label needs for candidate building: its placer, current model parameter,
 * label box and node. Only the parameter changes after construction, through setValue;
 * PositionalLabelModel builds one with a null parameter and null node.
 */
package app.layout;

import app.path.LabelInfo;
import y.slotmap.Node;

public class PlacementRecord implements NodeLabelLayout {
    private LabelPlacer placementModel;
    private Object parameter;
    private LabelInfo node;
    private Node edge;

    public PlacementRecord(LabelPlacer placementModel,
                           Object  parameter,
                           LabelInfo node,
                           Node edge) {
        this.placementModel = placementModel;
        this.parameter      = parameter;

        this.node      = node;
        this.edge      = edge;
    }
    public LabelInfo getLabelInfo() {
        return node;
    }
    public LabelPlacer getLabelModel() {
        return placementModel;
    }

    public void setValue(Object value) {
        this.parameter = value;
    }
    public Object getValue() {
        return parameter;
    }

    public Node getEdge() {
        return edge;
    }
}
