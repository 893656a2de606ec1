/*
 * Node-typed face of CandidateList: the constructors fill the list from a cursor (optionally
 * filtered through a DataMap), from a single node or from an array. The accessors and the cursor
 * cast the list's untyped elements to Node, so every element put in must be a Node or those casts
 * throw.
 */
package y.slotmap;

/**
 * A CandidateList of nodes.
 */
public class NodeList2 extends CandidateList {
    public NodeList2() {
    }

    public NodeList2(NodeCursor cursor) {
        super(cursor);
    }

    public NodeList2(NodeCursor cursor, DataMap filter) {
        super(cursor, filter);
    }

    public NodeList2(Node v) {
        addLast(v);
    }

    public NodeList2(Node[] nodes) {
        super(nodes);
    }

    public NodeCursor nodes() {
        return new NodeListCursor();
    }

    public BendCursor cursor() {
        return nodes();
    }

    public Node firstNode() {
        return (Node) first();
    }

    public Node lastNode() {
        return (Node) last();
    }

    public Node popNode() {
        return (Node) pop();
    }

    public Node[] toNodeArray() {
        return (Node[]) toArray(new Node[size()]);
    }

    class NodeListCursor extends ListCursor implements NodeCursor {
        public Node current() {
            return (Node) super.current();
        }

        public Node node() {
            return (Node) super.current();
        }
    }
}
