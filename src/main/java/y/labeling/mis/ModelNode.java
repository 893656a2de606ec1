package y.labeling.mis;

import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.Node;
import app.layout.EdgeBend;
import app.layout.LabelPlacer;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeLabelLayout;
import app.graph.util.Log;

/**
 * Label placement for a node label, whose candidates come from the node label's model.
 */
class ModelNode extends LabelPlacementBase {
    NodeLabelLayout placer;
    
    /** Creates a new instance of ModelNode */
    public ModelNode(int modelIndex, NodeLabelLayout placer) {
        super(modelIndex);

        // A new placement starts with its index at NOT_SET.
        this.index = NOT_SET;
        this.placer = placer;
    }
    
    /**
     * A selected label keeps a single candidate at its current model state; an unselected one gets
     * every candidate its model offers.
     */
    public void place(LayoutGraphAdapter graph) {
        LabelPlacer p = placer.getLabelModel();
        Object modelState = placer.getValue();
        
        Node owner = graph.getLabelOwner(placer);
        
        // Without a label model, the label gets no candidates.
        labels = new CandidateList();
        if (isSelected()) {
            // create a position
            if (p != null) {
                // Without a stored model parameter the model's initial state is used, so placement
                // still yields a position.
                if (modelState == null) {
                     modelState = p.createInitialState();
                }                
                Point2 pos = p.placeLabel(placer.getLabelInfo(), graph.getNodeLayout(owner), modelState);
                EdgeBend eb = new EdgeBend(pos,placer.getLabelInfo(),modelState,placer);
                labels = new CandidateList();
                labels.add(eb);
            } else {
                Log.warn("Label Model null !");
            }
        } else if (p != null) {
            // compute the possible positions
            labels = p.buildCandidates(placer, graph.getNodeLayout(owner));
        }
    }
    
    /**
     * Puts the label's model parameter back to the model's initial state; a label without a model
     * is left as it is.
     */
    public void reset() {
        LabelPlacer p = placer.getLabelModel();
        if (p != null) {
            Object result_State = p.createInitialState();
            placer.setValue(result_State);
        }
    }
    
    public String toString() {
        return placer.toString();
    }
}
