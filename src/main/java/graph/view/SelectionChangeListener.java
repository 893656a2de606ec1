package graph.view;

import java.util.EventListener;

/**
 * Receives the selection changes of a Graph2D.
 */
public interface SelectionChangeListener extends EventListener {

    public void onSelectionChanged(SelectionChangeEvent event);
}
