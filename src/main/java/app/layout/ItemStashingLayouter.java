package app.layout;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * A {@link DelegatingLayouter} that hides unselected nodes and every edge whose source or
 * target node is not selected while the next layouter runs, and restores them afterwards.
 * The selection is read from the data map registered under {@link Layouter#selectedNodesKey}.
 */
public class ItemStashingLayouter extends DelegatingLayouter {
    /**
     * Despite the names, this list holds detached edges and stashedEdges holds detached nodes.
     */
    EdgeList stashedNodes;
    NodeList2 stashedEdges;

    /**
     * Create an instance of this layouter that delegates to a given layouter implementation.
     *
     * @param next the layouter to delegate to. This parameter can be <code>null</code>
     */
    public ItemStashingLayouter(Layouter next) {
        this();
        setNext(next);
    }

    /**
     * Create an instance of this layouter that does not have a next layouter specified.
     * @see #setNext(Layouter)
     */
    public ItemStashingLayouter() {
        stashedNodes = new EdgeList();
        stashedEdges = new NodeList2();
    }

    /**
     * Nothing happens without a next layouter. Items are stashed only for the length of the
     * delegated layout.
     */
    public void doLayout(LayoutGraphAdapter graph) {
        if(getNext() != null) {
            stashUnplacedItems(graph);
            layoutNext(graph);
            restoreStashedItems(graph);
        }
    }

    /**
     * Stashes and restores around the query so the graph is left as it was found.
     */
    public boolean canLayout(LayoutGraphAdapter graph)  {
        if(getNext() != null) {
            boolean result;

            stashUnplacedItems(graph);
            result = getNext().canLayout(graph);
            restoreStashedItems(graph);
            return result;
       } else
        return true;
    }

    /**
     * Edges are detached before nodes, so each edge with an unselected end leaves while both of
     * its ends are still present. Without a selection map nothing is hidden.
     */
    private void stashUnplacedItems(Graph2 graph) {
        Edge e;
        Node n;
        DataMap map = graph.getDataProvider(Layouter.SELECTED_NODES);

        if(map != null) {
            EdgeCursor ec = graph.edges();
            while(ec.ok()) {
                e = ec.getData();
                // An edge is kept only when both of its ends are selected.
                if(!map.getBoolean(e.source()) || !map.getBoolean(e.target())) {
                    stashedNodes.add(e);
                    graph.hideEdge(e);
                }
                ec.next();
            }
            NodeCursor nc = graph.nodes();
            while(nc.ok()) {
                n = nc.node();
                if(!map.getBoolean(n)) {
                    stashedEdges.add(n);
                    graph.hideNode(n);
                }
                nc.next();
            }

        }
    }

    /**
     * Nodes are restored before edges, because an edge needs both of its ends present.
     */
    private void restoreStashedItems(Graph2 graph) {
        while(!stashedEdges.isEmpty())
            graph.unhideNode(stashedEdges.popNode());
        while(!stashedNodes.isEmpty())
            graph.unhideEdge(stashedNodes.popEdge());
    }

}
