/*
 * Node size provider that treats every node as a point: zero width, height and offsets, overlap
 * allowed, scale 1 and spacing 1. Both inclusion and fixedness defer to the model's isFixed.
 */
package app.layout.orthogonal;

import y.layout.orthogonal.edgeports.GraphSource;
import y.slotmap.Node;
import app.graph.util.Log;

class PointNodeModel implements NodeSizeProvider
{
    private GraphSource model;
    
    public boolean isOverlapAllowed() { return true; }
    public void setLayouter(GraphSource model) {
        Log.debug(this, "Point Node Model !");
        this.model= model;
    }
    /**
     * Reads the model stored by setLayouter, so setLayouter must be called before this.
     */
    public boolean isNodeIncluded(Node node){ return model.isFixed(node); }
    public int getNodeWidth(Node node) { return 0; }
    public int getNodeHeight(Node node) { return 0; }
    public boolean isNodeFixed(Node node){ return model.isFixed(node); }
    public double getScaleFactor(){ return 1.0; }
    public int getNodeSpacing(){ return 1; }
    public boolean isEdgeRouted() { return true; }
    public int getNodeOffsetX(Node node){ return 0; }
    public int getNodeOffsetY(Node node){ return 0; }
    public void finish() { }
}
