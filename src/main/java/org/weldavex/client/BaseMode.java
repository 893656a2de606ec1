package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base of the side panels of a document (overview and detail): a panel view, made by
 * createHandler, that shows the graph of the document's view, and a button that runs onAction.
 */
public abstract class BaseMode extends JPanel implements ActionListener {

    private graph.view.Graph2DView graph;
    private JButton button = new JButton();

    protected BaseMode() {
        super(new BorderLayout());
        button.addActionListener(this);
        add(button, BorderLayout.SOUTH);
    }

    public abstract DelegatingView createHandler(graph.view.Graph2DView view);

    public abstract void onAction(ActionEvent event);

    public void actionPerformed(ActionEvent event) {
        onAction(event);
    }

    /**
     * Shows the given view's graph in this panel.
     */
    public void setView(graph.view.Graph2DView view) {
        // createHandler's view is what getNavigator casts to DelegatingView; a view set directly
        // through setGraph must be one too.
        setGraph(createHandler(view));
    }

    public void replaceView(graph.view.Graph2DView view) {
        setView(view);
    }

    public void setGraph(graph.view.Graph2DView graph2D) {
        // The old view is removed first, since adding to CENTER does not take it out of the panel.
        if (graph != null) {
            remove(graph);
        }
        graph = graph2D;
        add(graph, BorderLayout.CENTER);
    }

    public graph.view.Graph2DView getGraph() {
        return graph;
    }

    public DelegatingView getNavigator() {
        return (DelegatingView) graph;
    }

    public JButton getButton() {
        return button;
    }

    /**
     * The view is null until setView or setGraph has run.
     */
    public double getZoom() {
        return graph.getZoom();
    }

    public void setZoom(double zoom) {
        graph.setZoom(zoom);
    }

    public void refresh() {
        graph.updateView();
    }

    /**
     * Unlike refresh(), this repaints the panel rather than updating the view.
     */
    public void refresh(double zoom) {
        setZoom(zoom);
        repaint();
    }
}
