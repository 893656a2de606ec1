/*
 * Wraps one edge label for the labeling algorithms. place fills the inherited candidate list from
 * the label's model, using the owning edge's path and the layouts of its end nodes. reset puts the
 * label back on its model's default parameter.
 */
package y.labeling.mis;

import app.layout.EdgeLabelItem;
import app.layout.LabelModel;
import app.layout.LabelModel2;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.PathLayoutData;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.Edge;

/**
 * A LabelPlacement that wraps an EdgeLabelItem.
 */
class EdgeLabel extends LabelPlacementBase {
    EdgeLabelItem item;

    public EdgeLabel(int index, EdgeLabelItem item) {
        super(index);
        this.index = 0;
        this.item = item;
    }

    public void place(LayoutGraphAdapter graph) {

        LabelModel model = item.getLabelModel();
        Object param = item.getValue();

        Edge edge = graph.getEdgeOwner(item);

        // Without a label model, the label gets no candidates.
        labels = new CandidateList();
        // A selected label is held fixed. It gets one candidate at its current parameter, or at
        // the model default when it has none, so the algorithm can only keep it where it is. Every
        // other label gets all the placements its model offers.
        if (isSelected()) {
            if (model != null) {
                if (param == null) {
                    param = model.createDefaultParameter();
                }
                PathLayoutData path = graph.edgePathOf((Object) edge);
                NodeGeometry srcLayout = graph.nodeLayoutOf(edge.source());
                NodeGeometry tgtLayout = graph.nodeLayoutOf(edge.target());
                Point2 base = model.getLabelPosition(item.getLabelInfo(), path, srcLayout, tgtLayout, param);
                LabelModel2 candidate = new LabelModel2(base, item.getLabelInfo(), param, item);
                labels = new CandidateList();
                labels.add(candidate);
            }
            return;
        }
        if (model != null) {
            labels = model.createPlacements(item, graph.getEdgePath(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()));
        }
    }

    /**
     * Puts the label back on its model's default parameter; a label without a model is left as it is.
     */
    public void reset() {
        if (item.getLabelModel() != null) {
            item.setValue(item.getLabelModel().createDefaultParameter());
        }
    }

    public String toString() {
        return item.toString();
    }


}
