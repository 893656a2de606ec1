package app.layout.tracks;

import java.util.HashMap;

import app.graph.util.AbstractMapper;

/**
 Maps segment objects to arbitrary values.
 */
class SegmentMapping extends AbstractMapper {

    /**
     * An unset segment yields null from get.
     */
    private HashMap segmentValues = new HashMap();

    /** Standard constructor.
      */
    public SegmentMapping() {
    }

    /**
     Returns true if key is a segment.
     @param key the key to be tested.
     */
    public boolean accepts(Object key) {
        // Only this package's Segment and its subclasses, such as SegmentNode, are accepted.
        if (key instanceof Segment)
            return true;
        else
            return false;
    }

    /**
     Returns an arbitrary value for a given segment.
     @param key the segment of which a value to be returned.
     */
    public Object get(Object key) {
        return segmentValues.get(key);
    }

    /**
     Stores an arbitrary <code>value</code> for a given <code>segment</code>.
     @param segment the segment of which a value to be stored.
     @param value the value of <code>segment</code> to be stored.
     */
    public void putValue(Segment segment, Object value) {
        segmentValues.put(segment, value);
    }
}
