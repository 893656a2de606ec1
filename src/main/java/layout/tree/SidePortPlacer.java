package layout.tree;

import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NumericValue;
import app.layout.PathLayoutData;
import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * This class places the ports of the edges either in the center of the nodes or, depending
 * on the layout mode, shifted to one side of the nodes.
 */
public class SidePortPlacer implements PortPlacer {

	/**
	 * Layout mode value to specify that ports are placed at the side of the node
	 * requested for the edge.
	 */
	public final static byte MODE_SIDE_ANCHOR = 1;

	/**
	 * Layout mode value to specify that ports are placed at the center of the node.
	 */
	public static final byte MODE_NONE = 0;

	private byte mode;
    
	/**
	 * Creates a {@link PortPlacer} that places the ports in the center 
	 * of the nodes. 
	 */
    public SidePortPlacer() {
    	this(MODE_NONE);
    }
    
    public SidePortPlacer(byte mode) {
        this.mode = mode;
    }

    /**
     * Places the ports of the edges at the node using the
     * {@link LayoutGraphAdapter#edgePathOf(Object)} method.
     * 
     * @param graph the graph adapter
     * @param node the node of which the ports are placed
     */
    public void placePorts(LayoutGraphAdapter graph, Node node) {
        // port for the incoming edge
		Edge e;

		int outPortNumber = 0;

		// Only the first incoming edge gets a port; in a tree a node has at most one.
		e = node.firstInEdge();
		if (e != null) 
		{
			placeEdgeEnd(graph, node, e);
		}

		e = node.firstOutEdge();
		while (e != null) {
			// Outgoing edges are numbered 0, 1, 2, … in out-edge order.
			placeIndexedEdgeEnd(graph, node, e, outPortNumber);
			e = e.nextOutEdge();
			outPortNumber++;
		}
    }
    
    /**
     * Places the port of the incoming edge using the {@link LayoutGraphAdapter#edgePathOf(Object)}
     * method.
     * 
     * @param graph the graph adapter
     * @param node the node of which the ports are placed
     * @param destinationEdge the edge where the port is placed
     */
    protected void placeEdgeEnd(LayoutGraphAdapter graph, Node node, Edge destinationEdge) 
	{
    	PathLayoutData path = graph.edgePathOf((Object) destinationEdge);
    	
		switch (mode)
		{
			case MODE_SIDE_ANCHOR:
		        NumericValue hap = this.getEdgeInfo(graph, destinationEdge);
		        
		        // A fixed constraint keeps the existing path: no point is inserted.
		        if (hap != null && hap.isStrong())
		        	break;
		        
		        // has a value? and is port required?
		        if (hap != null && !hap.isNone())
		        {
			        NodeGeometry layout = graph.nodeLayoutOf(node);
			        // Points are relative to the node center, with north at negative y. Example: a
			        // 40x20 node gives north (0, -10) and east (20, 0).
			        if (hap.isNorth())
			        	path.setTargetPoint(new Point2(0.0, -layout.getHeight()* 0.5));
			        else if (hap.isEast())
			        	path.setTargetPoint(new Point2(layout.getWidth()* 0.5, 0));
			        else if (hap.isSouth())
			        	path.setTargetPoint(new Point2(0, layout.getHeight()* 0.5));
			        else
			        	path.setTargetPoint(new Point2(-layout.getWidth()* 0.5, 0.0));
			        break;
		        }
		        
			// Every mode other than MODE_SIDE_ANCHOR ends here.
			default:
		        path.setTargetPoint(Point2.origin);
			}
	}

    
    /**
     * Places the port of an outgoing edge using the {@link LayoutGraphAdapter#edgePathOf(Object)}
     * method.
     *  
     * @param graph the graph adapter
     * @param node the node of which the ports are placed
     * @param destinationEdge the edge where the port is placed
     * @param outPortNumber the index of the outgoing edge
     */
    protected void placeIndexedEdgeEnd(LayoutGraphAdapter graph, Node node, Edge destinationEdge, int outPortNumber) {
    	PathLayoutData path = graph.edgePathOf((Object) destinationEdge);
    	
		switch (mode)
		{
			case MODE_SIDE_ANCHOR:
		        NumericValue hap = this.getIndexedEdgeInfo(graph, destinationEdge, outPortNumber);
				
		        // Same rules as placeEdgeEnd, but the point goes through setSourcePoint instead of
		        // setTargetPoint.
		        if (hap != null && hap.isStrong())
		        	break;
		        
		        // has a value? and is port required?
		        if (hap != null && !hap.isNone())
		        {
			        NodeGeometry layout = graph.nodeLayoutOf(node);
			        if (hap.isNorth())
			        	path.setSourcePoint(new Point2(0.0, -layout.getHeight()* 0.5));
			        else if (hap.isEast())
			        	path.setSourcePoint(new Point2(layout.getWidth()* 0.5, 0));
			        else if (hap.isSouth())
			        	path.setSourcePoint(new Point2(0, layout.getHeight()* 0.5));
			        else
			        	path.setSourcePoint(new Point2(-layout.getWidth()* 0.5, 0.0));
			        break;
		        }

			default:
		        path.setSourcePoint(Point2.origin);
			}
	}

    /**
     * Returns the {@link NumericValue} associated to the outgoing edge.
     * The index parameter is not used.
     * 
     * @param graph
     * @param destinationEdge the edge the value is associated with
     * @param outPortNumber the index of the outgoing edge
     * @return the {@link NumericValue} associated to the edge
     */
    protected NumericValue getIndexedEdgeInfo(LayoutGraphAdapter graph, Edge destinationEdge, int outPortNumber) {
    	// The node is the source of its outgoing edges, so the source-side constraint applies.
    	return NumericValue.sourceConstraint(graph, destinationEdge);
    }
    
    /**
     * Returns the {@link NumericValue} associated to the incoming edge.
     * 
     * @param graph
     * @param destinationEdge the edge the value is associated with
     * @return the {@link NumericValue} associated to the edge
     */
    protected NumericValue getEdgeInfo(LayoutGraphAdapter graph, Edge destinationEdge) {
    	// The node is the target of its incoming edge, so the target-side constraint applies.
    	return NumericValue.targetConstraint(graph, destinationEdge);
    }

    /**
     * @return the mode
     */
    public byte getMode() {
        return mode;
    }

    /**
     * Set the mode 
     * @param i
     */
    public void setMode(byte i) {
        // Not validated; any value other than MODE_SIDE_ANCHOR places ports at the center.
        mode = i;
    }

}
