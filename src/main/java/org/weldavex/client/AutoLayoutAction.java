/*
 * Fits the attached graph view to its content and redraws it, then passes the new zoom to refresh;
 * each action event does this, and nothing happens while no graph is attached.
 */
package org.weldavex.client;

import java.awt.event.ActionEvent;

public class AutoLayoutAction extends BaseMode {

    public void setGraph( graph.view.Graph2DView graph2D ) {
        super.setGraph( graph2D );
    }


    public DelegatingView createHandler( graph.view.Graph2DView graph2D ) {
        return new OverviewNavigator( graph2D );
    }


    public void onAction( ActionEvent event ) {
        applyLayout();
    }


    public void applyLayout() {
        if( getGraph() == null )
            return;

        getGraph().fitContent();
        getGraph().updateView();
        refresh( getGraph().getZoom() );
    }

}
