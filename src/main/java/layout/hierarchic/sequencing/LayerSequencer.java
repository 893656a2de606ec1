/*
 * Orders the nodes inside each layer of a layered graph to reduce edge crossings and returns one
 * node list per layer. computeRoutes drives the run: init builds empty layers, per-node and
 * per-edge work arrays, edge comparators and port side marks; rebuildLayers fills the layers by a
 * depth-first traversal; optimize alternates barycenter or median sweeps with swaps of
 * neighbouring nodes and keeps the best order found. Further restarts from random orders run until
 * maxPasses or the time limit is reached. The ranks array, holding each node's position within its
 * layer, is the shared state every step reads and writes, and it must always agree with the order
 * of the layer lists. syncOrder rebuilds the lists from ranks, and updateRanks or sortLayer
 * rebuild ranks from the lists.
 */
package layout.hierarchic.sequencing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import app.layout.PortDataKeys;
import app.layout.NumericValue;
import app.graph.util.DataMaps;
import app.graph.util.RandomSource;
import app.layout.LayoutGraphAdapter;

/**
 * Orders the nodes within the layers of a layered graph so that few edges cross,
 * using barycenter or median sweeps followed by transpositions of neighbouring nodes.
 */
public class LayerSequencer implements RouteProvider {

  /**
   * Layer number of each node, read with getInt; rebuildLayers uses it as an index into layers, so
   * every value must lie in 0 to layerCount - 1.
   */
  private y.slotmap.NodeMap layerIndex;
  /**
   * Per node index, the cell that countNodeCrossings last appended for that node to a scratch
   * list. It is cleared once the node has been visited and its open entries closed.
   */
  private y.slotmap.ListCell[] cellRefs;
  /**
   * Per node index, the 0-based position of the node in its layer. Comparators, crossing counts
   * and position keys all read it, so each routine that reorders a layer list also updates it.
   */
  int[] ranks;
  /**
   * Scratch array sized to the node count that holds one layer at a time while sortLayer,
   * syncOrder and assignPositions reorder it.
   */
  private y.slotmap.Node[] nodeBuffer;
  /**
   * Sort key per node index read by priorityComparator; sweeps fill it with barycenter or median
   * positions, restarts fill it with random floats.
   */
  private float[] values;
  /**
   * Holds the adjusted neighbour positions of one node during medianPosition. init sizes it to the
   * largest in- or out-degree plus 2, so any node's neighbours fit.
   */
  private float[] medianBuffer;
  private Comparator priorityComparator;
  /**
   * Built only when port data exists; countCrossingsReversed uses it to sort in-edges, and
   * sourceReverseOrder to sort out-edges.
   */
  private Comparator reverseOrder;
  private Comparator sourceReverseOrder;
  LayoutGraphAdapter graph;
  int layerCount;
  /**
   * One list per layer index. Each cell's value is a node, and the list order is the current
   * sequence of that layer.
   */
  y.slotmap.NodeList2[] layers;
  private RandomSource random;
  /**
   * Milliseconds that may pass after startTime, which init sets, before hasTime reports false.
   */
  private long timeLimit = 1000;
  private long startTime;
  /**
   * Two scratch lists shared by both pair counting methods. Each count clears them before it
   * starts, so they carry nothing from one layer pair to the next.
   */
  private y.slotmap.CandidateList scratchA;
  private y.slotmap.CandidateList scratchB;

  /**
   * One cell per edge index, created in init. A null value means the edge is not open in a scratch
   * list; otherwise the value is the edge itself, set while it waits for its other endpoint.
   */
  private y.slotmap.ListCell[] nodeCells;
  /**
   * Crossing count of the order that the last computeRoutes call returned.
   */
  private int cost;

  /**
   * MODE_A computes sweep keys as barycenters, MODE_B as medians. Any other value leaves a node's
   * previous key in place before the tie-break term is added.
   */
  private byte mode = MODE_A;

  /**
   * When set, optimize ends with rounds that straighten chains of nodes with one in-edge and one
   * out-edge.
   */
  private boolean extended = false;
  /**
   * When set, every sweep is followed by neighbour swaps in the swept layer and in all layers.
   */
  private boolean balance = true;

  private boolean verbose = false;
  private static final boolean DEBUG = false;

  public void setBalance(boolean balance) {
    this.balance = balance;
  }
  public boolean isBalance() {
    return balance;
  }
  public void setMode(byte mode) {
    this.mode = mode;
  }
  public byte getMode() {
    return mode;
  }
  public void setExtended(boolean extended) {
    this.extended = extended;
  }
  public boolean isExtended() {
    return extended;
  }
  /**
   * In milliseconds, counted from the start of each computeRoutes call; the default is 1000.
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }
  /**
   * Set at the end of computeRoutes from the best count that optimize or a restart reached.
   */
  public int getCost() {
    return cost;
  }


  /**
   * Copies the settings only when the other provider is a LayerSequencer; any other provider is
   * ignored. maxPasses is not among the copied settings.
   */
  public void copyFrom(RouteProvider other) {
    if (other instanceof LayerSequencer) {
      LayerSequencer source = (LayerSequencer)other;
      setExtended(source.isExtended());
      setBalance(source.isBalance());
      setGrouped(source.isGrouped());
      setTimeLimit(source.getTimeLimit());
      setMode(source.getMode());
      setExtended(source.isExtended());
    }
  }

  /*****************************************************************************
   * START: Sequencing
   *****************************************************************************/

  public y.slotmap.NodeList2[] computeRoutes(LayoutGraphAdapter layoutGraph, y.slotmap.NodeMap layerMap, int layerCountIn) {
    // Every run starts from fresh state: new layer lists, work arrays, comparators and port marks,
    // plus the start time for the limit.
    init(layoutGraph, layerMap, layerCountIn);

    int count;
    int[] saved;

    // Resets the pass counter field; optimize's extended phase counts its rounds in a local
    // variable of the same name.
    iteration = 0;

    // The first order comes from a plain depth-first traversal. computeSharedValues must run
    // afterwards because it reads the filled layer lists.
    rebuildLayers(false);
    computeSharedValues();

    // optimize returns the crossing count of the best order it kept, and leaves the layers and
    // ranks in that order.
    count = optimize();

    // Restarts run only while time remains and crossings remain; a zero-crossing result is
    // returned as it is.
    if (hasTime() && count > 0) {
      // Best ranks seen so far. A restart's result replaces them only when its count is strictly
      // lower.
      saved = copyRanks();
      for (int i = 0; i < maxPasses; i++) {
        if (count <= 0 || !hasTime()) {
          break;
        }

        // The low two bits of the pass number choose the restart kind: passes 0, 1, 4, 5, …
        // rebuild the layers by a depth-first search over randomly ordered edges, and passes 2, 3,
        // 6, 7, … shuffle each layer with random keys. For example, i = 6 gives 6 & 3 = 2, so it
        // shuffles.
        if ((i & 3) < 2) {
          rebuildLayers(true);
        } else {
          // Random keys for every node index. sortLayer then orders each layer by them and
          // renumbers ranks.
          for (int j = 0; j < values.length; j++) {
            values[j] = random.nextFloat();
          }
          for (int j = 0; j < layers.length; j++) {
            sortLayer(layers[j], priorityComparator);
          }
        }

        int cost1 = optimize();
        if (cost1 < count) {
          saveRanks(saved);
          count = cost1;
        }
      }

      // The last restart may have been worse than the best one, so the best ranks are restored and
      // the lists reordered to match.
      restoreRanks(saved);
      syncOrder();
    }

    cost = count;

    // Hands the layer lists to the caller and drops the references to the per-run state.
    return releaseLayers();
  }

  /*****************************************************************************
   * END: sequencing
   *****************************************************************************/

  /*****************************************************************************
   * START: support
   *****************************************************************************/

  private int[][] sharedValues;
  /**
   * Per node index, the node's group value when that value is shared in its layer, otherwise
   * Integer.MIN_VALUE. Every grouped check reads this array, not the raw data.
   */
  private int[] groupValue;

  /**
   * Does nothing unless grouped is set. The first pass finds the repeated values of each layer,
   * and the second assigns each node its value or the MIN_VALUE marker.
   */
  void computeSharedValues() {
    if (grouped) {
      groupValue = new int[graph.nodeCount()];
      Arrays.fill(groupValue, Integer.MIN_VALUE);
      sharedValues = new int[layers.length][];

      for (int i = 0; i < layers.length; i++) {
        // A value that fails to enter single has been seen before in this layer, so it goes into
        // shared. Example: values 3, 5, 3 give shared = {3}.
        Set single = new HashSet();
        Set shared = new HashSet();

        y.slotmap.NodeCursor nc = layers[i].nodes();
        while (nc.ok()) {
          Object sv = getGroupValue(nc.node());
          if (sv instanceof Number) {
            // Only Number values count, and they are cut to int, so 2.7 and 2 fall into the same
            // group.
            Integer asvalue = new Integer(((Number) sv).intValue());
            if (!single.add(asvalue)) {
              shared.add(asvalue);
            }
          }
          nc.next();
        }

        if (shared.size() > 0) {
          List asvalues = new ArrayList(shared);
          // Sorted so the second pass can test membership with Arrays.binarySearch.
          Collections.sort(asvalues);

          sharedValues[i] = new int[asvalues.size()];
          for (int j = 0; j < asvalues.size(); j++) {
            sharedValues[i][j] = (Integer) asvalues.get(j);
          }
        }
      }

      for (int i = 0; i < layers.length; i++) {
        y.slotmap.NodeCursor nc = layers[i].nodes();
        while (nc.ok()) {
          y.slotmap.Node node = nc.node();
          Object sv = getGroupValue(node);
          if (sv instanceof Number) {
            // A node whose value occurs only once in its layer gets MIN_VALUE and is treated as
            // ungrouped. Example: with shared {3}, a node with value 5 is ungrouped.
            if (sharedValues[i] != null && Arrays.binarySearch(sharedValues[i], ((Number) sv).intValue()) >= 0) {
              groupValue[node.index()] = ((Number) sv).intValue();
            } else {
              groupValue[node.index()] = Integer.MIN_VALUE;
            }
          }

          nc.next();
        }
      }
    }
  }

  /**
   * Order matters here: ranks must exist before the edge comparators receive it, and
   * computeGroupOrders must run before the choice of the up and down comparators, because that
   * choice depends on the mark arrays it builds.
   */
  void init(LayoutGraphAdapter layoutGraph, y.slotmap.NodeMap layerMap, int layerCountIn) {
    startTime = System.currentTimeMillis();
    graph = layoutGraph;
    layerIndex = layerMap;
    scratchA = new y.slotmap.CandidateList();
    scratchB = new y.slotmap.CandidateList();
    layerCount = layerCountIn;

    // Ascending by values. Equal keys compare as 0, and Arrays.sort on objects is stable, so ties
    // keep their current order.
    priorityComparator = new Comparator() {
      public int compare(Object a, Object b) {
        float diff = values[((y.slotmap.Node) a).index()] - values[((y.slotmap.Node) b).index()];
        if (diff > 0) {
          return 1;
        }
        else if (diff < 0) {
          return -1;
        }
        else {
          return 0;
        }
      }
    };

    // Created anew with the same constant seed on every init, so each run draws the same sequence.
    random = new RandomSource(666L);

    layers = new y.slotmap.NodeList2[layerCountIn];
    for (int i = 0; i < layers.length; i++) {
      layers[i] = new y.slotmap.NodeList2();
    }

    ranks = new int[graph.nodeCount()];
    nodeBuffer = new y.slotmap.Node[graph.nodeCount()];
    // One extra slot beyond the node count.
    values = new float[graph.nodeCount()+1];

    // Largest in- or out-degree over all nodes, used below to size medianBuffer.
    int maxRank = 0;
    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      y.slotmap.Node node = nc.node();
      maxRank = Math.max(maxRank, Math.max(node.inDegree(), node.outDegree()));
      nc.next();
    }

    // Per-edge cells for countNodeCrossingsAlt. The temporary list only creates each cell, which
    // is popped at once and kept in nodeCells with a null value.
    nodeCells = new y.slotmap.ListCell[graph.edgeCount()];
    {
      // Init node cells.
      // BE AWARE: these elements will not change while sequencing, even if the
      // layers considered for crossing count will change!
      y.slotmap.CandidateList cand = new y.slotmap.CandidateList();
      y.slotmap.EdgeCursor ec = graph.edges();
      while (ec.ok()) {
        y.slotmap.Edge edge = ec.edge();
        y.slotmap.ListCell cell = cand.addFirst(edge);
        cell.setValue(null);

        nodeCells[edge.index()] = cell;

        cand.pop();
        ec.next();
      }
    }

    // init shared array for fast median calculation
    medianBuffer = new float[maxRank + 2];
    cellRefs = new y.slotmap.ListCell[graph.nodeCount()];

    forwardComparator = new EdgeOrderComparator(ranks, (byte) 3);
    backwardComparator = new EdgeOrderComparator(ranks, (byte) 4);

    // Recomputed on every run from whether group data is registered, so it replaces any value
    // given to setGrouped.
    grouped = graph.getDataProvider(groupKey) != null;

    // The first edge order is applied while ranks is still a new all-zero array.
    graph.sortEdges(backwardComparator, forwardComparator);

    // Builds the port mark and order arrays, and leaves them null when neither port data map is
    // present.
    computeGroupOrders();

    // Without source port data, in-edges are ordered by an EdgeOrderComparator; with it,
    // SourceOrderComparator also takes marks and port order into account.
    if (upperOrder == null) {

      upComparator = new EdgeOrderComparator(ranks, (byte) 1);

    } else {

      upComparator = new SourceOrderComparator();

    }

    if (lowerOrder == null) {

      downComparator = new EdgeOrderComparator(ranks, (byte) 0);

    } else {

      downComparator = new TargetOrderComparator();

    }

  }

  /**
   * Drops the per-run references so their objects can be collected. ranks, nodeCells, sharedValues
   * and the mark arrays are kept. After this call, only a new init makes the instance usable
   * again.
   */
  y.slotmap.NodeList2[] releaseLayers() {
    layerIndex = null;
    cellRefs = null;
    nodeBuffer = null;
    values = null;
    medianBuffer = null;
    priorityComparator = null;
    upComparator = null;
    downComparator = null;
    graph = null;
    y.slotmap.NodeList2[] result = layers;
    layers = null;
    groupValue = null;
    scratchA = null;
    scratchB = null;
    reverseOrder = null;
    sourceReverseOrder = null;
    return result;
  }

  /**
   * Inclusive bound: with a limit of 0, a run that reaches this check within the same millisecond
   * as init still has time.
   */
  private boolean hasTime() {
    //Here's a bit to check the time:
    return (System.currentTimeMillis() - startTime) <= timeLimit;
  }

  /**
   * Gives each node a random int key, stored as a float, then sorts every in-edge list by the key
   * of the source and every out-edge list by the key of the target, so the next depth-first search
   * follows neighbours in random order.
   */
  private void assignRandomPriorities() {
    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      values[nc.node().index()] = (float) random.nextInt();
      nc.next();
    }
    graph.sortEdges (
        new Comparator() {
          public int compare(Object a, Object b) {
            return (int) values[((y.slotmap.Edge) a).source().index()] - (int) values[((y.slotmap.Edge) b).source().index()];
          }
        },
        new Comparator() {
          public int compare(Object a, Object b) {
            return (int) values[((y.slotmap.Edge) a).target().index()] - (int) values[((y.slotmap.Edge) b).target().index()];
          }
        });
  }

  /**
   * Rebuild the layer lists by a traversal of the graph that starts at a node of the lowest layer.
   * If randomize is set, the edges are ordered randomly before.
   */
  void rebuildLayers(boolean randomize) {
    // The lists are cleared but reused, so the caller of a later computeRoutes gets new lists only
    // after init.
    for (int i = 0; i < layers.length; i++) {
      layers[i].clear();
    }
    // For a random rebuild, ranks are zeroed before the out-edges are re-sorted; updateRanks below
    // assigns the real positions once the layers are filled.
    if (randomize) {
      assignRandomPriorities();
      Arrays.fill(ranks, 0);
      graph.sortEdges(null, forwardComparator);
    }

    // do a traversal based on the nodes layer assignments.
    y.slotmap.Node smallestnode = graph.firstNode();
    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      if (layerIndex.getInt(smallestnode) > layerIndex.getInt(nc.node())) {
        smallestnode = nc.node();
        if (layerIndex.getInt(smallestnode) == 0) {
          break;
        }
      }
      nc.next();
    }
    // appendDepthFirst reaches every node, so each lands in exactly one layer list.
    appendDepthFirst(smallestnode);
    // Ranks are derived from the new list order, which every later step expects.
    updateRanks();
  }

  /**
   * Appends each node to its layer in the order in which a depth first search reaches it; the
   * search follows the edges either way, starts at the given node and goes on with every node not
   * reached yet.
   */
  private void appendDepthFirst(y.slotmap.Node start) {
    // Indexed by node index; a node may be pushed several times, but only its first pop appends
    // it.
    boolean[] reached = new boolean[graph.nodeCount()];
    ArrayList stack = new ArrayList();
    y.slotmap.NodeCursor nc = graph.nodes();
    // After each traversal tree, the outer cursor advances to the next unreached node, which
    // becomes the next root; the loop ends when the cursor has passed every node.
    for (y.slotmap.Node root = start; root != null; root = nc.ok() ? nc.node() : null) {
      stack.add(root);
      while (!stack.isEmpty()) {
        y.slotmap.Node n = (y.slotmap.Node) stack.remove(stack.size() - 1);
        if (!reached[n.index()]) {
          reached[n.index()] = true;
          // Order within a layer is the order of first reach.
          layers[layerIndex.getInt(n)].addLast(n);
          // pushed last to first, so the first edge is followed first
          y.slotmap.EdgeCursor ec = n.edges();
          for (ec.toLast(); ec.ok(); ec.prev()) {
            stack.add(ec.edge().opposite(n));
          }
        }
      }
      // Skips nodes already placed by earlier trees so the next root is unreached.
      while (nc.ok() && reached[nc.node().index()]) {
        nc.next();
      }
    }
  }

  /**
   * Sorts every node's in-edges with upComparator and out-edges with downComparator, so edge lists
   * follow the current ranks before crossings are counted.
   */
  private void applyComparators() {
    graph.sortEdges(upComparator, downComparator);
  }

  /*****************************************************************************
   * END: support
   *****************************************************************************/

  /*****************************************************************************
   * START: crossings
   *****************************************************************************/

  int countCrossings() {
    // When both port data maps exist, crossings are counted by the edge-cell method, which already
    // includes the port marks, and the separate mark term below is skipped.
    if (upperMarks != null && lowerMarks != null) {
      return countCrossingsReversed();
    }
    applyComparators();
    int crossings = 0;
    // Each adjacent layer pair is counted once, upper layer i - 1 against lower layer i.
    for (int i = 1; i < layers.length; i++) {
      crossings += countPairCrossings(layers[i - 1], layers[i]);
    }

    // crossings caused by the port side marks at each node
    int markCrossings = 0;
    // Adds crossings between edges that leave one node on different port sides. In list order,
    // each edge with an outer mark crosses every earlier edge marked none or inner, and each edge
    // marked none crosses every earlier inner edge. Example: out-edge marks INNER, NONE,
    // UPPER_OUTER add 1 + 2 = 3.
    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      y.slotmap.Node node = nc.node();
      // Here at most one mark array exists, so each side is tested on its own.
      if (upperMarks != null) {
        int inner = 0;
        int outer = 0;
        int none = 0;
        for (y.slotmap.Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          switch (upperMarks[edge.index()]) {
            case MARK_UPPER_OUTER:
            case MARK_LOWER_OUTER:
              outer++;
              markCrossings += none + inner;
              break;
            case MARK_NONE:
              none++;
              markCrossings += inner;
              break;
            case MARK_INNER:
              inner++;
              break;
            default:
              break;
          }
        }
      }
      if (lowerMarks != null) {
        int inner = 0;
        int outer = 0;
        int none = 0;
        for (y.slotmap.Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          switch (lowerMarks[edge.index()]) {
            case MARK_UPPER_OUTER:
            case MARK_LOWER_OUTER:
              outer++;
              markCrossings += none + inner;
              break;
            case MARK_NONE:
              none++;
              markCrossings += inner;
              break;
            case MARK_INNER:
              inner++;
              break;
            default:
              break;
          }
        }
      }
      nc.next();
    }
    return crossings + markCrossings;
  }

  /**
   * Walks both layers from the left in step, taking the upper node before the lower node at each
   * position. An upper node closes the entries that lower nodes opened for it in u0 and opens
   * entries in u1 for its targets not yet visited; a lower node does the reverse. Every crossing
   * is counted when its later edge closes.
   */
  private int countPairCrossings(y.slotmap.CandidateList l0, y.slotmap.CandidateList l1) {
    int crossings = 0;

    y.slotmap.ListCell cell0 = l0.firstCell();
    y.slotmap.ListCell cell1 = l1.firstCell();

    y.slotmap.CandidateList u0 = scratchA;
    y.slotmap.CandidateList u1 = scratchB;

    u0.clear();
    u1.clear();

    // Visits positions in step until the shorter layer runs out; the loops below finish the longer
    // layer alone.
    while (cell0 != null && cell1 != null)
    {
      crossings +=
          countNodeCrossings((y.slotmap.Node) cell0.getValue(), u0, u1, true);
      crossings +=
          countNodeCrossings((y.slotmap.Node) cell1.getValue(), u1, u0, false);
      cell0 = cell0.getNext();
      cell1 = cell1.getNext();
    }

    for(; cell0 != null; cell0 = cell0.getNext())
    {
      crossings +=
          countNodeCrossings((y.slotmap.Node) cell0.getValue(), u0, u1, true);
    }

    for(; cell1 != null; cell1 = cell1.getNext())
    {
      crossings +=
          countNodeCrossings((y.slotmap.Node) cell1.getValue(), u1, u0, false);
    }

    return crossings;
  }

  /**
   * Counts layer pairs from the bottom up after sorting in-edges with reverseOrder and out-edges
   * with sourceReverseOrder, which both read all four mark arrays; countCrossings calls it only
   * when all of them exist.
   */
  private int countCrossingsReversed() {
    graph.sortEdges(reverseOrder, sourceReverseOrder);
    int cost = 0;
    for (int i = layers.length - 1; i > 0; i--) {
      cost += countLayerPairCrossings(layers[i - 1], layers[i]);
    }
    return cost;
  }

  /**
   * Same interleaved walk as countPairCrossings, but the open entries are the per-edge cells in
   * nodeCells, so each edge carries its own port mark and order.
   */
  private int countLayerPairCrossings(y.slotmap.CandidateList l0, y.slotmap.CandidateList l1) {
    int crossings = 0;

    y.slotmap.ListCell cell0 = l0.firstCell();
    y.slotmap.ListCell cell1 = l1.firstCell();

    y.slotmap.CandidateList u0 = scratchA;
    y.slotmap.CandidateList u1 = scratchB;

    u0.clear();
    u1.clear();

    while (cell0 != null && cell1 != null) {
      crossings += countNodeCrossingsAlt((y.slotmap.Node)cell0.getValue(), u0, u1, true);
      crossings += countNodeCrossingsAlt((y.slotmap.Node)cell1.getValue(), u1, u0, false);
      cell0 = cell0.getNext();
      cell1 = cell1.getNext();
    }

    for(; cell0 != null; cell0 = cell0.getNext()) {
      crossings += countNodeCrossingsAlt((y.slotmap.Node)cell0.getValue(), u0, u1, true);
    }

    for(; cell1 != null; cell1 = cell1.getNext()) {
      crossings += countNodeCrossingsAlt((y.slotmap.Node)cell1.getValue(), u1, u0, false);
    }
    return crossings;
  }

  /**
   * Number of edges the current node has opened so far, split by mark: index mark + 2 maps
   * MARK_UPPER_OUTER through MARK_INNER to 0 through 3.
   */
  final int[] counts = new int[4];

  private int countNodeCrossings(
      y.slotmap.Node mainnode,
      y.slotmap.CandidateList mainsideA,
      y.slotmap.CandidateList mainsideB,
      boolean top
  ) {
    // nodeCount0 counts the open entries of other nodes passed so far; nodeCount1 sums that count
    // at each entry of this node, i.e. crossings among those edges.
    int nodeCount0 = 0;
    int nodeCount1 = 0;
    int crossings = 0;
    int rank = ranks[mainnode.index()];

    // ref is the last entry the other layer appended for this node, so the scan can stop right
    // after it; a null ref means no edge of the other layer waits for this node.
    y.slotmap.ListCell ref = cellRefs[mainnode.index()];
    if (ref != null) {
      cellRefs[mainnode.index()] = null;

      y.slotmap.ListCell searchPos = mainsideA.firstCell();
      y.slotmap.ListCell end = ref.getNext();
      // Example: mainsideA = [x, v, y, v] with v this node gives closings 2 and nodeCount1 = 1 + 2
      // = 3; with mainsideB of size 2, the result below is 2 * 2 + 3 = 7.
      while (searchPos != end) {
        if (searchPos.getValue() == mainnode) {
          crossings++;
          nodeCount1 += nodeCount0;
          mainsideA.removeCell(searchPos);
        } else {
          nodeCount0++;
        }
        searchPos = searchPos.getNext();
      }
    }

    // Each closing edge also crosses every edge still open from this node's own side.
    crossings *= mainsideB.size();
    crossings += nodeCount1;

    // An upper node opens targets at its rank or to the right of it, because at equal rank the
    // lower node is visited after it; a lower node opens only sources strictly to the right of it,
    // since the upper node at its own rank was visited first.
    if (top) {
      for (y.slotmap.Edge edge = mainnode.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        y.slotmap.Node sub = edge.target();
        int subindex = sub.index();
        if (ranks[subindex] >= rank) {
          cellRefs[subindex] = mainsideB.addLast(sub);
        }
      }
    } else {
      for (y.slotmap.Edge edge = mainnode.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
        y.slotmap.Node sub = edge.source();
        int subindex = sub.index();
        if (ranks[subindex] > rank) {
          cellRefs[subindex] = mainsideB.addLast(sub);
        }
      }
    }

    return crossings;
  }

  /**
   * For each edge on the given side, a free cell means the edge opens here: it is appended to
   * mainsideB and tallied in counts under its mark. Otherwise its other endpoint opened it
   * earlier, so it closes now, leaves mainsideA, and its crossings are added. countCrossings
   * reaches this method only when all four mark arrays exist.
   */
  private int countNodeCrossingsAlt(
      y.slotmap.Node mainnode,
      y.slotmap.CandidateList mainsideA,
      y.slotmap.CandidateList mainsideB,
      boolean top
  ) {
    int crossings = 0;
    int rank = ranks[mainnode.index()];
    // counts holds only the current node's tallies, so it is reset for each node.
    counts[3] = counts[2] = counts[1] = counts[0] = 0;

    y.slotmap.Edge edge;
    if (top) {
      for (edge = mainnode.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        int eid = edge.index();
        y.slotmap.ListCell cell = nodeCells[eid];
        if (cell.getValue() == null) {
          mainsideB.addLastCell(cell);
          cell.setValue(edge);
          counts[upperMarks[eid] + 2]++;
        } else {
          mainsideA.removeCell(cell);
          cell.setValue(null);
          // An edge with a fixed port order crosses every edge still before it in mainsideA and
          // every edge open in mainsideB.
          if (upperOrder[eid] > 0) {
            y.slotmap.ListCell sub = cell;
            while ((sub = sub.getPrev()) != null) {
              crossings++;
            }
            crossings += mainsideB.size();
          } else {
            int mark = upperMarks[eid];
            y.slotmap.ListCell sub = cell.getPrev();
            while (sub != null) {
              y.slotmap.Edge other = (y.slotmap.Edge)sub.getValue();
              // Without a fixed order, an earlier open edge counts only when its upper end lies
              // right of this node or its mark is greater than this edge's mark.
              if (ranks[other.source().index()] > rank || upperMarks[other.index()] > mark) {
                crossings++;
              }
              sub = sub.getPrev();
            }

            // Edges open on this node's side cross the closing edge, except the ones this node
            // opened with the same mark. Example: mainsideB of size 5 holding two of this node's
            // NONE edges gives 5 - 2 = 3 for a NONE edge.
            switch (mark) {
              case MARK_UPPER_OUTER: crossings += mainsideB.size() - counts[0]; break;
              case MARK_LOWER_OUTER: crossings += mainsideB.size() - counts[1]; break;
              case MARK_NONE:        crossings += mainsideB.size() - counts[2]; break;
              case MARK_INNER:       crossings += mainsideB.size() - counts[3]; break;
              default: break;
            }
          }
        }
      }
    } else {
      for (edge = mainnode.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
        int eid = edge.index();
        y.slotmap.ListCell cell = nodeCells[eid];
        if (cell.getValue() == null) {
          mainsideB.addLastCell(cell);
          cell.setValue(edge);
          counts[lowerMarks[eid] + 2]++;
        } else {
          mainsideA.removeCell(cell);
          cell.setValue(null);
          // Lower-side mirror of the rules above, using lowerMarks, lowerOrder and the target end
          // of each earlier edge.
          if (lowerOrder[eid] > 0) {
            y.slotmap.ListCell sub = cell;
            while ((sub = sub.getPrev()) != null) {
              crossings++;
            }
            crossings += mainsideB.size();
          } else {
            int mark = lowerMarks[eid];
            y.slotmap.ListCell sub = cell.getPrev();
            while (sub != null) {
              y.slotmap.Edge other = (y.slotmap.Edge)sub.getValue();
              if (ranks[other.target().index()] > rank || lowerMarks[other.index()] > mark) {
                crossings++;
              }
              sub = sub.getPrev();
            }

            switch (mark) {
              case MARK_UPPER_OUTER: crossings += mainsideB.size() - counts[0]; break;
              case MARK_LOWER_OUTER: crossings += mainsideB.size() - counts[1]; break;
              case MARK_NONE:        crossings += mainsideB.size() - counts[2]; break;
              case MARK_INNER:       crossings += mainsideB.size() - counts[3]; break;
              default: break;
            }
          }
        }
      }
    }

    return crossings;
  }

  /*****************************************************************************
   * END: crossings
   *****************************************************************************/

  /*****************************************************************************
   * START: optimize
   *****************************************************************************/

  int iteration;

  int optimize() {

    // With groups, the members of each shared group are first drawn together before any sweep.
    if (grouped) {
      sweepGrouped();
    }

    qualevio.CancelledException.checkInterrupted();

    int cost;
    // Best ranks so far; an improving pass copies into it, and the end restores from it.
    int[] saved = copyRanks();

    cost = countCrossings();

    // Passes alternate down and up. idle counts every non-improving pass in the loop and is not
    // reset by an improvement, so the loop ends after four such passes, when time runs out or when
    // crossings reach 0.
    boolean down = true;
    int idle = 0;
    int iteration = 1;
    while (idle < 4 && hasTime() && cost > 0) {
      int check = sweepPass(down);
      if (check < cost) {
        saveRanks(saved);
        cost = check;

      } else {
        idle++;
      }

      down = !down;
    }

    // The last pass may be worse than the best, so the best ranks are restored and the lists
    // reordered to match.
    restoreRanks(saved);
    syncOrder();

    // Chain-straightening rounds: each runs a downward and an upward segment sweep and saves the
    // ranks when the count falls strictly below the previous one.
    if (extended && cost > 0) {

      int dir = 1;
      iteration = 0;

      while (dir == 1 && cost > 0) {
        iteration++;
        sweepDownwards();
        sweepUpwards();
        int check = countCrossings();
        if (check < cost) {
          dir = 1;
          saveRanks(saved);
        } else {
          dir = -1;
        }

        cost = check;
      }

      restoreRanks(saved);
      syncOrder();
    }

    return cost;
  }

  /**
   * Reorders chains of nodes with one in-edge and one out-edge that hang below a shared head node,
   * keeping the heads' own layers fixed. First, per head it allocates one list per layer distance;
   * then it files each chain edge into the list for its target's distance in left-to-right order;
   * finally it reassigns the ranks of the chain nodes from a saved copy.
   */
  private void sweepDownwards() {
    y.slotmap.EdgeMap segments = buildSegmentMap();
    int[] saved = copyRanks();
    y.slotmap.CandidateList[][] spans = new y.slotmap.CandidateList[graph.nodeCount()][];
    int lyr, i;
    y.slotmap.Node node, src, trg;
    y.slotmap.BendCursor bc;
    y.slotmap.Edge edge;

    // Layers are visited from the highest number down, so the first chain node met for a head is
    // the farthest one, and its distance sizes the head's lists.
    for (lyr = layers.length - 1; lyr >= 0; --lyr) {
      bc = layers[lyr].cursor();
      while (bc.ok()) {
        node = (y.slotmap.Node) bc.current();
        // When grouped, nodes of a shared group are not used to size the lists.
        if (node.inDegree() == 1 && node.outDegree() == 1 && (!grouped || groupValue[node.index()] == Integer.MIN_VALUE)) {
          trg = (y.slotmap.Node)segments.getObject(node.firstOutEdge());
          if (trg != null && spans[trg.index()] == null) {
            int span = crossingSpan(node, trg);
            y.slotmap.CandidateList[] spanlists = new y.slotmap.CandidateList[span + 1];
            for (i = spanlists.length - 1; i >= 0; i--) {
              spanlists[i] = new y.slotmap.CandidateList();
            }
            spans[trg.index()] = spanlists;
          }
        }
        bc.next();
      }
    }

    // Top-down and left to right, so each list receives its edges in the current order of their
    // layer. Chain nodes file their in-edge; other nodes file each mapped in-edge, i.e. the edge
    // by which a chain ends at them.
    for (lyr = 0; lyr < layers.length; lyr++) {
      bc = layers[lyr].cursor();
      while (bc.ok()) {
        node = (y.slotmap.Node)bc.current();
        if (node.inDegree() == 1 && node.outDegree() == 1) {
          trg = (y.slotmap.Node)segments.getObject(node.firstOutEdge());
          if (trg != null) {
            int tid = trg.index();
            // List index is the distance minus 1. Example: a node in layer 5 with its head in
            // layer 2 gives distance 3 and list 2.
            i = crossingSpan(node, trg) - 1;
            spans[tid][i].addLast(node.firstInEdge());
          }
        } else {
          for (edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
            trg = (y.slotmap.Node)segments.getObject(edge);
            if (trg != null) {
              int tid = trg.index();
              i = crossingSpan(node, trg) - 1;
              spans[tid][i].addLast(edge);
            }
          }
        }
        bc.next();
      }
    }

    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      node = nc.node();
      if (spans[node.index()] != null) {
        for (edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          trg = (y.slotmap.Node) segments.getObject(edge);
          if (trg != null) {
            y.slotmap.CandidateList[] spanlists = spans[trg.index()];
            // Takes the lowest list whose first edge leaves the chain, then walks that chain up to
            // the head. Each chain node gets the saved rank of the target of the first remaining
            // edge in the list for its layer, so the chains take over their layers' chain
            // positions in that left-to-right order.
            while (spanlists[0].size() > 0) {
              y.slotmap.Edge segEdge;
              for (i = 0; true; i++) {
                segEdge = ((y.slotmap.Edge)spanlists[i].first());
                if (!(((src = segEdge.target()).inDegree() == 1 && src.outDegree() == 1))) {
                  break;
                }
              }
              ((y.slotmap.Edge)spanlists[i].pop()).target();
              for (i--, src = segEdge.source(), trg = ((y.slotmap.Edge)spanlists[i].pop()).target(); i >= 0; ) {
                if (saved[src.index()] != saved[trg.index()]) {
                  ranks[src.index()] = saved[trg.index()];
                }
                src = src.firstInEdge().source();
                if (--i >= 0) {
                  trg = ((y.slotmap.Edge)spanlists[i].pop()).target();
                }
              }
            }
          }
        }
      }
      nc.next();
    }

    // ranks now hold the new positions, so the lists are reordered to match.
    syncOrder();
    graph.disposeEdgeMap(segments);
  }

  /**
   * Mirror of sweepDownwards for chains above a head with several in-edges: lists are sized from
   * the top, filled from the bottom, and chains are walked downwards from their start to the head.
   */
  private void sweepUpwards() {
    y.slotmap.EdgeMap segments = buildSegmentMapReverse();
    int[] saved = copyRanks();
    y.slotmap.CandidateList[][] spans = new y.slotmap.CandidateList[graph.nodeCount()][];
    int lyr, i;
    y.slotmap.Node node, trg, src;
    y.slotmap.BendCursor bc;
    y.slotmap.Edge edge;

    for (lyr = 0; lyr < layers.length; lyr++) {
      bc = layers[lyr].cursor();
      while (bc.ok()) {
        node = (y.slotmap.Node) bc.current();
        if (node.inDegree() == 1 && node.outDegree() == 1 && (!grouped || groupValue[node.index()] == Integer.MIN_VALUE)) {
          trg = (y.slotmap.Node)segments.getObject(node.firstInEdge());
          if (trg != null) {
            if (spans[trg.index()] == null) {
              int span = crossingSpan(trg, node);
              y.slotmap.CandidateList[] spanlists = new y.slotmap.CandidateList[span + 1];
              for (i = spanlists.length - 1; i >= 0; i--) {
                spanlists[i] = new y.slotmap.CandidateList();
              }
              spans[trg.index()] = spanlists;
            }
          }
        }
        bc.next();
      }
    }

    for (lyr = layers.length - 1; lyr >= 0; --lyr) {
      bc = layers[lyr].cursor();
      while (bc.ok()) {
        node = (y.slotmap.Node) bc.current();
        if (node.inDegree() == 1 && node.outDegree() == 1) {
          trg = (y.slotmap.Node)segments.getObject(node.firstInEdge());
          if (trg != null) {
            int tid = trg.index();
            i = crossingSpan(trg, node) - 1;
            spans[tid][i].addLast(node.firstOutEdge());
          }
        } else {
          for (edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            trg = (y.slotmap.Node)segments.getObject(edge);
            if (trg != null) {
              int tid = trg.index();
              i = crossingSpan(trg, node) - 1;
              spans[tid][i].addLast(edge);
            }
          }
        }
        bc.next();
      }
    }

    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      node = nc.node();
      if (spans[node.index()] != null) {
        for (edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          trg = (y.slotmap.Node)segments.getObject(edge);
          if (trg != null) {
            y.slotmap.CandidateList[] spanlists = spans[trg.index()];
            while (spanlists[0].size() > 0) {
              y.slotmap.Edge segEdge;
              for (i = 0; true; i++) {
                segEdge = ((y.slotmap.Edge)spanlists[i].first());
                if (!(((src = segEdge.source()).inDegree() == 1 && src.outDegree() == 1))) {
                  break;
                }
              }
              ((y.slotmap.Edge)spanlists[i].pop()).source();
              for (i--, src = segEdge.target(), trg = ((y.slotmap.Edge)spanlists[i].pop()).source(); i >= 0; ) {
                if (saved[src.index()] != saved[trg.index()]) {
                  ranks[src.index()] = saved[trg.index()];
                }
                src = src.firstOutEdge().target();
                if (--i >= 0) {
                  trg = ((y.slotmap.Edge)spanlists[i].pop()).source();
                }
              }
            }
          }
        }
      }
      nc.next();
    }

    syncOrder();
    graph.disposeEdgeMap(segments);
  }

  /**
   * Layer number of start minus that of end. Callers pass the chain node and its head in the order
   * that makes the result positive for their sweep direction.
   */
  private int crossingSpan(y.slotmap.Node start, y.slotmap.Node end) {
    return layerIndex.getInt(start) - layerIndex.getInt(end);
  }

  /**
   * Maps each edge of a chain to its head. A head is a node with more than one out-edge and at
   * least two direct successors that are chain nodes with one in- and one out-edge, ungrouped when
   * grouping is on. Example: n → a → b → c with a and b chain nodes maps n→a, a→b and b→c, the
   * edge leaving the chain, to n.
   */
  private y.slotmap.EdgeMap buildSegmentMap() {
    // Backed by an array sized to the edge count; callers release it with disposeEdgeMap.
    y.slotmap.EdgeMap segments = DataMaps.edgeObjects(new y.slotmap.Node[graph.edgeCount()]);

    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      y.slotmap.Node n = nc.node();
      if (n.outDegree() > 1) {
        int c = 0;
        for (y.slotmap.Edge ed = n.firstOutEdge(); ed != null; ed = ed.nextOutEdge()) {
          y.slotmap.Node tn = ed.target();
          if (tn.inDegree() == 1 && tn.outDegree() == 1 && (!grouped || groupValue[tn.index()] == Integer.MIN_VALUE)) {
            c++;
          }
        }
        if (c > 1) {
          y.slotmap.Edge ed;
          for (ed = n.firstOutEdge(); ed != null; ed = ed.nextOutEdge()) {
            y.slotmap.Edge ret = ed;
            y.slotmap.Node tn = ed.target();
            if (tn.inDegree() == 1 && tn.outDegree() == 1) {
              while (tn.inDegree() == 1 && tn.outDegree() == 1) {
                segments.setObject(ret, n);
                ret = tn.firstOutEdge();
                tn = ret.target();
              }
              segments.setObject(ret, n);
            }
          }
        }
      }
      nc.next();
    }

    return segments;
  }

  /**
   * Mirror of buildSegmentMap for nodes with several in-edges, following each chain upwards from
   * the head through the sources.
   */
  private y.slotmap.EdgeMap buildSegmentMapReverse() {
    y.slotmap.EdgeMap segments = DataMaps.edgeObjects(new y.slotmap.Node[graph.edgeCount()]);

    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      y.slotmap.Node n = nc.node();
      if (n.inDegree() > 1) {
        int c = 0;
        for (y.slotmap.Edge ed = n.firstInEdge(); ed != null; ed = ed.nextInEdge()) {
          y.slotmap.Node sn = ed.source();
          if (sn.inDegree() == 1 && sn.outDegree() == 1 && (!grouped || groupValue[sn.index()] == Integer.MIN_VALUE)) {
            c++;
          }
        }
        if (c > 1) {
          y.slotmap.Edge ed;
          for (ed = n.firstInEdge(); ed != null; ed = ed.nextInEdge()) {
            y.slotmap.Edge ret = ed;
            y.slotmap.Node sn = ed.source();
            if (sn.inDegree() == 1 && sn.outDegree() == 1) {
              while (sn.inDegree() == 1 && sn.outDegree() == 1) {
                segments.setObject(ret, n);
                ret = sn.firstInEdge();
                sn = ret.source();
              }
              segments.setObject(ret, n);
            }
          }
        }
      }
      nc.next();
    }
    return segments;
  }

  /**
   * Places each layer's nodes at the positions drawn by random.uniqueInts and sets their ranks to
   * match the new list order.
   */
  private void assignPositions() {
    for (int lyr = 0; lyr < layers.length; lyr++) {
      y.slotmap.CandidateList l = layers[lyr];
      int[] newPos = random.uniqueInts(l.size(), 0, l.size());
      int i = 0;
      for (y.slotmap.ListCell ite = l.firstCell();
           ite != null; ite = ite.getNext()) {
        y.slotmap.Node n = (y.slotmap.Node) ite.getValue();
        nodeBuffer[newPos[i++]] = n;
      }
      i = 0;
      for (y.slotmap.ListCell ite = l.firstCell();
           ite != null; ite = ite.getNext()) {
        y.slotmap.Node n = nodeBuffer[i];
        ite.setValue(n);
        ranks[n.index()] = i;
        i++;
      }
    }
  }

  /**
   * A down pass orders each layer from 1 onward against the layer above it; an up pass orders each
   * layer from the second last back to 0 against the layer below. With balance set, swaps over all
   * layers follow, and the pass returns the resulting crossing count.
   */
  private int sweepPass(boolean down) {
    if (down) {
      for (int i = 1; i < layers.length; i++) {
        sweepLayerDown(i);
      }
    } else {
      for (int i = layers.length - 2; i >= 0; i--) {
        sweepLayerUp(i);
      }
    }
    if (balance) {
      sweepAll();
    }
    return countCrossings();
  }

  /**
   * Computes each node's key from its neighbours in the layer above, sorts the layer by the keys
   * and renumbers its ranks, then optionally swaps neighbours and regroups shared group members.
   */
  void sweepLayerDown(int index) {
    y.slotmap.NodeList2 preLayer = layers[index - 1];
    y.slotmap.NodeList2 nextLayer = layers[index];
    int preSize = preLayer.size();
    int nextSize = nextLayer.size();
    for (y.slotmap.ListCell ite = nextLayer.firstCell();
         ite != null; ite = ite.getNext()) {
      y.slotmap.Node n = (y.slotmap.Node) ite.getValue();
      int ni = n.index();
      switch (mode) {
        case MODE_A:
          values[ni] = barycenterPosition(n, nextSize, false, preSize);
          break;
        case MODE_B:
          values[ni] = medianPosition(n, nextSize, false, preSize);
          break;
        default:
          break;
      }
      // Adds a small share of the current rank so nodes with equal keys keep their present order.
      // Example: preSize 4 gives a divisor of 800, so rank 2 adds 0.0025.
      values[ni] += (float) ranks[ni] / (preSize * 200);
    }

    sortLayer(nextLayer, priorityComparator);
    // In-edges of this layer are re-sorted before the swaps, since countSideCrossings needs them
    // ordered by source rank. The layer above then re-sorts its out-edges, whose target ranks
    // changed.
    if (balance) {
      applyComparatorsSelective(nextLayer, true, false);
      transposeLayer(nextLayer, true, false);
      applyComparatorsSelective(preLayer, false, true);
    }

    if (grouped) {
      transposeGroup(index, true, false);
    }
  }

  /**
   * Mirror of sweepLayerDown: keys come from the neighbours in the layer below, and out-edges are
   * re-sorted before the swaps.
   */
  void sweepLayerUp(int index) {

    y.slotmap.NodeList2 postLayer = layers[index + 1];
    y.slotmap.NodeList2 nextLayer = layers[index];
    int postSize = postLayer.size();
    int nextSize = nextLayer.size();
    for (y.slotmap.ListCell ite = nextLayer.firstCell();
         ite != null; ite = ite.getNext()) {
      y.slotmap.Node n = (y.slotmap.Node) ite.getValue();
      int ni = n.index();
      switch (mode) {
        case MODE_A:
          values[ni] = barycenterPosition(n, nextSize, true, postSize);
          break;
        case MODE_B:
          values[ni] = medianPosition(n, nextSize, true, postSize);
          break;
        default:
          break;
      }
      values[ni] += (float) ranks[ni] / (postSize * 200);
    }

    sortLayer(nextLayer, priorityComparator);
    if (balance) {
      applyComparatorsSelective(nextLayer, false, true);
      transposeLayer(nextLayer, false, true);
      applyComparatorsSelective(postLayer, true, false);
    }

    if (grouped) {
      transposeGroup(index, false, true);
    }
  }

  // see definition of Median heuristic for details
  private float medianPosition(y.slotmap.Node n, int layerCount, boolean up, int hands) {
    // Each neighbour position is its rank shifted by its port mark (upper outer -0.31, lower outer
    // -0.30, inner +0.30) plus 0.01 per step of fixed port order, so edges at one neighbour are
    // still told apart.
    float[] arr = medianBuffer;
    int degree = 0, adMid;
    y.slotmap.Edge ite;
    float ret;

    if (up) {
      for (ite = n.firstOutEdge(); ite != null; ite = ite.nextOutEdge()) {
        float val = ranks[ite.target().index()];
        if (lowerMarks != null) {
          switch (lowerMarks[ite.index()]) {
            case MARK_UPPER_OUTER: val -= 0.31f; break;
            case MARK_LOWER_OUTER: val -= 0.30f; break;
            case MARK_INNER:       val += 0.30f; break;
            default: break;
          }
          val += lowerOrder[ite.index()] * 0.01f;
        }
        arr[degree] = val;
        degree++;
      }
    } else {
      for (ite = n.firstInEdge(); ite != null; ite = ite.nextInEdge()) {
        float val = ranks[ite.source().index()];
        if (upperMarks != null) {
          switch (upperMarks[ite.index()]) {
            case MARK_UPPER_OUTER: val -= 0.31f; break;
            case MARK_LOWER_OUTER: val -= 0.30f; break;
            case MARK_INNER:       val += 0.30f; break;
            default: break;
          }
          val += upperOrder[ite.index()] * 0.01f;
        }
        arr[degree] = val;
        degree++;
      }
    }

    Arrays.sort(arr, 0, degree);
    adMid = degree >> 1;

    // With no neighbours, the node's own rank is scaled from its own layer, whose size arrives as
    // layerCount, onto the neighbour layer of size hands. Example: rank 4 of 9 with hands 5 gives
    // 4 * 4 / 8 = 2.0.
    if (degree == 0) {
      ret = ((hands - 1) * ranks[n.index()]) / (float) (layerCount - 1);
    } else if (degree % 2 == 1) {
      ret = arr[adMid];
    } else if (degree == 2) {
      ret = (arr[0] + arr[1]) * 0.5f;
    } else {
      float lDiff = arr[adMid - 1] - arr[0];
      float rDiff = arr[degree - 1] - arr[adMid];
      if (lDiff == 0 && rDiff == 0) {
        ret = (arr[adMid - 1] + arr[adMid]) * 0.5f;
      } else {
        ret = (arr[adMid - 1] * rDiff + arr[adMid] * lDiff) / (lDiff + rDiff);
      }
    }
    return ret;
  }

  /**
   * Mean of the adjusted neighbour positions, with the same mark and order shifts as
   * medianPosition. Example: neighbour ranks 1 and 4 without marks give 2.5; nodes without
   * neighbours get their scaled own rank.
   */
  private float barycenterPosition(y.slotmap.Node n, int layerCount, boolean up, int hands) {
    float degree = 0, ret;

    if (up ? n.outDegree() == 0 : n.inDegree() == 0) {
      ret = ((hands - 1) * ranks[n.index()]) / (float) (layerCount - 1);
    } else {
      if (up) {
        for (y.slotmap.Edge ite = n.firstOutEdge(); ite != null; ite = ite.nextOutEdge()) {
          degree += ranks[ite.target().index()];
          if (lowerMarks != null) {
            switch (lowerMarks[ite.index()]) {
              case MARK_UPPER_OUTER: degree -= 0.31f; break;
              case MARK_LOWER_OUTER: degree -= 0.30f; break;
              case MARK_INNER:       degree += 0.30f; break;
              default: break;
            }
            degree += lowerOrder[ite.index()] * 0.01f;
          }
        }
      } else {
        for (y.slotmap.Edge ite = n.firstInEdge(); ite != null; ite = ite.nextInEdge()) {
          degree += ranks[ite.source().index()];
          if (upperMarks != null) {
            switch (upperMarks[ite.index()]) {
              case MARK_UPPER_OUTER: degree -= 0.31f; break;
              case MARK_LOWER_OUTER: degree -= 0.30f; break;
              case MARK_INNER:       degree += 0.30f; break;
              default: break;
            }
            degree += upperOrder[ite.index()] * 0.01f;
          }
        }
      }
      ret = degree / (up ? n.outDegree() : n.inDegree());
    }
    return ret;
  }

  /*****************************************************************************
   * END: optimize
   *****************************************************************************/

  /*****************************************************************************
   * START: ranks
   *****************************************************************************/

  private void saveRanks(int[] saved) {
    // Copies saved.length entries, the node count, since every saved array comes from copyRanks.
    System.arraycopy(ranks, 0, saved, 0, saved.length);
  }

  private void restoreRanks(int[] saved) {
    System.arraycopy(saved, 0, ranks, 0, saved.length);
  }

  private int[] copyRanks() {
    int[] saved = new int[ranks.length];
    saveRanks(saved);
    return saved;
  }

  /**
   * Sets each node's rank to its index in its layer list, the inverse of syncOrder.
   */
  private void updateRanks() {
    for (int lyr = 0; lyr < layers.length; lyr++) {
      int i = 0;
      for (y.slotmap.ListCell ite = layers[lyr].firstCell();
           ite != null; ite = ite.getNext()) {
        ranks[((y.slotmap.Node) ite.getValue()).index()] = i++;
      }
    }
  }

  /**
   * Rewrites each layer's cells so the cell at index k holds the node with rank k. The ranks of a
   * layer must be a permutation of 0 to size - 1, or nodeBuffer would keep entries from an earlier
   * layer.
   */
  private void syncOrder() {
    for (int l = 0; l < layers.length; l++) {
      y.slotmap.CandidateList layer = layers[l];
      for (y.slotmap.ListCell cell = layer.firstCell(); cell != null; cell = cell.getNext()) {
        y.slotmap.Node node = (y.slotmap.Node) cell.getValue();
        nodeBuffer[ranks[node.index()]] = node;
      }
      int i = 0;
      for (y.slotmap.ListCell cell = layer.firstCell(); cell != null; cell = cell.getNext()) {
        cell.setValue(nodeBuffer[i++]);
      }
    }
  }

  /**
   * Copies the layer into nodeBuffer, sorts it stably, writes it back and renumbers ranks by the
   * new order.
   */
  private void sortLayer(y.slotmap.CandidateList layer, Comparator comp) {
    int p = 0;
    y.slotmap.BendCursor bc = layer.cursor();
    while (p < layer.size()) {
      nodeBuffer[p++] = (y.slotmap.Node) bc.current();
      bc.next();
    }
    Arrays.sort(nodeBuffer, 0, layer.size(), comp);
    p = 0;
    for (y.slotmap.ListCell cell = layer.firstCell(); cell != null; cell = cell.getNext()) {
      cell.setValue(nodeBuffer[p]);
      ranks[nodeBuffer[p].index()] = p;
      p++;
    }
  }

  /*****************************************************************************
   * END: ranks
   *****************************************************************************/

  /*****************************************************************************
   * START: transposing
   *****************************************************************************/

  private void log(String message) {
    System.out.println(message);
  }

  private void sweepAll() {
    sweepRange(0, layers.length - 1);
  }

  /**
   * Repeats rounds of neighbour swaps over the layers from fromIdx to toIdx, in either direction.
   * Each layer's edge lists are re-sorted first, because swaps in the layer before changed the
   * ranks they depend on.
   */
  void sweepRange(int fromIdx, int toIdx) {
    if (fromIdx <= toIdx) {
      boolean swapped = true;
      while (swapped) {
        swapped = false;
        for (int i = fromIdx; i <= toIdx; i++) {
          y.slotmap.NodeList2 nodeLayer = layers[i];
          applyLayerComparators(nodeLayer);
          swapped = transposeLayer(nodeLayer, true, true);
        }
      }
    } else {
      boolean swapped = true;
      while (swapped) {
        swapped = false;
        for (int i = fromIdx; i >= toIdx; i--) {
          y.slotmap.NodeList2 nodeLayer = layers[i];
          applyLayerComparators(nodeLayer);
          swapped = transposeLayer(nodeLayer, true, true);
        }
      }
    }
  }

  /**
   * Re-sorts both edge lists of every node in the layer by the current ranks.
   */
  private void applyLayerComparators(y.slotmap.NodeList2 nodeLayer) {
    y.slotmap.NodeCursor nc = nodeLayer.nodes();
    while (nc.ok()) {
      nc.node().sortOutEdges(downComparator);
      nc.node().sortInEdges(upComparator);
      nc.next();
    }
  }

  /**
   * up re-sorts out-edges and down re-sorts in-edges of each node in the layer; callers pass the
   * flag for the side they will count next.
   */
  private void applyComparatorsSelective(y.slotmap.NodeList2 nodeLayer, boolean down, boolean up) {
    y.slotmap.NodeCursor nc = nodeLayer.nodes();
    while (nc.ok()) {
      if (up) {
        nc.node().sortOutEdges(downComparator);
      }
      if (down) {
        nc.node().sortInEdges(upComparator);
      }
      nc.next();
    }
  }

  /**
   * Compares each pair of neighbours, x1 left of x2, by the crossings among their own edges in the
   * current order and in the swapped order, first left to right, then right to left. After a
   * forward swap, the moved node is compared again with the next one, so it can travel several
   * places in one pass. Returns true when any swap strictly reduced crossings.
   */
  boolean transposeLayer(y.slotmap.NodeList2 nodeLayer, boolean down, boolean up) {
    // do forward
    boolean swapped = false;
    y.slotmap.ListCell ca = nodeLayer.firstCell();
    for (int i = 0; i < nodeLayer.size() - 1; i++) {
      y.slotmap.ListCell ca0 = ca;
      ca = ca0.getNext();
      y.slotmap.Node x1 = (y.slotmap.Node) ca0.getValue();
      y.slotmap.Node x2 = (y.slotmap.Node) ca.getValue();

      if (grouped) {
        int g1 = groupValue[x1.index()];
        int g2 = groupValue[x2.index()];
        // A pair stays in place when at least one node belongs to a shared group and their values
        // differ. Example: 3 and MIN_VALUE stay; 3 and 3, or MIN_VALUE and MIN_VALUE, are
        // compared.
        if ((g1 != Integer.MIN_VALUE || g2 != Integer.MIN_VALUE) && g1 != g2) {
          continue;
        }
      }

      int forwardCount = 0;
      int backwardCount = 0;
      if (down) {
        forwardCount = countSideCrossings(x1, x1.firstInEdge(), x2, x2.firstInEdge());
        // When only the upper side is counted and the current order has no crossings, swapping
        // cannot help, so the second count is skipped.
        if (up || forwardCount > 0) {
          backwardCount = countSideCrossings(x2, x2.firstInEdge(), x1, x1.firstInEdge());
        }
      }
      if (up) {
        forwardCount += countSideCrossingsAlt(x1, x1.firstOutEdge(), x2, x2.firstOutEdge());
        if (down || forwardCount > 0) {
          backwardCount += countSideCrossingsAlt(x2, x2.firstOutEdge(), x1, x1.firstOutEdge());
        }
      }
      // Swaps when swapping strictly reduces crossings; on a tie with both sides counted it swaps
      // too, but does not report a change, so ties alone do not keep sweepRange going.
      if (forwardCount > backwardCount || down && up && backwardCount == forwardCount) {
        if (forwardCount > backwardCount) {
          swapped = true;
        }
        int x1Rank = ranks[x1.index()];
        ranks[x1.index()] = ranks[x2.index()];
        ranks[x2.index()] = x1Rank;
        ca.setValue(x1);
        ca0.setValue(x2);
      }
    }
    // do backward
    y.slotmap.ListCell cell = nodeLayer.lastCell();
    for (int i = nodeLayer.size() - 1; i > 0; i--) {
      y.slotmap.ListCell ca0 = cell;
      cell = ca0.getPrev();
      y.slotmap.Node x1 = (y.slotmap.Node) cell.getValue();
      y.slotmap.Node x2 = (y.slotmap.Node) ca0.getValue();

      if (grouped) {
        int g1 = groupValue[x1.index()];
        int g2 = groupValue[x2.index()];
        if ((g1 != Integer.MIN_VALUE || g2 != Integer.MIN_VALUE) && g1 != g2) {
          continue;
        }
      }

      int forwardCount = 0;
      int backwardCount = 0;
      if (down) {
        forwardCount = countSideCrossings(x1, x1.firstInEdge(), x2, x2.firstInEdge());
        backwardCount = countSideCrossings(x2, x2.firstInEdge(), x1, x1.firstInEdge());
      }
      if (up) {
        forwardCount += countSideCrossingsAlt(x1, x1.firstOutEdge(), x2, x2.firstOutEdge());
        backwardCount += countSideCrossingsAlt(x2, x2.firstOutEdge(), x1, x1.firstOutEdge());
      }
      if (forwardCount > backwardCount || down && up && backwardCount == forwardCount) {
        if (forwardCount > backwardCount) {
          swapped = true;
        }
        int x1Rank = ranks[x1.index()];
        ranks[x1.index()] = ranks[x2.index()];
        ranks[x2.index()] = x1Rank;
        ca0.setValue(x1);
        cell.setValue(x2);
      }
    }

    return swapped;
  }

  private int countPairOrder(y.slotmap.Node u0, y.slotmap.Node u1) {
    return
    countSideCrossings(u0, u0.firstInEdge(), u1, u1.firstInEdge()) +
    countSideCrossingsAlt(u0, u0.firstOutEdge(), u1, u1.firstOutEdge());
  }

  /**
   * Counts crossings between the in-edges of x1 and x2 with x1 placed left of x2; both lists must
   * be sorted by source rank. backlog is the number of x2 edges whose source lies left of the
   * current x1 edge. Example: x1 sources [2, 5] and x2 sources [1, 3] give 1 + 2 = 3 crossings.
   */
  private int countSideCrossings(y.slotmap.Node x1, y.slotmap.Edge i1, y.slotmap.Node x2, y.slotmap.Edge i2) {
    int crossingCount = 0;
    int backlog = 0;

    while (i1 != null && i2 != null) {
      int r1 = ranks[i1.source().index()];
      int r2 = ranks[i2.source().index()];

      // At a shared source, a greater mark on the x1 edge, or an equal mark with a larger fixed
      // order on both edges, counts as one crossing.
      if (upperMarks != null && r1 == r2) {
        int m1, m2, o1, o2, l1, l2;
        if ((m1 = upperMarks[(o1 = i1.index())]) > (m2 = upperMarks[(o2 = i2.index())])) {
          crossingCount++;
        } else if (m1 == m2) {
          l1 = upperOrder[o1];
          l2 = upperOrder[o2];
          if (l1 != 0 && l2 != 0 && l1 > l2) {
            crossingCount++;
          }
        }
      }

      // At equal rank the x1 edge advances first, so edges sharing a source cross only through the
      // mark rule above.
      if (r1 <= r2) {
        crossingCount += backlog;
        i1 = i1.nextInEdge();
      } else {
        backlog++;
        i2 = i2.nextInEdge();
      }
    }
    while(i1 != null) {
      crossingCount += backlog;
      i1 = i1.nextInEdge();
    }

    return crossingCount;
  }

  /**
   * Same merge count for out-edges by target rank, using lowerMarks and lowerOrder for edges with
   * a shared target.
   */
  private int countSideCrossingsAlt(y.slotmap.Node x1, y.slotmap.Edge i1, y.slotmap.Node x2, y.slotmap.Edge i2) {
    int crossingCount = 0;
    int backlog = 0;

    while (i1 != null && i2 != null) {
      int r1 = ranks[i1.target().index()];
      int r2 = ranks[i2.target().index()];

      if (lowerMarks != null && r1 == r2) {
        int m1, m2, o1, o2, l1, l2;
        if ((m1 = lowerMarks[(o1 = i1.index())]) > (m2 = lowerMarks[(o2 = i2.index())])) {
          crossingCount++;
        } else if (m1 == m2) {
          l1 = lowerOrder[o1];
          l2 = lowerOrder[o2];
          if (l1 != 0 && l2 != 0 && l1 > l2) {
            crossingCount++;
          }
        }
      }

      if (r1 <= r2) {
        crossingCount += backlog;
        i1 = i1.nextOutEdge();
      } else {
        backlog++;
        i2 = i2.nextOutEdge();
      }
    }
    while(i1 != null) {
      crossingCount += backlog;
      i1 = i1.nextOutEdge();
    }

    return crossingCount;
  }

  /**
   * After a node moves, re-sorts the out-edges of its sources (up) and the in-edges of its targets
   * (down), so those lists follow its new rank before crossings are counted again.
   */
  private void applyTieBreak(y.slotmap.Node n, boolean up, boolean down) {
    y.slotmap.EdgeCursor ec;
    y.slotmap.Edge ite;
    if (up) {
      for (ec = n.inEdges(); ec.ok(); ec.next()) {
        ite = ec.edge();
        ite.source().sortOutEdges(downComparator);
      }
    }

    if (down) {
      for (ec = n.outEdges(); ec.ok(); ec.next()) {
        ite = ec.edge();
        ite.target().sortInEdges(upComparator);
      }
    }
  }

  /*
   * START: group
   */

  private void sweepGrouped() {
    // Both flags are false, so moveBlock returns 0 and transposeGroup only draws each group
    // together: one outsider goes after the group, and several are split in half before and after
    // it.
    for (int i = 0; i < layers.length; i++) {
      transposeGroup(i, false, false);
    }
  }

  /**
   * Moves the nodes that lie between members of a shared group out of the group,
   * either before or after it, whichever causes fewer crossings.
   */
  private void transposeGroup(int layerNo, boolean down, boolean up) {
    int[] shared = sharedValues[layerNo];
    if (shared == null) {
      // no group values are shared in this layer. Skip this layer.
      return;
    }
    y.slotmap.CandidateList layer = layers[layerNo];
    y.slotmap.CandidateList group = new y.slotmap.CandidateList();
    y.slotmap.CandidateList others = new y.slotmap.CandidateList();

    // Groups are handled in ascending value order, which the nested group rule below relies on.
    for (int i = 0; i < shared.length; i++) {
      int sv = shared[i];
      y.slotmap.ListCell firstCell = null;
      y.slotmap.ListCell lastCell = null;

      group.clear();
      others.clear();

      // find the first and the last cell of the group
      y.slotmap.ListCell cellA = layer.firstCell();
      while (cellA != null) {
        if (!isInGroup(sv, (y.slotmap.Node) cellA.getValue())) {
          cellA = cellA.getNext();
          continue;
        }
        lastCell = cellA;
        firstCell = cellA;
        for (y.slotmap.ListCell cellB = cellA.getNext(); cellB != null; cellB = cellB.getNext()) {
          if (isInGroup(sv, (y.slotmap.Node) cellB.getValue())) {
            lastCell = cellB;
          }
        }
        break;
      }
      if (firstCell == lastCell) {
        // fewer than two group nodes
        continue;
      }

      // split the cells of the group range into group members and others
      group.addFirst(firstCell);
      y.slotmap.ListCell cellB;
      for (cellB = firstCell.getNext(); cellB != lastCell; cellB = cellB.getNext()) {
        if (isInGroup(sv, (y.slotmap.Node) cellB.getValue())) {
          group.addLast(cellB);
        } else {
          others.addLast(cellB);
        }
      }
      group.addLast(cellB);

      // others holds the cells inside the range that are not members; only these are moved.
      if (others.size() > 0) {
        y.slotmap.ListCell[] allNodes = new y.slotmap.ListCell[others.size()];
        others.toArray(allNodes);

        // Per outsider, left cost minus right cost from moveBlock; MAX_VALUE marks one not yet
        // computed. A negative value means placing it before the group is cheaper.
        int[] values = new int[allNodes.length];
        Arrays.fill(values, Integer.MAX_VALUE);

        // last node
        int b = moveBlock(sv, layer, group, allNodes[allNodes.length - 1], down, up);
        boolean lastLeft = b < 0;
        values[allNodes.length - 1] = b;

        int split;
        if (allNodes.length == 1) {
          split = lastLeft ? 1 : 0;
        } else if (lastLeft) {
          split = allNodes.length;
        } else {
          // If the first outsider prefers the right and both ends are not a 0 tie, every outsider
          // goes after the group.
          int value = moveBlock(sv, layer, group, allNodes[0], down, up);
          boolean firstLeft = value < 0;
          values[0] = value;
          boolean undecided = values[0] == 0 && values[allNodes.length - 1] == 0;
          if (!firstLeft && !undecided) {
            split = 0;
          } else {
            if (undecided) {
              split = allNodes.length / 2;
            } else {
              // binary search for the border between left and right moves
              int high = allNodes.length - 1;
              int low = 0;
              while (high - low > 1) {
                int mid = low + (high - low) / 2;
                value = moveBlock(sv, layer, group, allNodes[mid], down, up);
                values[mid] = value;
                boolean toLeft;
                if (value == 0) {
                  toLeft = mid < allNodes.length / 2;
                } else {
                  toLeft = value < 0;
                }
                if (toLeft) {
                  low = mid;
                  continue;
                }
                high = mid;
              }
              split = low;
            }

            // keep a nested group with a lower value together
            int val = groupValue[((y.slotmap.Node) allNodes[split].getValue()).index()];
            if (val != Integer.MIN_VALUE && val < sv) {
              // value is the last moveBlock result computed. When positive, split moves back to
              // the start of the nested run, and the whole run goes before the group if its summed
              // values are negative; otherwise the mirror test may put the whole run after it.
              if (value > 0) {
                while (split > 0 && isInGroup(val, (y.slotmap.Node) allNodes[split - 1].getValue())) {
                  split--;
                }
                if (values[split] == Integer.MAX_VALUE) {
                  values[split] = moveBlock(sv, layer, group, allNodes[split], down, up);
                }
                if (values[split] < 0) {
                  int best = 0;
                  int j;
                  for (j = split; j < allNodes.length && isInGroup(val, (y.slotmap.Node) allNodes[j].getValue()); j++) {
                    if (values[j] == Integer.MAX_VALUE) {
                      values[j] = moveBlock(sv, layer, group, allNodes[j], down, up);
                    }
                    best += values[j];
                  }
                  if (best < 0) {
                    split = j;
                  }
                }
              } else {
                while (split < allNodes.length && isInGroup(val, (y.slotmap.Node) allNodes[split].getValue())) {
                  split++;
                }
                if (values[split - 1] == Integer.MAX_VALUE) {
                  values[split - 1] = moveBlock(sv, layer, group, allNodes[split - 1], down, up);
                }
                if (values[split - 1] >= 0) {
                  int worst = 0;
                  int j;
                  for (j = split - 1; j >= 0 && isInGroup(val, (y.slotmap.Node) allNodes[j].getValue()); j--) {
                    if (values[j] == Integer.MAX_VALUE) {
                      values[j] = moveBlock(sv, layer, group, allNodes[j], down, up);
                    }
                    worst += values[j];
                  }
                  if (worst > 0) {
                    split = j + 1;
                  }
                }
              }
            }
          }
        }

        // Outsiders below split are inserted before firstCell in index order, and the rest after
        // lastCell from the back, so both sides keep their relative order.
        for (int i2 = 0; i2 < split; i2++) {
          layer.removeCell(allNodes[i2]);
          layer.insertCellBefore(allNodes[i2], firstCell);
        }
        for (int i2 = allNodes.length - 1; i2 >= split; i2--) {
          layer.removeCell(allNodes[i2]);
          layer.insertCellAfter(allNodes[i2], lastCell);
        }

        // Cells moved, so ranks are renumbered from the new list order.
        updateRanksOf(layer);
      }

    }
  }

  /**
   * Measures what moving one outsider to either end of the group's range costs in crossings with
   * group members, then puts it back. up counts in-edge crossings and down counts out-edge
   * crossings. Returns left cost minus right cost, so a negative result favours the left.
   */
  private int moveBlock(
      int group,
      y.slotmap.CandidateList nodes,
      y.slotmap.CandidateList set,
      y.slotmap.ListCell sourceBlock,
      boolean up, boolean down
  ) {
    if (!up && !down) {
      return 0;
    }

    int counterLeft = 0;
    int counterRight = 0;

    y.slotmap.Node x1 = (y.slotmap.Node)sourceBlock.getValue();
    sourceBlock.getPrev();
    // tailStore, the cell after the outsider, marks where it returns; it always exists because
    // lastCell, a member, lies after every outsider. rankStore is one past the outsider's old
    // rank.
    y.slotmap.ListCell tailStore = sourceBlock.getNext();
    int rankStore = ranks[((y.slotmap.Node) sourceBlock.getValue()).index()] + 1;

    // move far left
    nodes.removeCell(sourceBlock);
    nodes.insertCellBefore(sourceBlock, (y.slotmap.ListCell) set.first());
    updateRanksOf(nodes);
    // Neighbour edge lists must follow the new rank before crossings are counted.
    applyTieBreak(x1, up, down);

    y.slotmap.ListCell scanPos;
    // After the move to the left, exactly the members that were left of the outsider have ranks
    // below rankStore, so this counts the crossings of passing them; the loop needs no null check
    // because lastCell's rank is always at least rankStore.
    for (scanPos = set.firstCell();
         ranks[((y.slotmap.Node) ((y.slotmap.ListCell) scanPos.getValue()).getValue()).index()] < rankStore;
         scanPos = scanPos.getNext()) {
      y.slotmap.Node x2 = (y.slotmap.Node) ((y.slotmap.ListCell) scanPos.getValue()).getValue();
      if (isInGroup(group, x2)) {
        if (up) {
          counterLeft += countSideCrossings(x1, x1.firstInEdge(), x2, x2.firstInEdge());
        }
        if (down) {
          counterLeft += countSideCrossingsAlt(x1, x1.firstOutEdge(), x2, x2.firstOutEdge());
        }
      }
    }

    // move far right
    nodes.removeCell(sourceBlock);
    nodes.insertCellAfter(sourceBlock, (y.slotmap.ListCell) set.last());
    updateRanksOf(nodes);
    applyTieBreak(x1, up, down);

    // scanPos now starts at the first member that was right of the outsider; those are the members
    // it passes when moving right.
    while (scanPos != null) {
      y.slotmap.Node x2 = (y.slotmap.Node) ((y.slotmap.ListCell) scanPos.getValue()).getValue();
      if (isInGroup(group, x2)) {
        if (up) {
          counterRight += countSideCrossings(x2, x2.firstInEdge(), x1, x1.firstInEdge());
        }
        if (down) {
          counterRight += countSideCrossingsAlt(x2, x2.firstOutEdge(), x1, x1.firstOutEdge());
        }
      }
      scanPos = scanPos.getNext();
    }

    // move back
    nodes.removeCell(sourceBlock);
    nodes.insertCellBefore(sourceBlock, tailStore);
    updateRanksOf(nodes);
    applyTieBreak(x1, up, down);

    return counterLeft - counterRight;
  }

  /**
   * Renumbers the ranks of one list from 0 in list order.
   */
  private void updateRanksOf(y.slotmap.CandidateList nodes) {
    int i = 0;
    for (y.slotmap.ListCell cell = nodes.firstCell();
         cell != null; cell = cell.getNext()) {
      ranks[((y.slotmap.Node) cell.getValue()).index()] = i++;
    }
  }

  private boolean isInGroup(int group, y.slotmap.Node node) {
    // MIN_VALUE never matches, so ungrouped nodes are members of no group.
    return group != Integer.MIN_VALUE && groupValue[node.index()] == group;
  }

  /*****************************************************************************
   * END: group
   *****************************************************************************/

  /*****************************************************************************
   * START: comparators
   *****************************************************************************/

  private Comparator forwardComparator;
  private Comparator backwardComparator;

  /**
   * Orders out-edges, primarily by the ranks of their target nodes.
   */
  Comparator downComparator;
  /**
   * Orders in-edges, primarily by the ranks of their source nodes.
   */
  Comparator upComparator;

  /**
   * Orders in-edges for countCrossingsReversed: by target-side mark, then edges with a fixed
   * target-side order before the others and by that order, then by source rank, then by
   * source-side mark and order. Reads all four mark arrays.
   */
  class NodeOrderComparator implements Comparator {
    public int compare(Object a, Object b) {
      y.slotmap.Edge e1 = (y.slotmap.Edge) a;
      y.slotmap.Edge e2 = (y.slotmap.Edge) b;
      int k1, k2, l1, l2, m1, m2;
      int ret;

      if ((ret = lowerMarks[(k1 = e1.index())] - lowerMarks[(k2 = e2.index())]) != 0) {
          return ret;
      }
      // An edge with a fixed order sorts before one without; two ordered edges compare by order
      // value.
      if ((l1 = lowerOrder[k1]) > 0) {
          if ((l2 = lowerOrder[k2]) > 0) {
              return l1 - l2;
          }
          return -1;
      } else if ((l2 = lowerOrder[k2]) > 0) {
          return 1;
      }

      if ((ret = ranks[e1.source().index()] - ranks[e2.source().index()]) != 0) {
          return ret;
      }

      if ((ret = upperMarks[k1] - upperMarks[k2]) != 0) {
          return ret;
      }
      if ((m1 = upperOrder[k1]) > 0) {
          if ((m2 = upperOrder[k2]) > 0) {
              return m1 - m2;
          }
          return -1;
      } else if ((m2 = upperOrder[k2]) > 0) {
          return 1;
      }

      return 0;
    }
  }

  /**
   * Orders out-edges for countCrossingsReversed: by source-side mark and fixed order first, then
   * by target rank, then by target-side mark and order.
   */
  class SinkOrderComparator implements Comparator {
    public int compare(Object a, Object b) {
      y.slotmap.Edge e1 = (y.slotmap.Edge) a;
      y.slotmap.Edge e2 = (y.slotmap.Edge) b;
      int k1, k2;
      int ret;

      if ((ret = upperMarks[k1 = e1.index()] - upperMarks[k2 = e2.index()]) != 0) {
          return ret;
      }

      int m1, m2;

      if ((m1 = upperOrder[k1]) > 0) {
          if ((m2 = upperOrder[k2]) > 0) {
              return m1 - m2;
          }
          return -1;
      } else if ((m2 = upperOrder[k2]) > 0) {
          return 1;
      }

      if ((ret = ranks[e1.target().index()] - ranks[e2.target().index()]) != 0) {
          return ret;
      }

      if ((ret = lowerMarks[k1] - lowerMarks[k2]) != 0) {
          return ret;
      }
      int l1, l2;

      if ((l1 = lowerOrder[k1]) > 0) {
          if ((l2 = lowerOrder[k2]) > 0) {
              return l1 - l2;
          }
          return -1;
      } else if ((l2 = lowerOrder[k2]) > 0) {
          return 1;
      }

      return 0;
    }
  }

  /**
   * Comparator results used when exactly one of two edges has a fixed port order.
   */
  private static final int ONE = 1;
  private static final int MINUS_ONE = -1;

  /*****************************************************************************
   * END: comparators
   *****************************************************************************/

  /*****************************************************************************
   * START: group nodes handling
   *****************************************************************************/

  // object key for the node data map
  public static final Object groupKey = "y.layout.hierarchic.ClassicLayerSequencer.GROUP_KEY";
  // flag is set iff the graph has data registered for groupKey
  private boolean grouped = false;

  /**
   * Cached result of computeGroupCount; -1 means not computed yet.
   */
  private int groupCount = -1;

  /**
   * Looks the provider up on every call and returns null when no group data is registered.
   */
  private Object getGroupValue(y.slotmap.Node node) {
    y.slotmap.DataMap dm = graph.getDataProvider(groupKey);
    return dm == null ? null : dm.getObject(node);
  }

  private int getGroupCount() {
    if (groupCount < 0) {
      groupCount = computeGroupCount();
    }
    return groupCount;
  }

  /**
   * Largest integer group value plus one, or 0 when no node has a Number value. Example: values 0
   * and 3 give 4.
   */
  private int computeGroupCount() {
    int max = -1;
    y.slotmap.NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Object sv = getGroupValue(nc.node());
      if (sv instanceof Number) {
        max = Math.max(max, ((Number) sv).intValue());
      }
      nc.next();
    }
    return max + 1;
  }

  public boolean isGrouped() {
    return grouped;
  }

  public void setGrouped(boolean groupNodes) {
    this.grouped = groupNodes;
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public int getMaxPasses() {
    return maxPasses;
  }

  /**
   * Upper bound on the restart passes computeRoutes tries after the first optimize; 40 by default.
   */
  public void setMaxPasses(int maximumPasses) {
    maxPasses = maximumPasses;
  }

    /**
     * Key modes for sweeps: MODE_A uses barycenterPosition and MODE_B medianPosition.
     */
    public static final byte MODE_A = 0x00;
    public static final byte MODE_B = 0x01;

    /*****************************************************************************
     * START: edge order handling inside of nodes
     *****************************************************************************/

    static final int MARK_UPPER_OUTER = -2;
    static final int MARK_LOWER_OUTER = -1;
    static final int MARK_NONE        = 0;
    static final int MARK_INNER       = 1;

    /**
     * Per edge index, the source-side and target-side mark; null when the matching port data map
     * is absent.
     */
    int[] upperMarks;
    int[] lowerMarks;
    /**
     * Per edge index, the 1-based rank of an edge among the strong-port edges with the same mark
     * at the same node; 0 when its port is not strong. Edges with equal port coordinates share a
     * rank.
     */
    int[] upperOrder;
    int[] lowerOrder;

    /**
     * Compares b against a, so sorts come out in descending coordinate order. upper picks the
     * source port and otherwise the target port; outer picks x and otherwise y.
     */
    class ValueComparator implements Comparator {
        boolean upper;
        boolean outer;

        ValueComparator(boolean upper, boolean outer) {
            this.upper = upper;
            this.outer = outer;
        }

        public int compare(Object a, Object b) {
            y.slotmap.Edge e1 = (y.slotmap.Edge)b;
            y.slotmap.Edge e2 = (y.slotmap.Edge)a;
            double r;

            if (upper) {
                if (outer) {
                    r = graph.getSourcePort(e1).xCoord - graph.getSourcePort(e2).xCoord;
                } else {
                    r = graph.getSourcePort(e1).yCoord - graph.getSourcePort(e2).yCoord;
                }
            } else {
                if (outer) {
                    r = graph.getTargetPort(e1).xCoord - graph.getTargetPort(e2).xCoord;
                } else {
                    r = graph.getTargetPort(e1).yCoord - graph.getTargetPort(e2).yCoord;
                }
            }

            return r > 0 ? 1 : r < 0 ? -1 : 0;
        }
    };

    /**
     * Used as upComparator when source port data exists: in-edges are ordered by source rank, then
     * source-side mark and order, then target rank, then target-side mark and order.
     */
    class SourceOrderComparator implements Comparator {
        public int compare(Object a, Object b) {
            y.slotmap.Edge e1 = (y.slotmap.Edge)a;
            y.slotmap.Edge e2 = (y.slotmap.Edge)b;
            int k1, k2;
            int ret;

            if ((ret = ranks[e1.source().index()] - ranks[e2.source().index()]) != 0) {
                return ret;
            }
            if ((ret = upperMarks[(k1 = e1.index())] - upperMarks[(k2 = e2.index())]) != 0) {
                return ret;
            }
            int m1, m2;
            if ((m1 = upperOrder[k1]) > 0) {
                if ((m2 = upperOrder[k2]) > 0) {
                    return m1 - m2;
                }
                return MINUS_ONE;
            } else if ((m2 = upperOrder[k2]) > 0) {
                return ONE;
            }

            if ((ret = ranks[e1.target().index()] - ranks[e2.target().index()]) != 0) {
                return ret;
            }
            if ((ret = lowerMarks[k1] - lowerMarks[k2]) != 0) {
                return ret;
            }
            int l1, l2;
            if ((l1 = lowerOrder[k1]) > 0) {
                if ((l2 = lowerOrder[k2]) > 0) {
                    return l1 - l2;
                }
                return MINUS_ONE;
            } else if ((l2 = lowerOrder[k2]) > 0) {
                return ONE;
            }

            return 0;
        }
    };

    /**
     * Used as downComparator when target port data exists: out-edges are ordered by target rank,
     * then target-side mark and order, then source rank, then source-side mark and order.
     */
    class TargetOrderComparator implements Comparator {
        public int compare(Object a, Object b) {
            y.slotmap.Edge e1 = (y.slotmap.Edge)a;
            y.slotmap.Edge e2 = (y.slotmap.Edge)b;
            int k1, k2;
            int ret;

            if ((ret = ranks[e1.target().index()] - ranks[e2.target().index()]) != 0) {
                return ret;
            }
            if ((ret = lowerMarks[(k1 = e1.index())] - lowerMarks[(k2 = e2.index())]) != 0) {
                return ret;
            }
            int l1, l2;
            if ((l1 = lowerOrder[k1]) > 0) {
                if ((l2 = lowerOrder[k2]) > 0) {
                    return l1 - l2;
                }
                return MINUS_ONE;
            } else if ((l2 = lowerOrder[k2]) > 0) {
                return ONE;
            }

            if ((ret = ranks[e1.source().index()] - ranks[e2.source().index()]) != 0) {
                return ret;
            }
            if ((ret = upperMarks[k1] - upperMarks[k2]) != 0) {
                return ret;
            }

            int m1, m2;
            if ((m1 = upperOrder[k1]) > 0) {
                if ((m2 = upperOrder[k2]) > 0) {
                    return m1 - m2;
                }
                return MINUS_ONE;
            } else if ((m2 = upperOrder[k2]) > 0) {
                return ONE;
            }

            return 0;
        }
    };

    /**
     * Derives the marks and orders from the port data. Each edge's port is sorted by isEast,
     * isWest, isNorth (isSouth on the target side) or neither, and strong ports are also ranked
     * within their class by port coordinate at their node.
     */
    private void computeGroupOrders() {
        y.slotmap.DataMap u = graph.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
        y.slotmap.DataMap l = graph.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
        upperMarks = lowerMarks = upperOrder = lowerOrder = null;

        if (null != u || null != l) {
            // Shared scratch array sized to the edge count, so any one node's edges fit.
            y.slotmap.Edge[] edges = new y.slotmap.Edge[graph.edgeCount()];
            List innerUpper = new ArrayList(31);
            List innerLower = new ArrayList(31);
            List outerOutwards = new ArrayList(31);
            List outerInwards = new ArrayList(31);
            // Created whenever either port map exists; countCrossings uses them only when both
            // mark arrays exist.
            reverseOrder = new NodeOrderComparator();
            sourceReverseOrder = new SinkOrderComparator();

            if (u != null) {
                Comparator uc = new ValueComparator(true, true);
                Comparator ui = new ValueComparator(true, false);
                upperMarks = new int[graph.edgeCount()];
                upperOrder = new int[graph.edgeCount()];

                for (y.slotmap.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    y.slotmap.Node n = nc.node();
                    innerUpper.clear();
                    innerLower.clear();
                    outerOutwards.clear();
                    outerInwards.clear();

                    for (y.slotmap.Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                        NumericValue v = (NumericValue)u.getObject(e);

                        // Strong ports get a mark and join a class list for ranking; other ports
                        // get only a mark, and no port value gives MARK_NONE.
                        if (v != null && v.isStrong()) {
                            if (v.isEast()) {
                                upperMarks[e.index()] = LayerSequencer.MARK_INNER;
                                innerUpper.add(e);
                            } else if (v.isWest()) {
                                upperMarks[e.index()] = LayerSequencer.MARK_LOWER_OUTER;
                                innerLower.add(e);
                            } else if (v.isNorth()) {
                                upperMarks[e.index()] = LayerSequencer.MARK_UPPER_OUTER;
                                outerInwards.add(e);
                            } else {
                                upperMarks[e.index()] = LayerSequencer.MARK_NONE;
                                outerOutwards.add(e);
                            }
                        } else {
                            if (v == null) {
                                upperMarks[e.index()] = LayerSequencer.MARK_NONE;
                            } else if (v.isEast()) {
                                upperMarks[e.index()] = LayerSequencer.MARK_INNER;
                            } else if (v.isWest()) {
                                upperMarks[e.index()] = LayerSequencer.MARK_LOWER_OUTER;
                            } else if (v.isNorth()) {
                                upperMarks[e.index()] = LayerSequencer.MARK_UPPER_OUTER;
                            } else {
                                upperMarks[e.index()] = LayerSequencer.MARK_NONE;
                            }
                        }
                    }

                    // East ports: sorted by descending y and ranked from the first, so ranks grow
                    // as y falls. Example: y = 10, 10, 4 gives 1, 1, 2. The start value below
                    // makes the first edge open rank 1.
                    if (innerUpper.size() > 0) {
                        innerUpper.toArray(edges);
                        Arrays.sort(edges, 0, innerUpper.size(), ui);
                        int rank = 0;
                        double lastBendForX = -Double.MAX_VALUE;
                        for (int i = 0; i < innerUpper.size(); i++) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getSourcePort(edge).yCoord;
                            if (pos != lastBendForX) {
                                lastBendForX = pos;
                                rank++;
                            }
                            upperOrder[edge.index()] = rank;
                        }
                    }

                    // West ports: walked from the end of the descending sort, so ranks grow with
                    // y. Example: y = 4, 10, 10 gives 1, 2, 2.
                    if (innerLower.size() > 0) {
                        innerLower.toArray(edges);
                        Arrays.sort(edges, 0, innerLower.size(), ui);
                        int rank = 0;
                        double lastBendForX = -Double.MAX_VALUE;
                        for (int i = innerLower.size() - 1; i >= 0; i--) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getSourcePort(edge).yCoord;
                            if (pos != lastBendForX) {
                                lastBendForX = pos;
                                rank++;
                            }
                            upperOrder[edge.index()] = rank;
                        }
                    }

                    // Strong ports of no listed side: ranked by ascending x.
                    if (outerOutwards.size() > 0) {
                        outerOutwards.toArray(edges);
                        Arrays.sort(edges, 0, outerOutwards.size(), uc);
                        int rank = 0;
                        double lastBendIfX = -Double.MAX_VALUE;
                        for (int i = outerOutwards.size() - 1; i >= 0; i--) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getSourcePort(edge).xCoord;
                            if (pos != lastBendIfX) {
                                lastBendIfX = pos;
                                rank++;
                            }
                            upperOrder[edge.index()] = rank;
                        }
                    }
                    // North ports: ranked by descending x.
                    if (outerInwards.size() > 0) {
                        outerInwards.toArray(edges);
                        Arrays.sort(edges, 0, outerInwards.size(), uc);
                        int rank = 0;
                        double lastBendIfX = -Double.MAX_VALUE;
                        for (int i = 0; i < outerInwards.size(); i++) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getSourcePort(edge).xCoord;
                            if (pos != lastBendIfX) {
                                lastBendIfX = pos;
                                rank++;
                            }
                            upperOrder[edge.index()] = rank;
                        }
                    }
                }
            }

            if (l != null) {
                Comparator lc = new ValueComparator(false, true);
                Comparator li = new ValueComparator(false, false);
                lowerMarks = new int[graph.edgeCount()];
                lowerOrder = new int[graph.edgeCount()];

                // Same classification for in-edges at their target ports, with isSouth in place of
                // isNorth and the walk directions swapped for the east and west classes.
                for (y.slotmap.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    y.slotmap.Node n = nc.node();
                    innerUpper.clear();
                    innerLower.clear();
                    outerOutwards.clear();
                    outerInwards.clear();

                    for (y.slotmap.Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                        NumericValue v = (NumericValue)l.getObject(e);

                        if (v != null && v.isStrong()) {
                            if (v.isEast()) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_INNER;
                                innerUpper.add(e);
                            } else if (v.isWest()) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_LOWER_OUTER;
                                innerLower.add(e);
                            } else if (v.isSouth()) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_UPPER_OUTER;
                                outerInwards.add(e);
                            } else {
                                lowerMarks[e.index()] = LayerSequencer.MARK_NONE;
                                outerOutwards.add(e);
                            }
                        } else {
                            if (v == null) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_NONE;
                            } else if (v.isEast()) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_INNER;
                            } else if (v.isWest()) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_LOWER_OUTER;
                            } else if (v.isSouth()) {
                                lowerMarks[e.index()] = LayerSequencer.MARK_UPPER_OUTER;
                            } else {
                                lowerMarks[e.index()] = LayerSequencer.MARK_NONE;
                            }
                        }
                    }

                    // East target ports: walked from the end, so ranks grow with y.
                    if (innerUpper.size() > 0) {
                        innerUpper.toArray(edges);
                        Arrays.sort(edges, 0, innerUpper.size(), li);
                        int rank = 0;
                        double lastBendForX = -Double.MAX_VALUE;
                        for (int i = innerUpper.size() - 1; i >= 0; i--) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getTargetPort(edge).yCoord;
                            if (pos != lastBendForX) {
                                lastBendForX = pos;
                                rank++;
                            }
                            lowerOrder[edge.index()] = rank;
                        }
                    }

                    // West target ports: walked from the start, so ranks grow as y falls.
                    if (innerLower.size() > 0) {
                        innerLower.toArray(edges);
                        Arrays.sort(edges, 0, innerLower.size(), li);
                        int rank = 0;
                        double lastBendForX = -Double.MAX_VALUE;
                        for (int i = 0; i < innerLower.size(); i++) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getTargetPort(edge).yCoord;
                            if (pos != lastBendForX) {
                                lastBendForX = pos;
                                rank++;
                            }
                            lowerOrder[edge.index()] = rank;
                        }
                    }

                    // Other strong target ports: ranked by ascending x.
                    if (outerOutwards.size() > 0) {
                        outerOutwards.toArray(edges);
                        Arrays.sort(edges, 0, outerOutwards.size(), lc);
                        int rank = 0;
                        double lastBendIfX = -Double.MAX_VALUE;
                        for (int i = outerOutwards.size() - 1; i >= 0; i--) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getTargetPort(edge).xCoord;
                            if (pos != lastBendIfX) {
                                lastBendIfX = pos;
                                rank++;
                            }
                            lowerOrder[edge.index()] = rank;
                        }
                    }
                    // South target ports: ranked by descending x.
                    if (outerInwards.size() > 0) {
                        outerInwards.toArray(edges);
                        Arrays.sort(edges, 0, outerInwards.size(), lc);
                        int rank = 0;
                        double lastBendIfX = -Double.MAX_VALUE;
                        for (int i = 0; i < outerInwards.size(); i++) {
                            y.slotmap.Edge edge = edges[i];
                            double pos = graph.getTargetPort(edge).xCoord;
                            if (pos != lastBendIfX) {
                                lastBendIfX = pos;
                                rank++;
                            }
                            lowerOrder[edge.index()] = rank;
                        }
                    }
                }
            }
        }
    }

    /**
     * Restart limit read by computeRoutes and set by setMaxPasses.
     */
    private int maxPasses = 40;
}
