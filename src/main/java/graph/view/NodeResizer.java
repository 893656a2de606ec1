package graph.view;

import java.awt.Cursor;
import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Resize interaction for nodes.
 * Handle directions: 0 north-west, 1 north, 2 north-east, 3 south-west,
 * 4 south, 5 south-east, 6 west, 7 east.
 */
public class NodeResizer extends InteractiveMouseHandler 
{
    Graph2D graph;
    

	// last handled mouse position
    double pressX2;
	double pressY2;
	
	// handle that is being resized
	byte direction;
	
	double handleX;
	double handleY;
	boolean locked;
	// true while a resize operation is in progress
	boolean dragging;

	// node whose handle is being dragged
	Node anchorItem;
	// offset of the press point from the grabbed sides of that node
	Point2 anchorPoint;
	byte mode = MODE_FREE;
	
	/**
	 * Specifies a 'free' resize mode.
	 */
	public static final byte MODE_FREE = 0;
	
	/**
	 * Specifies that the resize handle cannot be dragged past the
	 * opposite side of the node.
	 */
	public static final byte MODE_CONSTRAINED = 1;
	
	/**
	 * Specifies that the resize handle flips to the opposite side
	 * once the node has shrunk to its minimum size.
	 */
	public static final byte MODE_FLIP = 2;
	
	public NodeResizer(ViewContext context) {
		super(context);
	}
	
	public NodeResizer()
	{
	}
	
	/**
	 * Sets the operation mode for this resizer. 
	 */
	public void setMode(byte value){
		mode = value;
	}
	
	/**
	 * Returns the operation mode for this resizer. 
	 */
	public byte getMode(){
		return mode; 
	}
	
	/**
	 * Initializes the resizing operation.
	 * Selects the handle of the selected node under the mouse.
	 */
    public void onPress(double mouseX, double mouseY)
    {
		Graph2D model = getModel();
		NodeCursor nodeCursor = model.nodes();
		while (nodeCursor.ok()) {
	    	AbstractNodeView nodeView;
			// 8: no handle was hit
			if (!(nodeView = model.getRealizer(nodeCursor.node())).isSelected() || nodeView.getHitPosition(mouseX, mouseY) == 8) {
				nodeCursor.next();
				continue;
			}
			
			dragging = true;
			anchorItem = nodeCursor.node();
			direction = nodeView.getHitPosition(mouseX, mouseY);
			
			pressX2 = mouseX;
			pressY2 = mouseY;
			
			applyCursor(direction);
			view.setPaintMode(1);
			// The realizers of all selected nodes are backed up, since every selected node is
			// resized, not only the grabbed one.
			model.backupRealizers( model.selectedNodes() );
			// Must run after anchorItem and direction are set, because the offset depends on both.
			anchorPoint = anchorOffset(mouseX, mouseY);
			return;
		}
    }
    
	/**
	 * Executes a dragging operation.
	 * The selected nodes are resized by the mouse movement.
	 */
    public void onLeftDrag(double mouseX, double mouseY)
    {
    	if (!dragging) return;

    	// keep the handle from passing the opposite side of the node
    	if (mode == MODE_CONSTRAINED) {
			Point2 constraint = clampToLimits(mouseX, mouseY);
    		mouseX = constraint.xCoord;
			mouseY = constraint.yCoord;			
    	}
    	
    	Graph2D model = getModel(); 
		double deltaX = mouseX - pressX2;
		double deltaY = mouseY - pressY2;
		
		// A delta of exactly zero gives -1, but then the size change is zero and so is the shift.
		double moveX = deltaX > 0 ? 1 : -1;
		double moveY = deltaY > 0 ? 1 : -1;
		
		// Signs are flipped for west and north handles so that dragging outward always enlarges;
		// handles 1, 4, 6 and 7 zero the axis they do not move. Case 5 keeps both deltas as they
		// are.
		switch (direction) {
			case 0:
					deltaY = -deltaY;
					deltaX = -deltaX;
				break;
			case 1:
					deltaY = -deltaY;
					moveX = 0;
					deltaX = 0;
				break;
			case 2:
					deltaY = -deltaY;
				break;
				
			case 3:
					deltaX = -deltaX;
				break;				
			case 4:
					deltaX = 0;
					moveX = 0;
				break;				
			case 6:
					moveY = 0.0;
					deltaY = 0;
					deltaX = -deltaX;
				break;				
			case 7:
					moveY = 0.0;
					deltaY = 0;
				break;
			
		}
    	// Traverse all selected nodes and resize them.
    	for (NodeCursor nc = model.selectedNodes(); nc.ok(); nc.next())
		{
			AbstractNodeView node = model.getRealizer( nc.node() );
			
			double oldWidth = node.getWidth();
			double oldHeight = node.getHeight();
			
			double nodeWidth = oldWidth + deltaX;
			double nodeHeight = oldHeight + deltaY;
			
			// Width and height never fall below 1.
			if (nodeWidth < 1) nodeWidth = 1;
			if (nodeHeight < 1) nodeHeight = 1;
			
			// Example: width 10 grown to 14 with moveX 1 gives a shift of 2; with the (10 - 14) /
			// 2 term below, x moves by 0, so the left side stays put.
			double moveXAmount = Math.abs(nodeWidth - node.getWidth()) * moveX / 2;
			double moveYAmount = Math.abs(nodeHeight - node.getHeight()) * moveY / 2;
						
			double oldRealizerX = node.getX() + moveXAmount + (oldWidth - nodeWidth) / 2;
			double oldRealizerY = node.getY() + moveYAmount + (oldHeight - nodeHeight) / 2;
			
			applyBounds(node,oldRealizerX, oldRealizerY,nodeWidth,nodeHeight);
			   
			double newWidth = node.getWidth();
			double newHeight = node.getHeight();
			
			// Port offsets are scaled by the ratio actually applied, which may differ from the
			// request if applyBounds is overridden.
			double relMoveX =  (oldWidth > 0) ? newWidth / oldWidth : 1;
			double relMoveY =  (oldHeight > 0) ? newHeight / oldHeight : 1;
				
			// Move the ports of incoming edges.
			for (Edge edge = nc.node().firstInEdge(); edge != null; edge = edge.nextInEdge())
			{
			    Port port = model.getRealizer(edge).getTargetPort();
			    port.setOffset( 
			            port.getOffsetX() * relMoveX, 
			            port.getOffsetY() * relMoveY );
			}
		
			// Move the ports of outgoing edges.
			for (Edge edge = nc.node().firstOutEdge(); edge != null; edge = edge.nextOutEdge())
			{
			    Port port = model.getRealizer(edge).getSourcePort();
				port.setOffset( 
			            port.getOffsetX() * relMoveX, 
			            port.getOffsetY() * relMoveY );
			}

			// the node whose handle is dragged updates the mouse position
			// and, in flip mode, the handle direction
			if (nc.node() == anchorItem) {
				// The press point advances only with the grabbed node, so each drag step applies
				// only the movement since the last step.
				pressX2 = mouseX;
				pressY2 = mouseY;
				
				if (mode == MODE_FLIP) {
					// flip operation
					if (oldWidth > 1 && nodeWidth <= 1) {
						direction = mirrorDirection();
						applyCursor(direction);
					}

					// flip operation 
					if (oldHeight > 1 && nodeHeight <= 1) {
						direction = rotateDirection();
						applyCursor(direction);
					}
				}
				
			}
			
		}
		
		view.updateView();
    }

	/**
	 * returns the direction of the current resize operation flipped between left and right.
	 */
    byte mirrorDirection(){
    	switch (direction) {
    		case 0:
    		 	return 2;
    		case 2:
    		 	return 0;
    		case 3:
    		 	return 5;
    		case 5:
    		 	return 3;
    		case 6:
    		 	return 7;
    		case 7:
    		 	return 6;
    		default:
    		 	return direction;
    	}
    }
	
	/**
	 * returns the direction of the current resize operation flipped between top and bottom.
	 */
	byte rotateDirection(){
		switch (direction) {
			case 0:
				return 3;
			case 1:
			 	return 4;
			case 2:
			 	return 5;
			case 3:
			 	return 0;
			case 4:
			 	return 1;
			case 5:
			 	return 2;
			default:
			 	return direction;
		}
	}
    
	/**
	 * Applies the bounds to the given node.
	 * Can be overridden.
	 */
    protected void applyBounds(AbstractNodeView node, double x, double y, double w, double h) {
    	node.setBounds(x, y, w, h);    	
    }
    
	/**
	 * Ends the resize operation.
	 */
	public void onLeftRelease(double mouseX, double mouseY)
	{
		// Cleared first so that late drag events are ignored.
		dragging = false;
		// Snaps all selected nodes to grid.
		snapNodes();

		view.setPaintMode(0);

		finish();
	}
	
	/**
	 * Moves selected nodes to the grid.
	 */
	void snapNodes()
	{
	    Graph2D model = getModel();
	    for (NodeCursor nc = model.nodes(); nc.ok(); nc.next())
	    {
	    	AbstractNodeView view = model.getRealizer( nc.node() );
	    	if (view.isSelected()) 
	    	{
				double x = view.getCenterX();
				double y = view.getCenterY();
				// The x and y coordinates use two different snapping helpers.
				x = snapToGrid(x);
				y = snapToGridRounded(y);
				view.setCenter(x, y);
	    	}
	    }
	}

	/**
	 * returns the cursor to be used for the resize handle.
	 */
	public static Cursor cursorFor(byte direction) {
		switch (direction) {
			case 0:
				return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			case 1:
			 	return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			case 2:
			 	return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			case 3:
			 	return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			case 4:
			 	return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			case 5:
			 	return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			case 6:
			 	return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			case 7:
			 	return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			default:
			 	return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}		
	}

	private void applyCursor(byte direction) {
		view.setViewCursor(cursorFor(direction) );
	}

    /**
     * Clamps the mouse position so that the grabbed handle cannot be
     * dragged past the opposite side of the node.
     */
    Point2 clampToLimits(double mouseX, 	double mouseY)
	{
		Graph2D grc = view.getGraph2D();
	
		// bounding box of the resized node
		double minX = grc.getX( anchorItem );
		double minY = grc.getY( anchorItem );
		double maxX = minX + grc.getWidth( anchorItem  );
		double maxY = minY + grc.getHeight( anchorItem  );

		// offset of the press point from the grabbed sides
		double offsetX = anchorPoint.xCoord;
		double offsetY = anchorPoint.yCoord;
	
		double _x = mouseX;
		double _y = mouseY; 
		
		// East handles may not go left of the node's left side, keeping the press offset.
		switch (direction) {
			case 2:				
			 	if (mouseX < minX + offsetX) _x = minX + offsetX;				
			 	break;				
			case 5:
					if (mouseX < minX + offsetX) _x = minX + offsetX;					
					break;
			case 7:
					if (mouseX < minX + offsetX) _x = minX + offsetX;
					break;
			default:
		}
		
		// West handles may not go right of the node's right side.
		switch (direction) {
			case 0:
			 	if (mouseX > maxX - offsetX) _x = maxX - offsetX;
			 	break;
			case 3:
		    	if (mouseX > maxX - offsetX) _x = maxX - offsetX;
				break;
			case 6:
		    	if (mouseX > maxX - offsetX) _x = maxX - offsetX;
				break;
			default:
		}
		
		// North handles may not go below the bottom side.
		switch (direction) {
			case 0:
				if (mouseY > maxY - offsetY) _y = maxY - offsetY;
		      	break;
			case 1:
		    	if (mouseY > maxY - offsetY) _y = maxY - offsetY;
		      	break;
			case 2:
			    if (mouseY > maxY - offsetY) _y = maxY - offsetY;
				break;
			default:
		}
		
		// South handles may not go above the top side.
		switch (direction) {
			case 3:
					if (mouseY < minY + offsetY) _y = minY + offsetY;
					break;
			case 4:
					if (mouseY < minY + offsetY) _y = minY + offsetY;
					break;
			case 5:
					if (mouseY < minY + offsetY) _y = minY + offsetY;
					break;
			default:
		}
		return new Point2(_x, _y);
    }

    /*
     * Determines the offset of the given point from the grabbed sides of the node.
     */
	Point2 anchorOffset(double x, double y)
	{
		Graph2D grc = view.getGraph2D();
	
		double minX = grc.getX( anchorItem );
		double minY = grc.getY( anchorItem );
		double maxX = minX + grc.getWidth( anchorItem );
		double maxY = minY + grc.getHeight( anchorItem );
	
		double startX = 0;
		double startY = 0;
	
		// For east handles the offset is the distance past the right side; for west handles, the
		// distance before the left side. Handles 1 and 4 keep an x offset of 0, handles 6 and 7 a
		// y offset of 0.
		switch (direction) {
			case 2:
			 	startX = x - maxX;
			 	break;
			case 5:
		    	startX = x - maxX;
				break;
			case 7:
		    	startX = x - maxX;
				break;
			default:
		}
	
		switch (direction) {
			case 0:				
			 	startX = minX - x;				
			 	break;				
			case 3:
					startX = minX - x;					
					break;
			case 6:
					startX = minX - x;
					break;
			default:
		}
	
		switch (direction) {
			case 0:
				startY = minY - y;
		      	break;
			case 1:
		    	startY = minY - y;
		      	break;
			case 2:
			    startY = minY - y;
				break;
			default:
		}
	
		switch (direction) {
			case 3:
					startY = y - maxY;
					break;
			case 4:
					startY = y - maxY;
					break;
			case 5:
					startY = y - maxY;
					break;
			default:
		}
	
		return new Point2(startX, startY);
	}
}
