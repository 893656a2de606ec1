package graphml.io;

import y.g.a.ab;
import y.g.a.s;
import y.g.a.t;

/**
 * Writes an edge with its graphics (path, line and arrows) and the graphics of its labels.
 */
public class EdgeDataWriter extends t
{
	public EdgeDataWriter()
	{
		// Each instance gets its own new pair of helper objects; none are shared between
		// instances.
		super(new ab(), new s());
	}
}
