package org.weldavex.client;

import java.awt.event.ActionEvent;

public class AutoLayoutAction extends BaseMode {

    public void setGraph( y.view.ab graph2D ) {
        super.setGraph( graph2D );
    }


    public DelegatingView createHandler( y.view.ab graph2D ) {
        return new OverviewNavigator( graph2D );
    }


    public void onAction( ActionEvent event ) {
        applyLayout();
    }


    /**
     * Does nothing until a graph is set. Otherwise it makes the graph calls in this order, then
     * refreshes.
     */
    public void applyLayout() {
        if( getGraph() == null )
            return;

        getGraph().aa();
        getGraph().if_();
        refresh( getGraph().Z() );
    }

}
