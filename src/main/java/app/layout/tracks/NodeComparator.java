/*
 * Orders edges meeting at a reference node by a penalty taken from the numeric constraint at the
 * edge end touching that node. Lower penalties sort first, and setReferenceNode lets one instance
 * be reused for another node.
 */
package app.layout.tracks;

import java.util.Comparator;

import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Compares edges at a reference node by the penalty of the values
 * at their ends.
 */

class NodeComparator implements Comparator {
  /**
   * Penalties are negative so constrained edges compare smaller: a strong constraint gives -8, and
   * a side of 1, 2, 4 or 8 adds -4, so strong with side 2 totals -12.
   */
  private static final int PENALTY_NODE = -8;
  private static final int PENALTY_SPECIAL = -4;
  private static final int PENALTY_NONE = 0;
  private LayoutGraphAdapter layout;
  private Node referenceNode;

  public NodeComparator(LayoutGraphAdapter layout, Node referenceNode) {
    this.layout = layout;
    this.referenceNode = referenceNode;
  }

  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;
    NumericValue n1, n2;

    int penalty1 = PENALTY_NONE;
    int penalty2 = PENALTY_NONE;

    // The source constraint is used if the edge starts at the reference node, otherwise the target
    // constraint; a self-loop uses its source end.
    if (referenceNode == e1.source()) {
      n1 = NumericValue.sourceConstraint(layout, e1);
    } else {
      n1 = NumericValue.targetConstraint(layout, e1);
    }
    if (referenceNode == e2.source()) {
      n2 = NumericValue.sourceConstraint(layout, e2);
    } else {
      n2 = NumericValue.targetConstraint(layout, e2);
    }

    // A null constraint keeps penalty 0, so unconstrained edges sort after constrained ones.
    if (n1 != null && n1.isStrong()) {
      penalty1 = PENALTY_NODE;
    }
    penalty1 += penaltyOf(n1);
    if (n2 != null && n2.isStrong()) {
      penalty2 = PENALTY_NODE;
    }
    penalty2 += penaltyOf(n2);

    if (penalty1 < penalty2) {
        return -1;
    } else if (penalty1 > penalty2) {
        return 1;
    }
    return 0;

  }

  private int penaltyOf(NumericValue nv){
    int pen = PENALTY_NONE;
    if (nv != null){
      switch (nv.getSide()){
        case 1:
        case 2:
        case 4:
        case 8:
          pen = PENALTY_SPECIAL;
          break;
        default:
          pen = PENALTY_NONE;
          break;
      }
    }
    return pen;
  }


  /*
   * Set the reference node so this comparator can be reused.
   */
  public void setReferenceNode(Node referenceNode) {
    this.referenceNode = referenceNode;
  }

}
