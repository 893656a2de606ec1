/*
 * Computes boolean edge labellings and edge lists over a Graph2. One method is a greedy pass that
 * marks, at each node, the side with fewer remaining edges. Another compares the endpoint numbers
 * produced by NodeOrderings.topologicalNumbering. The third runs a Port traversal that keeps the
 * current path and cuts out the first cycle it meets. The three static methods share no state;
 * each allocates its own arrays indexed by node or edge index, so every index must lie below the
 * matching count.
 */
package qualevio;

import app.graph.queue.IntHeapQueue;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class EdgeClassifier
{

    /**
     * Marks a set of edges chosen node by node: when a node is polled, all its unprocessed edges
     * are consumed, and only those on its smaller side are marked, with out-edges chosen on a tie.
     * For example, a node with 3 remaining in-edges and 1 out-edge gets that out-edge marked,
     * while a node with 0 in and 2 out marks nothing and just consumes its out-edges.
     */
    public static void markCriticalEdges(Graph2 g, EdgeMap marks)
    {
        EdgeCursor ec = g.edges();
        // border flags edges already consumed, so each edge is handled and counted down exactly
        // once, by whichever endpoint is polled first.
        boolean[] border = new boolean[g.edgeCount()];
        int[] secondLow = new int[g.nodeCount()];
        int[] dfsNumbers = new int[g.nodeCount()];
        IntHeapQueue q = new IntHeapQueue(g);
        while(ec.ok()){
            // Every edge starts unmarked, so edges that are never marked end up false.
            marks.setBoolean(ec.getData(), false);
            ec.next();
        }

        NodeCursor nc = g.nodes();
        while(nc.ok()){
            Node n = nc.current();
            q.insert(n, Math.min(n.inDegree(), n.outDegree()));
            // dfsNumbers holds a node's remaining out-edge count and secondLow its remaining
            // in-edge count; the queue key is kept equal to the smaller of the two.
            dfsNumbers[n.index()] = n.outDegree();
            secondLow[n.index()] = n.inDegree();
            nc.next();
        }
        while(!q.isEmpty2()){
            Node n = q.poll();
            int n_index = n.index();
            // In-count at least out-count: out-edges are marked and in-edges only consumed.
            if(secondLow[n_index] >= dfsNumbers[n_index]){
                for(Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()){
                    //process the edges going out.
                    int e_index = e.index();
                    if(!border[e_index]){
                        //only if edge not visited.
                        Node nn = e.target();
                        int nn_index = nn.index();
                        // Consuming an out-edge lowers the target's in count; nn is still queued,
                        // because once a node is polled all its edges are consumed and border
                        // skips them.
                        secondLow[nn_index] -= 1;
                        marks.setBoolean(e, true);
                        q.updateKey(nn, Math.min(secondLow[nn_index], dfsNumbers[nn_index]));
                        border[e_index] = true;
                    }
                }
                for(Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()){
                    //process the edges going in.
                    int e_index = e.index();
                    if(!border[e_index]){
                        //only if edge not visited
                        Node nn = e.source();
                        int nn_index = nn.index();
                        // Consuming an in-edge lowers its source's out count, and the source's key
                        // is refreshed to match.
                        dfsNumbers[nn_index] -= 1;
                        q.updateKey(nn, Math.min(secondLow[nn_index],dfsNumbers[nn_index]));
                        border[e_index] = true;
                    }
                }
            }
            else{
                for(Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()){
                    //process the edges going out.
                    int e_index = e.index();
                    if(!border[e_index]){
                        //only if edge not visited.
                        Node nn = e.target();
                        int nn_index = nn.index();
                        secondLow[nn_index] -= 1;
                        q.updateKey(nn, Math.min(secondLow[nn_index],dfsNumbers[nn_index]));
                        border[e_index] = true;
                    }
                }
                // Here the in count is below the out count, so in-edges are marked and out-edges
                // only consumed.
                for(Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()){
                    //process the edges going in.
                    int e_index = e.index();
                    if(!border[e_index]){
                        //only if edge not visited
                        Node nn = e.source();
                        int nn_index = nn.index();
                        dfsNumbers[nn_index] -= 1;
                        marks.setBoolean(e, true);
                        q.updateKey(nn, Math.min(secondLow[nn_index],dfsNumbers[nn_index]));
                        border[e_index] = true;
                    }
                }
            }
        }
        return;
    }

    /**
     * Sets each edge true exactly when its source's number is smaller than its target's; for
     * example, numbers 2 then 5 give true, and 5 then 2 give false.
     */
    public static void  classifyEdges(Graph2 g, EdgeMap data){
        int[] seq = new int[g.nodeCount()];
        NodeOrderings.topologicalNumbering(g, seq);
        EdgeCursor eC = g.edges();
        while(eC.ok()) {
            Edge e = eC.getData();
            data.setBoolean(e,false);
            if(seq[e.source().index()] < seq[e.target().index()]){
                data.setBoolean(e ,true);
            }
            eC.next();
        }
    }

    /**
     * Collects the edges of the first cycle met during a Port traversal of g; directed is passed
     * straight to that traversal.
     */
    public static EdgeList cycleEdges(Graph2 g, boolean directed){
        EdgeList cycle = new EdgeList();
        Port v = new Port() {
            boolean gotCycle = false;
            // Until a cycle is found, cycle holds the tree edges of the current path: tree edges
            // are appended here and postTraverse drops the last one.
            protected void traverseEdge(Edge edge, Node src, boolean treeEdge) {
                if (!gotCycle){
                    // Reaching a node on the current path closes a cycle; from then on gotCycle
                    // freezes the list.
                    if (isActive(src))
                    {
                        gotCycle = true;
                        int count = cycle.size();
                        EdgeCursor ec = cycle.edges();
                        // Drops edges while the first remaining one doesn't touch src, leaving the
                        // stretch of path from src onward; count tracks how many are left.
                        for (ec.toFirst(); ec.ok() && (ec.getData().source() != src) && (ec.getData().target() != src); )
                        {
                            cycle.popEdge(); ec.toFirst();
                            count--;
                        }
                        // A self-loop by itself forms the whole cycle.
                        if(edge.isSelfLoop()){
                            cycle.clear();
                        }
                        else{
                            // The path edge into src goes too, unless src is the path's first node.
                            if (count > 1 && (((Edge) cycle.elementAt(1)).source() == src || ((Edge) cycle.elementAt(1)).target() == src)) cycle.popEdge();
                        }
                        // The edge that reached src closes the cycle.
                        cycle.addLast(edge);
                    }
                    else if (treeEdge) cycle.addLast(edge);
                }
            }
            protected void postTraverse(Edge edge, Node tgt) {
                if (!gotCycle) cycle.remove(cycle.last());
            }
        };
        v.setDirected(directed);
        v.start(g);
        return cycle;
    }



}
