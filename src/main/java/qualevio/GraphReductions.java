package qualevio;

import app.graph.util.DataMaps;
import y.slotmap.ArgumentError;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * Graph transformations on acyclic graphs.
 */
public class GraphReductions {
    /**
     * When removed is null, the hidden edges go to a throwaway list. Edges are hidden rather than
     * removed.
     */
    private static void removeCrossEdges(Graph2 graph, EdgeList removed) {
        EdgeList buff = removed != null ? removed : new EdgeList();

        // We are only interested in the DFS number and component number
        int[] dfsNumbers = new int[graph.nodeCount()];
        int[] compNumbers = new int[graph.nodeCount()];
        Port dfsr = new Port() {
            protected void finishNode(Node v, int dfsnum, int cnum) {
                dfsNumbers[v.index()] = dfsnum;
                compNumbers[v.index()] = cnum;
            }
        };
        dfsr.setDirected(true);
        dfsr.start(graph);

        //Cross edges connect nodes whose dfs and component numbers are
        //ordered inversely.
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.getData();
            int src = e.source().index();
            int tgt = e.target().index();
            // Example: src visited 7th and tgt 3rd, with src in component 1 and tgt in component
            // 2, so the edge is hidden.
            if (dfsNumbers[src] > dfsNumbers[tgt] && compNumbers[src] < compNumbers[tgt]) {
                buff.add(e);
                graph.hideEdge(e);

            }
        }
    }


    private static boolean breakCycles(Graph2 graph) {
        // Splits the topologically ordered nodes into chains and replaces
        // all edges of the graph by the edges along these chains.
        int[] seq = topologicalNumbers(graph); //get the compatible topological ordering.
        // seq is nodeIndexBound long, so this is false only for a graph without node slots. A
        // cyclic graph throws in topologicalNumbers instead.
        if (seq.length == 0) return false;

        NodeList2 sperOrdered = NodeOrderings.listByNumbers(graph,seq);
        CandidateList chainList = new CandidateList();
        decomposeChains(sperOrdered, chainList);
        NodeList2[] chains = new NodeList2[chainList.size()];
        chainList.toArray(chains);
        // All edges go first, so the chain edges added next are the only ones left.
        EdgeCursor ec = graph.edges();
        while(ec.ok()) {
            Edge e = ec.getData();
            graph.removeEdge(e);
            ec.next();
        }

        for(int x = 0;x < chains.length;x++) {
            NodeCursor nc = chains[x].nodes();
            // Chains are never empty, because decomposeChains starts each one with a node. A chain
            // of k nodes gets k-1 edges, in chain order.
            Node i = nc.current();
            nc.next();
            while(nc.ok()) {
                Node j = i;
                i = nc.current();
                graph.createEdge(j, i);
                nc.next();
            }
        }
        return true;
    }


    public static void makeTransitiveClosure(Graph2 g)
    // pre: g is acyclic
    // post: g is modified, s.t. it contains an edge between any two
    // nodes x,y for which there was a path from x to y before
    // modification
    {
        addTransitiveEdges(g, null);
        return;
    }

    public static void addTransitiveEdges(Graph2 graph, EdgeList transArcs)
    // pre: g is acyclic
    // g is transformed into its transitive closure and a list of
    // all edges that get added during the transformation, is
    // filled in edgeList (if specified).
    {
        /* Strategy:

		   i) Create a topological numbering of the nodes and split them into chains.
		   ii) Compute for every node and every chain the reachability level, i.e. the
		   lowest number of a node in that chain that can be reached from the node.
		   iii) Add an arc from each node to every node of a chain whose number is at least
		   that level, unless the arc already exists.

		*/

        int[] seq = topologicalNumbers(graph); //get the compatible topological ordering.


        //Split the graph into chains and topological labelling for calculating reachability levels
        NodeList2 sperOrdered = NodeOrderings.listByNumbers(graph,seq);
        CandidateList chainList = new CandidateList();
        decomposeChains(sperOrdered, chainList);
        NodeList2[] chains = new NodeList2[chainList.size()];
        chainList.toArray(chains);

        //After having split the graph into chains, compute the reachability levels
        //for every node in a chain to all other chains.
        NodeList2 sperOrdered2 = NodeOrderings.listByNumbers(graph,seq);
        // decomposeChains emptied sperOrdered, hence the second ordered list.
        int[][] reach = computeReachLevels(chains, sperOrdered2, seq);

        for(NodeCursor cn = graph.nodes();cn.ok(); cn.next()){
            Node u = cn.current();
            int luLevel = seq[u.index()];
            for(int c = 0; c<chains.length; c++) {
                for (NodeCursor chainNodes = chains[c].nodes(); chainNodes.ok(); chainNodes.next()) {
                    //traverse through nodes in each chain.
                    Node chainNode = chainNodes.current();
                    // reach[c][x] is the lowest topological number in chain c reachable from the
                    // node numbered x. Chain edges run in increasing order, so every chain node at
                    // or above it is reachable. Integer.MAX_VALUE marks an unreachable chain and
                    // never passes.
                    if(reach[c][luLevel] <= seq[chainNode.index()]) {
                        //chainNode is reachable from u: create an edge between the two nodes.
                        //catch self loops and existing links.
                        if(u == chainNode) continue;
                        // Existing edges are skipped, so transArcs receives only the edges created
                        // here.
                        if(!(graph.containsEdge(u,chainNode))) {
                            Edge e = graph.createEdge(u, chainNode);
                            if(transArcs != null) transArcs.add(e);
                        }
                    }
                }
            }
        }
    }


    public static void reduceTransitively(Graph2 g)
    //pre: g is acyclic
    //post: g is modified in the sense that it will be transitively reduced.
    {
        transitiveReduction(g, null);
        return;
    }

    public static void transitiveReduction(Graph2 g, EdgeList transArcs)
    // pre: g is an acyclic graph
    // if transArcs is specified, the transitive edges get collected in it,
    // otherwise they get removed from g.
    {
        int[] seq = topologicalNumbers(g);
        Node[] ordered =NodeOrderings.listByNumbers(g,seq).toNodeArray();
        //matrix of reachability.
        int numNodes = seq.length;
        // Quadratic in node slots: 10,000 slots need 100 million entries per matrix.
        boolean[][] reach = new boolean[numNodes][numNodes];
        boolean[] marks = new boolean[numNodes];
        // Rows are filled from the last topological number down, so the rows of all successors (j
        // > i) are complete when row i reads them.
        for(int i = numNodes -1; i > -1; i--) {
            //initialise the row to have no nodes. All the same value of false.
            for(int j = 0; j < numNodes; j++) reach[i][j] = false;
            reach[i][i] = true;
            marks[i] = true;
            Node n_i = ordered[i];
            EdgeCursor e = n_i.outEdges();
            while(e.ok()) {
                Node xj = e.getData().target();
                int j  = seq[xj.index()];
                // A marked j was already merged into row i together with its reachable set, so it
                // is skipped.
                if(!marks[j]) {
                    for(int u = j; u < numNodes; u++) {
                        if((reach[j][u]) && (!marks[u])) {
                            marks[u] = true;
                            reach[i][u] = true;
                        }
                    }
                }
                e.next();
            }
            e = n_i.outEdges();
            while(e.ok()) {
                Node xj = e.getData().target();
                int j  = seq[xj.index()];
                // The edge to j is transitive when some node strictly between i and j is reachable
                // from i and reaches j.
                for(int u = i+1; u < j; u++) {
                    if(reach[i][u] && reach[u][j]) {
                        if(transArcs != null) {
                            for(Edge ee = n_i.firstOutEdge(); ee != null; ee = ee.nextOutEdge()){
                                if(ee.target() == xj) transArcs.add(ee);
                            }
                        }
                        else {
                            // All edges from n_i to xj go, parallel ones included.
                            Edge ee;
                            while((ee = n_i.getEdgeTo(xj)) != null) g.removeEdge(ee);
                        }
                        break;
                    }
                }
                e.next();
            }

            // Clears only the marks set for row i, so the next row starts with none set and no
            // full sweep is needed.
            for(int c = i; c < numNodes; c++) {
                if(reach[i][c]) marks[c] = false;
            }
        }

        return;
    }

    // HELPER METHODS FOR REDUCTIONS


    private static void decomposeChains(NodeList2 orderedNodes, CandidateList chainList)
    //decomposes orderedNodes into chains: i.e: each chain in order. This is an
    //NodeList2 where every node is connected to the next one. Then
    //add each chain to chainList (CandidateList)
    {
        // Greedy: each chain starts at the first remaining node and appends every later node that
        // the chain end has an edge to. orderedNodes ends empty, and each node lands in exactly
        // one chain.
        while(!orderedNodes.isEmpty()) {
            NodeList2 chain = new NodeList2();
            Node atChainEnd = orderedNodes.firstNode();
            orderedNodes.remove(atChainEnd);
            chain.add(atChainEnd);
            for(NodeCursor nc = orderedNodes.nodes(); nc.ok(); nc.next()) {
                //Looks forward along the nodes to see if there is a connected node
                //further down the node list.
                Node n = nc.current();
                if(atChainEnd.getEdgeTo(n) != null) {
                    //there is an edge going to the found node further down the
                    //sequence of nodes. Add this to the chain.
                    orderedNodes.remove(n);
                    chain.add(n);
                    atChainEnd = n;
                }
            }
            chainList.add(chain);
        }
    }


    private static int[][] computeReachLevels(NodeList2[] chains, NodeList2 ordered, int[] seq)
    //computes the lowest reachable topological number from each node in ordered to all chains.
    //ordered is the topologically ordered list of nodes.
    //seq is the topological label array.
    {
        //chain index of every topological number.
        int[] chainInfo = new int[seq.length];
        // chainInfo maps a topological number to its chain index.
        for(int c = 0; c < chains.length; c++) {
            for(NodeCursor nc = chains[c].nodes(); nc.ok(); nc.next()) {
                //mark for every node what chain index it has.
                chainInfo[seq[nc.current().index()]] = c;
            }
        }
        int[][] reach = new int[chains.length][chainInfo.length];
        for(int i = 0; i < chains.length; i++) {
            for(int j = 0; j < chainInfo.length; j++) reach[i][j] = Integer.MAX_VALUE;
        }

        // work from the last ordered node back to the first:
        NodeCursor cn = ordered.nodes();
        // Reverse topological order, so every target's row is final before it is merged.
        cn.toLast();

        while(cn.ok()) {
            //this goes from the highest number to lowest number as assigned by ordered traversal.
            int luLevel = seq[cn.current().index()];
            for(EdgeCursor te = cn.current().outEdges(); te.ok(); te.next()) {
                //for all nodes that are connected to current node:
                Node targNode = te.getData().target();
                int targLevel = seq[targNode.index()];
                if(targLevel <= reach[chainInfo[targLevel]][targLevel]) {
                    for(int c = 0; c < chains.length; c++)
                        reach[c][luLevel] = Math.min(reach[c][luLevel],reach[c][targLevel]);
                }
            }
            // A node reaches its own chain at its own number. This is set after merging so that it
            // wins. Example: chain 0 holds numbers 1, 4, 6; if node 1 has an edge to 4,
            // reach[0][1] ends at 1, not 4.
            reach[chainInfo[luLevel]][luLevel] = luLevel;
            cn.prev();
        }
        return reach;
    }

    private static int[] topologicalNumbers(Graph2 g) {
        int[] seq = new int[g.nodeCount()];
        if(!NodeOrderings.topologicalNumbering(g,seq)) throw new ArgumentError("Graph must be acyclic for this operation");
        // Side effect: g gets a data provider under key null that compares by these labels. Arrays
        // are indexed by node.index(), hence nodeIndexBound.
        g.addDataProvider(null, DataMaps.fromInts(seq));
        return seq;
    }



}
