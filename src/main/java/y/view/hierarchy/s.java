package y.view.hierarchy;

import y.a.x;
import graph.view.bj;

/**
 * Adjusts an edge after its source or target node changed.
 */
public class s implements e
{

	/**
	 * Identity comparisons against the old endpoints decide which side's port gets reset; an
	 * unchanged side is left alone.
	 */
	public void a( y.a.i edge, boolean reroute, x oldSource, x oldTarget)
	{
		y.a.d graph = edge.n( );
		if (graph != null && graph instanceof y.view.f)
		{			
			a_2 hm = a_2.int_(graph);

			// Checked before the realizer is touched, so the full reset below applies only to
			// edges the manager does not report as registered.
			boolean registered = hm.new__3(edge);
			
	        boolean srcChanged = (oldSource != edge.j( ));
	        boolean tgtChanged = (oldTarget != edge.h( ));
            
            y.view.f view = (y.view.f)graph;
			bj real = view.h(edge);
            
			view.a(new y.a.a_2(edge).aH( ));									
			
			if (!registered)
			{
				// an edge that was not registered yet is reset when it is
				// rerouted between two different nodes
				if (reroute && oldSource != oldTarget)                          
					real.a( );
			}			
			
			// source changed?
			if (srcChanged)
				real.a(y.h.s.do_);

			// target changed?
			if (tgtChanged)
				real.if_(y.h.s.do_);
			
		}
		
	}
}
