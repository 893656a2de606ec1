package app.layout.orthogonal;

import java.awt.Dimension;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import y.slotmap.Node;
import app.graph.util.o;
import app.layout.LayoutGraphAdapter;
import layout.edgeports.j;

/**
 * Implementation of the NodeSizeProvider interface that derives the size
 * of each included node from the layouter's border values and places the
 * node on a grid with the given margin.
 *
 */
class BigNodeSizer implements NodeSizeProvider {
  private j layouter;
  private int margin;
  private l nodeSizes;

  /**
   * Memorize the surrounding margin.
   * @param margin the margin
   */
  public BigNodeSizer(int margin) {
    this.margin = margin;
  }

  /**
   * Inspects the nodes and creates the node size model data.
   * @param layouter the current layouter
   */
  public void setLayouter(j layouter) {
    o.a(this, "Big Node Model !");
    this.layouter = layouter;

    // Cast assumes the layouter's graph is a j_2.
    j_2 gra = (j_2) layouter.h();
    nodeSizes = layouter.h().J();
    e nc = layouter.h().F();
    for (; nc.do_(); nc.if_()) {
      x v = nc.case_();
      if (layouter.new_(v)) {
        Dimension dim = null;
        // Assumes the returned array has at least four entries.
        int[] borders = layouter.byte__2(v);
        if (borders[0] <= 1 && borders[1] <= 1
                && borders[2] <= 1 && borders[3] <= 1) {
          dim = new Dimension(0, 0);
        } else {
          // The larger of the two opposite borders, minus one, gives the size in grid cells, e.g.
          // borders 3 and 2 give 2.
          int h = (borders[1] > borders[3]) ? borders[1] : borders[3];
          int w = (borders[0] > borders[2]) ? borders[0] : borders[2];
          if (h > 0) {
            h--;
          }
          if (w > 0) {
            w--;
          }
          dim = new Dimension(w, h);
        }
        nodeSizes.a(v, dim);
        // Position in the middle of the margin cell, e.g. width 2 and margin 10 give 2*10+5 = 25.
        int x = dim.width * margin + (margin / 2);
        int y = dim.height * margin + (margin / 2);
        gra.a(v, x, y);
      }
    }
  }

  /**
   * Overlapping nodes are not allowed
   * @return false
   */
  public boolean isOverlapAllowed() {
    return false;
  }

  /**
   *
   * @param node the node
   * @return true if the node is included in this sub problem
   */
  public boolean isNodeIncluded(x node) {
    return layouter.new_(node);
  }

  /**
   * returns the width of the node
   * @param node the node
   * @return the width
   */
  public int getNodeWidth(x node) {
    // Only included nodes have an entry here; asking for any other node finds none.
    Dimension d = (Dimension) nodeSizes.for_(node);
    return d.width;
  }

  /**
   * returns the height of the node
   * @param node the node
   * @return the height
   */
  public int getNodeHeight(x node) {
    Dimension d = (Dimension) nodeSizes.for_(node);
    return d.height;
  }

  /**
   *
   * @param node the node
   * @return true if the node is included
   */
  public boolean isNodeFixed(x node) {
    // Every included node is fixed, because setLayouter has already placed it.
    return isNodeIncluded(node);
  }

  /**
   *
   * @return 1.0
   */
  public double getScaleFactor() {
    return 1.0;
  }

  /**
   *
   * @return 1
   */
  public int getNodeSpacing() {
    return 1;
  }

  /**
   *
   * @return false
   */
  public boolean isEdgeRouted() {
    return false;
  }

  /**
   *
   * @param node the node
   * @return 0
   */
  public int getNodeOffsetX(x node) {
    return 0;
  }

  /**
   *
   * @param node the node
   * @return 0
   */
  public int getNodeOffsetY(x node) {
    return 0;
  }

  /**
   * Does the cleanup work
   */
  public void finish() {
    // Gives the node size map back to the graph; setLayouter must have run first.
    layouter.h().a(nodeSizes);
  }

}
