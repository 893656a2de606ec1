package org.weldavex.client.action;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

/**
 * Command that restores the z-order of nodes.
 */
public class ZOrderCommand implements y.slotmap.Action {
    private graph.view.Graph2D graph2D;
    private graph.view.hierarchy.HierarchyManager hierarchyManager;
    /**
     * The node list is rebuilt from this array on every undo.
     */
    private y.slotmap.Node[] items;
    private int mode;

    public ZOrderCommand(graph.view.Graph2D graph2D, graph.view.hierarchy.HierarchyManager hierarchyManager,
                         y.slotmap.Node[] items, int mode) {
        this.graph2D = graph2D;
        this.hierarchyManager = hierarchyManager;
        this.items = items;
        this.mode = mode;
    }

    public void execute() {
    }

    public void undo() {
        // updateViews is called on the main frame's current graph, not on the stored graph2D.
        graph.view.Graph2D graph = InohApp.getApp().getMainFrame().getGraph2D();
        y.slotmap.NodeList2 nodes = new y.slotmap.NodeList2(items);

        // Reverse the z-order change of the given mode
        switch (mode) {
            // Mode 1 is undone by sendToBack and mode 2 by bringToFront; any other mode changes no
            // order but still reaches updateViews.
            case 1:
                GraphUtil.sendToBack(graph2D, hierarchyManager,
                                                    nodes.nodes());
                break;
            case 2:
                GraphUtil.bringToFront(graph2D, hierarchyManager,
                                                      nodes.nodes());
                break;
        }

        graph.updateViews();
    }

    public void redo() {
    }
}
