package org.weldavex.client.action;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

/**
 * Command that restores the z-order of nodes.
 */
public class ZOrderCommand implements y.a.t {
    private y.view.f graph2D;
    private y.view.hierarchy.a_2 hierarchyManager;
    /**
     * The node list is rebuilt from this array on every undo.
     */
    private y.a.x[] items;
    private int mode;

    public ZOrderCommand(y.view.f graph2D, y.view.hierarchy.a_2 hierarchyManager,
                         y.a.x[] items, int mode) {
        this.graph2D = graph2D;
        this.hierarchyManager = hierarchyManager;
        this.items = items;
        this.mode = mode;
    }

    public void a() {
    }

    public void if_() {
        // aA is called on the main frame's current graph, not on the stored graph2D.
        y.view.f graph = InohApp.getApp().getMainFrame().getGraph2D();
        y.a.w nodes = new y.a.w(items);

        // Reverse the z-order change of the given mode
        switch (mode) {
            // Mode 1 is undone by sendToBack and mode 2 by bringToFront; any other mode changes no
            // order but still reaches aA.
            case 1:
                GraphUtil.sendToBack(graph2D, hierarchyManager,
                                                    nodes.null_());
                break;
            case 2:
                GraphUtil.bringToFront(graph2D, hierarchyManager,
                                                      nodes.null_());
                break;
        }

        graph.aA();
    }

    public void do_() {
    }
}
