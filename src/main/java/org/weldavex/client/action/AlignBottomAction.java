package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohApp;

public class AlignBottomAction extends NodeBox {

    public AlignBottomAction() {
        super("Bottom", InohApp.getApp().getIcon("AlignBottom"));
        putValue(SHORT_DESCRIPTION, "align to bottom");
        mnemonic = new Integer(KeyEvent.VK_B);
        putValue(ACTION_COMMAND_KEY, "AlignBottom");
        setEnabled(false);
    }

    public boolean perform() {
        // The value 12 selects bottom alignment in NodeBox.align.
        return align(12);
    }

    protected double horizontalOffset(Rectangle2D.Double bounds, y.view.a5 targetNode) {
        return 0;
    }

    protected double verticalOffset(Rectangle2D.Double bounds, y.view.a5 targetNode) {
        // Bottom edge is y plus height; e.g. bounds y=10, height=50 gives 60, and a node bottom at
        // 40 yields offset 20.
        double boundsBottom = bounds.y + bounds.height;
        double targetBottom = targetNode.a() + targetNode.for_();
        return boundsBottom - targetBottom;
    }
}
