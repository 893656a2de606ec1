/*
 * Declares two tree-edge operations, routing a subtree's edges and building a SubtreeShape from an
 * anchor, plus six byte constants from -2 to 3.
 */
package layout.tree;

import y.slotmap.DataMap;
import y.slotmap.Bends;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

public interface EdgeRouter
{

    byte for_ = -2;

    byte do_ = -1;

    byte a = 0;

    byte int_ = 1;

    byte new_ = 2;

    byte if_ = 3;

    void routeEdge(Node subtree, Bends anchorPort);

    SubtreeShape createEdgeLayout(DataMap root, DataMap parent, LayoutGraphAdapter graph, Node anchorPort,
            byte anchorType);

}
