package y.f.k;

import java.util.Comparator;

import y.a.x;
import app.layout.j_2;

/**
 * Comparator over edges by the long__2 value of their h() nodes, largest first.
 */
class b
        implements Comparator
{

    //orders edges descending by long__2 of their h() nodes
    @Override
    public int compare(Object o1, Object o2)
    {
        x t1 = ((y.a.i)o1).h();
        x t2 = ((y.a.i)o2).h();

        j_2 graph = (j_2)t1.byte_();

        // Differences are scaled by 100 and cut to int, so values under 0.01 apart compare as
        // equal.
        return (int)(100.0 * (graph.long__2(t2) - graph.long__2(t1)));
    }
}
