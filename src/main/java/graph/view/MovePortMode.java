package graph.view;

/**
 * View mode that drags the port of an edge end: a press on a port picks it up, a drag moves its
 * offset relative to the centre of its node, the release drops it.
 */
public class MovePortMode extends InteractiveMouseHandler {

    private Port port;
    private AbstractNodeView node;

    public MovePortMode() {
    }

    public MovePortMode(ViewContext context) {
        super(context);
    }

    public void onPress(double x, double y) {
        port = hitTest(x, y).firstPort();
        if (port != null) {
            EdgeRealizer owner = port.getOwner();
            // The node is the one at the end of the edge where this port sits; the drag offset is
            // measured from its centre.
            node = (port == owner.getSourcePort()) ? owner.getSourceRealizer() : owner.getTargetRealizer();
        }
    }

    public void onLeftDrag(double x, double y) {
        if (port != null) {
            // A drag to (110, 60) on a node centred at (100, 50) gives the offset (10, 10).
            port.setOffset(x - node.getCenterX(), y - node.getCenterY());
            getModel().updateViews();
        }
    }

    public void onLeftRelease(double x, double y) {
        // Clearing both fields makes drags without a new press on a port do nothing.
        port = null;
        node = null;
        finish();
    }
}
