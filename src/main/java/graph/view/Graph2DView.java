package graph.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import app.animation.AnimationEvent;
import app.animation.AnimationListener;
import app.animation.Animator;

/**
 * The Swing component that shows a {@link Graph2D}: a canvas painted through a {@link GraphPainter}
 * at a zoom and view point, with scroll bars laid out by {@link ScrollPanelLayout}, the view modes
 * as the canvas's mouse handlers, drawables painted over the graph and a background renderer.
 * World coordinates map to the canvas as <code>(world - viewPoint) * zoom</code>.
 */
public class Graph2DView extends JComponent implements View, ViewContext, AnimationListener {

    private Graph2D graph;
    private final ViewCanvas canvas;
    private final JScrollBar verticalBar;
    private final JScrollBar horizontalBar;
    private final ScrollPanelLayout layout;

    private double zoom = 1.0;
    private double viewX;
    private double viewY;
    private double paintDetailThreshold = 0.3;
    private int verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
    private int horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    private boolean hideScrollBars;
    /**
     * True while refreshScrollState sets the bars. The scroll listener then ignores the events it
     * causes, which would otherwise feed the truncated bar values back into the view point.
     */
    private boolean adjusting;

    private GraphPainter painter = new GraphPainter2();
    private ArrowPainter backgroundRenderer;
    private final ArrayList drawables = new ArrayList();

    private boolean gridEnabled;
    private double gridSize = 10;

    private int paintMode;
    private JTextComponent labelEditor;
    private Rectangle2D selectionBox;
    /** The world area shown at the last refreshScrollState. */
    private Rectangle2D shownArea;

    public Graph2DView() {
        this(new Graph2D());
    }

    public Graph2DView(Graph2D graph) {
        layout = new ScrollPanelLayout();
        setLayout(layout);
        canvas = new ViewCanvas(this);
        verticalBar = new JScrollBar(JScrollBar.VERTICAL);
        horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
        add(canvas, "CANVAS");
        add(verticalBar, ScrollPaneConstants.VERTICAL_SCROLLBAR);
        add(horizontalBar, ScrollPaneConstants.HORIZONTAL_SCROLLBAR);
        AdjustmentListener scroller = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (!adjusting) {
                    // Bar values are canvas pixels, so they are divided by the zoom to give world
                    // units. For example, at zoom 2 a value of 300 gives a view point of 150.
                    setViewPoint(horizontalBar.getValue() / zoom, verticalBar.getValue() / zoom);
                    updateView();
                }
            }
        };
        verticalBar.addAdjustmentListener(scroller);
        horizontalBar.addAdjustmentListener(scroller);
        backgroundRenderer = new BaseRealizer(this);
        setPreferredSize(new Dimension(400, 300));
        // Comes last because setGraph2D calls updateView, which needs the canvas, the bars and the
        // layout.
        setGraph2D(graph);
    }

    // ---- model

    public Graph2D getGraph2D() {
        return graph;
    }

    /**
     * Shows <code>graph</code>, whose current view stays the first view it got; tells the property
     * listeners with a "Graph2D" change.
     */
    public void setGraph2D(Graph2D graph) {
        Graph2D old = this.graph;
        // The old graph drops this view. graph must not be null.
        if (old != null) {
            old.removeView(this);
        }
        this.graph = graph;
        graph.addView(this);
        firePropertyChange("Graph2D", old, graph);
        updateView();
    }

    public void refresh() {
        updateView();
    }

    /** Repaints on every frame of an animation that runs on this view. */
    public void handle(AnimationEvent event) {
        updateView();
    }

    public Frame getFrame() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return w instanceof Frame ? (Frame) w : null;
    }

    public Component getComponent() {
        return this;
    }

    /** A view is its own context: modes built from it work on it. */
    public View createViewFactory() {
        return this;
    }

    /** The view of this context never changes, so the handler is never called. */
    public void addCallback(Callback handler) {
    }

    // ---- painting

    public JComponent getCanvasComponent() {
        return canvas;
    }

    public Dimension getCanvasSize() {
        return canvas.getSize();
    }

    public GraphPainter getPainter() {
        return painter;
    }

    public ArrowPainter getBackgroundRenderer() {
        return backgroundRenderer;
    }

    public void setBackgroundRenderer(ArrowPainter renderer) {
        this.backgroundRenderer = renderer;
    }

    /** Below this zoom the graph is painted in the quick (sloppy) pass. */
    public void setPaintDetailThreshold(double threshold) {
        this.paintDetailThreshold = threshold;
    }

    public void addDrawable(CandidateSet d) {
        drawables.add(d);
    }

    public void removeDrawable(CandidateSet d) {
        drawables.remove(d);
    }

    /** 2 paints the selection box over the graph, 0 does not. */
    public void setPaintMode(int mode) {
        this.paintMode = mode;
    }

    public void setSelectionBox(Rectangle2D box) {
        this.selectionBox = box;
    }

    /** Repaints the view and brings the scroll bars up to date. */
    public void updateView() {
        repaintView();
    }

    /** Not overridable: fitting and zooming from a subclass's updateView must not call back into it. */
    private void repaintView() {
        // Revalidates only when the layout reports a change in the scroll bars' state.
        if (layout.scrollBarStateChanged(this)) {
            revalidate();
        }
        refreshScrollState();
        repaint();
    }

    /**
     * Paints what the canvas shows, at this view's zoom and view point, into <code>g</code> in
     * canvas coordinates.
     */
    public void paintVisibleContent(Graphics2D g) {
        // A copy of the graphics, so the transform and hint do not reach the caller's Graphics; it
        // is disposed even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.transform(getWorldTransform());
            g2.setColor(Color.black);
            paintContent(g2);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Paints the background, the graph and the drawables into <code>g</code>, which must be set up
     * in world coordinates.
     */
    public void paintContent(Graphics2D g) {
        if (backgroundRenderer != null) {
            backgroundRenderer.drawArrow(g, 0, 0, canvas.getWidth(), canvas.getHeight());
        }
        if (graph != null) {
            // At exactly the threshold the full pass is used.
            if (zoom < paintDetailThreshold) {
                painter.paintForeground(g, graph);
            } else {
                painter.paintBackground(g, graph);
            }
        }
        paintDecorations(g);
    }

    /** Paints the drawables and, in paint mode 2, the selection box. */
    public void paintDecorations(Graphics2D g) {
        for (int i = 0; i < drawables.size(); i++) {
            ((CandidateSet) drawables.get(i)).paint(g);
        }
        if (paintMode == 2 && selectionBox != null) {
            Color c = g.getColor();
            g.setColor(Color.darkGray);
            // A box dragged up or left has a negative width or height. Rebuilding it from its
            // diagonal gives a positive size: x=50 with width -20 becomes 30 to 50.
            g.draw(normalized(selectionBox));
            g.setColor(c);
        }
    }

    private static Rectangle2D normalized(Rectangle2D r) {
        Rectangle2D.Double n = new Rectangle2D.Double();
        n.setFrameFromDiagonal(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
        return n;
    }

    AffineTransform getWorldTransform() {
        // Scale, then translate, so a world point p maps to (p - view) * zoom. For example, at
        // zoom 2 with viewX 100, world x 130 maps to canvas x 60.
        AffineTransform t = AffineTransform.getScaleInstance(zoom, zoom);
        t.translate(-viewX, -viewY);
        return t;
    }

    // ---- zoom and position

    public double getZoom() {
        return zoom;
    }

    /** Sets the zoom; the world point in the middle of the canvas stays there. */
    public void setZoom(double zoom) {
        // A zero or negative zoom is ignored. The centre is read before the zoom changes. Nothing
        // is repainted here.
        if (zoom > 0) {
            Point2D center = getCenter();
            this.zoom = zoom;
            setCenter(center.getX(), center.getY());
        }
    }

    /**
     * Sets the zoom and moves the view so that <code>center</code> is in the middle; with
     * <code>animated</code> the change runs as a {@link ZoomAnimation} in a background thread.
     */
    public void zoomTo(final double zoom, final Point2D center, boolean animated) {
        if (animated) {
            // The animation runs on its own thread, and this call returns at once.
            new Thread() {
                public void run() {
                    new Animator().run2(new ZoomAnimation(Graph2DView.this, zoom, center));
                }
            }.start();
        } else {
            // setZoom keeps the old centre; setCenter then moves it to the given point.
            setZoom(zoom);
            setCenter(center.getX(), center.getY());
            updateView();
        }
    }

    /** The upper left corner of the canvas in world coordinates. */
    public Point getViewPoint() {
        // floor, not a cast, so negative values round down: -0.5 gives -1.
        return new Point((int) Math.floor(viewX), (int) Math.floor(viewY));
    }

    public void setViewPoint(double x, double y) {
        this.viewX = x;
        this.viewY = y;
    }

    /** The world point shown in the middle of the canvas. */
    public Point2D getCenter() {
        // For example, a canvas 400 wide at zoom 2 with viewX 10 has its centre at x 110.
        return new Point2D.Double(viewX + canvas.getWidth() / (2 * zoom), viewY + canvas.getHeight() / (2 * zoom));
    }

    public void setCenter(double x, double y) {
        setViewPoint(x - canvas.getWidth() / (2 * zoom), y - canvas.getHeight() / (2 * zoom));
    }

    /** The part of the world the canvas shows. */
    public Rectangle2D getWorldRect() {
        return new Rectangle2D.Double(viewX, viewY, canvas.getWidth() / zoom, canvas.getHeight() / zoom);
    }

    /** The part of the world the canvas shows, in whole world units. */
    public Rectangle getVisibleRect() {
        return getWorldRect().getBounds();
    }

    /** The world area that the scroll bars cover: the graph's bounds with a margin. */
    public Rectangle getViewRect() {
        // Adds a margin of 20 world units on each side.
        Rectangle r = graph == null ? new Rectangle() : graph.getBoundingBox();
        if (r.width < 0 || r.height < 0) {
            return new Rectangle(0, 0, 0, 0);
        }
        r.grow(20, 20);
        return r;
    }

    /**
     * Zooms so that the whole graph fits the canvas, at most to zoom 1, and centres it.
     */
    public void fitContent() {
        // graph must not be null. The margin of 10 on each side keeps the width and height above
        // zero. The cap at 1 means the view never zooms in beyond 1 to fit a small graph.
        Rectangle r = graph.getBoundingBox();
        if (r.width < 0 || r.height < 0) {
            return;
        }
        r.grow(10, 10);
        zoomToArea(r.getX(), r.getY(), r.getWidth(), r.getHeight(), 1.0);
    }

    /** Zooms and scrolls so that the given world rectangle fills the canvas. */
    public void zoomToArea(double x, double y, double width, double height) {
        zoomToArea(x, y, width, height, Double.MAX_VALUE);
    }

    private void zoomToArea(double x, double y, double width, double height, double maxZoom) {
        // A canvas not yet laid out has size 0. The view's size is used instead, then its
        // preferred size (400 by 300 unless changed).
        int w = canvas.getWidth() > 0 ? canvas.getWidth() : getWidth();
        int h = canvas.getHeight() > 0 ? canvas.getHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            Dimension d = getPreferredSize();
            w = d.width;
            h = d.height;
        }
        // The tighter side sets the zoom. For example, a 400 by 300 canvas and an 800 by 300 area
        // give min(0.5, 1) = 0.5.
        zoom = Math.min(maxZoom, Math.min(w / width, h / height));
        // Places the middle of the area in the middle of the canvas. Continuing the example with
        // x=0: 400 - 400 / 1 = 0.
        viewX = x + width / 2 - w / (2 * zoom);
        viewY = y + height / 2 - h / (2 * zoom);
        repaintView();
    }

    public double toWorldX(double viewX) {
        return this.viewX + viewX / zoom;
    }

    public double toWorldY(double viewY) {
        return this.viewY + viewY / zoom;
    }

    /**
     * Rounds to the nearest pixel.
     */
    public int toViewCoordX(double x) {
        return (int) Math.round((x - viewX) * zoom);
    }

    public int toViewCoordY(double y) {
        return (int) Math.round((y - viewY) * zoom);
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public void setGridEnabled(boolean enabled) {
        this.gridEnabled = enabled;
    }

    public double getGridSize() {
        return gridSize;
    }

    public void setGridSize(double size) {
        this.gridSize = size;
    }

    // ---- scroll bars

    public void setScrollBarPolicy(int verticalPolicy, int horizontalPolicy) {
        layout.setVerticalScrollBarPolicy(verticalPolicy);
        layout.setHorizontalScrollBarPolicy(horizontalPolicy);
        this.verticalPolicy = verticalPolicy;
        this.horizontalPolicy = horizontalPolicy;
        revalidate();
    }

    public int getVerticalScrollPolicy() {
        return verticalPolicy;
    }

    public int getHorizontalScrollPolicy() {
        return horizontalPolicy;
    }

    public boolean shouldHideScrollBars() {
        return hideScrollBars;
    }

    public void setHideScrollBars(boolean hide) {
        this.hideScrollBars = hide;
    }

    /**
     * Sets the scroll bars' ranges to the union of the graph area and the visible area; tells the
     * property listeners with a "ViewPoint" change when the visible area has changed.
     */
    public void refreshScrollState() {
        // The visible area is part of the range, so the bars can always show the current position.
        Rectangle2D world = getViewRect().createUnion(getWorldRect());
        adjusting = true;
        // Value, extent, minimum and maximum are all in canvas pixels (world units times the
        // zoom).
        horizontalBar.setValues((int) (viewX * zoom), (int) (canvas.getWidth()), (int) (world.getMinX() * zoom),
            (int) Math.ceil(world.getMaxX() * zoom));
        verticalBar.setValues((int) (viewY * zoom), (int) (canvas.getHeight()), (int) (world.getMinY() * zoom),
            (int) Math.ceil(world.getMaxY() * zoom));
        horizontalBar.setUnitIncrement(10);
        verticalBar.setUnitIncrement(10);
        // One block scrolls a canvas width less 20 pixels of overlap, but never less than 10.
        horizontalBar.setBlockIncrement(Math.max(10, canvas.getWidth() - 20));
        verticalBar.setBlockIncrement(Math.max(10, canvas.getHeight() - 20));
        adjusting = false;
        Rectangle2D old = shownArea;
        shownArea = getWorldRect();
        // firePropertyChange sends nothing when the old and new areas are equal. The first call,
        // with old null, always fires.
        firePropertyChange("ViewPoint", old, shownArea);
    }

    // ---- label editing

    public boolean isLabelEditing() {
        return labelEditor != null;
    }

    /**
     * Opens a text editor over the canvas at the world point (x,y) for the text of
     * <code>label</code>. Committing it (Enter; Ctrl+Enter when multi-line) tells the listener
     * with a "text" PropertyChangeEvent from the old to the new text; Escape or losing the focus
     * cancels it. The listener applies the text.
     */
    public void startLabelEdit(final AbstractLabel label, double x, double y,
                               final PropertyChangeListener listener, boolean singleLine) {
        // Only one editor can be open; a second call does nothing.
        if (labelEditor != null) {
            return;
        }
        final String old = label.getText();
        final JTextComponent editor = singleLine ? (JTextComponent) new JTextField(old) : new JTextArea(old);
        labelEditor = editor;
        editor.setFont(label.getFont());
        Dimension d = editor.getPreferredSize();
        // The editor is at least 60 pixels wide, with 20 pixels of room beyond its text.
        editor.setBounds(toViewCoordX(x), toViewCoordY(y), Math.max(d.width + 20, 60), d.height + 2);
        canvas.add(editor);
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // In a text area a plain Enter starts a new line, so committing there needs
                // Ctrl+Enter.
                boolean commit = e.getKeyCode() == KeyEvent.VK_ENTER && (editor instanceof JTextField || e.isControlDown());
                if (commit) {
                    // The editor is removed before the listener runs, and its text can still be
                    // read. A focus loss caused by the removal finds labelEditor null and does
                    // nothing.
                    endLabelEdit();
                    listener.propertyChange(new PropertyChangeEvent(label, "text", old, editor.getText()));
                    updateView();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    endLabelEdit();
                }
            }
        });
        editor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Cancels without calling the listener.
                endLabelEdit();
            }
        });
        editor.selectAll();
        editor.requestFocusInWindow();
        canvas.repaint();
    }

    private void endLabelEdit() {
        // The null check makes a second call harmless.
        if (labelEditor != null) {
            canvas.remove(labelEditor);
            labelEditor = null;
            canvas.repaint();
        }
    }

    // ---- view modes

    public void addViewMode(InteractiveMouseHandler mode) {
        mode.setView(this);
        canvas.addMouseListener(mode);
        canvas.addMouseMotionListener(mode);
    }

    public void setViewCursor(Cursor c) {
        canvas.setCursor(c);
    }

    public Cursor getViewCursor() {
        return canvas.getCursor();
    }

    // ---- for the image export, which paints with the detail threshold of the view it copies

    public double getPaintDetailThreshold() {
        return paintDetailThreshold;
    }
}

/**
 * The canvas of a Graph2DView: paints its graph in world coordinates.
 */
class ViewCanvas extends JComponent {

    private final Graph2DView view;

    ViewCanvas(Graph2DView view) {
        this.view = view;
        // The canvas paints its whole area itself.
        setOpaque(true);
        setBackground(Color.white);
    }

    /** Called by the layout when the canvas got the whole view area. */
    void updateCanvas() {
        repaint();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        // The background is filled before the graph is painted over it.
        g.fillRect(0, 0, getWidth(), getHeight());
        view.paintVisibleContent((Graphics2D) g);
    }
}
