package org.weldavex.client;

/**
 * Lets the user drag one end of an existing edge onto another node. A valid drop replaces the edge
 * with a reconnected clone. A rejected drop puts the port back.
 */
public class NodeEditor extends y.view.n {
    private y.a.i edge;
    private EditorView view;
    private boolean sourceSide;
    private y.view.aj port;
    private double savedX;
    private double savedY;

    public NodeEditor(EditorView view) {
        this.view = view;
    }

    public void int__2(double clickX, double clickY) {
        // State is reset on every press, so an edge from an earlier drag is never reused.
        edge = null;
        sourceSide = false;

        y.view.aj port = j(clickX, clickY).void_();
        this.port = port;
        if (port != null) {
            // The port's coordinates are saved so a rejected drop can restore them.
            savedX = port.new_();
            savedY = port.a();
            y.view.bj realizer = port.if_();
            if (realizer != null) {
                edge = realizer.z();
                // When true, the dragged end is the source end, and the drop node becomes the new
                // source.
                sourceSide = (port == realizer.byte_());
            }
        }
        view.getCurrentGraph().S();

        super.int__2(clickX, clickY);
    }

    public void byte__2(double clickX, double clickY) {
        super.byte__2(clickX, clickY);

        y.a.x targetNode = j(clickX, clickY).do_();
        if (edge == null || targetNode == null) {
            finishEdgeCreation(false);
            return;
        }

        // Dropped on the node the edge end already had
        if ((sourceSide ? edge.j() : edge.h()) == targetNode) {
            finishEdgeCreation(false);
            return;
        }

        y.view.f graph2D = view.getCurrentGraph();

        String type = GraphUtil.getType(graph2D, edge);
        if (type == null) {
            finishEdgeCreation(false);
            return;
        }

        y.view.bj realizer = graph2D.h(edge);

        y.a.x sourceNode;
        y.a.x targetNode2;
        y.view.aj srcPort = null;

        if (sourceSide) {
            sourceNode = targetNode;
            targetNode2 = edge.h();
            if (realizer != null)
                srcPort = realizer.byte_();

            int ret = GraphUtil.isValidSource(graph2D, type, targetNode);
            if (ret != 0) {
                String msg = GraphUtil.makeSourceTargetErrorMessage(true, graph2D, type, targetNode);
                InohUtil.errorMessage(msg);
                // With true, the port gets its saved coordinates back and the undo manager's w()
                // is called.
                finishEdgeCreation(true);
                return;
            }
        } else {
            sourceNode = edge.j();
            targetNode2 = targetNode;
            if (realizer != null)
                srcPort = realizer.void_();

            int ret = GraphUtil.isValidSourceTarget(graph2D, type, edge.j(), targetNode);
            if (ret != 0) {
                String msg = GraphUtil.makeSourceTargetErrorMessage(false, graph2D, type, edge.j());
                InohUtil.errorMessage(msg);
                finishEdgeCreation(true);
                return;
            }
        }

        if (srcPort != null) {
            srcPort.if__4(0.0);
            srcPort.a(0.0);
        }
        // The clone is built from the old edge before graph2D.byte__2(edge) is called on it.
        y.a.i newEdge = GraphUtil.cloneEdge(graph2D, graph2D, edge, sourceNode, targetNode2);

        graph2D.byte__2(edge);
        graph2D.D();
        graph2D.aA();

        PropertyFrame propFrame = InohApp.getApp().getMainFrame().getPropertyFrame();
        if (propFrame != null) {
            propFrame.selectEdge(graph2D, newEdge);
        }
    }

    private void finishEdgeCreation(boolean redoing) {
        if (redoing && port != null) {
            port.if__4(savedX);
            port.a(savedY);
        }
        y.view.f graph2D = view.getCurrentGraph();
        graph2D.D();
        graph2D.aA();

        if (redoing) {
            InohApp.getApp().getUndoManager().w();
        }
    }
}
