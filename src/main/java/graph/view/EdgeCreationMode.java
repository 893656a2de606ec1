package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.BendCursor;
import app.path.Point2;

/**
 * Edit mode to draw and create edges between nodes.
 * The edge starts at the node hit on press and is created when the
 * mouse is moved or released over a valid target node. If the edge
 * drawn by the user ends at the source node a self-loop is created.
 * <p>
 * The cancel key (<em>Escape</em> by default) may be pressed to cancel
 * the edge creation process.
 * </p>
 *
 * @see #isBendsAllowed()
 * @see #isSelfLoopsAllowed()
 * @see #isValidTarget(y.base.Node,double,double)
 *
 */

public class EdgeCreationMode  extends InteractiveMouseHandler {
  /** The node the edge starts at. */
  private Node hitEdgeNode;
  /** Whether the mouse is currently over the source node. */
  private boolean edgeDirty;
  /** Whether a new edge may be started. */
  private boolean ready = true;
  /** Whether the preview edge currently is a self-loop at the source node. */
  private boolean reusingSource = false;
  private boolean creating = false;
  private boolean allowBends = true;
  private boolean allowSelfLoops = true;
  /** Set on press, cleared on release and move. */
  private boolean dragged = false;
  /** The listener handling the cancel key. */
  private KeyListener keyListener;
  /** The key to listen for to cancel edge creation. */
  private int cancelKeyCode = KeyEvent.VK_ESCAPE;
  /** The graph that holds the preview of the being-drawn edge. */
  private EdgePreview preview = new EdgePreview();
  private Node targetNode;
  private Node sourceNode;
  private Edge edgeRealizerHandle;
  /** Whether an edge creation is in progress. */
  private boolean active = false;
  /** Whether the mouse has left the source node since the edge was started. */
  private boolean routed;

  /**
   * Creates a new EdgeCreationMode for the given view.
   */
  public EdgeCreationMode(ViewContext graphComponent) {
    super(graphComponent);
  }

  /**
   * Creates a new EdgeCreationMode instance.
   */
  public EdgeCreationMode() {
  }

  public void reset() {
    ready = true;
  }

  /**
   * Sets whether an edge being drawn may set bends or not.
   * If set to <code>true</code> any click on a blank spot while the
   * edge creation process is performed,
   * adds a new bend to the edge at the click location.
   * This value is <code>true</code> by default.
   * @see #isBendsAllowed()
   */
  public void setBendsAllowed(boolean allowBends) {
    this.allowBends = allowBends;
  }

  /**
   * Gets whether an edge being drawn may set bends or not.
   * @see #setBendsAllowed(boolean)
   */
  public boolean isBendsAllowed() {
    return allowBends;
  }

  /**
   * Sets whether an edge drawn starting and ending at the same
   * node is allowed as self-loop or not.
   * If set to <code>true</code> the edge creation process
   * may end at the source node creating a self-loop in fact.
   * This value is <code>true</code> by default.
   * @see #isSelfLoopsAllowed()
   */
  public void setSelfLoopsAllowed(boolean allowSelfLoops) {
    this.allowSelfLoops = allowSelfLoops;
  }

  /**
   * Gets whether an edge drawn starting and ending at the same
   * node is allowed as self-loop or not.
   * @see #setSelfLoopsAllowed(boolean)
   */
  public boolean isSelfLoopsAllowed() {
    return allowSelfLoops;
  }


  /**
   * Marking the press as dragged keeps the cancel key from acting until a move or release clears
   * it.
   */
  public void onPress(double x, double y) {
    dragged = true;
    this.startEdge(x, y, false);
  }

  public void onLeftPress(double x, double y) {
    dragged = true;
    this.startEdge(x, y, true);
  }

  void startEdge(double x, double y, boolean connectToCenterPort) {
    if (ready) {
      Graph2D gc = getModel();

      hitEdgeNode = hitTest(x, y).firstNode();
      if (hitEdgeNode == null) {
        return;
      }
      if (!isCreationAllowed(hitEdgeNode, x, y)) {
        onStartRejected(hitEdgeNode, x, y);
        return;
      }
      // A negative cancel key code turns cancelling off, and only one listener is installed at a
      // time.
      if (keyListener == null && cancelKeyCode >= 0) {
        keyListener = new KeyListener() {
          public void keyTyped(KeyEvent ke) {
          }

          public void keyPressed(KeyEvent ke) {
          }

          public void keyReleased(KeyEvent ke) {
            // Once no creation is active, the listener removes itself on the next key release.
            if (!dragged && active && ke.getKeyCode() == cancelKeyCode) {
              cancelEdgeCreation();
            }
            if (!active) {
              view.removeKeyListener(this);
              keyListener = null;
            }
          }
        };
        view.getComponent().addKeyListener(keyListener);
      }
      // The preview graph draws a copy of the hit node joined to a tiny invisible node that
      // follows the mouse, so the real graph stays untouched until the edge is created.
      preview.clear();
      view.addDrawable(preview);
      sourceNode = preview.createNode(copyNode(gc.getRealizer(hitEdgeNode)));
      targetNode = preview.createNode(createTemporaryNode(x, y));
      edgeRealizerHandle = preview.createEdge(sourceNode, targetNode, createRealizer());
      this.reusingSource = false;
      this.creating = true;

      // The view switches paint mode; every end of creation must switch it back.
      view.setPaintMode(3);

      edgeDirty = true;
      ready = false;
      active = true;
      routed = false;

      // The press position is taken relative to the source node's center before startOffset may
      // turn it into a port offset.
      final AbstractNodeView sn = preview.getRealizer(sourceNode);
      // offsets
      double tx = x - sn.getCenterX();
      double ty = y - sn.getCenterY();
      final Point2 tp = startOffset(connectToCenterPort, hitEdgeNode, tx, ty);
      preview.getRealizer(edgeRealizerHandle).getSourcePort().setOffset(tp.xCoord, tp.yCoord);
    }
  }


  protected Point2 startOffset(boolean connectToCenterPort, Node node, double x, double y) {
    if (connectToCenterPort) {
      AbstractNodeView realizer = getModel().getRealizer(node);
      // The offset is added back to the center, converted to world coordinates, and made relative
      // to the center again.
      x = realizer.getCenterX() + x;
      y = realizer.getCenterY() + y;
      final double x1 = x - realizer.getCenterX();
      final double y1 = y - realizer.getCenterY();
      return new Point2(x1, y1);
    } else {
      return Point2.origin;
    }
  }


  /**
   * Creates a new EdgeRealizer instance that is to be associated with
   * the new edge.
   */
  protected EdgeRealizer createRealizer() {
    return getModel().getDefaultEdgeRealizer().copy();
  }

  /**
   * Returns the edge realizer for the being-drawn edge.
   */
  protected EdgeRealizer getEdgeRealizer() {
    if (preview != null && preview.nodeCount() >= 1) {
      return preview.getRealizer(edgeRealizerHandle);
    } else {
      throw new IllegalStateException("EdgeRealizer not yet created!");
    }
  }


  /** Returns a copy of the given node view. */
  protected AbstractNodeView copyNode(AbstractNodeView r) {
    return r.copy();
  }


  protected AbstractNodeView createTemporaryNode(double x, double y) {
    ShapeNodeRealizer rv = new ShapeNodeRealizer();
    rv.setSize(0.1, 0.1);
    rv.setDrawable(false);
    rv.setCenter(x, y);
    rv.setKind((byte) 0);
    return rv;
  }

  protected AbstractNodeView getSourceNodeView() {
    if (preview != null && preview.nodeCount() >= 1) {
      return preview.getRealizer(edgeRealizerHandle.source());
    } else {
      throw new IllegalStateException("Edge not yet created!");
    }
  }

  protected AbstractNodeView getTargetNodeView() {
    if (preview != null && preview.nodeCount() >= 1) {
      return preview.getRealizer(edgeRealizerHandle.target());
    } else {
      throw new IllegalStateException("Edge not yet created!");
    }
  }

  /**
   * Called when the mouse button is released.
   * Removes the last bend of the being-drawn edge if it has more bends
   * than required, otherwise cancels the edge creation.
   */
  public void onRightRelease(double x, double y) {
    dragged = false;
    if (!active) {
      return;
    }
    Graph2D gc = getModel();

    EdgeRealizer er = preview.getRealizer(edgeRealizerHandle);

    int bendCount = er.getBendCount();
    // Bends beyond the hit offset belong to the user, so a release removes the latest one; with
    // none left, creation is cancelled.
    if (bendCount > er.getHitOffset()) {
      er.removeBend(er.getBend(bendCount - 1));
      view.updateView();
    } else {
      cancelEdgeCreation();
      gc.updateViews();
      clearState();
    }
  }

  public void onLeftRelease(double x, double y) {
    dragged = false;
    moveEdge(x, y, true);
  }

  public void onModifiedLeftRelease(double x, double y){
    dragged = false;
    moveEdge(x, y, false);
  }

  void moveEdge(double x, double y, boolean connectToCenterRealizer) {
    if (!active) {
      finish();
      return;
    }

    double tww = x;
    double twh = y;

    Graph2D gc = getModel();

    Node hitNode = gc.getHitInfo(x, y, false).firstNode();
    EdgeRealizer er = preview.getRealizer(edgeRealizerHandle);
    // By default no node under the mouse means a bend is added, so only moving over a node can
    // finish the edge.
    if (isUnconnectedTarget(hitEdgeNode, hitNode, x, y)) {
      if (allowBends) {
        er.addBend(tww, twh);
      }
    } else {
      // Until the mouse has left the source node once, moving over it cannot create a self-loop by
      // accident.
      if (!routed) {
        return;
      }
      if (hitEdgeNode == hitNode && !allowSelfLoops) {
        return;
      }
      // While the preview is a self-loop, the source node also becomes the target.
      Node sourceNode = reusingSource ? hitEdgeNode : hitNode;
      if (!isValidTarget(sourceNode, x, y)) {
        onTargetRejected(sourceNode, x, y);
        return;
      }
      // The edge goes into the real graph using the realizer already shaped in the preview, bends
      // included.
      final Edge e = gc.createEdge(hitEdgeNode, sourceNode, er);
      // offsets
      if (connectToCenterRealizer) {
        final AbstractNodeView tr = gc.getRealizer(hitNode);
        double ox = x - tr.getCenterX();
        double oy = y - tr.getCenterY();
        er.getTargetPort().setOffset(ox, oy);
      }
      // Edit modes and the preview are reset before the onEdgeCreated hook runs, and clearState
      // comes last so the hook still sees the mode as active.
      view.setPaintMode(0);
      view.removeDrawable(preview);
      onEdgeCreated(e);
      gc.updateViews();
      clearState();
    }
  }

  /**
   * Determines whether the node hit at the given location counts as no
   * target, so that a bend is added instead of creating the edge.
   * @param hit the node the edge starts at
   * @param possibleSourceNode the node hit at the mouse position, may be <code>null</code>
   * @param x the x-coordinate of the mouse position
   * @param y the y-coordinate of the mouse position
   */
  protected boolean isUnconnectedTarget(Node hit, Node possibleSourceNode, double x, double y) {
    return possibleSourceNode == null;
  }

  /**
   * Moves the end of the being-drawn edge to the given location.
   */
  public void updateEdge(double x, double y) {
    if (!active) {
      return;
    }
    double tww = x;
    double twh = y;

    Graph2D gc = getModel();
    Node hitNode = null;
    // Only asks whether the source node is among the nodes under the mouse; other nodes are
    // ignored here.
    BendCursor nc = gc.getHitInfo(tww, twh, false).nodeCursor();
    nc.toFirst();
    while (nc.ok()) {
      if (nc.current() == hitEdgeNode) {
        hitNode = hitEdgeNode;
      }
      nc.next();
    }
    if (hitNode != hitEdgeNode) {
      routed = true;
    }

    final EdgeRealizer er = getEdgeRealizer();
    // edgeDirty makes the switch between a self-loop and a normal preview edge happen once per
    // entry or exit instead of on every move.
    if (hitNode == hitEdgeNode && allowSelfLoops) {
      if (!edgeDirty) {
        edgeDirty = true;
        // A self-loop preview only forms while the user has added no bends of their own.
        if (er.getBendCount() == er.getHitOffset()) {
          preview.removeEdge(edgeRealizerHandle);
          edgeRealizerHandle = preview.createEdge(this.sourceNode, this.sourceNode, er);
          reusingSource = true;
        }
      }
    } else if (edgeDirty) {
      edgeDirty = false;
      if (reusingSource) {
        preview.removeEdge(edgeRealizerHandle);
        // Bends from the self-loop are dropped when the edge returns to the moving target node.
        er.clearBends();
        edgeRealizerHandle = preview.createEdge(sourceNode, targetNode, er);
        reusingSource = false;
      }
    }

    // update location of temporary node
    final AbstractNodeView nv = preview.getRealizer(this.targetNode);
    nv.setCenter(tww, twh);

    onEdgeMoved(tww, twh);
    view.updateView();
  }

  public void onLeftDrag(double x, double y) {
    updateEdge(x, y);
  }

  public void clearState() {
    finish();
    if (keyListener != null) {
      view.getComponent().removeKeyListener(keyListener);
      keyListener = null;
    }
    active = false;
    ready = true;
  }

  protected void onEdgeMoved(double wx, double wy) {
  }

  protected void onEdgeCreated(Edge handle) {
  }

  /**
   * Cancels the being-drawn edge.
   * This method is called by default when the cancel key is released
   * while edge creation is in progress.
   *
   * @see #getCancelKeyCode()
   */
  protected void cancelEdgeCreation() {
    // Clears the preview, drops the key listener and restores edit modes, then clearState makes
    // the mode ready for a new edge.
    preview.clear();
    creating = false;
    if (keyListener != null) {
      view.getComponent().removeKeyListener(keyListener);
      keyListener = null;
    }
    view.setPaintMode(0);
    view.removeDrawable(preview);
    view.updateView();
    clearState();
  }

  /**
   * Determines if the source node candidate for an edge currently being
   * created by the user is valid.
   * This method allows subclasses to implement more sophisticated semantic checks to determine whether an edge may
   * be created from an <em>allowed</em> source node candidate.
   * <code>EdgeCreationMode</code> uses this method whenever it is
   * {@link #onPress(double,double) initialized} to make sure that an edge
   * can only be started when the source node candidate is valid in a semantic sense.
   *
   * @param candidate the node that is possibly valid as the source of the edge
   * @param x the x-coordinate of the mouse position
   * @param y the y-coordinate of the mouse position
   *
   * @return <code>true</code> if a source node candidate is in fact
   *         valid; <code>false</code> otherwise.
   *
   * @see #onStartRejected(y.base.Node,double,double)
   */
  protected boolean isCreationAllowed(Node candidate, double x, double y) {
    return true;
  }

  /**
   * Called whenever a target node candidate is rejected by
   * {@link #isValidTarget(y.base.Node,double,double)}.
   * This hook may be good for example to give some indication to the user
   * regarding the semantic inner state.
   *
   * @param candidate the rejected target node candidate
   * @param x the x-coordinate of the mouse position
   * @param y the y-coordinate of the mouse position
   *
   * @see #isValidTarget(y.base.Node,double,double)
   *
   */
  protected void onTargetRejected(Node candidate, double x, double y) {
  }

  /**
   * Determines if the target node candidate for an edge currently being
   * created by the user is valid.
   * This method allows subclasses to implement more sophisticated semantic checks to determine whether an edge may
   * exist between an <em>allowed</em> source node and a target node candidate.
   * Edges can only be created when the target node candidate is valid in a semantic sense.
   *
   * @param candidate the node that is possibly valid as the target of the edge
   * @param x the x-coordinate of the mouse position
   * @param y the y-coordinate of the mouse position
   *
   * @return <code>true</code> if a target node candidate is in fact
   *         valid; <code>false</code> otherwise.
   *
   * @see #onTargetRejected(y.base.Node,double,double)
   */
  protected boolean isValidTarget(Node candidate, double x, double y) {
    return true;
  }


  /**
   * Called whenever during the {@link #onPress(double,double)
   * edge creation initialization} the source node candidate is rejected by
   * {@link #isCreationAllowed(y.base.Node,double,double)}.
   * This hook may be good for example to give some indication to the user
   * regarding the semantic inner state.
   *
   * @param candidate the rejected source node candidate
   * @param x the x-coordinate of the mouse position
   * @param y the y-coordinate of the mouse position
   *
   * @see #isCreationAllowed(y.base.Node,double,double)
   */
  protected void onStartRejected(Node candidate, double x, double y) {
  }

  /**
   * Returns the key code of the key that cancels the edge creation.
   * The default key is <code>KeyEvent.VK_ESCAPE</code>.
   */
  public int getCancelKeyCode() {
    return cancelKeyCode;
  }

  /**
   * Sets the key code of the key that cancels the edge creation.
   *
   * @param keyCode the code of the key understood by this mode to
   *                cancel the interactive edge creation process. If the keyCode is negative no cancel key is supported.
   */
  public void setCancelKeyCode(int keyCode) {
    this.cancelKeyCode = keyCode;
  }

  static class EdgePreview extends Graph2D implements CandidateSet {
    public void paint(final Graphics2D gfx) {
      getRealizer(firstEdge()).paint(gfx);
    }

    public Rectangle getBounds2() {
      return getBoundingBox();
    }
  }

}
