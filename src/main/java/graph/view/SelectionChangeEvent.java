package graph.view;

import java.util.EventObject;

/**
 * Tells that the selection state of a node, edge or bend of a Graph2D changed.
 */
public class SelectionChangeEvent extends EventObject {

    private final Object subject;

    public SelectionChangeEvent(Graph2D graph, Object subject) {
        super(graph);
        this.subject = subject;
    }

    public Graph2D getGraph() {
        return (Graph2D) getSource();
    }

    /** The node, edge or bend whose selection state changed. */
    public Object getSubject() {
        return subject;
    }

    public boolean isNodeSelection() {
        return subject instanceof y.slotmap.Node;
    }

    public boolean isEdgeSelection() {
        return subject instanceof y.slotmap.Edge;
    }

    public boolean isBendSelection() {
        return subject instanceof Bend;
    }
}
