package graph.view;

import java.awt.Component;
import java.awt.Frame;

/**
 * An interface used to access implementation specific parts of a view.
 */
public interface View {
    /**
     * Gets the <code>GraphView</code> this view is attached to.
     * @return the graph this view is attached to
     */
    public Graph2D getGraph2D();

    /**
     * Redraws this view so that it shows the current state of its graph.
     */
    public void refresh();

    /**
     * Gets the frame this view is attached to.
     * @return the frame this view is attached to
     */
	public Frame getFrame();

    /**
     * Returns the component associated with this view.
     * @return the component associated with this view.
     */
    public Component getComponent();
}
