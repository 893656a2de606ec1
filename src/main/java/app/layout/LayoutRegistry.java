/*
 * Stores node geometry, edge paths and label arrays in three Hashtables keyed by graph objects,
 * and computes a bounding box over the stored nodes and edge points. Lookups of unknown keys
 * return null.
 */
package app.layout;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import app.path.Point2;

/**
 * This class provides a map-like container that binds graph objects to
 * corresponding layout data.
 */
public class LayoutRegistry implements GraphLayoutInterface  {
	
	Hashtable nodeLayouts = new Hashtable();
	Hashtable edgeLayouts = new Hashtable();
	/**
	 * Node and edge label arrays share this table under their owner key, so a node and an edge
	 * must not use the same key; nodeLabelsOf and edgeLabelsOf cast whatever is stored there.
	 */
	Hashtable portsByOwner = new Hashtable();
	
	public LayoutRegistry(){}
	
	/**
	 * Hashtable rejects null keys and values with a NullPointerException.
	 */
	public void putNodeLayout(Object n, NodeGeometry layout){
		nodeLayouts.put(n,layout);
	}
	public void putEdgeLayout(Object e, PathLayoutData layout){
		edgeLayouts.put(e,layout);
	}
	public PathLayoutData edgePathOf(Object e){
		return (PathLayoutData) edgeLayouts.get(e);
	}
	
    public NodeGeometry nodeLayoutOf(Object node) {
    	return (NodeGeometry)nodeLayouts.get(node);	
    }
	
    public void putNodePorts(Object node, NodeLabelLayout[] ports){
    	portsByOwner.put(node,ports);
    }
	public NodeLabelLayout[] nodeLabelsOf(Object node) {
		return (NodeLabelLayout[])portsByOwner.get(node);
	}
    public void putEdgePorts(Object edge, EdgeLabelItem[] ports){
    	portsByOwner.put(edge,ports);
    }
    public EdgeLabelItem[] edgeLabelsOf(Object edge) {
    	return (EdgeLabelItem[])portsByOwner.get(edge);
    }
    
    public Rectangle getBoundingBox() {
    	double minX = Double.MAX_VALUE, minY =  Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY =  -Double.MAX_VALUE;
		// Each node contributes its full rectangle, from x and y up to x plus width and y plus
		// height.
		for (Enumeration nle = nodeLayouts.elements(); nle.hasMoreElements();) {
			NodeGeometry nl = (NodeGeometry)nle.nextElement();
			double x = nl.getX();
			double y = nl.getY();
			double w = nl.getWidth();
			double h = nl.getHeight();
			minX = Math.min(x,minX);
			minY = Math.min(y,minY);
			maxX = Math.max(x+w,maxX);
			maxY = Math.max(y+h,maxY);
		}
		// Edge points widen the box in every direction, so bends beyond every node are counted too.
		for (Enumeration ele = edgeLayouts.elements(); ele.hasMoreElements();) {
			PathLayoutData pl = (PathLayoutData)ele.nextElement();
			for (int i = 0; i < pl.getPointCount(); i++) {
				Point2 p = pl.getPoint(i);
				minX = Math.min(p.getXCoord(),minX);
				minY = Math.min(p.getYCoord(),minY);
				maxX = Math.max(p.getXCoord(),maxX);
				maxY = Math.max(p.getYCoord(),maxY);
			}
		}
		// When nothing is stored the minima keep their start value, so the result is an empty
		// rectangle at the origin with width and height -1.
		if (minX == Double.MAX_VALUE && minY == Double.MAX_VALUE) {
			return new Rectangle(0,0,-1,-1);
		} else {
			// The casts truncate toward zero; e.g. a node at 0,0 sized 10 by 10 plus an edge point
			// at 15,-5 gives Rectangle(0,-5,15,15).
			return new Rectangle((int)minX,(int)minY,(int)(maxX-minX),(int)(maxY-minY));			
		}
    }
	
}
