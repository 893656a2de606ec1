package layout.hierarchic.sequencing;

import y.a.a_2;
import y.a.d;
import y.a.i;
import y.a.l;
import y.a.y_2;

/**
 * Class that reverses the edges of a graph that point from a higher
 * to a lower layer, and restores them again.
 */
public class EdgeReverser
{
	/**
	 * Reverses the edges whose source lies in a higher layer than
	 * their target.
	 * 
	 * @return the list of all reversed edges
	 */
	public static a_2 reverseBackEdges(d graph, l layer)
	{
		a_2 reversedEdges = new a_2();
		y_2 ec = graph.w();

		for (; ec.do_(); ec.if_())
		{
			i e = ec.else_();

			/* The edge points from a higher to a lower layer. */
			if (layer.a(e.j()) > layer.a(e.h()))
			{
				graph.int_(e);
				reversedEdges.do_(e);
			}
		}
		return reversedEdges;
	}

	/**
	 * Restores edges that have been reversed before.
	 */
	public void restoreEdges(d graph, a_2 edges)
	{
		y_2 ec;
		for (ec = edges.aH(); ec.do_(); ec.if_())
		{
			// Reversing again restores the original direction, so every edge must be passed
			// exactly once.
			graph.int_(ec.else_());
		}
	}

}
