/*
 * Keeps edges in a CandidateList and hands them back typed as Edge. The accessors cast what the
 * inherited list methods return, and the inner cursor walks the list as an EdgeCursor.
 */
package y.slotmap;

/**
 * A CandidateList of edges.
 */
public class EdgeList extends CandidateList {
    public EdgeList() {
    }

    public EdgeList(Edge e) {
        addLast(e);
    }

    public EdgeList(EdgeCursor cursor) {
        super(cursor);
    }

    public EdgeList(EdgeCursor cursor, DataMap filter) {
        super(cursor, filter);
    }

    public EdgeCursor edges() {
        return new EdgeListCursor();
    }

    public BendCursor cursor() {
        return edges();
    }

    public Edge firstEdge() {
        return (Edge) first();
    }

    public Edge lastEdge() {
        return (Edge) last();
    }

    public Edge popEdge() {
        return (Edge) pop();
    }

    /**
     * Every accessor casts the inherited current(), so the cursor holds only Edge entries.
     */
    class EdgeListCursor extends ListCursor implements EdgeCursor {
        public Edge current() {
            return (Edge) super.current();
        }

        public Edge edge() {
            return (Edge) super.current();
        }

        public Edge getData() {
            return (Edge) super.current();
        }

        /**
         * begin and commit only move the cursor, by cyclicNext and cyclicPrev.
         */
        public void begin() {
            cyclicNext();
        }

        public void commit() {
            cyclicPrev();
        }
    }
}
