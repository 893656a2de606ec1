/*
 * Strategy that works on both constraint graphs of a graph source before compaction.
 */
package y.f.b.compaction;

import y.layout.orthogonal.edgeports.GraphSource;

public interface Heuristic {
	void apply(GraphSource g, ConstraintGraph vertical, ConstraintGraph horizontal);
}
