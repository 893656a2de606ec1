package graph.view.hierarchy;

import graph.view.EditMode;
import graph.view.InteractiveMouseHandler;
import graph.view.ViewContext;

/**
 * Edit mode for graphs with a {@link HierarchyManager}: its sub modes keep group nodes around
 * their content (auto bounds), select group nodes only when fully enclosed and connect edges to
 * group nodes only at their border.
 */
public class HierarchyEditMode extends EditMode {

    public HierarchyEditMode() {
        super();
    }

    public HierarchyEditMode(ViewContext context) {
        super(context);
    }

    /** Resizing keeps the enclosing groups around their content. */
    protected InteractiveMouseHandler createNodeMode() {
        return new AutoBoundsMode();
    }

    /** Moving the selection keeps the enclosing groups around their content. */
    protected InteractiveMouseHandler createCreationMode() {
        return new AutoBoundsSelectionMode();
    }

    /** Edge creation that treats the inside of group nodes as empty space. */
    protected InteractiveMouseHandler createBendMode() {
        return new HierarchyHitMode();
    }

    /** The selection box selects group nodes only when it encloses them. */
    protected InteractiveMouseHandler createLabelMode() {
        return new HierarchyBounds();
    }
}
