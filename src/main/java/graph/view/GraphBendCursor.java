package graph.view;

import y.slotmap.EdgeCursor;

/**
  * A cursor over the bends of all edges of a graph view.
  */
class GraphBendCursor implements BendCursor
{
	EdgeCursor	edgeCursor;
	BendCursor		innerCursor;
	Bend 	current;
	Graph2D	graphData;
	/**
	* Creates a cursor over the bends of all edges of the given graph view.
	*/
	GraphBendCursor (Graph2D gd)
	{
		graphData = gd;
		edgeCursor = gd.edges();
		// Positions the cursor on the first bend found, skipping edges without bends; current
		// stays null when no edge has any.
		toFirst();
	}
	/** return the current bend as a generic object */
	public Object current() { return current; }
	
	/** return the current bend or null if no more bends are available */
	public Bend bend() { return current; }
	/** Reset this cursor to the first item */
	public void toFirst() {
		edgeCursor.toFirst();
		while (edgeCursor.ok())
		{
  			EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  			if (path.getBendCount() > 0) {
				innerCursor = path.bendCursor();
				current = innerCursor.bend();
				return;
  			}
			current = null;
			edgeCursor.next();
  		}
	}
	
	/** Reset this cursor to the last item */
	public void toLast() {
		edgeCursor.toLast();
		while (edgeCursor.ok())
		{
  			EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  			if (path.getBendCount() > 0) {
				innerCursor = path.bendCursor();
				innerCursor.toLast();
				current = innerCursor.bend();
				return;
  			}
			current = null;
			edgeCursor.prev();
  		}
	}
	
	public void next()
	{
		// Call this only while ok() is true. With no bent edges innerCursor is never set.
		innerCursor.next();
		if (innerCursor.ok()) {
			current = innerCursor.bend();  
			return;
			}
		else
		{
			// When an edge's bends run out, the cursor moves on to the next edge that has at least
			// one bend.
			edgeCursor.next();
			while (edgeCursor.ok())
			{
  				EdgeRealizer path = graphData.getRealizer(edgeCursor.edge());
  				if (path.getBendCount() > 0)
  				{
					innerCursor = path.bendCursor();
					current = innerCursor.bend();
					return;
  				}
				edgeCursor.next();
  			}
			current = null;
	   	}
   	}
   	
	public void prev()
	{
		innerCursor.prev();
		if (innerCursor.ok()) {
			current = innerCursor.bend();  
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
					// Moving backward onto an edge starts from that edge's last bend, so prev()
					// mirrors next().
					innerCursor.toLast();
					current = innerCursor.bend();
					return;
  				}
				edgeCursor.prev();
  			}
			current = null;
	   	}
   	}
   	
	public boolean ok() { return (current != null); }
	/**
	 * No count is kept; callers must walk the cursor to count bends.
	 */
	public int size () { throw new UnsupportedOperationException(); }
}
