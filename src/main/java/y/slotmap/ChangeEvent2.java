package y.slotmap;

import java.util.EventObject;

/**
 * A change of a graph, sent to its ChangeListener2s. The data is the node or edge concerned, the
 * moved NodeList2 for the subgraph types, and null for PRE_EVENT and POST_EVENT, which bracket a
 * group of changes.
 */
public class ChangeEvent2 extends EventObject {
    /**
     * The codes run from 0 to 13 without gaps; each PRE_ and POST_ pair carries the same node or
     * edge around one change.
     */
    public static final byte NODE_CREATION = 0;
    public static final byte EDGE_CREATION = 1;
    public static final byte PRE_NODE_REMOVAL = 2;
    public static final byte POST_NODE_REMOVAL = 3;
    public static final byte PRE_EDGE_REMOVAL = 4;
    public static final byte POST_EDGE_REMOVAL = 5;
    public static final byte NODE_REINSERTION = 6;
    public static final byte EDGE_REINSERTION = 7;
    public static final byte PRE_EDGE_CHANGE = 8;
    public static final byte POST_EDGE_CHANGE = 9;
    public static final byte SUBGRAPH_INSERTION = 10;
    public static final byte SUBGRAPH_REMOVAL = 11;
    public static final byte PRE_EVENT = 12;
    public static final byte POST_EVENT = 13;

    private byte type;
    private Object data;

    public ChangeEvent2(Graph2 graph, byte type, Object data) {
        super(graph);
        this.type = type;
        this.data = data;
    }

    public byte getType() {
        return this.type;
    }

    public Graph2 getGraph() {
        // The source is always the Graph2 given to the constructor.
        return (Graph2) getSource();
    }

    public Object getData() {
        return this.data;
    }
}
