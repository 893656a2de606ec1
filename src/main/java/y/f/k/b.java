/*
 * Sorts edges so that targets with a larger centre Y come first.
 */
package y.f.k;

import java.util.Comparator;

import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

class b
        implements Comparator
{

    //orders edges descending by long__2 of their h() nodes
    @Override
    public int compare(Object o1, Object o2)
    {
        Node t1 = ((y.slotmap.Edge)o1).target();
        Node t2 = ((y.slotmap.Edge)o2).target();

        LayoutGraphAdapter graph = (LayoutGraphAdapter)t1.getGraph();

        // The difference is scaled and truncated, so centres 50.004 and 50.0 give (int)0.4 = 0 and
        // tie.
        return (int)(100.0 * (graph.getCenterY(t2) - graph.getCenterY(t1)));
    }
}
