/*
 * Moves nodes so their bottom edges meet the bottom of a given bounding rectangle. The action
 * starts disabled, perform hands off to the inherited alignSelected, and the two overrides give a
 * node's shift: none horizontally, and the gap between bottom edges vertically.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignBottomAction extends AlignmentAction2 {

    public AlignBottomAction() {
        super("Bottom", InohApp.getApp().getIcon("AlignBottom"));
        putValue(SHORT_DESCRIPTION, "align to bottom");
        mnemonicKey = new Integer(KeyEvent.VK_B);
        putValue(ACTION_COMMAND_KEY, "AlignBottom");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 12 selects bottom alignment in alignSelected.
        return alignSelected(12);
    }

    protected double computeDx(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        return 0;
    }

    protected double computeDy(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        // The shift is the bounds bottom minus the node bottom. For bounds y 10 and height 100
        // against a node at y 40 with height 20, that is 110 − 60 = 50, so the node moves down 50.
        double boundsBottom = bounds.y + bounds.height;
        double targetBottom = targetNode.getY() + targetNode.getHeight();
        return boundsBottom - targetBottom;
    }
}
