package layout.hierarchic.sequencing;

import app.layout.LayoutGraphAdapter;
import y.slotmap.NodeMap;

/**
 * The step of the hierarchic layout that splits every edge spanning more than one layer into a
 * chain of dummy nodes, one on each layer in between, and later joins each chain back into its
 * edge, the places of the dummy nodes becoming its bends.
 */
public interface EdgeRouteStage {
   /** Splits the long edges; ranks gets the layer of each dummy node, edgeOf its edge. */
   void insertBends(LayoutGraphAdapter graph, NodeMap ranks, NodeMap edgeOf);

   /** Joins the chains back into their edges and removes the dummy nodes. */
   void restoreEdges(LayoutGraphAdapter graph, NodeMap ranks, NodeMap edgeOf);
}
