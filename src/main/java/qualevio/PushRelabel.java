package qualevio;

import app.graph.util.Stopwatch;
import y.slotmap.ArgumentError;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * Computes a maximum flow with a two-phase push-relabel algorithm that uses
 * global relabeling and the gap heuristic.
 * <p/>
 * The first phase pushes flow towards the sink, the second phase returns the
 * remaining excess to the source.
 */
/*package */class PushRelabel {

  private final static int infinity = 0x7FFFFFFF;
  /**
   * Stores the node objects.
   */
  private Node[] nodes;

  /**
   * Stores the edge objects.
   */
  private Edge[] arcs;

  /**
   * Stores the node labels d(v).
   */
  private int[] labels;

  /**
   * Stores the excess values e(v) of the nodes.
   */
  private int[] excess;

  /**
   * Stores the flow values per arc.
   */
  private int[] flow;

  /**
   * Stores the capacity values per arc.
   */
  private int[] capacity;

  /**
   * Stores the number of nodes with each label.
   */
  private int[] labelCount;

  /**
   * The counts of nodes n
   */
  private int nodeCount;

  /**
   * The number of arcs m.
   */
  private int arcCount;

  /**
   * The source node s
   */
  private Node source;

  /**
   * The sink node t
   */
  private Node sink;

  /**
   * Internal representation of the graph.
   */
  private Graph2 graph;

  /**
   * The actual phase in the algorithm.
   */
  private int phase;

  /**
   * The maximum label value for this MaxWlowComputer.
   */
  private int maxLabel;

  /**
   * The maximum capacity value for this MaxWlowComputer.
   */
  private int maxCapacity;

  /**
   * Used for managing a bucket for each label.
   */
  private NodeQueue buckets;

  /**
   * True if the bucket queue is created by this instance.
   */
  private boolean ownsBuckets;

  /**
   * Nodes that cannot reach the sink in the residual graph.
   */
  private NodeList2 reachable;

  /**
   * Memory reserved for a queue used in several computations.
   */
  private NodeList2 queue;

  /**
   * statistics of this MaxFlowComputer
   */
  private Stats stats;

  /**
   * true if this MaxFlowComputer has infinite edges use a special handling for
   * infinity edges
   */
  private boolean hasInfinite;

  /**
   * The amount of work we are willing to do between global relabels.
   */
  private int workStep;

  /**
   * The factor determining the amount of work we are willing to do between
   * global relabels.
   * <p/>
   * We use work step = factor * arcCount.
   */
  private int workFactor = 5;

  /**
   * The amount of work we are willing to do before the next global relabeling.
   */
  private int nextGlobalRelabel;

  public PushRelabel() {
    stats = new Stats();
    ownsBuckets = true;
  }

  public String getStatistics() {
    return stats.toString();
  }

  /**
   * Gets the work factor determining when global relabel happen.
   *
   * @see #setWorkFactor(int)
   */
  public int getWorkFactor() {
    return workFactor;
  }

  /**
   * Set the work factor determining when global relabel happen.
   *
   * @see #getWorkFactor()
   */
  public void setWorkFactor(int workFactor) {
    this.workFactor = workFactor;
  }

  void setBuckets(NodeQueue buckets) {
    ownsBuckets = false;
    this.buckets = buckets;
  }

  /**
   * @param source     the source node
   * @param sink       the sink node
   * @param capacityDP the capacity of each edge
   * @param flowDP     receives the flow of each edge
   * @return the maxFlow value
   */
  public int maxFlow(Graph2 g, Node source, Node sink,
                     DataMap capacityDP, EdgeMap flowDP) {
    stats.reset();
    // Rejected before any state is touched, so statistics and buckets keep their previous
    // contents.
    if (sink == source) {
      throw new ArgumentError("source == sink");
    }
    if (source.outDegree() == 0 || sink.inDegree() == 0) {
      // no flow can leave the source or enter the sink
      stats.recordTime();
      return 0;
    }

    initialize(g, source, sink, capacityDP);

    while (true) {

      // A null pop means no active node is left; in phase 1 this starts phase 2, in phase 2 the
      // result is complete.
      Node node = buckets.pop();

      if (node == null) {

        if (phase == 2) {
          // checking of the result
          if (!checkFlow()) {
            System.err.println("checkMaxFlow failed !");
          }

          // copy the flow to DataProvider flowDP
          for (int e = 0; e < arcCount; e++) {
            // The scaled value exceeds every finite capacity, so only arcs with infinite capacity
            // can carry exactly maxCapacity; those are reported as Integer.MAX_VALUE again.
            if (hasInfinite && flow[e] == maxCapacity) {
              flowDP.setInt(arcs[e], Integer.MAX_VALUE);
            } else {
              flowDP.setInt(arcs[e], flow[e]);
            }
          }
          stats.recordTime();
          int tIdx = sink.index();

          // A sink excess of at least the scaled value means the flow is unbounded, which is
          // reported as Integer.MAX_VALUE.
          if (hasInfinite && excess[tIdx] >= maxCapacity) {
            return Integer.MAX_VALUE;
          } else {
            return excess[tIdx];
          }
        }

        // no active nodes are left in phase 1: the minimum cut is reached,
        // start phase 2

        for (int n = 0; n < nodeCount; n++) {
          labels[n] = nodeCount;
        }
        // start BFS at sink
        relabelFromSink();

        // Nodes that were not reached from the sink get the maximum label.
        for (int i = 0; i < nodeCount; i++) {
          // relabelFromSource only relabels nodes labelled maxLabel, so unreached nodes are parked
          // there; the rest keep their sink distances.
          if (labels[i] == nodeCount) {
            reachable.add(nodes[i]);
            labels[i] = maxLabel;
          }
        }

        // call phase 2
        phase = 2;
        // Gives the parked nodes labels above nodeCount and queues the active ones, so phase 2
        // returns their excess towards the source.
        relabelFromSource();
        continue;
      }

      int idx = node.index();
      // The sink never pushes; its excess accumulates the flow value.
      if (node == sink) {
        continue;
      }
      // In phase 1 the label nodeCount marks nodes cut off from the sink; they are dropped here
      // and requeued by relabelFromSource in phase 2.
      if (labels[idx] == nodeCount && phase == 1) {
        continue;
      }
      // Works on a local copy of the excess, written back after both scans.
      int ex = excess[idx];
      int newLabel = labels[idx];
      // Lowest label among neighbours with residual capacity that were not pushed to; it drives
      // the relabel below.
      int minLabel = Integer.MAX_VALUE;

      // Nodes labelled nodeCount or higher cannot reach the sink, so only incoming flow is
      // cancelled for them.
      if (labels[idx] < nodeCount) {
        EdgeCursor adjEdges = node.outEdges();
        while (adjEdges.ok()) {
          stats.inspections++;
          Edge kante = adjEdges.getData();
          int tailArc = kante.index();
          int residuum = capacity[tailArc] - flow[tailArc];
          if (residuum == 0) {
            adjEdges.next();
            continue;
          }
          Node nachfolger = kante.target();
          int nachfolgerIdx = nachfolger.index();
          int nachfolgerLabel = labels[nachfolgerIdx];
          if (nachfolgerLabel < newLabel) {
            stats.pushes++;
            // A neighbour is queued only when it turns active, so no node is queued twice for one
            // activation.
            if (excess[nachfolgerIdx] == 0) {
              buckets.add(nachfolger, nachfolgerLabel);
            }
            // Stopping early leaves minLabel incomplete, which does not matter because a relabel
            // happens only while excess remains.
            if (ex <= residuum) {
              excess[nachfolgerIdx] += ex;
              flow[tailArc] += ex;
              ex = 0;
              break;
            } else {
              excess[nachfolgerIdx] += residuum;
              flow[tailArc] += residuum;
              ex -= residuum;
            }
          } else if (nachfolgerLabel < minLabel) {
            minLabel = nachfolgerLabel;
          }
          adjEdges.next();
        }
      }

      // push the remaining excess back over incoming arcs
      if (ex > 0) {

        EdgeCursor backEdges = node.inEdges();
        while (backEdges.ok()) {
          stats.inspections++;
          Edge kante = backEdges.getData();
          int headArc = kante.index();
          // Only arcs that carry flow can take excess back.
          if (flow[headArc] == 0) {
            backEdges.next();
            continue;
          }
          Node nachfolger = kante.source();
          int nachfolgerIdx = nachfolger.index();
          int nachfolgerLabel = labels[nachfolgerIdx];
          if (nachfolgerLabel < newLabel) {
            stats.pushes++;
            if (excess[nachfolgerIdx] == 0) {
              buckets.add(nachfolger, nachfolgerLabel);
            }
            if (ex <= flow[headArc]) {
              flow[headArc] -= ex;
              excess[nachfolgerIdx] += ex;
              ex = 0;
              break;
            } else {
              excess[nachfolgerIdx] += flow[headArc];
              ex -= flow[headArc];
              flow[headArc] = 0;
            }
          } else if (nachfolgerLabel < minLabel) {
            minLabel = nachfolgerLabel;
          }
          backEdges.next();
        }
      }

      excess[idx] = ex;
      // Work is counted in arc inspections. Example: 100 arcs with factor 5 give a global relabel
      // after every 500 inspections; below the threshold the node is relabelled locally.
      if (ex > 0) {
        // too much local work ?
        if (stats.inspections <= nextGlobalRelabel) {
          // =====> local relabel
          stats.relabels++;
          if (phase == 1) {
            // The count of the old label drops first. If other nodes still hold that label and the
            // new label minLabel + 1 stays below nodeCount, a plain relabel is done; otherwise the
            // node is lifted to nodeCount.
            if (--labelCount[newLabel] != 0 && minLabel < nodeCount - 1) {
              // relabel to one above the lowest neighbour label
              minLabel++;
              labels[idx] = minLabel;
              labelCount[minLabel]++;
              // The node still has excess, so it is requeued under its new label.
              buckets.insert(node, minLabel);
            } else {
              labels[idx] = nodeCount;
              if (minLabel < nodeCount) {
                // Gap Heuristic
                queue.add(node);
                while (!queue.isEmpty()) {
                  Node v = queue.popNode();
                  int vKnoten = v.index();
                  stats.gaps++;
                  EdgeCursor p3 = v.outEdges();
                  while (p3.ok()) {
                    Edge edge = p3.getData();
                    int idx2 = edge.index();
                    Node u = edge.target();
                    int w = u.index();
                    if (flow[idx2] < capacity[idx2] && labels[w] < nodeCount) {
                      queue.add(u);
                      labelCount[labels[w]]--;
                      labels[w] = nodeCount;
                    }
                    p3.next();
                  }
                  EdgeCursor p4 = v.inEdges();
                  while (p4.ok()) {
                    Edge edge = p4.getData();
                    int idx2 = edge.index();
                    Node u = edge.source();
                    int w = u.index();
                    if (flow[idx2] > 0 && labels[w] < nodeCount) {
                      queue.add(u);
                      labelCount[labels[w]]--;
                      labels[w] = nodeCount;
                    }
                    p4.next();
                  }
                }
              }

            }
          } else {
            // Phase 2 keeps no label counts and no gap handling; the node goes one above its
            // lowest non-admissible neighbour.
            minLabel++;
            labels[idx] = minLabel;
            buckets.insert(node, minLabel);
          }
        } else {
          // global relabelling
          nextGlobalRelabel += workStep;
          stats.globalRelabels++;
          // The queue is emptied because the relabel below reinserts every active node it reaches.
          buckets.clear();
          if (phase == 1) {
            for (int n = 0; n < nodeCount; n++) {
              labels[n] = nodeCount;
            }
            relabelFromSink();
            // If no active node can reach the sink, phase 2 starts at once with the same steps as
            // when the queue runs empty.
            if (buckets.isEmpty()) {
              // call phase 2
              for (int i = 0; i < nodeCount; i++) {
                if (labels[i] == nodeCount) {
                  reachable.add(nodes[i]);
                  labels[i] = maxLabel;
                }
              }
              phase = 2;
              relabelFromSource();
            }
          } else {
            // Only nodes cut off from the sink are reset to maxLabel; nodes that reach the sink
            // keep their labels and are not revisited.
            NodeCursor it = reachable.nodes();
            while (it.ok()) {
              labels[it.node().index()] = maxLabel;
              it.next();
            }
            relabelFromSource();
          }
        }
      }
    }
  }

  /**
   * @param source     the source node
   * @param sink       the sink node
   * @param capacityDP the capacity of each edge
   */
  private void initialize(Graph2 g, Node source, Node sink,
                          DataMap capacityDP) {

    graph = g;
    this.source = source;
    this.sink = sink;

    nodeCount = graph.nodeCount();
    arcCount = graph.edgeCount();
    // Phase 1 uses labels 0..nodeCount, with nodeCount meaning cut off, and phase 2 uses
    // nodeCount+1..maxLabel. Example: 10 nodes give maxLabel 19.
    maxLabel = 2 * nodeCount - 1; // Max Lable Value
    phase = 1;

    // All per-node and per-arc arrays are indexed by index(), so indices must be dense from zero.
    nodes = graph.getNodeArray();
    arcs = new Edge[arcCount];
    labels = new int[nodeCount];
    excess = new int[nodeCount];
    flow = new int[arcCount];
    capacity = new int[arcCount];

    // new bucket data structure
    if (ownsBuckets) {
      // A queue supplied by setBuckets is reused as is and must accept labels up to maxLabel.
      buckets = new BucketPriorityQueue(maxLabel);
    }

    queue = new NodeList2();
    reachable = new NodeList2();

    // Computed per call, so setWorkFactor takes effect on the next maxFlow.
    workStep = workFactor * arcCount;
    nextGlobalRelabel = workStep;

    // compute initial flow
    maxCapacity = 0;
    hasInfinite = false;
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge edge = ec.getData();
      int aIdx = edge.index();
      int cap = capacityDP.getInt(edge);
      if (cap < 0) {
        throw new ArgumentError("found negative capacity");
      }
      // Integer.MAX_VALUE marks an unbounded arc and is kept out of maxCapacity.
      if (cap == Integer.MAX_VALUE) {
        hasInfinite = true;
      } else if (cap > maxCapacity) {
        maxCapacity = cap;
      }
      arcs[aIdx] = edge;
      capacity[aIdx] = cap;
      ec.next();
    }
    if (hasInfinite) {
      // use a special scaling for infinite values
      maxCapacity = maxCapacity * arcCount + 1;
      if (maxCapacity < 0) {
        //check for Integer-Overflow by infinity scaling
        throw new RuntimeException(
            "MaxFlow Error:  Integer-Overflow by infinity scaling!");
      }
      // scale all infinite values
      for (int i = 0; i < arcCount; i++) {
        if (capacity[i] == Integer.MAX_VALUE) {
          capacity[i] = maxCapacity;
        }
      }
    }

    // check for Integer-Overflow
    if ((Integer.MAX_VALUE / this.source.outDegree()) < maxCapacity) {
      // Only a warning: the source emits up to outDegree * maxCapacity, and the computation goes
      // on either way.
      System.err.println("Warning: Integer-Overflow possible!");
    }

    // saturate Source arcs
    EdgeCursor forw = this.source.outEdges();
    while (forw.ok()) {
      Edge edge = forw.getData();
      int aIdx = edge.index();
      int cap = capacity[aIdx];
      // Zero-capacity arcs would create no excess and are skipped.
      if (cap == 0) {
        forw.next();
        continue;
      }
      // Every source arc starts saturated; the source excess becomes minus the total pushed.
      flow[aIdx] = cap;
      excess[edge.target().index()] += cap;
      excess[this.source.index()] -= cap;
      forw.next();
    }

    // Labels of nodeCount count as unvisited in relabelFromSink, so they must be reset before each
    // call.
    for (int i = 0; i < nodeCount; i++) {
      labels[i] = nodeCount;
    }
    // Sets exact sink distances, rebuilds labelCount and queues every active node that reaches the
    // sink.
    relabelFromSink();
  }

  /**
   * computes the exact distance t => node v in the residual graph.
   */
  private void relabelFromSink() {
    // start BFS at sink-node
    queue.add(sink);
    labels[sink.index()] = 0;
    // Counts are rebuilt from scratch on every sink relabel.
    labelCount = new int[nodeCount];
    labelCount[0] = 1;

    while (!queue.isEmpty()) {
      Node node = queue.popNode();
      int idx = node.index();
      int newLabel = labels[idx] + 1;

      EdgeCursor forw = node.outEdges();
      while (forw.ok()) {
        Edge edge = forw.getData();
        int aIdx = edge.index();
        // An out-arc node->u gives u a residual path to node only by cancelling its flow.
        if (flow[aIdx] == 0) {
          forw.next();
          continue;
        }
        Node u = edge.target();
        int idxU = u.index();
        if (labels[idxU] >= nodeCount) {
          labels[idxU] = newLabel;
          queue.add(u);
          labelCount[newLabel]++;
          if (excess[idxU] > 0) {
            // Only active nodes are queued; the sink gets label 0 but is never inserted.
            buckets.insert(u, newLabel);
          }
        }
        forw.next();
      }
      EdgeCursor backW = node.inEdges();
      while (backW.ok()) {
        Edge edge = backW.getData();
        int aIdx = edge.index();
        // An in-arc u->node is residual while it is not saturated.
        if (capacity[aIdx] == flow[aIdx]) {
          backW.next();
          continue;
        }
        Node u = edge.source();
        int idxU = u.index();
        if (labels[idxU] >= nodeCount) {
          labels[idxU] = newLabel;
          queue.add(u);
          labelCount[newLabel]++;
          if (excess[idxU] > 0) {
            buckets.insert(u, newLabel);
          }
        }
        backW.next();
      }
    }
  }

  /**
   * ****************    Minimum Cut    ******************
   * <p/>
   * This relabel gives all nodes carrying the maximum label their BFS distance
   * from the source over arcs with flow, offset by nodeCount. Called at the
   * beginning of the second phase of the preflow push and at each global
   * relabel during that phase.
   */
  private void relabelFromSource() {
    // start BFS at source-node
    queue.add(source);
    // Labels become nodeCount plus the number of flow-carrying arcs from the source. Example: two
    // arcs away gives nodeCount + 2.
    labels[source.index()] = nodeCount;

    while (!queue.isEmpty()) {
      Node node = queue.popNode();
      int idx = node.index();
      int newLabel = labels[idx] + 1;

      EdgeCursor forw = node.outEdges();
      while (forw.ok()) {
        Edge edge = forw.getData();
        int aIdx = edge.index();
        if (flow[aIdx] == 0) {
          forw.next();
          continue;
        }
        Node u = edge.target();
        int idxU = u.index();
        // Only nodes parked at maxLabel are relabelled, so each is visited at most once per call.
        if (labels[idxU] == maxLabel) {
          labels[idxU] = newLabel;
          // update bucket
          if (excess[idxU] > 0) {
            buckets.insert(u, newLabel);
          }
          queue.add(u);
        }
        forw.next();
      }
    }
  }

  /**
   * ****************    Korrektheitstests    ******************
   */

  /**
   * This test checks, if the maxFlow function has computed the maximum flow and
   * not something different.
   *
   * @return true, if the flow is correct.
   */
  private boolean checkFlow() {
    // Balances are rebuilt from the flows alone, independent of the excess array.
    int[] ex = new int[nodeCount];
    for (int i = 0; i < arcCount; i++) {
      if (flow[i] < 0 || flow[i] > capacity[i]) {
        System.err.println("checkMaxFlow: found wrong flow value!");
        return false;
      }
      int tailIdx = arcs[i].source().index();
      int headIdx = arcs[i].target().index();
      ex[tailIdx] -= flow[i];
      ex[headIdx] += flow[i];
    }
    for (int n = 0; n < nodeCount; n++) {
      // Source and sink are the only nodes allowed a nonzero balance.
      if (nodes[n] == source || nodes[n] == sink) {
        continue;
      }
      if (ex[n] != 0) {
        System.err.println("checkMaxFlow: found wrong excess!");
        return false;
      }
    }
    // the sink must not be reachable from the source in the residual graph
    boolean[] mark = new boolean[nodeCount];
    // A residual search from the source; reaching the sink would mean the flow is not maximal.
    NodeList2 q = new NodeList2();
    q.add(source);
    mark[source.index()] = true;
    while (!q.isEmpty()) {
      Node node = q.popNode();
      int idx = node.index();
      EdgeCursor forw = node.outEdges();
      while (forw.ok()) {
        Edge edge = forw.getData();
        int aIdx = edge.index();
        Node u = edge.target();
        int idxU = u.index();
        if (flow[aIdx] < capacity[aIdx] && !mark[idxU]) {
          mark[idxU] = true;
          q.add(u);
        }
        forw.next();
      }
      EdgeCursor backW = node.inEdges();
      while (backW.ok()) {
        Edge edge = backW.getData();
        int aIdx = edge.index();
        Node u = edge.source();
        int idxU = u.index();
        if (flow[aIdx] > 0 && !mark[idxU]) {
          mark[idxU] = true;
          q.add(u);
        }
        backW.next();
      }
    }
    if (mark[sink.index()]) {
      System.err.println("checkMaxFlow: t reachable from s!");
      return false;
    }
    return true;
  }

  /**
   * An inner class implementing statistics for a MaxFlowComputer.
   * <p/>
   * The method {@link PushRelabel.Stats#toString()} returns a {@link
   * String} with information reflecting the different "aspects" of
   * the push relabel algorithm.
   */
  public class Stats {
    private Stopwatch timer;
    private String elapsed;
    int relabels;
    int pushes;
    int inspections;
    int globalRelabels;
    int gaps;

    public Stats() {
      timer = new Stopwatch();
    }

    public void reset() {
      relabels = 0;
      pushes = 0;
      inspections = 0;
      globalRelabels = 0;
      gaps = 0;
      // Stays "0" until recordTime is called.
      elapsed = "0";
      timer.start();
      timer.reset();
    }

    public void recordTime() {
      elapsed = timer.toString();
    }


    /**
     * Returns a {@link String} with information reflecting the different
     * "aspects" of the push relabel algorithm.
     * <p/>
     * Currently this contains runtime, "pushes", "inspections",
     * "relabels", "global relabels" and "gaps".
     */
    public String toString() {
      return "\nMaxFlow-Statistics:" +
          "\n   " + "Time: " + elapsed +
          "\n   " + "Pushes: " + pushes +
          "\n   " + "Inspections: " + inspections +
          "\n   " + "Relabels: " + relabels +
          "\n   " + "GlobalRelabels: " + globalRelabels +
          "\n   " + "Gaps: " + gaps;
    }

  }

}
