/*
 * Lines up nodes on the left edge of a given rectangle. The action starts disabled and perform
 * defers to the inherited alignSelected. The overrides give each node a horizontal shift only.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignLeftAction extends AlignmentAction2 {

    public AlignLeftAction() {
        super("Left", InohApp.getApp().getIcon("AlignLeft"));
        putValue(SHORT_DESCRIPTION, "align to left");
        mnemonicKey = new Integer(KeyEvent.VK_L);
        putValue(ACTION_COMMAND_KEY, "AlignLeft");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 1 selects left alignment in alignSelected.
        return alignSelected(1);
    }

    protected double computeDx(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        // The shift is the bounds x minus the node's x. For bounds x 20 and a node at x 50 that is
        // −30, so the node moves left 30.
        return bounds.x - targetNode.getBounds().getX();
    }

    protected double computeDy(Rectangle2D.Double bounds, graph.view.AbstractNodeView targetNode) {
        return 0;
    }
}
