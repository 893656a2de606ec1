package graph.view.hierarchy;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

/**
 * A node realizer whose bounds follow the bounds of the group's content.
 */
public interface AutoBoundsFeature {

    /**
     * Space added around the content bounds when the realizer resizes itself to fit.
     */
    Insets getAutoBoundsInsets();

    void setAutoBoundsInsets(Insets insets);

    boolean isAutoBoundsEnabled();

    void setAutoBoundsEnabled(boolean enabled);

    /** The smallest bounds the realizer may take; a negative width means no minimum. */
    Rectangle2D getMinimalAutoBounds();
}
