/*
 * Interface for compacting a layout using both axis constraint graphs.
 */
package y.f.b.compaction;

import y.layout.orthogonal.edgeports.GraphSource;

/**
 * Abstract compactor.
 * 
 *
 */
public interface Compactor {
  public void compact (GraphSource spec, ConstraintGraph xconstraints, ConstraintGraph yconstraints);
}
