/*
 * Keeps each edge's label placements as a mutable list and carries them along as edges change in
 * the LayoutContext it listens to after init. reserveBendSlots asks the edge router to reserve one
 * bend per placement. While it runs, transferBends turns placements into sized bend nodes, and
 * applyBends later copies those nodes' positions back into the placements. commit disposes both
 * maps and unregisters the listener, so it comes last.
 */
package layout.edgeports;

import java.util.ArrayList;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.layout.LabelPlacement;
import app.layout.LayoutGraphAdapter;
import taldelin.LayoutContext;
import taldelin.NodeRef;
import y.layout.taldelin.Port;

public class EdgeBendStore implements Port {
    protected GraphSource edgeRouter;
    protected LayoutContext graph;
    protected LayoutGraphAdapter layoutGraph;
    /**
     * Per edge, an ArrayList of LabelPlacement objects; edges without placements have no entry,
     * and copyBends or mergeBends can leave one list shared by several edges.
     */
    protected EdgeMap bendLists;
    /**
     * Per bend node made by duplicateBends, its LabelPlacement; applyBends reads it.
     */
    protected NodeMap edgeBends;
    /**
     * True only during reserveBendSlots, where it makes transferBends duplicate instead of copy.
     */
    protected boolean restoring = false;

    public void init(LayoutContext lc, DataMap labelPlacements) {
        this.graph = lc;
        LayoutGraphAdapter g = (LayoutGraphAdapter) lc.getGraph();
        this.layoutGraph = g;
        this.bendLists = g.createEdgeMap();
        this.edgeBends = g.createNodeMap();

        Edge e;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            e = ec.edge();
            // A fresh ArrayList is built so mergeBends can append to it without touching the given
            // arrays.
            LabelPlacement[] placements = (LabelPlacement[]) labelPlacements.get(e);
            if (placements != null) {
                ArrayList list = new ArrayList(placements.length);

                for (int i = 0; i < placements.length; ++i) {
                    list.add(placements[i]);
                }

                this.bendLists.set(e, list);
            }
        }

        lc.addListener(this);
    }

    public void setEdgeRouter(GraphSource edgeRouter) {
        this.edgeRouter = edgeRouter;
    }

    public void commit() {
        this.layoutGraph.disposeEdgeMap(this.bendLists);
        this.layoutGraph.disposeNodeMap(this.edgeBends);
        this.graph.removeListener(this);
    }

    public void reserveBendSlots() {
        this.restoring = true;
        Edge[] edges = this.layoutGraph.getEdgeArray();

        for (int i = 0; i < edges.length; ++i) {
            Edge e = edges[i];
            // Temporary edges, and edges with a missing or empty list, reserve nothing.
            if (!this.graph.isTemporary(e)) {
                ArrayList L = (ArrayList) this.bendLists.get(e);
                if (L != null) {
                    int size = L.size();
                    if (size != 0) {
                        this.edgeRouter.reserveBends(e, size);
                    }
                }
            }
        }

        this.restoring = false;
    }

    public void applyBends() {
        NodeCursor nc;
        Node v;
        LabelPlacement lp;
        for (nc = this.layoutGraph.nodes(); nc.ok(); nc.next()) {
            v = nc.node();
            lp = (LabelPlacement) this.edgeBends.get(v);
            if (lp != null) {
                // Only nodes mapped by duplicateBends carry a placement, and the router is
                // notified for each one moved.
                lp.setLocation(this.layoutGraph.getX(v), this.layoutGraph.getY(v));
                this.edgeRouter.nodeMoved(v);
            }
        }

    }

    public void transferBends(Edge source, Edge[] newEdges) {
        if (this.restoring) {
            this.duplicateBends(source, newEdges);
        } else {
            this.copyBends(source, newEdges);
        }

    }

    public void copyBends(Edge sourceEdge, Edge[] newEdges) {
        // The list is handed over as the same object, not copied; with three new edges it lands on
        // newEdges[2].
        ArrayList L = (ArrayList) this.bendLists.get(sourceEdge);
        if (L == null) {
            return;
        }

        // only the last of the new edges takes over the list
        Edge e = newEdges[0 + newEdges.length - 1];
        this.bendLists.set(e, L);
    }

    public void duplicateBends(Edge sourceEdge, Edge[] newEdges) {
        ArrayList L = (ArrayList) this.bendLists.get(sourceEdge);

        // Expects a list and at least one new edge per placement; placement i marks the source of
        // newEdges[i] as a bend node. Example: a 10 by 6 placement gives a 20 by 6 node on a
        // horizontal edge, 10 by 12 otherwise.
        for (int i = 0; i < L.size(); ++i) {
            Node v = newEdges[i].source();
            this.graph.markBendNode(v);
            LabelPlacement lp = (LabelPlacement) L.get(i);
            this.edgeBends.set(v, lp);
            if (this.edgeRouter.getDirection(sourceEdge).isHorizontal()) {
                this.layoutGraph.setSize(v, 2.0D * lp.getWidth(), lp.getHeight());
            } else {
                this.layoutGraph.setSize(v, lp.getWidth(), 2.0D * lp.getHeight());
            }
        }

    }

    public void mergeBends(Edge[] sourceEdges, Edge targetEdge) {
        ArrayList L = null;

        // The first non-null list is reused and extended, so lists [a] and [b, c] turn the first
        // edge's list into [a, b, c]; with no lists at all targetEdge gets null.
        for (int i = 0; i < sourceEdges.length; ++i) {
            ArrayList LS = (ArrayList) this.bendLists.get(sourceEdges[i]);
            if (LS != null) {
                if (L == null) {
                    L = LS;
                } else {
                    L.addAll(LS);
                }
            }
        }

        this.bendLists.set(targetEdge, L);
    }

    public void onPrepare(Edge e, NodeRef[] halfEdge, NodeRef[] bends) {
    }

    public void onFinish(Edge e, NodeRef[] halfEdge, NodeRef[] bends) {
    }
}
