package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignRightAction extends NodeBox {

    public AlignRightAction() {
        super("Right", InohApp.getApp().getIcon("AlignRight"));
        putValue(SHORT_DESCRIPTION, "align to right");
        mnemonic = new Integer(KeyEvent.VK_R);
        putValue(ACTION_COMMAND_KEY, "AlignRight");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 2 selects right alignment in NodeBox.align.
        return align(2);
    }

    protected double horizontalOffset(Rectangle2D.Double bounds, y.view.a5 targetNode) {
        // Offset that moves the node's right edge to the right edge of bounds.
        return bounds.x + bounds.width - (targetNode.do_() + targetNode.if_());
    }

    protected double verticalOffset(Rectangle2D.Double bounds, y.view.a5 targetNode) {
        return 0;
    }
}
