/*
 * Centres nodes vertically on a given rectangle. The action starts disabled and perform defers to
 * the inherited alignSelected. The overrides give each node a vertical shift only, as the
 * difference between the two horizontal centre lines.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignVerticalCenterAction extends AlignmentAction2 {

    public AlignVerticalCenterAction() {
        super("Vertical center", InohApp.getApp().getIcon("AlignVerticalCenter"));
        putValue(SHORT_DESCRIPTION, "align to vertical center");
        mnemonicKey = new Integer(KeyEvent.VK_V);
        putValue(ACTION_COMMAND_KEY, "AlignVerticalCenter");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 13 selects vertical-centre alignment in alignSelected.
        return alignSelected(13);
    }

    protected double computeDx(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        return 0;
    }

    protected double computeDy(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        // For bounds y 0 and height 100 the centre is 50. A node whose getCenterY is 80 then gets
        // a shift of 50 − 80 = −30, so it moves up 30.
        double boundsCenterY = bounds.y + (bounds.height / 2.0);
        double targetCenterY = targetNode.getCenterY();
        return boundsCenterY - targetCenterY;
    }
}
