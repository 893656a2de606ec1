/*
 * Lines up nodes on the right edge of a given rectangle. The action starts disabled and perform
 * defers to the inherited alignSelected. The overrides give each node a horizontal shift only.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignRightAction extends AlignmentAction2 {

    public AlignRightAction() {
        super("Right", InohApp.getApp().getIcon("AlignRight"));
        putValue(SHORT_DESCRIPTION, "align to right");
        mnemonicKey = new Integer(KeyEvent.VK_R);
        putValue(ACTION_COMMAND_KEY, "AlignRight");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 2 selects right alignment in alignSelected.
        return alignSelected(2);
    }

    protected double computeDx(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        // The shift is the right edge of the bounds minus the right edge of the node. For bounds x
        // 0 and width 200 against a node at x 120 with width 40, that is 200 − 160 = 40, so the
        // node moves right 40.
        return bounds.x + bounds.width - (targetNode.getX() + targetNode.getWidth());
    }

    protected double computeDy(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        return 0;
    }
}
