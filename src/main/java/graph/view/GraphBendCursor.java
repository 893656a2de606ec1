package graph.view;

import y.graph.EdgeCursor;

/**
  * A cursor over the bends of all edges of a graph view.
  */
class GraphBendCursor implements BendCursor
{
	EdgeCursor	edgeCursor;
	BendCursor		innerCursor;
	Bend 	current;
	GraphView	graphData;
	/**
	* Creates a cursor over the bends of all edges of the given graph view.
	*/
	GraphBendCursor (GraphView gd)
	{
		graphData = gd;
		edgeCursor = gd.edges();
		reset();
	}
	/** return the current bend as a generic object */
	public Object getItem() { return current; }
	
	/** return the current bend or null if no more bends are available */
	public Bend getNode () { return current; }
	/** Reset this cursor to the first item */
	public void reset() {
		edgeCursor.toFirst();
		while (edgeCursor.ok())
		{
  			EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  			if (path.getBendCount() > 0) {
				innerCursor = path.bendCursor();
				current = innerCursor.getNode();
				return;
  			}
			current = null;
			edgeCursor.next();
  		}
	}
	
	/** Reset this cursor to the last item */
	public void resetReversed() {
		edgeCursor.toLast();
		while (edgeCursor.ok())
		{
  			EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  			if (path.getBendCount() > 0) {
				innerCursor = path.bendCursor();
				innerCursor.resetReversed();
				current = innerCursor.getNode();
				return;
  			}
			current = null;
			edgeCursor.prev();
  		}
	}
	
	public void advance()
	{
		innerCursor.advance();
		if (innerCursor.hasNext()) {
			current = innerCursor.getNode();  
			return;
			}
		else
		{
			edgeCursor.next();
			while (edgeCursor.ok())
			{
  				EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  				if (path.getBendCount() > 0)
  				{
					innerCursor = path.bendCursor();
					current = innerCursor.getNode();
					return;
  				}
				edgeCursor.next();
  			}
			current = null;
	   	}
   	}
   	
	public void advanceReversed()
	{
		innerCursor.advanceReversed();
		if (innerCursor.hasNext()) {
			current = innerCursor.getNode();  
			return;
			}
		else
		{
			edgeCursor.prev();
			while (edgeCursor.ok())
			{
  				EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  				if (path.getBendCount() > 0)
  				{
					innerCursor = path.bendCursor();
					innerCursor.resetReversed();
					current = innerCursor.getNode();
					return;
  				}
				edgeCursor.prev();
  			}
			current = null;
	   	}
   	}
   	
	public boolean hasNext() { return (current != null); }
	public int size () { throw new UnsupportedOperationException(); }
}
