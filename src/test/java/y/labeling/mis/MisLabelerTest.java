/*
 * Lays out two nodes whose labels would collide on the same side, runs a labeler, then works out
 * each label's box again from the placement it chose and asserts that the two boxes do not
 * intersect. The same check runs for GreedyMis and for AnnealingLabeler.
 */
package y.labeling.mis;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.layout.AbstractGraphMapper;
import app.layout.MutableRect;
import app.layout.PlacementRecord;
import app.layout.PositionalLabelModel;
import app.path.LabelInfo;
import app.path.Point2;
import y.slotmap.Node;

/** The MIS labelers choose label places that do not overlap one another. */
public class MisLabelerTest {

    /**
     * Two nodes side by side whose labels, both above their node by preference, would overlap.
     */
    private static void labelsDoNotOverlap(LabelLayouter labeler) {
        AbstractGraphMapper graph = new AbstractGraphMapper();
        // The model allows only the above-centre and below-centre places.
        PositionalLabelModel model = new PositionalLabelModel(
            PositionalLabelModel.ABOVE_CENTER | PositionalLabelModel.BELOW_CENTER, 4);
        PlacementRecord[] labels = new PlacementRecord[2];
        for (int i = 0; i < 2; i++) {
            Node v = graph.createNode();
            // Node 0 spans x 0..40 and node 1 spans x 50..90. If the 60-wide labels are centred on
            // the nodes, their centres at 20 and 70 are only 50 apart, so two labels on the same
            // side overlap by 10.
            graph.setNodeLayout(v, new MutableRect(50 * i, 0, 40, 20));
            labels[i] = new PlacementRecord(model, null, new LabelInfo(0, 0, 60, 10), v);
            graph.setNodePort(v, labels[i]);
        }
        labeler.doLayout(graph);

        LabelInfo[] boxes = new LabelInfo[2];
        for (int i = 0; i < 2; i++) {
            // Works out the label's position from the model, the layout of its node and the value
            // stored in the record.
            Point2 p = model.placeLabel(labels[i].getLabelInfo(), graph.getNodeLayout(labels[i].getEdge()),
                                        labels[i].getValue());
            boxes[i] = new LabelInfo(p.getXCoord(), p.getYCoord(), 60, 10);
        }
        assertFalse(boxes[0] + " " + boxes[1], LabelInfo.intersects(boxes[0], boxes[1]));
    }

    @Test
    public void greedyAndAnnealingLabelersPlaceLabelsWithoutOverlaps() {
        labelsDoNotOverlap(new GreedyMis());
        labelsDoNotOverlap(new AnnealingLabeler());
    }
}
