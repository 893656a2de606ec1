/*
 * Mouse mode for dragging an edge end onto another node to reconnect the edge. onPress records the
 * pressed port, its offsets, its edge and whether it is the source end, then fires a pre-event on
 * the graph. onLeftRelease lets the superclass finish the drag. If the drop lands on a different
 * node that passes the type check, it clones the edge with the new end, removes the old edge and
 * selects the new one in the property frame. Every release path fires exactly one matching
 * post-event, and a failed check also restores the port offsets and undoes.
 */
package org.weldavex.client;

public class NodeEditor extends graph.view.MovePortMode {
    private y.slotmap.Edge edge;
    private EditorView view;
    private boolean sourceSide;
    private graph.view.Port port;
    private double savedX;
    private double savedY;

    public NodeEditor(EditorView view) {
        this.view = view;
    }

    public void onPress(double clickX, double clickY) {
        edge = null;
        // These are reset on each press, so a press off any port leaves edge null and the release
        // only closes the event pair.
        sourceSide = false;

        graph.view.Port port = hitTest(clickX, clickY).firstPort();
        this.port = port;
        if (port != null) {
            savedX = port.getOffsetX();
            savedY = port.getOffsetY();
            graph.view.EdgeRealizer realizer = port.getOwner();
            if (realizer != null) {
                edge = realizer.getEdge();
                sourceSide = (port == realizer.getSourcePort());
            }
        }
        // This pre-event is matched by exactly one firePostEvent on each release path.
        view.getGraphView().firePreEvent();

        super.onPress(clickX, clickY);
    }

    public void onLeftRelease(double clickX, double clickY) {
        super.onLeftRelease(clickX, clickY);

        y.slotmap.Node targetNode = hitTest(clickX, clickY).firstNode();
        if (edge == null || targetNode == null) {
            finishEdgeCreation(false);
            return;
        }

        // Dropped on the node the edge end already had
        if ((sourceSide ? edge.source() : edge.target()) == targetNode) {
            finishEdgeCreation(false);
            return;
        }

        graph.view.Graph2D graph2D = view.getGraphView();

        // With no type the drop cannot be validated, so it ends without restoring offsets or
        // undoing.
        String type = GraphUtil.getType(graph2D, edge);
        if (type == null) {
            finishEdgeCreation(false);
            return;
        }

        graph.view.EdgeRealizer realizer = graph2D.getRealizer(edge);

        y.slotmap.Node sourceNode;
        y.slotmap.Node targetNode2;
        graph.view.Port srcPort = null;

        // srcPort holds the port at the dragged end: the source port when the source is moved, the
        // target port otherwise. Source drops are checked with isValidSource, and target drops
        // with isValidSourceTarget against the kept source.
        if (sourceSide) {
            sourceNode = targetNode;
            targetNode2 = edge.target();
            if (realizer != null)
                srcPort = realizer.getSourcePort();

            int ret = GraphUtil.isValidSource(graph2D, type, targetNode);
            if (ret != 0) {
                String msg = GraphUtil.makeSourceTargetErrorMessage(true, graph2D, type, targetNode);
                InohUtil.errorMessage(msg);
                // Passing true restores the saved offsets and then undoes.
                finishEdgeCreation(true);
                return;
            }
        } else {
            sourceNode = edge.source();
            targetNode2 = targetNode;
            if (realizer != null)
                srcPort = realizer.getTargetPort();

            int ret = GraphUtil.isValidSourceTarget(graph2D, type, edge.source(), targetNode);
            if (ret != 0) {
                String msg = GraphUtil.makeSourceTargetErrorMessage(false, graph2D, type, edge.source());
                InohUtil.errorMessage(msg);
                finishEdgeCreation(true);
                return;
            }
        }

        // The dragged port's offsets are zeroed before the replacement edge is cloned from this
        // edge.
        if (srcPort != null) {
            srcPort.setOffsetX(0.0);
            srcPort.setOffsetY(0.0);
        }
        y.slotmap.Edge newEdge = GraphUtil.cloneEdge(graph2D, graph2D, edge, sourceNode, targetNode2);

        // The old edge is removed only after the clone exists, and then the post-event closes the
        // pair opened in onPress.
        graph2D.removeEdge(edge);
        graph2D.firePostEvent();
        graph2D.updateViews();

        PropertyFrame propFrame = InohApp.getApp().getMainFrame().getPropertyFrame();
        if (propFrame != null) {
            propFrame.selectEdge(graph2D, newEdge);
        }
    }

    private void finishEdgeCreation(boolean redoing) {
        // Offsets are restored only when a port was pressed.
        if (redoing && port != null) {
            port.setOffsetX(savedX);
            port.setOffsetY(savedY);
        }
        graph.view.Graph2D graph2D = view.getGraphView();
        graph2D.firePostEvent();
        graph2D.updateViews();

        if (redoing) {
            InohApp.getApp().getUndoManager().undo();
        }
    }
}
