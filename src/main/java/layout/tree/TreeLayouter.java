/*
 * Places the nodes of a rooted tree. A bottom-up pass builds, for each node, the left and right
 * contours of its subtree and gives each child an x offset from its parent. A top-down pass then
 * turns those offsets into x coordinates, starting from the root at x 0. A later pass groups nodes
 * by depth and gives each layer a y band as tall as its tallest node, then optionally sets edge
 * ports and orthogonal bends. layoutCore runs these steps in a fixed order; graph, treeInfo and
 * subtrees are instance state, overwritten by each call and read by the private helpers.
 */
package layout.tree;

import java.util.Comparator;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.ArgumentError;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.layout.AbstractLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import qualevio.PlanarDecomposition;
import app.path.Point2;

public class TreeLayouter extends AbstractLayouter {
  private final static boolean DEBUG = false;

  private TreeRootFinder treeInfo;
  private LayoutGraphAdapter graph;

  private double siblingDistance = 20;
  private double layerDistance = 40;
  private Comparator nodeComparator = new NodeOrderComparator();
  private NodeMap subtrees;
  private int orthogonalEdges = ORTHOGONAL_OFF;
  private int alignment = ALIGN_NONE;

  public static final int ALIGN_NONE = 0;
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_BOTTOM = 2;

  public static final int ORTHOGONAL_OFF = 0;
  public static final int ORTHOGONAL_ON = 1;

  /**
   * Sets the comparator used to sort the nodes.
   * @param comparator
   *          the comparator, or <code>null</code> to keep the current order
   */
  public void setNodeComparator(Comparator comparator) {
    nodeComparator = comparator;
  }

  /**
   * Gets the comparator used to sort the nodes.
   * @return the node comparator
   */
  public Comparator getNodeComparator() {
    return nodeComparator;
  }

  /**
   * Sets the edge alignment. Options are <code>ALIGN_NONE</code>,
   * <code>ALIGN_BOTTOM</code> and <code>ALIGN_CENTER</code>.
   * @param align
   *          the edge alignment
   */
  public void setAlignment(int align) {
    alignment = align;
  }

  /**
   * Gets the edge alignment.
   * @return the edge alignment
   */
  public int getAlignment() {
    return alignment;
  }

  /**
   * Set this to <code>ORTHOGONAL_ON</code> to generate orthogonal
   * connections.
   * @param orthogonal
   *          <code>ORTHOGONAL_ON</code> or <code>ORTHOGONAL_OFF</code>
   */
  public void setOrthogonalEdges(int orthogonal) {
    orthogonalEdges = orthogonal;
  }

  /**
   * Gets whether orthogonal connections are generated.
   * @return <code>ORTHOGONAL_ON</code> or <code>ORTHOGONAL_OFF</code>
   */
  public int getOrthogonalEdges() {
    return orthogonalEdges;
  }

  /**
   * Set the distance of two nodes on the same layer.
   * @param siblingDistance
   *            the distance for two nodes on the same level
   */
  public void setSiblingDistance(double siblingDistance) {
    this.siblingDistance = siblingDistance;
  }

  /**
   * Retrieve the distance of two nodes on the same layer.
   * @return the sibling distance
   */
  public double getSiblingDistance() {
    return siblingDistance;
  }

  /**
   * Sets the distance of layers.
   * @param layerDistance
   *          the distance between two adjacent layers
   */
  public void setLayerDistance(double layerDistance) {
    this.layerDistance = layerDistance;
  }

  /**
   * Gets the pacing of the layers, i.e. how far apart they should be placed.
   * @return the layer distance
   */
  public double getLayerDistance() {
    return layerDistance;
  }

  public boolean canLayoutCore(LayoutGraphAdapter graph) {
    return PlanarDecomposition.isSeriesParallel(graph);
  }

  /**
   * Runs the whole layout: contours first, because computeLocations reads the Subtree offsets they
   * leave in subtrees, then x from the root, then y per layer. Afterwards each edge collected into
   * replace has its path reversed and is itself reversed, whether or not the graph was empty.
   */
  public void layoutCore(LayoutGraphAdapter graph) {
    if (!canLayoutCore(graph)) {
      throw new ArgumentError("Graph is not a tree");
    }

    EdgeList replace = PlanarDecomposition.collectEdgesFromSource(graph);

    this.graph = graph;

    treeInfo = new TreeRootFinder(graph);
    // Bends are cleared so the orthogonal pass in placeNodes appends its two bends to empty paths.
    EdgeLayoutUtils.clearAllBends(graph);

    subtrees = graph.createNodeMap();

    if (!graph.isEmpty()) {
      // Out-edges are sorted before any pass walks children, so every later pass sees the same
      // sibling order.
      sortEdges();
      computeContours(treeInfo.getRoot());
      placeRoot(treeInfo);
      placeNodes(treeInfo);
    }

    // re-insert deleted edges
    while (!replace.isEmpty()) {
      Edge e = replace.popEdge();

      EdgeLayoutUtils.reversePath(graph.getEdgePath(e));

      graph.reverseEdge(e);
    }
  }

  /**
   * A null comparator leaves each node's out-edge order as it is.
   */
  private void sortEdges() {
    if (nodeComparator != null) {
      NodeCursor nc = graph.nodes();

      while (nc.ok()) {
        Node n = nc.node();
        n.sortOutEdges(nodeComparator);
        nc.next();
      }
    }
  }

  private void computeLevelHeights(double[] levels, int depth, Node node) {
    levels[depth] = Math.max(levels[depth], graph.getHeight(node));
    NodeCursor nc = node.successors();

    while (nc.ok()) {
      computeLevelHeights(levels, depth + 1, nc.node());
      nc.next();
    }
  }

  /**
   * Sets only y coordinates and ports; x was already fixed by placeRoot. Each layer's height is
   * the tallest node on that level, and nodes are centered vertically in their layer band.
   */
  private void placeNodes(TreeRootFinder info) {
    CandidateList[] levelArray = collectLevels(info);
    double[] levelHeights = new double[levelArray.length];

    for (int i = 0; i < levelArray.length; i++) {
      CandidateList level = levelArray[i];

      double height = 0;

      BendCursor bc = level.cursor();
      while (bc.ok()) {
        Node node = (Node) bc.current();
        height = Math.max(height, graph.getHeight(node));
        bc.next();
      }

      levelHeights[i] = height;
    }

    // y ends as the bottom of band i. With heights 30 and 20 and layerDistance 40, level 0 has
    // bottom 30 and center 15, and level 1 has bottom 90 and center 80.
    double y = -layerDistance;
    for (int i = 0; i < levelArray.length; i++) {
      y += layerDistance + levelHeights[i];
      BendCursor bc= levelArray[i].cursor();

      while (bc.ok()) {
        Node node = (Node) bc.current();
        graph.setCenterAt(node, graph.getCenterX(node),
            y - (levelHeights[i] / 2));
        bc.next();
      }
    }

    // Center alignment puts both ports of every edge at the horizontal middle: at the source's
    // side facing the next layer and at the target's side facing back.
    if (alignment == ALIGN_CENTER) {
      EdgeCursor ec = graph.edges();

      while (ec.ok()) {
        Edge edge = ec.edge();

        NodeGeometry layout = graph.getNodeLayout(edge.source());

        graph.setRelativeSourcePort(edge, new Point2(0,
            (layout.getHeight() / 2)));
        layout = graph.getNodeLayout(edge.target());
        graph.setRelativeTargetPort(edge, new Point2(0,
            -(layout.getHeight() / 2)));
        ec.next();
      }
    } else if (alignment == ALIGN_BOTTOM) {
      NodeCursor nc = graph.nodes();

      while (nc.ok()) {
        Node node = nc.node();

        if (node.outDegree() > 0) {
          // Spreads source ports evenly over the node's width. For width 60 and three out-edges,
          // the spacing is 20 and the ports sit at x -20, 0 and 20.
          double edgeDistance = graph.getWidth(node) / node.outDegree();
          double x = (-graph.getWidth(node) / 2) + (edgeDistance / 2);

          Edge edge = node.firstOutEdge();
          while (edge != null) {
            graph.setRelativeSourcePort(edge, new Point2(x,
                (graph.getHeight(node) / 2)));
            graph.setRelativeTargetPort(edge, new Point2(0,
                -(graph.getHeight(edge.target()) / 2)));

            x += edgeDistance;
            edge = edge.nextOutEdge();
          }
        }
        nc.next();
      }
    }

    // Only nodes with more than one child get bends; a single-child edge stays as ports alone. The
    // last level is skipped because it has no children.
    if (orthogonalEdges == ORTHOGONAL_ON) {
      double prevLevelHeight = 0.0;
      // Level 0's band starts at 0, so this is its bottom edge.
      y= levelHeights[0];

      for (int i = 0; i < levelArray.length - 1; i++) {
        CandidateList level = levelArray[i];
        // nextY is the top of level i+1's band, one layerDistance below the current bottom.
        double nextY = y + layerDistance;

        BendCursor bc2 = level.cursor();

        while (bc2.ok()) {
          Node node = (Node) bc2.current();

          if (node.outDegree() > 1) {
            EdgeCursor ec2 = node.outEdges();

            while (ec2.ok()) {
              CandidateList bends= graph.getEdgePathAsCollection(ec2.edge());
              // Both bends sit layerDistance/2.5 above the next layer, 16 for a distance of 40.
              // Going from the source port's x to the target port's x gives a vertical,
              // horizontal, vertical route.
              bends.add(new Point2(graph
                  .getSourcePort(ec2.edge()).getXCoord(),
                  nextY - (layerDistance / 2.5)));
              bends.add(new Point2(graph
                  .getTargetPort(ec2.edge()).getXCoord(),
                  nextY - (layerDistance / 2.5)));

              graph.setPathPointsFromCollection(ec2.edge(), bends);

              ec2.next();
            }
          }
          bc2.next();
        }
        // Moves y to the bottom of the next band so the next iteration works in the next gap.
        y = nextY + levelHeights[i + 1];
      }
    }
  }

  /**
   * Requires getLevelCount to be at least the tree's depth plus one, or addToLevel indexes past
   * the array.
   */
  private CandidateList[] collectLevels(TreeRootFinder info) {
    CandidateList[] result = new CandidateList[info.getLevelCount()];

    for (int i = 0; i < result.length; i++) {
      result[i] = new CandidateList();
    }

    info.getRoot();
    addToLevel(info.getRoot(), 0, result);
    return result;
  }

  /**
   * Pre-order traversal appends nodes in sibling order, so each level list runs left to right.
   */
  private void addToLevel(Node node, int level,
      CandidateList[] levels) {
    levels[level].addLast(node);

    NodeCursor sc = node.successors();

    while (sc.ok()) {
      Node son = sc.node();
      addToLevel(son, level + 1, levels);
      sc.next();
    }
  }

  /**
   * The root is pinned at x 0 and keeps its y; every other x is derived from it through the
   * subtree offsets.
   */
  private void placeRoot(TreeRootFinder info) {
    Node root = info.getRoot();

    graph.setCenterAt(root, 0, graph.getCenterY(root));
    computeLocations(root);
  }

  /**
   * Each child's x is its parent's x plus its Subtree offset, which computeContours has already
   * made relative to that parent.
   */
  private void computeLocations(Node root) {
    NodeCursor sc = root.successors();

    while (sc.ok()) {
      Node son = sc.node();
      Subtree subtree = (Subtree) subtrees.getObject(son);

      graph.setCenterAt(son,
          graph.getCenterX(root)+ subtree.offset,
                             graph.getCenterY(son));

      computeLocations(son);
      sc.next();
    }
  }

  /**
   * Post-order: each child's contours are finished before the parent merges them. Sibling offsets
   * are first measured from the first child's center and then shifted so the parent sits midway
   * between its first and last child.
   */
  private void computeContours(Node root) {
    if (treeInfo.isLeaf(root)) {
      subtrees.setObject(root, new Subtree(root));
      return;
    }

    NodeCursor sc = root.successors();
    Object sonObject = null;
    sonObject = sc.node();
    sc.next();

    Node son = (Node) sonObject;

    computeContours(son);

    Subtree sonSubtree = (Subtree) subtrees.getObject(son);
    // The new subtree shares the first child's contour lists, so later additions also change that
    // child's lists.
    Subtree subtree = new Subtree(sonSubtree.leftContour, sonSubtree.rightContour, 0.0);

    // With one child, that child keeps offset 0 and sits directly under the parent; only the
    // parent's segment is put on top.
    if (!sc.ok()) {
      subtree.leftContour.addFirst(new ContourSegment(graph.getWidth(root)/2,0));
      subtree.rightContour.addFirst(new ContourSegment(graph.getWidth(root)/2,0));
      subtrees.setObject(root, subtree);
      return;
    }

    // for all other sons do the same thing
    while (sc.ok()) {
      Node previousSon = son;
      son = sc.node();
      sc.next();

      computeContours(son);

      sonSubtree = (Subtree) subtrees.getObject(son);

      double subtreeOffset, xPosition = 0, maxdist = Integer.MAX_VALUE;
      BendCursor bc1= subtree.rightContour.cursor();
      BendCursor bc2 = sonSubtree.leftContour.cursor();

      double rightOffset = 0;
      double leftOffset = 0;

      // check both contours from top to bottom for
      // intersections
      while (bc1.ok() && bc2.ok()) {
        ContourSegment rse;
        rse = (ContourSegment) bc1.current();
        bc1.next();

        ContourSegment lse;
        lse = (ContourSegment) bc2.current();
        bc2.next();
        leftOffset += rse.offset;

        rightOffset += lse.offset;
        // maxdist is the smallest horizontal gap between the two contours if the new child had
        // offset 0.
        maxdist = Math.min(maxdist, rightOffset - leftOffset - rse.halfWidth  - lse.halfWidth);
      }
      // Shifts the child so the tightest level is exactly siblingDistance apart. With half widths
      // 10 and 15 at offset 0, maxdist is -25, so the offset is 20+25=45.
      subtreeOffset = siblingDistance - maxdist;
      // xPosition is the new child's left contour position at the last compared level, after the
      // shift.
      xPosition += rightOffset + subtreeOffset;

      // place son subtree a little to the right

     ((ContourSegment)
          sonSubtree.rightContour.first()).offset
           = sonSubtree.offset = subtreeOffset;
      // When one side is deeper, its remaining segments are appended to the other contour. The
      // first appended offset is rebased by subtracting the target contour's summed end position,
      // so it chains from that contour's last segment.
      if (bc1.ok() && !bc2.ok()) {
        // add contour for left as far as necessary
        double curCoord = leftOffset - sumWidths(sonSubtree.rightContour);

        do {
          ContourSegment rse = (ContourSegment) bc1.current();
          bc1.next();

          sonSubtree.rightContour.addLast(new ContourSegment(rse.halfWidth,curCoord + rse.offset));
          curCoord = 0;
        } while (bc1.ok());
      } else if (!bc1.ok() && bc2.ok()) {
        // add contour for right as far as necessary
        double curCoord = xPosition - sumWidths(subtree.leftContour);

        // Same rebasing for the left side; curCoord is reset to 0 because later segments are
        // already relative to their predecessor.
        do {
          ContourSegment lse = (ContourSegment) bc2.current();
          bc2.next();

          // add point to contour
          subtree.leftContour.addLast(new ContourSegment(lse.halfWidth, curCoord	+ lse.offset));
          curCoord = 0;
        } while (bc2.ok());
      }
      // The merged right contour is now the rightmost child's, which the next sibling is packed
      // against.
      subtree.rightContour = sonSubtree.rightContour;
    }

    subtrees.setObject(root, subtree);

    // Centers the parent over its first and last child. Children at 0, 45 and 90 get rootOffset
    // -45, ending at -45, 0 and 45.
    double rootOffset= -sonSubtree.offset / 2;
    sc = root.successors();

    // update all subtree offsets
    while (sc.ok()) {
      son = (Node) sc.node();
      sc.next();
      sonSubtree = (Subtree) subtrees.getObject(son);
      sonSubtree.offset += rootOffset;
      ((ContourSegment) sonSubtree.rightContour.first()).offset += rootOffset;
      ((ContourSegment) sonSubtree.leftContour.first()).offset += rootOffset;
    }
    // The parent's own segment is put on top with offset 0, the reference the child segments below
    // are relative to.
    subtree.leftContour.addFirst(new ContourSegment(graph.getWidth(root) / 2, 0));
    subtree.rightContour.addFirst(new ContourSegment(graph.getWidth(root) / 2, 0));
  }

  // sums the offsets of all segments of the contour
  private double sumWidths(CandidateList list) {
    // The result is the x of the contour's deepest segment relative to where the contour starts.
    BendCursor bc = list.cursor();
    double sum = 0;

    while (bc.ok()) {
      ContourSegment seg = (ContourSegment) bc.current();
      bc.next();
      sum += seg.offset;
    }
     return sum;
  }

  /**
   * One level of a contour: the extreme node's half width and its x shift relative to the segment
   * above it.
   */
  class ContourSegment {
    double halfWidth;
    double offset;

    ContourSegment(double width, double offset) {
      this.halfWidth = width;
      this.offset = offset;
    }

    public String toString() {
      return "{offset:" + offset + " hw:" + halfWidth + "}";
    }
  }

  /**
   * Per-node layout data stored in subtrees. After the parent's pass, offset is this node's x
   * relative to its parent's center.
   */
  class Subtree {
    double offset;
    CandidateList rightContour;
    CandidateList leftContour;

    Subtree() {
      this(new CandidateList(), new CandidateList(), 0);
    }

    /**
     * Create a little tree containing only the <code>root</code> node.
     * @param root
     *          the single node of the subtree
     */
    Subtree(Node root) {
      // A leaf's contours each hold one segment of half its width at offset 0.
      this();

      ContourSegment leftSegment;
      leftSegment = new ContourSegment(graph.getWidth(root)/2, 0);
      leftContour.addFirst(leftSegment);

      ContourSegment rightSegment;
      rightSegment = new ContourSegment(graph.getWidth(root)/2, 0);
      rightContour.addFirst(rightSegment);
    }

    Subtree(CandidateList left, CandidateList right,
        double offset) {
      this.leftContour = left;
      this.rightContour = right;
      this.offset = offset;
    }

    public String toString() {
      return "offset=" + offset;
    }
  }
}
