package y.f.organic;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;

import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import app.layout.NodeGeometry;
import app.layout.Layouter;
import app.layout.ChainableLayouter;
import app.layout.LayoutGraphAdapter;
import app.path.Boundable;
import app.path.SweepLine;
import app.path.LabelInfo;

/**
 * Removes overlaps between node boxes and then packs them toward the top (and, when compact is
 * off, toward the left). It keeps the node sizes and moves only the node centers. If a next
 * layouter is set, it runs first.
 */
public class ShuffleLayouter implements ChainableLayouter {
  public static final Object MINIMAL_DISTANCE_DPKEY = "y.layout.organic.ShuffleLayouter.MINIMAL_DISTANCE_DPKEY";

  private static final boolean debugEnabled = false;

  private Layouter layouter;

  private double minimalDistance;
  private boolean compact;
  private boolean swapAxes;
  private byte direction;
  private LayoutGraphAdapter graph;
  private Rectangle[] boxes;
  private int[] savedWidths;
  private int[] savedXs;

  private double[] centers;
  private Node[] nodes;
  private Comparator comparator;

  public static final byte MODE_AUTO = (byte) 0;
  public static final byte MODE_HORIZONTAL = (byte) 1;
  public static final byte MODE_VERTICAL = (byte) 2;

  //CONSTRUCTOR
  public ShuffleLayouter() {
    minimalDistance = 5.0;
    compact = false;
    direction = MODE_VERTICAL;
  }

  /**
   * The chained layouter runs before the shuffle, so this step works on that layouter's result.
   * Boxes are built only when R() is positive.
   */
  public void doLayout(LayoutGraphAdapter aGraph) {
    if (layouter != null) {
      layouter.doLayout(aGraph);
    }
    if (aGraph.nodeCount() > 0) {
      layoutBoxes(aGraph);
    }
  }

  /**
   * Test if this layouter can layout the given graph
   * @return the answer of the next layouter if one is set, otherwise true if the graph is not null
   */
  public boolean canLayout(LayoutGraphAdapter aGraph) {
    if (layouter != null) {
      return layouter.canLayout(aGraph);
    } else {
      return (aGraph != null);
    }
  }

  /**
   * Sets the next layouter in the layouter chain.
   * @param layouter the next layouter to set.
   */
  public void setNext(Layouter layouter) {
    this.layouter = layouter;
  }

  /**
   * Gets the next layouter in the layouter chain.
   * @return the next layouter in the layouter chain
   */
  public Layouter getNext() {
    return layouter;
  }

  /**
   * Sets the current layout direction
   * @param direction the layout direction,
   * one of {@link y.f.organic.ShuffleLayouter#MODE_AUTO},
   * {@link y.f.organic.ShuffleLayouter#MODE_VERTICAL},
   * or {@link y.f.organic.ShuffleLayouter#MODE_HORIZONTAL}
   */
  public void setDirection(byte direction) {
    this.direction = direction;
  }

  /**
   * Returns the direction that will be used.
   * @return one of {@link y.f.organic.ShuffleLayouter#MODE_AUTO},
   * {@link y.f.organic.ShuffleLayouter#MODE_VERTICAL},
   * or {@link y.f.organic.ShuffleLayouter#MODE_HORIZONTAL}
   */
  public byte getDirection() {
    return direction;
  }

  /**
   * Sets the minimal distance between nodes.
   * Set this above zero to avoid near collisions.
   * @param minimalDistance minimal distance between nodes in the resulting layout
   */
  public void setMinimalDistance(double minimalDistance) {
    if (minimalDistance < 0){
      throw new IllegalArgumentException("Minimal distance must be non-negative");
    }
    this.minimalDistance = minimalDistance;
  }

  /**
   * Returns the minimal distance that will be enforced between the nodes.
   */
  public double getMinimalDistance() {
    return minimalDistance;
  }

  /**
   * Sets a value indicating if this layouter should try to create a compact
   * layout.
   * If true, nodes are only moved vertically.
   * @param compact the layouter creates a compact layout if true
   */
  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  /**
   * Gets a value indicating if this layouter should try to create a compact
   * layout.
   * @see y.f.organic.ShuffleLayouter#setCompact
   */
  public boolean isCompact() {
    return compact;
  }

  //ALGORITHM
  private void layoutBoxes(LayoutGraphAdapter graph) {
    this.graph = graph;
    nodes = graph.getNodeArray();

    boxes = new Rectangle[graph.nodeCount()];
    // Despite its name, this array holds each node's size, with width at 2i and height at 2i+1.
    // The sizes are written back at the end.
    centers = new double[graph.nodeCount() * 2];
    final DataMap minDistances = graph.getDataProvider(MINIMAL_DISTANCE_DPKEY);
    final double minDistanceDefault = getMinimalDistance();


    // Each box grows by half the minimal distance on every side, so two boxes that only touch keep
    // at least that full distance between their nodes.
    if (minDistanceDefault != 0 || minDistances != null) {
      double minDistanceHalf = 0.5 * minDistanceDefault;
      for (int i = nodes.length - 1; i >= 0; --i) {
        if (minDistances != null) {
          // A per-node value that is not positive falls back to the default.
          final double currentMinDistance = minDistances.getDouble(nodes[i]);
          if (currentMinDistance > 0) {
            minDistanceHalf = 0.5 * currentMinDistance;
          } else {
            minDistanceHalf = 0.5 * minDistanceDefault;
          }
        }
        NodeGeometry info = graph.getNodeLayout(nodes[i]);
        centers[i << 1] = info.getWidth();
        centers[(i << 1) + 1] = info.getHeight();
        // Floor on the low edge and ceil on the high edge keep the integer box from ever being
        // smaller than the node. For example, x=3.4, width=10 and half=2.5 give x0=0, x1=16 and a
        // width of 16.
        int x0 = (int) Math.floor(info.getX() - minDistanceHalf);
        int y0 = (int) Math.floor(info.getY() - minDistanceHalf);
        int x1 = (int) Math.ceil(info.getX() + info.getWidth() + minDistanceHalf);
        int y1 = (int) Math.ceil(info.getY() + info.getHeight() + minDistanceHalf);
        boxes[i] = new Rectangle(x0, y0, x1 - x0, y1 - y0);
      }
    } else {
      for (int i = nodes.length - 1; i >= 0; --i) {
        NodeGeometry info = graph.getNodeLayout(nodes[i]);
        centers[i << 1] = info.getWidth();
        centers[(i << 1) + 1] = info.getHeight();
        int x0 = (int) Math.floor(info.getX());
        int y0 = (int) Math.floor(info.getY());
        int x1 = (int) Math.ceil(info.getX() + info.getWidth());
        int y1 = (int) Math.ceil(info.getY() + info.getHeight());
        boxes[i] = new Rectangle(x0, y0, x1 - x0, y1 - y0);
      }
    }
    comparator = new NodeComparator();

    if (isCompact()) {
      if (swapAxes) {
        int[] xs = new int[boxes.length];
        int[] ys = new int[boxes.length];
        int[] xs2 = new int[boxes.length];
        int[] ys2 = new int[boxes.length];

        //sort by vertical pos
        saveCoordinates(boxes, xs, ys);
        Arrays.sort(nodes, comparator);
        packSegments();
        saveCoordinates(boxes, xs2, ys2);
        restoreCoordinates(xs, ys, boxes);

        // Packing is run a second time upward. Mirroring y and reversing the sorted order turns
        // "pack down" into "pack up". averageWith then takes the midpoint of the two results.
        flipY();
        reverseArray(nodes);
        packSegments();
        flipY();
        averageWith(xs2, ys2, boxes);
      } else {
        //sort by vertical pos
        Arrays.sort(nodes, comparator);
        packSegments();
      }
    } else {
      if (swapAxes) {
        int[] xs = new int[boxes.length];
        int[] ys = new int[boxes.length];
        int[] xs2 = new int[boxes.length];
        int[] ys2 = new int[boxes.length];

        //first compact horizontal
        scaleUp(boxes);
        separateOverlaps();

        //again sort by vertical pos
        saveCoordinates(boxes, xs, ys);
        Arrays.sort(nodes, comparator);
        packSegments();
        saveCoordinates(boxes, xs2, ys2);
        restoreCoordinates(xs, ys, boxes);

        flipY();
        reverseArray(nodes);
        packSegments();
        flipY();
        averageWith(xs2, ys2, boxes);

        //now compact vertical
        restoreSavedWidths();
        scaleUp(boxes);

        transposeBoxes();

        //sort by vertical pos
        saveCoordinates(boxes, xs2, ys2);
        Arrays.sort(nodes, comparator);
        packSegments();
        saveCoordinates(boxes, xs, ys);
        restoreCoordinates(xs2, ys2, boxes);

        flipY();
        reverseArray(nodes);
        packSegments();
        flipY();
        averageWith(xs, ys, boxes);

        transposeBoxes();
        scaleDown(boxes);

        scaleDown(boxes);
      } else {
        //compact horizontal
        separateOverlaps();
        Arrays.sort(nodes, comparator);
        packSegments();
        restoreSavedWidths();

        //compact vertical
        transposeBoxes();
        //again sort by vertical pos
        Arrays.sort(nodes, comparator);
        packSegments();
        transposeBoxes();
      }
    }

    //copy the saved sizes and the box centers back to the nodes
    for (int i = nodes.length - 1; i >= 0; --i) {
      Node n = nodes[i];
      int ii = n.index();
      //first re-set the sizes that were saved above
      graph.setSize(n, centers[ii << 1], centers[(ii << 1) + 1]);
      //now layout nodes
      graph.setCenterAt(n, boxes[ii].x + boxes[ii].width * 0.5,
          boxes[ii].y + boxes[ii].height * 0.5);
    }
    // These fields are cleared so the graph and its arrays are not held between calls.
    centers = null;
    nodes = null;
    boxes = null;
    this.graph = null;
  }

  private void reverseArray(Object[] a) {
    // The loop starts at the middle. For odd lengths the middle element is swapped with itself,
    // which has no effect.
    for (int i = (a.length - 1) / 2; i >= 0; --i) {
      Object o = a[i];
      a[i] = a[a.length - 1 - i];
      a[a.length - 1 - i] = o;
    }
  }

  private void restoreSavedWidths() {
    //undo the width and x changes made by separateOverlaps
    for (int i = nodes.length - 1; i >= 0; --i) {
      boxes[i].width = savedWidths[i];
      boxes[i].x = savedXs[i];
    }
    savedWidths = null;
    savedXs = null;
  }

  private void scaleUp(Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x <<= 1;
      rects[i].y <<= 1;
      rects[i].width <<= 1;
      rects[i].height <<= 1;
    }
  }

  private void scaleDown(Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x >>= 1;
      rects[i].y >>= 1;
      rects[i].width >>= 1;
      rects[i].height >>= 1;
    }
  }

  /**
   * Removes overlaps by shrinking boxes horizontally only. The original widths and x values are
   * saved first so restoreSavedWidths can undo this once packing has used the separated boxes.
   */
  private void separateOverlaps() {
    savedWidths = new int[boxes.length];
    savedXs = new int[boxes.length];
    Arrays.sort(nodes, comparator);
    CandidateList list = new CandidateList();
    for (int i = nodes.length - 1; i >= 0; --i) {
      savedWidths[i] = boxes[i].width;
      savedXs[i] = boxes[i].x;
      list.add(new RectangleNode(boxes[i]));
    }

    //do an overlap removal
    SweepLine.sweep(list, new SweepLine.PairVisitor() {
      public void visit(Object o1, Object o2) {
        Rectangle a = ((RectangleNode) o1).box;
        Rectangle b = ((RectangleNode) o2).box;
        Rectangle intersect = a.intersection(b);
        boolean directionHorizontal;
        if (intersect.width != 0 && intersect.height != 0) {
          //first determine direction
          if (direction == MODE_AUTO) {
            // In auto mode the boxes are split along the axis where they overlap less.
            directionHorizontal = intersect.width < intersect.height;
          } else if (direction == MODE_HORIZONTAL) {
            //separate horizontally if the boxes are farther apart on x than on y
            int offX = Math.abs((a.x - b.x) + ((a.width - b.width) / 2));
            int offY = Math.abs((a.y - b.y) + ((a.height - b.height) / 2));
            directionHorizontal = offX > offY;
          } else {
            //do not separate vertically:use "more horizontal" overlap only
            if (contains(a, b)) {
              int minHoriOv = Math.min((b.x + b.width) - a.x, (a.x + a.width) - b.x);
              int minVertOv = Math.min((b.y + b.height) - a.y, (a.y + a.height) - b.y);
              directionHorizontal = minHoriOv < minVertOv;
            } else if (contains(b, a)) {
              int minHoriOv = Math.min((a.x + a.width) - b.x, (b.x + b.width) - a.x);
              int minVertOv = Math.min((a.y + a.height) - b.y, (b.y + b.height) - a.y);
              directionHorizontal = minHoriOv < minVertOv;
            } else {
              directionHorizontal = intersect.width < intersect.height;
            }
          }
          if (directionHorizontal) {
            //separate in horizontal direction
            if (b.x >= a.x && b.x < a.x + a.width) {
              //b starts inside a
              int offs = (1 + a.x + a.width - b.x) / 2;
              // The split is skipped if it would leave either box with zero or negative width.
              if (offs < a.width && offs < b.width) {
                a.width -= offs;
                b.x += offs;
                b.width -= offs;
              }
            } else if (a.x >= b.x && a.x < b.x + b.width) {
              int offs = (1 + b.x + b.width - a.x) / 2;
              if (offs < a.width && offs < b.width) {
                b.width -= offs;
                a.x += offs;
                a.width -= offs;
              }
            }
          }
        }
      }
    });
  }

  private void transposeBoxes() {
    for (int i = boxes.length - 1; i >= 0; --i) {
      Rectangle r = boxes[i];
      int x = r.x;
      int y = r.y;
      int w = r.width;
      int h = r.height;
      r.x = y;
      r.y = x;
      r.width = h;
      r.height = w;
    }
  }

  /**
   * Takes the midpoint of the current and stored coordinates. The >>1 rounds toward negative
   * infinity.
   */
  private void averageWith(int[] xs, int[] ys, Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x = (rects[i].x + xs[i]) >> 1;
      rects[i].y = (rects[i].y + ys[i]) >> 1;
    }
  }

  private void saveCoordinates(Rectangle[] rects, int[] xs, int[] ys) {
    for (int i = rects.length - 1; i >= 0; --i) {
      xs[i] = rects[i].x;
      ys[i] = rects[i].y;
    }
  }

  private void restoreCoordinates(int[] xs, int[] ys, Rectangle[] rects) {
    for (int i = rects.length - 1; i >= 0; --i) {
      rects[i].x = xs[i];
      rects[i].y = ys[i];
    }
  }

  private void flipY() {
    for (int i = boxes.length - 1; i >= 0; --i) {
      //mirror the box along the x axis
      Rectangle r = boxes[i];
      // Maps [y, y+h] to [-(y+h), -y]. Applying this twice restores the box.
      r.y = -(r.y + r.height);
    }
  }

  /**
   * Returns true only for non-empty boxes where b lies fully inside a. Shared edges count as
   * inside.
   */
  static final boolean contains(Rectangle a, Rectangle b) {
    return a.width > 0 && a.height > 0 &&
      b.width > 0 && b.height > 0 &&
      b.x >= a.x && b.x + b.width <= a.x + a.width &&
      b.y >= a.y && b.y + b.height <= a.y + a.height;
  }

  /**
   * A skyline pass. The segments form a left-to-right chain of x ranges, each with the lowest y
   * already occupied above it. Each node, in sorted order, drops to the highest floor across its x
   * span but never moves up past its own top, then becomes the new floor over that span.
   */
  private void packSegments() {
    //first find enclosing area, and place it at the top
    //of data structure
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (int i = boxes.length - 1; i >= 0; --i) {
      Rectangle box = boxes[i];
      if (box.x < minX) {
        minX = box.x;
      }
      if (box.y < minY) {
        minY = box.y;
      }
      if (box.x + box.width > maxX) {
        maxX = box.x + box.width;
      }
      if (box.y + box.height > maxY) {
        maxY = box.y + box.height;
      }
    }
    Rectangle wholeBox = new Rectangle(minX, minY, maxX - minX, maxY - minY);

    CandidateList segments = new CandidateList();
    //add an artificial segment as starting element,
    //widened a little on both sides
    final int horizontalExpansionPixels = 10;
    segments.add(new Segment(
      wholeBox.y, wholeBox.x - horizontalExpansionPixels,
      wholeBox.x + wholeBox.width + horizontalExpansionPixels));

    for (int i = 0; i < nodes.length; ++i) {
      Rectangle box = boxes[nodes[i].index()];

      int nodeTop = box.y;
      int nodeLeft = box.x;
      int nodeRight = box.x + box.width;
      int packY;

      //now find those segments for nodeLeft and nodeRight
      ListCell cellLeft = null;
      ListCell cellRight = null;
      packY = wholeBox.y; //segment with least height

      ListCell current = segments.firstCell();
      while (current != null) {
        Segment segment = (Segment) current.getValue();

        // This finds the first segment whose right end lies past the node's left edge.
        if (nodeLeft < segment.right) {
          //segment that holds the left end of the node
          cellLeft = current;
          packY = Math.max(packY, segment.top);
          break;
        } else {
          current = current.getNext();
        }
      }

      while (current != null) {
        Segment segment = (Segment) current.getValue();
        packY = Math.max(packY, segment.top);

        // The node's top edge must clear every segment it spans, up to the one holding its right
        // edge.
        if (nodeRight <= segment.right) {
          //segment that holds the right end of the node
          cellRight = current;
          break;
        } else {
          current = current.getNext();
        }
      } //end search for intersecting segments

      //found the two boundary segments for the free region
      //where node belongs
      //place the node below those segments, but never above its old position
      packY = Math.max(nodeTop, packY);
      nodeTop = packY;
      packY = packY + box.height;

      //now move
      box.y = nodeTop;

      //now add the new segment
      Segment newSegment = new Segment(packY, nodeLeft, nodeRight);
      Segment leftSeg = (Segment) cellLeft.getValue();
      Segment rightSeg = (Segment) cellRight.getValue();
      if (cellLeft == cellRight) {
        if (leftSeg.left == nodeLeft && leftSeg.right == nodeRight) {
          //easy case:nodeLeft,nodeRight equality.
          cellLeft.setValue(newSegment);
        } else {
          //need new segment
          Segment newTailSeg = new Segment(leftSeg.top, nodeRight, leftSeg.right);
          leftSeg.right = nodeLeft;
          ListCell tailCell = segments.insertAfter(newTailSeg, cellLeft);
          segments.insertAfter(newSegment, cellLeft);
          if (leftSeg.right == leftSeg.left) {
            segments.removeCell(cellLeft);
          }
          if (newTailSeg.right == newTailSeg.left) {
            segments.removeCell(tailCell);
          }
        }
      } else {
        leftSeg.right = nodeLeft; //cut start segment
        rightSeg.left = nodeRight; //cut end segment
        // delete intermediate segments
        ListCell cc = cellLeft.getNext();
        while (cc != cellRight) {
          segments.removeCell(cc);
          cc = cc.getNext();
        }
        segments.insertAfter(newSegment, cellLeft);
        if (leftSeg.right == leftSeg.left) {
          segments.removeCell(cellLeft);
        }
        if (rightSeg.right == rightSeg.left) {
          segments.removeCell(cellRight);
        }
      }
    }
  }

  public boolean getSwapAxes() {
    return swapAxes;
  }

  public void setSwapAxes(boolean swapAxes) {
    this.swapAxes = swapAxes;
  }

  //HELPER CLASSES	

  final class NodeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Rectangle b1 = boxes[((Node) o1).index()];
      Rectangle b2 = boxes[((Node) o2).index()];
      //compare y
      int diff = (b1.y - b2.y) + ((b1.height - b2.height) / 2);
      if (diff != 0) {
        return diff;
      } else {
        //then by descending node index
        return ((Node) o2).index() - ((Node) o1).index();
      }
    }
  }

  /**
   * A piece of the skyline: free space below top over the x range [left, right).
   */
  static class Segment {
    int top;
    int left;
    int right;

    Segment(int top, int left, int right) {
      this.top = top;
      this.left = left;
      this.right = right;
    }

    public String toString() {
      return new StringBuffer("y=").append(top).append(" x1=").append(left).append(" x2=").append(right).toString();
    }
  }

  static class RectangleNode implements Boundable {
    public Rectangle box;
    private LabelInfo node;

    RectangleNode(Rectangle box) {
      this.box = box;
      // The k is built from the box's values at construction time.
      node = new LabelInfo(box.x, box.y, box.width, box.height);
    }

    public LabelInfo getBounds() {
      return node;
    }
  }

}
