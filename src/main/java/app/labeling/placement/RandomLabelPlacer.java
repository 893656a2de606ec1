/*
 * Places every node at a random center inside a rectangle after removing all edge bends.
 * layoutCore makes two passes over the nodes: the first finds the largest node width and height,
 * and the second draws each center uniformly from the bounds shrunk by half of those sizes on
 * every side. It accepts any graph.
 */
package app.labeling.placement;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import app.layout.AbstractLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.path.Point2;
import y.slotmap.NodeCursor;

public class RandomLabelPlacer extends AbstractLayouter {
    /**
     * Default area is 500 by 500 at the origin. setBounds stores the given rectangle itself, so
     * later changes to that object affect the next layout.
     */
    private Rectangle bounds = new Rectangle(0,0,500,500);

    public RandomLabelPlacer() {
        setLabelLayoutEnabled(false);
    }
    public void setBounds(Rectangle bounds){
        this.bounds = bounds;
    }
    public Rectangle getBounds(){
        return bounds;
    }

    public boolean canLayoutCore(LayoutGraphAdapter adapter) {
        return true;
    }


    public void layoutCore(LayoutGraphAdapter graph) {
        EdgeLayoutUtils.clearAllBends(graph);
        double maxWidth = 0;
        double maxHeight = 0;
        NodeCursor nodes = graph.nodes();
        while (nodes.ok()) {
            maxWidth =  Math.max(maxWidth,graph.getWidth(nodes.node()));
            maxHeight = Math.max(maxHeight,graph.getHeight(nodes.node()));
            nodes.next();
        }
        // inset by half the largest node size so that placed centers keep the nodes inside the bounds
        Rectangle2D placementBounds = new Rectangle2D.Double();
        // With the default bounds and a largest node of 40 by 20, centers fall in x from 20 up to
        // 480 and in y from 10 up to 490.
        placementBounds.setFrame(bounds.x+maxWidth/2,bounds.y+maxHeight/2,bounds.width-maxWidth, bounds.height-maxHeight);
        Random random = new Random();
        nodes = graph.nodes();
        while (nodes.ok()){
            Point2 pos = new  Point2(random.nextDouble()*placementBounds.getWidth()+placementBounds.getX(),
                                             random.nextDouble()*placementBounds.getHeight()+placementBounds.getY());
            graph.setCenter(nodes.node(),pos);
            nodes.next();
        }
    }
}
