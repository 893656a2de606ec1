package graph.view;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class ensures re-entrancy for rendering hints on the Graphics object.
 */
public final class RenderHintManager {
    /**
     * Shared scratch buffers. They are static and unsynchronized, so they are only usable from one
     * thread.
     */
    public static float[] scratchFloats = new float[2];
    public static float[] matrixValues = new float[6];
    public static double[] scratchDoubles = new double[2];
    public static Point2D scratchPoint = new Point2D.Double();
    public static AffineTransform scratchTransform = new AffineTransform();
    public final static double EPSILON = 0.000001;

    /**
     * We keep track of the depth of the graphics objects that are encountered
     * using a map.
     */
    private final static Map hintMap = new WeakHashMap();
    private static Graphics2D currentGraphics;
    private static int depth;

    private RenderHintManager() {
    }

    /**
     * Enable antialiasing for the specified graphics object.
     */
    public static void enableAntialias(Graphics2D g) {
        // On a switch of Graphics object, the depth of the previous one is saved, and the new
        // one's depth is restored, starting at 0 when none was saved.
        if (g != currentGraphics) {
            if (currentGraphics != null) {
                // save the depth
                if (depth != 0) {
                    // A depth of zero is not stored, since a missing entry already reads as 0.
                    hintMap.put(currentGraphics, new Integer(depth));
                }
            }
            currentGraphics = g;
            // fetch the depth
            Integer depth2 = (Integer) hintMap.get(g);
            depth = depth2 != null ? depth2.intValue() : 0;
        }
        // Calls nest: each enable must be matched by one disable on the same Graphics before
        // antialiasing is turned off.
        depth++;
        // set the hint if we are now above zero
        if (depth > 0) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    /**
     * Decrements the anti-aliasing depth for the specified graphics object.
     */
    public static void disableAntialias(Graphics2D g) {
        // Switches the tracked Graphics object in the same way as enableAntialias.
        if (g != currentGraphics) {
            if (currentGraphics != null) {
                // save the depth
                if (depth != 0) {
                    hintMap.put(currentGraphics, new Integer(depth));
                }
            }
            currentGraphics = g;
            // fetch the depth
            Integer depth2 = (Integer) hintMap.get(g);
            depth = depth2 != null ? depth2.intValue() : 0;
        }
        depth--;
        // clear the hint if we are now at or below zero
        if (depth <= 0) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }
}
