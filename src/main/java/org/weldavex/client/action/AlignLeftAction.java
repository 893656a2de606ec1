package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignLeftAction extends NodeBox {

    public AlignLeftAction() {
        super("Left", InohApp.getApp().getIcon("AlignLeft"));
        putValue(SHORT_DESCRIPTION, "align to left");
        mnemonic = new Integer(KeyEvent.VK_L);
        putValue(ACTION_COMMAND_KEY, "AlignLeft");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 1 selects left alignment in NodeBox.align.
        return align(1);
    }

    protected double horizontalOffset(Rectangle2D.Double bounds, y.view.a5 targetNode) {
        // Positive when the bounds start to the right of the node; the node moves by this distance
        // so its left edge meets bounds.x.
        return bounds.x - targetNode.l().getX();
    }

    protected double verticalOffset(Rectangle2D.Double bounds, y.view.a5 targetNode) {
        return 0;
    }
}
