package layout.tree;

import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

/**
 * Compares two edges by the center x-coordinate of their target nodes.
 */
public class NodeOrderComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        Node node1 = ((Edge) o1).target();
        Node node2 = ((Edge) o2).target();
        LayoutGraphAdapter layoutGraph = (LayoutGraphAdapter) node1.getGraph();

        // The difference is scaled by 100 and cut to an int, so centers less than 0.01 apart
        // compare equal; e.g. 10.004 against 10.0 gives 0.
        return (int)(100 * (layoutGraph.getCenterX(node1) - layoutGraph.getCenterX(node2)));
    }
}
