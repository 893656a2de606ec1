/*
 * Assigns horizontal node coordinates to a layered graph by linking nodes into vertical blocks
 * along median in-edges and then packing those blocks side by side. drawLayers runs four passes,
 * and each fills one row of medians: computeMedians builds the blocks and computeCoordinates
 * places them. Between passes, linkNeighbors mirrors the layers left to right, and finishLayers
 * reverses edge direction and layer order, so the four rows cover every combination of the two
 * flips. The per-node arrays are indexed by node.index() and shared by all passes, and
 * initAlignment resets them before each pass. averageCoordinates finally writes each node's center
 * x from the four rows.
 */
package layout.hierarchic.sequencing;

import java.util.Arrays;

import app.layout.LayoutGraphAdapter;
import app.layout.PathLayoutData;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.DataMaps;

public class CoordinateAssigner extends AbstractDrawer {
   /**
    * Zero-based place of each node in its layer's current order; linkNeighbors rewrites it
    * whenever it mirrors the layers.
    */
   private int[] positionInLayer;
   /**
    * Adjacent nodes in the current layer order, null at either end of a layer; placeBlock follows
    * leftNeighbor and updateClassShift follows rightNeighbor.
    */
   private Node[] leftNeighbor;
   private Node[] rightNeighbor;
   /**
    * Per edge index, true for edges that markConflicts found crossing an inner edge;
    * computeMedians never aligns along a marked edge.
    */
   private boolean[] markedEdges;
   /**
    * Per node, the block member reached first, which lies in the earliest layer of the current
    * pass.
    */
   private Node[] root;
   /**
    * Per node, the next member of its block; the last member points back to the root, so following
    * align from any member cycles through the whole block, and a lone node points to itself.
    */
   private Node[] align;
   /**
    * Four rows of center x values, one row per pass, indexed by node index; Double.MAX_VALUE marks
    * a root not yet placed.
    */
   private double[][] medians;
   /**
    * Per class head, the shift added to every node of that class; Double.MAX_VALUE means no block
    * of another class bounded it.
    */
   private double[] blockShift;
   /**
    * Indexed by a block's root, the node that represents the class the block was packed with;
    * blocks with equal heads form one class.
    */
   private Node[] blockHead;
   /**
    * Per node, whether updateClassShift has already walked the block starting there in this pass.
    */
   private boolean[] blockVisited;
   /**
    * Per node, the target x of the edge path that aligned it to the block member above it; it is
    * subtracted when members are stacked.
    */
   private double[] edgeDelta;
   /**
    * Per node, the source x of the edge path that aligned its successor in the block; it is added
    * when members are stacked.
    */
   private double[] edgeOffset;
   /**
    * Per-node integers read only by describeNode.
    */
   private DataMap labeler;
   private DataMap leftBorder;
   private DataMap rightBorder;

   /**
    * Each pass reuses the same layer arrays, so each mirror and each flip is applied twice, and
    * the original layer order and edge direction are back before averageCoordinates runs.
    */
   protected void drawLayers(NodeList2[] layers, DataMap labels) {
      LayoutGraphAdapter graph = this.graphData;
      this.leftBorder = graph.getDataProvider(Layerer.BORDER_LEFT_KEY);
      this.rightBorder = graph.getDataProvider(Layerer.BORDER_RIGHT_KEY);
      this.labeler = labels;
      this.prepareLayers(graph, layers);
      this.initialize(graph, layers);
      // Reads the positions filled by initialize; the marks are computed once and kept for all
      // four passes, because initAlignment does not clear them.
      markConflicts(layers, DataMaps.edgeBooleans(this.markedEdges), this.nodeMap, this.positionInLayer);
      // four alignment passes; the layers are mirrored in between and the results averaged at the end
      this.initAlignment(graph, this.medians[0]);
      this.computeMedians(graph, layers);
      this.computeCoordinates(graph, this.medians[0], layers);
      // Mirroring must wait until this pass's coordinates are stored, because it rewrites
      // positionInLayer and the neighbor arrays that placeBlock reads.
      this.linkNeighbors(layers);
      this.initAlignment(graph, this.medians[1]);
      this.computeMedians(graph, layers);
      this.computeCoordinates(graph, this.medians[1], layers);
      this.linkNeighbors(layers);
      // Pass two ran on mirrored layers; with the order restored, negating its values puts them in
      // the original left-to-right sense.
      this.negateValues(this.medians[1]);
      // After edges and layers are reversed, the next two passes align each node with its original
      // successors instead of its predecessors.
      this.finishLayers(layers);
      this.initAlignment(graph, this.medians[2]);
      this.computeMedians(graph, layers);
      this.computeCoordinates(graph, this.medians[2], layers);
      this.linkNeighbors(layers);
      this.initAlignment(graph, this.medians[3]);
      this.computeMedians(graph, layers);
      this.computeCoordinates(graph, this.medians[3], layers);
      this.linkNeighbors(layers);
      // Pass four also ran mirrored, so its values are negated in the same way as pass two's.
      this.negateValues(this.medians[3]);
      // The second flip restores the original edge directions and layer order.
      this.finishLayers(layers);
      this.averageCoordinates(graph);
   }

   /**
    * Mirrors a row of x values around zero, in place.
    */
   void negateValues(double[] values) {
      for(int i = 0; i < values.length; ++i) {
         values[i] = -values[i];
      }

   }

   // reverses every layer, renumbers the positions and mirrors the edge end points horizontally
   void linkNeighbors(NodeList2[] layers) {
      LayoutGraphAdapter graph = this.graphData;

      int layer;
      for(layer = 0; layer < layers.length; ++layer) {
         int position = 0;
         layers[layer].reverse();
      }

      for(layer = 0; layer < layers.length; ++layer) {
         int position = 0;
         Node previous = null;
         NodeCursor cursor = layers[layer].nodes();

         while(cursor.ok()) {
            Node node = cursor.node();
            int index = node.index();
            // Positions and neighbor links are rebuilt just as initialize builds them, now for the
            // reversed order.
            this.positionInLayer[index] = position++;
            this.leftNeighbor[index] = previous;
            this.rightNeighbor[index] = null;
            int degree;
            if (previous != null) {
               this.rightNeighbor[previous.index()] = node;
               this.nodeData.setDouble(previous, this.nodeData.getDouble(node));
            }

            previous = node;
            degree = node.inDegree();
            // With several in-edges, each in-edge except the original last one is re-linked
            // through changeEdge, using that last in-edge as the reference.
            if (degree > 1) {
               Edge last = node.lastInEdge();
               Edge current = node.firstInEdge();

               for(; degree > 1; --degree) {
                  Edge edge = current;
                  // The walk advances before changeEdge so that it does not follow the links of
                  // the edge being re-linked.
                  current = current.nextInEdge();
                  graph.changeEdge(edge, edge.nextOutEdge(), last, 1, 0);
               }
            }

            degree = node.outDegree();
            if (degree > 1) {
               Edge last = node.lastOutEdge();
               Edge current = node.firstOutEdge();

               for(; degree > 1; --degree) {
                  Edge edge = current;
                  current = current.nextOutEdge();
                  graph.changeEdge(edge, last, edge.nextInEdge(), 0, 1);
               }
            }

            cursor.next();
         }
      }

      EdgeCursor edges = graph.edges();

      while(edges.ok()) {
         Edge edge = edges.edge();
         // Only the x part of each relative port is negated, so ports keep their height.
         Point2 point = graph.getRelativeSourcePort(edge);
         graph.setRelativeSourcePort(edge, new Point2(-point.getXCoord(), point.getYCoord()));
         point = graph.getRelativeTargetPort(edge);
         graph.setRelativeTargetPort(edge, new Point2(-point.getXCoord(), point.getYCoord()));
         edges.next();
      }

   }

   // reverses all edges and the order of the layers
   void finishLayers(NodeList2[] layers) {
      LayoutGraphAdapter graph = this.graphData;
      EdgeCursor edges = graph.edges();

      Point2 target;
      for(Point2 source = null; edges.ok(); edges.next()) {
         Edge edge = edges.edge();
         graph.reverseEdge(edge);
         source = graph.getRelativeSourcePort(edge);
         target = graph.getRelativeTargetPort(edge);
         graph.setRelativeTargetPort(edge, source);
         graph.setRelativeSourcePort(edge, target);
      }

      CandidateList layerList = new CandidateList(layers);

      for(int layer = 0; layer < layers.length; ++layer) {
         // Refills the caller's array in place, because drawLayers keeps using the same array
         // object for later passes.
         layers[layer] = (NodeList2)layerList.pop();
      }

      EdgeOrderComparator firstComparator = new EdgeOrderComparator(this.positionInLayer, (byte)6);
      EdgeOrderComparator secondComparator = new EdgeOrderComparator(this.positionInLayer, (byte)5);
      // Re-sorts edges against positionInLayer after the reversal, with comparator modes other
      // than those initialize uses.
      graph.sortEdges(firstComparator, secondComparator);
   }

   /**
    * Allocates every per-node and per-edge array from the current counts, so node and edge indices
    * must lie below nodeCount and edgeCount; it then records each node's position and neighbors
    * from the given layer order.
    */
   protected void initialize(Graph2 graph, NodeList2[] layers) {
      int nodeCount = graph.nodeCount();
      int edgeCount = graph.edgeCount();
      this.positionInLayer = new int[nodeCount];
      this.leftNeighbor = new Node[nodeCount];
      this.rightNeighbor = new Node[nodeCount];
      this.root = new Node[nodeCount];
      this.align = new Node[nodeCount];
      this.blockHead = new Node[nodeCount];
      this.medians = new double[4][nodeCount];
      this.blockShift = new double[nodeCount];
      this.edgeDelta = new double[nodeCount];
      this.edgeOffset = new double[nodeCount];
      this.blockVisited = new boolean[nodeCount];
      this.markedEdges = new boolean[edgeCount];

      int layer;
      for(layer = 0; layer < layers.length; ++layer) {
         int position = 0;
         Node previous = null;
         NodeCursor cursor = layers[layer].nodes();

         while(cursor.ok()) {
            Node node = cursor.node();
            int index = node.index();
            this.positionInLayer[index] = position++;
            this.leftNeighbor[index] = previous;
            this.rightNeighbor[index] = null;
            if (previous != null) {
               this.rightNeighbor[previous.index()] = node;
            }

            previous = node;
            cursor.next();
         }
      }

      // Orders edges by the positions just filled; computeMedians picks in-edges by their rank in
      // this order.
      graph.sortEdges(new EdgeOrderComparator(this.positionInLayer, (byte)0), new EdgeOrderComparator(this.positionInLayer, (byte)1));
   }

   /**
    * Makes every node a one-member block and class, marks its entry in the given row as unplaced,
    * which placeBlock tests, and clears the port offsets left by the last pass.
    */
   protected void initAlignment(Graph2 graph, double[] coordinates) {
      NodeCursor cursor = graph.nodes();

      while(cursor.ok()) {
         Node node = cursor.node();
         int index = node.index();
         this.root[index] = node;
         this.align[index] = node;
         coordinates[index] = Double.MAX_VALUE;
         this.blockHead[index] = node;
         this.blockShift[index] = Double.MAX_VALUE;
         this.blockVisited[index] = false;
         double[] offsets = this.edgeOffset;
         this.edgeDelta[index] = 0.0D;
         offsets[index] = 0.0D;
         cursor.next();
      }

   }

   // marks in-edges that cross an edge whose both end nodes have an entry in the node map
   public static void markConflicts(NodeList2[] layers, EdgeMap marked, NodeMap nodeMap, int[] positions) {
      int layerCount = layers.length;

      int layer;
      // Only layers 2 through layerCount-2 are scanned, each from left to right. An inner node
      // (one in-edge, both ends in the node map) or the layer's last node closes a segment: every
      // in-edge of the nodes since the previous boundary is marked if its source lies left of the
      // previous inner source or right of the current bound.
      for(layer = 2; layer < layerCount - 1; ++layer) {
         int leftBound = -1;
         int done = 0;
         int current = 0;
         NodeCursor pending = layers[layer].nodes();
         NodeCursor cursor = layers[layer].nodes();

         while(cursor.ok()) {
            Node node = cursor.node();
            Node upper = null;
            boolean inner = false;
            if (node.inDegree() == 1) {
               upper = node.firstInEdge().source();
               if (nodeMap.getObject(upper) != null && nodeMap.getObject(node) != null) {
                  inner = true;
               }
            }

            if (current == layers[layer].size() - 1 || inner) {
               // Example: the upper layer holds 5 nodes and the inner node at position 2 has its
               // source at 3. In-edges of nodes 0 to 2 from sources beyond 3 are marked and
               // leftBound becomes 3. At the last node the bound is 5, so only sources left of 3
               // are marked there.
               int rightBound = inner ? positions[upper.index()] : layers[layer - 1].size();

               while(done <= current) {
                  EdgeCursor edges = pending.node().inEdges();

                  while(edges.ok()) {
                     int position = positions[edges.edge().source().index()];
                     if (position < leftBound || position > rightBound) {
                        marked.setBoolean(edges.edge(), true);
                     }

                     edges.next();
                  }

                  pending.next();
                  ++done;
               }

               leftBound = rightBound;
            }

            ++current;
            cursor.next();
         }
      }

   }

   /**
    * Builds the blocks for one pass. Layers are scanned from the second one on, each left to
    * right, and a node tries to join the block of the source of a median in-edge. lastPosition
    * keeps the chosen sources strictly increasing within a layer, so no two alignments in one
    * layer cross.
    */
   public void computeMedians(LayoutGraphAdapter graph, NodeList2[] layers) {
      for(int layer = 1; layer < layers.length; ++layer) {
         int lastPosition = -1;
         layers[layer].nodes();
         ListCell cell = layers[layer].firstCell();

         while(cell != null) {
            Node node = (Node)cell.getValue();
            int index = node.index();
            int degree = node.inDegree();
            if (degree != 0) {
               // One-based ranks of the median in-edges: in-degree 3 gives 2 and 2, and in-degree
               // 4 gives 2 and 3. The lower rank is tried first, and the upper only if the lower
               // did not align.
               int lowerMedian = (int)Math.floor(((double)degree + 1.0D) / 2.0D);
               int upperMedian = (int)Math.ceil(((double)degree + 1.0D) / 2.0D);
               int median = 1;
               int aligned = 0;
               Edge edge = node.firstInEdge();

               while(median < lowerMedian) {
                  ++median;
                  edge = edge.nextInEdge();
               }

               while(median <= upperMedian && aligned == 0) {
                  PathLayoutData layout = this.graphData.getEdgePath(edge);
                  int sourceIndex = edge.source().index();
                  // A node joins only while it is still unaligned, the edge is unmarked, and the
                  // source lies right of the last source used in this layer.
                  if (this.align[index] == node && !this.markedEdges[edge.index()] && lastPosition < this.positionInLayer[sourceIndex]) {
                     lastPosition = this.positionInLayer[sourceIndex];
                     // Appends the node below the source: the source points to it, and it takes
                     // the source's root and points back to that root, which closes the block's
                     // cycle.
                     this.align[sourceIndex] = node;
                     this.root[index] = this.root[sourceIndex];
                     this.align[index] = this.root[index];
                     aligned = 1;
                     // Records the x values of the edge path's ends so that placeBlock can offset
                     // the two members by them.
                     this.edgeOffset[sourceIndex] = layout.getSourcePoint().getXCoord();
                     this.edgeDelta[index] = layout.getTargetPoint().getXCoord();
                  }

                  ++median;
                  edge = edge.nextInEdge();
               }
            }

            cell = cell.getNext();
         }
      }

   }

   /**
    * Places the block of every root met while scanning layers from last to first. It then computes
    * a shift per class, starting from each layer's first node, and finally adds each class's shift
    * to all of that class's nodes.
    */
   protected void computeCoordinates(LayoutGraphAdapter graph, double[] coordinates, NodeList2[] layers) {
      int layer;
      ListCell cell;
      int index;
      for(layer = layers.length - 1; layer >= 0; --layer) {
         for(cell = layers[layer].firstCell(); cell != null; cell = cell.getNext()) {
            Node node = (Node)cell.getValue();
            int nodeIndex = node.index();
            if (this.root[nodeIndex] == node) {
               this.placeBlock(graph, node, coordinates);
            }
         }
      }

      for(layer = 0; layer < layers.length; ++layer) {
         if (layers[layer].nodes().ok()) {
            Node first = layers[layer].nodes().node();
            index = first.index();
            // The walk starts only when the layer's first node is the head of its block's class;
            // updateClassShift then covers that class moving rightwards.
            if (this.blockHead[this.root[index].index()] == first) {
               this.updateClassShift(graph, first, coordinates);
            }
         }
      }

      NodeCursor cursor = graph.nodes();

      while(cursor.ok()) {
         index = cursor.node().index();
         int head = this.blockHead[this.root[index].index()].index();
         double shift = this.blockShift[head];
         // Classes that never met another class on their right keep Double.MAX_VALUE and are left
         // unshifted.
         if (shift < Double.MAX_VALUE) {
            coordinates[index] += shift;
         }

         cursor.next();
      }

   }

   /**
    * Places the block rooted at node once. Each member's left neighbor's block is placed first,
    * and the block joins that block's class if it has no class of its own yet. The root x is the
    * largest value that keeps every member clear of a same-class left neighbor, and it stays 0
    * when no such neighbor exists.
    */
   protected void placeBlock(LayoutGraphAdapter graph, Node node, double[] coordinates) {
      int index = node.index();
      // The unplaced mark also stops the recursion from placing a block twice.
      if (coordinates[index] == Double.MAX_VALUE) {
         coordinates[index] = 0.0D;
         boolean first = true;
         Node member = node;
         double offset = 0.0D;

         do {
            int memberIndex = member.index();
            if (memberIndex != index) {
               // offset tracks how far this member lies from the root, built the same way as shift
               // in the second loop.
               offset -= this.edgeDelta[memberIndex];
            }

            int position = this.positionInLayer[memberIndex];
            if (position > 0) {
               Node left = this.leftNeighbor[memberIndex];
               Node leftRoot = this.root[left.index()];
               int leftRootIndex = leftRoot.index();
               this.placeBlock(graph, leftRoot, coordinates);
               // The first left neighbor met decides the class; neighbors of other classes set no
               // bound here, and updateClassShift handles them.
               if (this.blockHead[index] == node) {
                  this.blockHead[index] = this.blockHead[leftRootIndex];
               }

               if (this.blockHead[index] == this.blockHead[leftRootIndex]) {
                  // Centers must lie half of both widths plus spacing apart, and subtracting
                  // offset turns the member's bound into a bound on the root. Example: left at
                  // 100, widths 40 and 20, spacing 10, offset 5 gives 100+30+10-5 = 135.
                  double candidate = coordinates[left.index()] + 0.5D * (this.graphData.getWidth(left) + this.graphData.getWidth(member)) + this.getNodeSpacing(left) - offset;
                  if (first) {
                     coordinates[index] = candidate;
                     first = false;
                  } else {
                     coordinates[index] = Math.max(coordinates[index], candidate);
                  }
               }
            }

            offset += this.edgeOffset[memberIndex];
            member = this.align[memberIndex];
         } while(member != node);

         double shift = 0.0D;
         member = node;

         do {
            int memberIndex = member.index();
            if (memberIndex != index) {
               shift -= this.edgeDelta[memberIndex];
            }

            // Example: root at 135, root edgeOffset 5, next member's edgeDelta 2; that member gets
            // 135+5-2 = 138.
            coordinates[memberIndex] = coordinates[index] + shift;
            shift += this.edgeOffset[memberIndex];
            member = this.align[memberIndex];
         } while(member != node);

      }
   }

   /**
    * Walks the block containing node once per pass and lowers its class head's shift to the
    * smallest gap to a block of another class on the right. It recurses into same-class blocks to
    * the right, so the walk reaches the rest of the class.
    */
   protected void updateClassShift(LayoutGraphAdapter graph, Node node, double[] coordinates) {
      int index = node.index();
      if (!this.blockVisited[index]) {
         this.blockVisited[index] = true;
         Node member = node;

         do {
            int memberIndex = member.index();
            Node right = this.rightNeighbor[memberIndex];
            if (right != null) {
               int rightIndex = right.index();
               Node rightHead = this.blockHead[this.root[rightIndex].index()];
               if (rightHead != this.blockHead[index]) {
                  // Gap between the two outlines after getNodeSpacing. Example: right at 100,
                  // member at 40, widths 20 and 30, spacing 10 gives 100-40-10-25 = 25; with a
                  // right class shift of 5 it becomes 30.
                  double distance = coordinates[rightIndex] - coordinates[memberIndex] - this.getNodeSpacing(member) - 0.5D * (this.graphData.getWidth(member) + this.graphData.getWidth(right));
                  double rightShift = 0.0D;
                  if (this.blockShift[rightHead.index()] != Double.MAX_VALUE) {
                     rightShift = this.blockShift[rightHead.index()];
                  }

                  distance += rightShift;
                  this.blockShift[this.blockHead[index].index()] = Math.min(this.blockShift[this.blockHead[index].index()], distance);
               } else {
                  this.updateClassShift(graph, this.root[rightIndex], coordinates);
               }
            }

            member = this.align[memberIndex];
         } while(member != node);

      }
   }

   // places every node at the mean of the two middle results of the four passes
   protected void averageCoordinates(LayoutGraphAdapter graph) {
      // Each row is first centered on its own mean over all nodes; then each node's four values
      // are sorted and the two middle ones averaged. Example: centered values 10, -4, 6, 2 sort to
      // -4, 2, 6, 10, giving x 4. The y coordinate is kept.
      double[] offsets = new double[4];
      double[] means = new double[4];
      NodeCursor cursor = graph.nodes();

      while(cursor.ok()) {
         int index = cursor.node().index();
         means[0] += this.medians[0][index];
         means[1] += this.medians[1][index];
         means[2] += this.medians[2][index];
         means[3] += this.medians[3][index];
         cursor.next();
      }

      means[0] /= (double)graph.nodeCount();
      means[1] /= (double)graph.nodeCount();
      means[2] /= (double)graph.nodeCount();
      means[3] /= (double)graph.nodeCount();
      cursor = graph.nodes();

      while(cursor.ok()) {
         Node node = cursor.node();
         int index = node.index();
         Point2 center = graph.getCenterPoint(node);
         offsets[0] = this.medians[0][index] - means[0];
         offsets[1] = this.medians[1][index] - means[1];
         offsets[2] = this.medians[2][index] - means[2];
         offsets[3] = this.medians[3][index] - means[3];
         Arrays.sort(offsets);
         double x = (offsets[1] + offsets[2]) / 2.0D;
         graph.setCenter(node, new Point2(x, center.getYCoord()));
         cursor.next();
      }

   }

   /**
    * Drops the per-run arrays after the inherited reset.
    */
   protected void reset() {
      super.reset();
      this.positionInLayer = null;
      this.leftNeighbor = null;
      this.rightNeighbor = null;
      this.markedEdges = null;
      this.root = null;
      this.align = null;
      this.medians = (double[][])null;
      this.blockShift = null;
      this.blockHead = null;
      this.labeler = null;
      this.blockVisited = null;
      this.edgeOffset = null;
      this.edgeDelta = null;
   }

   /**
    * True when both ends have node map entries, the same test markConflicts applies to inner
    * edges.
    */
   private boolean isLabeledEdge(Edge edge) {
      return this.nodeMap.getObject(edge.source()) != null && this.nodeMap.getObject(edge.target()) != null;
   }

   /**
    * Formats a node as its labeler value and its current position, separated by a comma.
    */
   private String describeNode(Node node) {
      return (new StringBuffer()).append(this.labeler.getInt(node)).append(",").append(this.positionInLayer[node.index()]).toString();
   }

   /**
    * Joins the descriptions of both ends with an arrow.
    */
   private String describeEdge(Edge edge) {
      return (new StringBuffer()).append(this.describeNode(edge.source())).append(" --> ").append(this.describeNode(edge.target())).toString();
   }
}
