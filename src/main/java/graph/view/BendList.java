/*
 * Bends are kept in a candidate list, and bends() wraps its cursor as a BendCursor.
 */
package graph.view;

import y.slotmap.CandidateList;

/**
 * The bends of an edge realizer, in path order.
 */
public class BendList extends CandidateList {

    public BendList() {
        super();
    }

    public BendCursor bends() {
        final y.slotmap.BendCursor c = cursor();
        return new BendCursor() {
            public boolean ok() { return c.ok(); }
            public void next() { c.next(); }
            public void prev() { c.prev(); }
            public void toFirst() { c.toFirst(); }
            public void toLast() { c.toLast(); }
            public int size() { return c.size(); }
            public Object current() { return c.current(); }
            // This cast assumes that only Bend objects were added, and firstBend relies on the
            // same assumption.
            public Bend bend() { return (Bend) c.current(); }
        };
    }

    public Bend firstBend() {
        return (Bend) first();
    }
}
