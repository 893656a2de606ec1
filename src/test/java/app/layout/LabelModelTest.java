/*
 * Checks two label models. A PositionalLabelModel limited to a right spot and a below-centre spot
 * picks the allowed spot nearest to a placed label, and places a label there again. A
 * SideLabelModel lists candidate boxes for a label on a straight horizontal edge, either on the
 * edge or kept off it. It also turns a placed label into a parameter and back into a position.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.path.LabelInfo;
import app.path.Point2;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

/** Candidate places of the node and edge label models, and the parameter found for a placed label. */
public class LabelModelTest {

    @Test
    public void nodeLabelTakesTheNearestAllowedPosition() {
        PositionalLabelModel model = new PositionalLabelModel(
            PositionalLabelModel.RIGHT | PositionalLabelModel.BELOW_CENTER, 4);
        NodeGeometry node = new MutableRect(100, 100, 40, 20);
        // The node spans x 100..140, and the label at (146, 104) sits just right of it, so RIGHT
        // is nearer than below-centre.
        Object parameter = model.layoutLabel(new LabelInfo(146, 104, 30, 10), node);
        assertEquals(new Integer(PositionalLabelModel.RIGHT), parameter);
        // At RIGHT, a 30 by 10 label lands at (144, 105): x is 4 past the node's right edge at
        // 140, and y centres the 10-high label in the node's height of 100..120.
        assertEquals(new Point2(144, 105), model.placeLabel(new LabelInfo(0, 0, 30, 10), node, parameter));
    }

    /** Along a straight edge from (10,10) to (210,10): free labels sit on it, side labels beside it. */
    @Test
    public void edgeLabelCandidatesLieOnOrBesideTheEdge() {
        // The node centres are (10, 10) and (200 + 10, 10), so the straight edge runs along y 10
        // from x 10 to 210.
        NodeGeometry source = new MutableRect(0, 0, 20, 20);
        NodeGeometry target = new MutableRect(200, 0, 20, 20);
        PathLayoutData path = new DrawingNode();
        LabelLayoutInput label = new LabelLayoutInput();
        label.setBounds(new LabelInfo(0, 0, 30, 10));

        SideLabelModel free = new SideLabelModel(SideLabelModel.MODE_DEFAULT);
        CandidateList candidates = free.createPlacements(label, path, source, target);
        assertTrue(candidates.size() > 2);
        for (BendCursor c = candidates.cursor(); c.ok(); c.next()) {
            BendBase b = (BendBase) c.current();
            // A 10-high label centred on y 10 has its top at 5, and its whole x range must lie
            // within the edge from 10 to 210.
            assertEquals(5, b.getY(), 1e-9);
            assertTrue(b.getX() >= 10 && b.getX() + 30 <= 210);
        }
        Object parameter = free.createLabelParameter(new LabelInfo(90, 6, 30, 10), path, source, target);
        Point2 back = free.getLabelPosition(new LabelInfo(0, 0, 30, 10), path, source, target, parameter);
        assertEquals(5, back.getYCoord(), 1e-9);
        // The round trip keeps y at 5 and lands within 20 of the original x of 90.
        assertEquals(90, back.getXCoord(), 20);

        SideLabelModel sides = new SideLabelModel(SideLabelModel.MODE_ALTERNATE);
        for (BendCursor c = sides.createPlacements(label, path, source, target).cursor(); c.ok(); c.next()) {
            BendBase b = (BendBase) c.current();
            // In alternate mode, no candidate box may straddle the edge line at y 10.
            assertFalse(b.getY() < 10 && b.getY() + 10 > 10);
        }
    }
}
