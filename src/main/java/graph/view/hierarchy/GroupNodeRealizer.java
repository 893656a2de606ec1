package graph.view.hierarchy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import graph.view.AbstractNodeView;
import graph.view.Graph2D;
import graph.view.Label;
import graph.view.ShapeNodeRealizer;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * The realizer of a group node (open) or folder node (closed). Its state label in the upper left
 * corner shows whether the group is open; auto bounds keep an open group around its content.
 */
public class GroupNodeRealizer extends ShapeNodeRealizer implements AutoBoundsFeature {

    /** The icon of the state label: a box with a minus (open group) or a plus (closed group). */
    public static final Icon STATE_ICON = new StateIcon(false);
    /**
     * Same box as STATE_ICON, with a vertical stroke added to make a plus.
     */
    private static final Icon CLOSED_STATE_ICON = new StateIcon(true);

    private boolean groupClosed;
    private boolean autoBoundsEnabled = true;
    private Insets autoBoundsInsets = new Insets(15, 15, 15, 15);
    private Insets borderInsets = new Insets(0, 0, 0, 0);
    private Label stateLabel;
    /**
     * Set by the first encloseChildren call; it is not copied, so every copy starts unattached.
     */
    private boolean attached;

    public GroupNodeRealizer() {
        super();
        initStateLabel();
    }

    public GroupNodeRealizer(AbstractNodeView r) {
        super(r);
        if (r instanceof GroupNodeRealizer) {
            GroupNodeRealizer g = (GroupNodeRealizer) r;
            groupClosed = g.groupClosed;
            autoBoundsEnabled = g.autoBoundsEnabled;
            // The insets are cloned so that the copy and the original never share a mutable
            // Insets.
            autoBoundsInsets = (Insets) g.autoBoundsInsets.clone();
            borderInsets = (Insets) g.borderInsets.clone();
        }
        // Runs after groupClosed is copied, so the icon matches the copied state.
        initStateLabel();
    }

    private void initStateLabel() {
        stateLabel = new Label() {
            // The label is pinned to the node's upper-left corner whenever its location is
            // recalculated.
            public void calculateLocation() {
                setLocation(GroupNodeRealizer.this.getX(), GroupNodeRealizer.this.getY());
            }
        };
        stateLabel.setIcon(groupClosed ? CLOSED_STATE_ICON : STATE_ICON);
        stateLabel.setOwner(this);
    }

    public AbstractNodeView copyInto(AbstractNodeView r) {
        return new GroupNodeRealizer(r);
    }

    public void setGroupClosed(boolean closed) {
        this.groupClosed = closed;
        stateLabel.setIcon(closed ? CLOSED_STATE_ICON : STATE_ICON);
    }

    /** The label holding the open/closed icon in the upper left corner. */
    public Label getStateLabel() {
        return stateLabel;
    }

    public Insets getAutoBoundsInsets() {
        return autoBoundsInsets;
    }

    /** With auto bounds on, an open group with members is set around them, grown by these insets. */
    public void setAutoBoundsInsets(Insets insets) {
        // The object is stored as given; changing it later does not refit the group until another
        // setter calls fitToContent.
        this.autoBoundsInsets = insets;
        fitToContent();
    }

    public Insets getBorderInsets() {
        return borderInsets;
    }

    public void setBorderInsets(Insets insets) {
        this.borderInsets = insets;
    }

    public boolean isAutoBoundsEnabled() {
        return autoBoundsEnabled;
    }

    public void setAutoBoundsEnabled(boolean enabled) {
        this.autoBoundsEnabled = enabled;
        fitToContent();
    }

    /**
     * With auto bounds on, an open group with members takes their bounds grown by the auto bounds
     * insets.
     */
    private void fitToContent() {
        // Does nothing when auto bounds are off or there is no content, so the current bounds
        // stay.
        Rectangle2D r = autoBoundsEnabled ? getContentBounds() : null;
        if (r != null) {
            Insets i = autoBoundsInsets;
            // Example: content at (100, 100) sized 50 x 20 with insets of 15 gives bounds (85, 85)
            // sized 80 x 50.
            setBounds(r.getX() - i.left, r.getY() - i.top, r.getWidth() + i.left + i.right,
                      r.getHeight() + i.top + i.bottom);
        }
    }

    /** The union of the members' bounds of an open group, or null. */
    private Rectangle2D getContentBounds() {
        Node v = getNode();
        HierarchyManager hm = v == null ? null : HierarchyManager.findManager(v.getGraph());
        // Returns null with no hierarchy manager, for a node that is not grouped, or for a closed
        // group, which has a subgraph.
        if (hm == null || !hm.isGrouped(v) || hm.hasSubgraph(v)) {
            return null;
        }
        Rectangle2D r = null;
        for (NodeCursor nc = hm.getChildNodes(v); nc.ok(); nc.next()) {
            Rectangle2D b = ((Graph2D) v.getGraph()).getRealizer(nc.node()).getBounds();
            // Starts from the first member's bounds; a group with no members gives null.
            r = r == null ? b : r.createUnion(b);
        }
        return r;
    }

    /** The members' bounds; without members, room for the state icon and the first label. */
    public Rectangle2D getMinimalAutoBounds() {
        Rectangle2D r = getContentBounds();
        if (r != null) {
            return r;
        }
        // Example: the 13-pixel icon beside a first label 40 wide gives a minimum of 53 x 13 or
        // taller. A first label must exist.
        double w = STATE_ICON.getIconWidth() + getFirstLabel().getWidth();
        double h = Math.max(STATE_ICON.getIconHeight(), getFirstLabel().getHeight());
        return new Rectangle2D.Double(getX(), getY(), w, h);
    }

    /**
     * When first set on a node, with auto bounds on, an open group whose bounds do not enclose its
     * children is set around them; set again (undo, redo), it keeps the bounds it had.
     */
    public void encloseChildren() {
        // Only the first call looks at the content; later calls set attached again and keep the
        // current bounds.
        Rectangle2D content = autoBoundsEnabled && !attached ? getContentBounds() : null;
        attached = true;
        // The group is moved only if it does not already enclose its members.
        if (content != null && !getBounds().contains(content)) {
            fitToContent();
        }
    }

    protected void paintShape(Graphics2D g) {
        super.paintShape(g);
        // The state label is painted after the shape, so the icon stays visible on top of the
        // fill.
        stateLabel.paint(g);
    }

    /**
     * Keeps the open/closed state of the group realizers in step with the hierarchy: after a node
     * became a group or a folder, its realizer shows the matching state.
     */
    public static class StateChangeListener implements HierarchyChangeListener {
        public void onHierarchyChanged(HierarchyEvent evt) {
            if (evt.getPayload() instanceof Node) {
                Node v = (Node) evt.getPayload();
                // Only nodes whose graph is a Graph2D have realizers to update.
                if (v.getGraph() instanceof Graph2D) {
                    AbstractNodeView r = ((Graph2D) v.getGraph()).getRealizer(v);
                    if (r instanceof GroupNodeRealizer) {
                        ((GroupNodeRealizer) r).setGroupClosed(evt.getManager().hasSubgraph(v));
                    }
                }
            }
        }
    }

    private static class StateIcon implements Icon {
        private final boolean closed;

        StateIcon(boolean closed) {
            this.closed = closed;
        }

        public int getIconWidth() {
            return 13;
        }

        public int getIconHeight() {
            return 13;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.white);
            // A 10 x 10 box inset by 1 in the 13 x 13 icon, with a horizontal bar at y + 6; a
            // closed group adds the vertical bar.
            g.fillRect(x + 1, y + 1, 10, 10);
            g.setColor(Color.black);
            g.drawRect(x + 1, y + 1, 10, 10);
            g.drawLine(x + 3, y + 6, x + 9, y + 6);
            if (closed) {
                g.drawLine(x + 6, y + 3, x + 6, y + 9);
            }
        }
    }
}
