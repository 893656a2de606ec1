package y.view;

import java.awt.RenderingHints;

/**
 * Contains keys used with RenderingHints objects.
 */
public class e {
    
    /**
     * Rendering hint key that accepts Double values.
     * 
     * @see RenderingHints.Key
     */
    public static RenderingHints.Key a = new a_2();

    /**
     * Key value 6001 separates this key from others of the same class; only Double values are
     * accepted.
     */
    private static class a_2 extends RenderingHints.Key {

        a_2() {
            super(6001);
        }

        /* Determines whether the object is compatible with this key. */
        public boolean isCompatibleValue(Object v) {
            return v instanceof Double;
        }
    }
}
