package app.layout.orthogonal;

import java.util.ArrayList;
import java.util.Arrays;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;

/**
  The router that FlowRouter hands over to when the requested flow cannot
  reach the target: it sends as much of it as the chains let through, at
  minimum cost, along cheapest residual paths found without node potentials.
  Each edge of a chain has the chain's index as its capacity, the other
  edges none; chain groups and forward and back edges are not used.
*/
class FallbackRouter implements EdgeRouter {

  public int route(Graph2 graph, Node start, Node stop,
                   EdgeMap edgeWeights, EdgeMap flow,
                   int maxIterations,
                   ArrayList chains, ArrayList chainGroups,
                   EdgeMap forwardEdge, EdgeMap backEdge) {
    // Both arrays are indexed by edge index, so indices must run from 0 to edgeCount - 1.
    int[] residual = new int[graph.edgeCount()];
    int[] sent = new int[graph.edgeCount()];
    for (int i = 0; i < chains.size(); i++) {
      NodeChain chain = (NodeChain)chains.get(i);
      // An edge in several chains keeps the index of the last of them as its capacity.
      for (EdgeCursor ec = chain.nodeIterator(); ec.ok(); ec.next())
        residual[ec.edge().index()] = chain.getIndex();
    }
    int[] distance = new int[graph.nodeCount()];
    Edge[] predecessor = new Edge[graph.nodeCount()];
    int cost = 0;
    // left is the flow still to send. The loop ends once it is sent or stop can no longer be
    // reached.
    for (int left = maxIterations; left > 0; ) {
      // Bellman-Ford: forward edges with residual capacity, backward edges carrying flow
      Arrays.fill(distance, Integer.MAX_VALUE);
      Arrays.fill(predecessor, null);
      distance[start.index()] = 0;
      // At most nodeCount rounds, ending early once a round changes nothing. Backward edges have
      // negative cost, which is why Bellman-Ford is used.
      for (int round = 0, changed = 1; changed > 0 && round < graph.nodeCount(); round++) {
        changed = 0;
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          int s = e.source().index(), t = e.target().index(), w = edgeWeights.getInt(e);
          // The unreached check keeps the sum from overflowing Integer.MAX_VALUE.
          if (residual[e.index()] > 0 && distance[s] != Integer.MAX_VALUE && distance[s] + w < distance[t]) {
            distance[t] = distance[s] + w;
            predecessor[t] = e;
            changed = 1;
          }
          // Pushing back flow on e returns its weight, hence -w toward the source.
          if (sent[e.index()] > 0 && distance[t] != Integer.MAX_VALUE && distance[t] - w < distance[s]) {
            distance[s] = distance[t] - w;
            predecessor[s] = e;
            changed = 1;
          }
        }
      }
      // If stop is unreachable, the flow sent so far is all the chains let through.
      if (predecessor[stop.index()] == null)
        break;
      int augment = left;
      for (Node v = stop; v != start; ) {
        Edge e = predecessor[v.index()];
        // Arriving at e's target means e was used forward and its residual capacity bounds the
        // step; otherwise its sent flow does.
        augment = Math.min(augment, v == e.target() ? residual[e.index()] : sent[e.index()]);
        v = e.opposite(v);
      }
      for (Node v = stop; v != start; ) {
        Edge e = predecessor[v.index()];
        // Forward edges gain flow and lose capacity, and backward ones the reverse.
        int d = v == e.target() ? augment : -augment;
        residual[e.index()] -= d;
        sent[e.index()] += d;
        v = e.opposite(v);
      }
      // For example, 2 units on a path of cost 5 add 10.
      cost += augment * distance[stop.index()];
      left -= augment;
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      flow.setInt(ec.edge(), sent[ec.edge().index()]);
    return cost;
  }
}
