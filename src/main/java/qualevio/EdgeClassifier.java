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
     * Every edge is reset to false first, so edges never handled below stay false. Each edge is
     * handled once, from whichever endpoint is polled first; border records this.
     */
    public static void markCriticalEdges(Graph2 g, EdgeMap marks)
    {
        EdgeCursor ec = g.edges();
        boolean[] border = new boolean[g.edgeCount()];
        int[] secondLow = new int[g.nodeCount()];
        int[] dfsNumbers = new int[g.nodeCount()];
        IntHeapQueue q = new IntHeapQueue(g);
        while(ec.valid()){
            marks.setBoolean(ec.getData(), false);
            ec.next();
        }

        NodeCursor nc = g.nodes();
        while(nc.valid()){
            Node n = nc.current();
            // Keys start at min(lowNumber, dfsNumber). The arrays are working copies, so the
            // nodes' own numbers are not altered.
            q.insert(n, Math.min(n.lowNumber(), n.dfsNumber()));
            dfsNumbers[n.index()] = n.dfsNumber();
            secondLow[n.index()] = n.lowNumber();
            nc.next();
        }
        while(!q.isEmpty2()){
            Node n = q.poll();
            int n_index = n.index();
            // When the copied low number is not below the copied DFS number, this node's unhandled
            // out-edges are marked; otherwise its unhandled in-edges are marked. Either way each
            // handled edge lowers a counter at the far endpoint.
            if(secondLow[n_index] >= dfsNumbers[n_index]){
                for(Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()){
                    //process the edges going out.
                    int e_index = e.index();
                    if(!border[e_index]){
                        //only if edge not visited.
                        Node nn = e.target();
                        int nn_index = nn.index();
                        // An out-edge lowers the target's low copy, and the key is refreshed so
                        // the queue order follows.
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
                        // An in-edge lowers the source's DFS copy instead.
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
     * Reset first so every edge ends with a value: true exactly when the source's topological
     * label is below the target's. Equal labels, as on a self loop, give false.
     */
    public static void  classifyEdges(Graph2 g, EdgeMap data){
        int[] seq = new int[g.nodeCount()];
        TopologicalSort.labelTopologically(g, seq);
        EdgeCursor eC = g.edges();
        while(eC.valid()) {
            Edge e = eC.getData();
            data.setBoolean(e,false);
            if(seq[e.source().index()] < seq[e.target().index()]){
                data.setBoolean(e ,true);
            }
            eC.next();
        }
    }

    public static EdgeList cycleEdges(Graph2 g, boolean directed){
        EdgeList cycle = new EdgeList();
        // Until a cycle is found, cycle holds the tree edges of the current DFS path: appended on
        // visit, dropped on finish.
        DfsVisitor v = new DfsVisitor() {
            boolean gotCycle = false;
            public void onEdgeVisit(Edge edge, Node src, boolean treeEdge) {
                if (!gotCycle){
                    // Reaching a node in the root's cluster closes a cycle; from then on gotCycle
                    // freezes the list.
                    if (clusters.find(src) == root)
                    {
                        gotCycle = true;
                        int count = cycle.size();
                        EdgeCursor ec = cycle.cursor();
                        // Leading edges that touch src neither as source nor as target are cut
                        // off.
                        for (ec.rewind(); ec.valid() && (ec.getData().source() != src) && (ec.getData().target() != src); )
                        {
                            ec.remove();
                            count--;
                        }
                        if(edge.isSelfLoop()){
                            // A self loop is a cycle by itself, so only it is returned.
                            cycle.clear();
                        }
                        else{
                            while (--count>0) cycle.removeLast();
                        }
                        cycle.addLast(edge);
                    }
                    else if (treeEdge) cycle.addLast(edge);
                }
            }
            public void onEdgeFinish(Edge edge, Node tgt) {
                if (!gotCycle) cycle.remove(cycle.last());
            }
        };
        v.setDirected(directed);
        v.visit(g);
        return cycle;
    }



}
