package y.view.hierarchy;

import y.a.x;
import graph.view.a3;
import graph.view.a5;
import graph.view.ac;

/**
 * An edit mode that also reports a hit for points well inside nodes
 * selected by the hierarchy manager.
 */
public class u extends a3
{
	private int cU = 10;
	
	private boolean cT = true;
	
	/**
	 * Besides the usual hit test, a point inside a node for which the
	 * hierarchy manager's d() holds counts as a hit if it is not near the
	 * node's border and not on the node's first label.
	 */
	protected boolean if__10( x start, x n, double x, double y)
	{
		// The extra test runs only when the usual hit test misses.
		boolean caught = super.if__10(start, n, x, y);

		if (!caught)
		{
			y.view.hierarchy.a_2 manager = a_2.int_(O( ));
			
			if (manager == null)
				return caught;
			
			a5 nr = O( ).m(n);
			
			// Only nodes for which the manager's d() holds get the wider hit area.
			if (!manager.d(n))
				return caught;
		
			// This label check is on by default; while it is on, a point on the node's first label
			// is never a hit.
			if (au( ))
			{
				y.a.g it = O( ).a(x, y, false).char_( );
				while (it.do_( ))
				{
					ac label = (ac)it.for_( );
					
					// is it part of the node hit?
					if (label.J( ) == n && nr.a(0) == label)
						return false; // a hit on the node's first label
					it.if_( );
				}
			}

            // mouse press inside the node, but not near its border?
            if(!((x < nr.do_() + 10.0) || (x > nr.do_() + nr.if_() - 10.0) || (y < nr.a() + 10.0) || (y > nr.a() + nr.for_() - 10.0)))
			{
				// The margin is a fixed 10.0 on each side, so x=0 and width 100 accept x from 10
				// to 90. A node 20 or less wide or high never qualifies.
				caught = true;			
			}

		}
		return caught;
	}
	
	public void try__3( int tol)
	{
		cU = tol;
	}
	
	public int at( )
	{
		return cU;
	}
	
	public boolean au( )
	{
		return cT;
	}
	
	public void h( boolean flag)
	{
		cT = flag;
	}
}
