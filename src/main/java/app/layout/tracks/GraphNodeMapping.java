package app.layout.tracks;

import java.util.HashMap;

import app.graph.util.AbstractMapper;

/**
 Maps path segment objects to arbitrary values.
 */
class GraphNodeMapping extends AbstractMapper {

    /**
     * Keys are app.path.Segment objects, not this package's Segment class.
     */
    private HashMap graphNodeValues = new HashMap();

    public GraphNodeMapping() {
    }

    /**
     Returns true if key is a path segment.
     @param key the key to be tested.
     */
    public boolean accepts(Object key) {
        // The check uses the fully qualified type to avoid this package's Segment class.
        if (key instanceof app.path.Segment)
            return true;
        else
            return false;
    }

    /**
     Returns an arbitrary value for a given path segment.
     @param key the segment of which a value to be returned.
     */
    public Object get(Object key) {
        return graphNodeValues.get(key);
    }

    /**
     Stores an arbitrary <code>value</code> for a given <code>segment</code>.
     @param segment the segment of which a value to be stored.
     @param value the value of <code>segment</code> to be stored.
     */
    public void putValue(app.path.Segment segment, Object value) {
        graphNodeValues.put(segment, value);
    }
}
