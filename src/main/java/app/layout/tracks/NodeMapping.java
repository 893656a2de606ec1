package app.layout.tracks;

import java.util.HashMap;

import app.graph.util.AbstractMapper;
import y.slotmap.Node;

/**
 * Maps nodes to arbitrary values.
 */
class NodeMapping extends AbstractMapper {

    /**
     * An unset node yields null from get.
     */
    private HashMap nodeValues = new HashMap();

    /** Standard constructor	*/
    public NodeMapping() {
    }

    /**
     * Returns true if key is a node.
     */
    public boolean accepts(Object key) {
        // Only Node instances are accepted as keys.
        if (key instanceof Node)
            return true;
        else
            return false;
    }

    /**
     * Returns an arbitrary value for a given node.
     */
    public Object get(Object key) {
        return nodeValues.get(key);
    }

    /**
     * Stores an arbitrary <code>value</code> for a given <code>node</code>.
     */
    public void putValue(Node node, Object value) {
        nodeValues.put(node, value);
    }
}
