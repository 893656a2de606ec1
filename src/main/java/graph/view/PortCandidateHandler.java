/*
 * Lets a user drag the first or last bend of an edge to pick which side of the end node the edge's
 * port should use. When a drag starts, onMoved takes the bend only if it is the sole selected
 * item, builds a CandidateSet of arrow and cross shapes beside the node, and rebuilds it on each
 * later move. When the drag ends, onMoveEnded writes the side under the bend into
 * sourceConstraints or targetConstraints, keyed by the edge, and removes the drawable. The idle
 * flag ties the two together: it marks the first move of a drag and is reset in a finally block
 * when the drag ends.
 */
package graph.view;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import y.slotmap.Bends;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.path.Point2;
import app.layout.NumericValue;

/**
 *  An edit mode feature that allows reassigning the port side constraints of an
 *  edge by dragging its first or last bend. <br>
 *  The sides offered are north, east, south and west.
 */
public class PortCandidateHandler extends EdgeEditorBase {
  /**
   * Largest allowed distance between the node border and the bend; beyond it computePortSide
   * reports no side.
   */
  private float snapDistance = 500;

  protected Bends sourceConstraints;

  protected Bends targetConstraints;

  /**
   * Drawable currently added to the view; it is swapped out on each move and removed when the drag
   * ends.
   */
  protected CandidateSet currentCandidate;

  /**
   * True between drags; onMoved clears it on the first move so the bend is chosen only once per
   * drag.
   */
  private boolean idle = true;

  /**
   * The single selected bend being dragged, or null when the drag does not qualify.
   */
  private Bend hoveredEdge;

  // north, east, south, west
  private static final NumericValue[] PORT_SIDES = new NumericValue[] {
    NumericValue.of((byte) 1), NumericValue.of((byte) 4), NumericValue.of((byte) 2), NumericValue.of((byte) 8)
  };

  private static final float PORT_OFFSET = 5;

  private static final float PORT_MARGIN = 10;

  /**
   * Total length of a marker, 5 + 10 = 15.
   */
  private static final float PORT_GAP = PORT_OFFSET + PORT_MARGIN;

  /**
   * Seven points of an arrow in local coordinates: a shaft 3.33 wide from +7.5 to 0, a head 10
   * wide, and the tip at -7.5, so in the unrotated frame it points toward negative y.
   */
  private static final float[] ARROW_POINTS = new float[] {
    -1.6666666f, 0.5f * PORT_GAP, -1.6666666f, 0,
    -PORT_OFFSET, 0,
    0, -0.5f * PORT_GAP,
    PORT_OFFSET, 0,
    1.6666666f, 0, 1.6666666f, 0.5f * PORT_GAP
  };

  private static final float ARROW_HALF_HEIGHT = PORT_OFFSET / 2;

  private static final float ARROW_HALF_WIDTH = PORT_OFFSET;

  /**
   * Half the marker length, 7.5; with PORT_OFFSET it gives the 12.5 gap between the node border
   * and the marker centre.
   */
  private static final float PORT_INSET = PORT_GAP / 2;

  /**
   * Twelve points outlining an X that spans plus and minus 7.5 on each axis, drawn over an arrow
   * to show a side outside the offered list.
   */
  private static final float[] CROSS_POINTS = new float[] {
    0, ARROW_HALF_HEIGHT,
    ARROW_HALF_WIDTH, PORT_INSET,
    PORT_INSET, ARROW_HALF_WIDTH,
    ARROW_HALF_HEIGHT, 0,

    PORT_INSET, -ARROW_HALF_WIDTH,
    ARROW_HALF_WIDTH, -PORT_INSET,
    0, -ARROW_HALF_HEIGHT,
    -ARROW_HALF_WIDTH, -PORT_INSET,

    -PORT_INSET, -ARROW_HALF_WIDTH,
    -ARROW_HALF_HEIGHT, 0,
    -PORT_INSET, ARROW_HALF_WIDTH,
    -ARROW_HALF_WIDTH, PORT_INSET
  };

  /**
   * When false, target-end markers are oriented like source-end ones in createPortShape.
   */
  private boolean active = true;

  /**
   *  Creates a new instance of <code>PortCandidateHandler</code>.
   */
  public PortCandidateHandler(Bends sourceConstraints, Bends targetConstraints) {
    super();
    setSourceConstraints(sourceConstraints);
    setTargetConstraints(targetConstraints);
  }

  /**
   *  Creates a new instance of <code>PortCandidateHandler</code>.
   *
   * @param viewContext the context passed to the base class
   */
  public PortCandidateHandler(ViewContext viewContext, Bends sourceConstraints, Bends targetConstraints) {
    super(viewContext);
    setSourceConstraints(sourceConstraints);
    setTargetConstraints(targetConstraints);
  }

  /**
   * The base class runs first, so the bend is already at its final position when the side is
   * computed.
   */
  protected void onMoveEnded(double dx, double dy, double x, double y) {
    super.onMoveEnded(dx, dy, x, y);
    Edge committedEdge = null;
    try {
      if (hoveredEdge != null) {
        if (sourceConstraints != null && isFirstAtSource(hoveredEdge) && hasConstraints(hoveredEdge.getEdge(), true)) {
          // the bend is the first one at the source
          NumericValue side = computePortSide(hoveredEdge, true);
          // The side is compared with the stored value, so a result of no side also replaces a
          // stored side; a bend that is both first and last can update both ends, yet the edge is
          // reported only once.
          if (side != null && !side.equals(sourceConstraints.getObject(hoveredEdge.getEdge()))) {
            sourceConstraints.setObject(hoveredEdge.getEdge(), side);
            committedEdge = hoveredEdge.getEdge();
          }
        }

        if (targetConstraints != null && isLastAtTarget(hoveredEdge) && hasConstraints(hoveredEdge.getEdge(), false)) {
          // the bend is the last one at the target
          NumericValue side = computePortSide(hoveredEdge, false);
          if (side != null && !side.equals(targetConstraints.getObject(hoveredEdge.getEdge()))) {
            targetConstraints.setObject(hoveredEdge.getEdge(), side);
            committedEdge = hoveredEdge.getEdge();
          }
        }

        // Clearing the bend and the drawable here means a following drag starts with no candidate
        // shown.
        hoveredEdge = null;
        if (currentCandidate != null) {
          view.removeDrawable(currentCandidate);
          onCandidateRemoved(currentCandidate);
          currentCandidate = null;
        }
      }
    } finally {
      // In finally so that an exception in the constraint maps still leaves the handler ready for
      // the next drag.
      idle = true;
    }
    // Called after the drawable is gone and idle is reset, so an override sees a finished drag.
    if(committedEdge != null)
      onCandidateCommitted(committedEdge);
  }

	/**
	 * Called after a port constraint of the edge was changed
	 * @param committedEdge the edge which was configured
	 */
	protected void onCandidateCommitted(Edge committedEdge) {
		
	}

	/**
	 * Runs before the base class moves the bend, so each update reflects the position from the
	 * previous move.
	 */
	protected void onMoved(double dx, double dy, double x, double y) {
    if (idle) {
      // first update of this drag: pick the bend and create its candidate
      idle = false;
      Graph2D view = getModel();
      NodeCursor nodes = view.selectedNodes();
      BendCursor bends = view.selectedBends();
      // Qualifies only when no node is selected and exactly one bend is: the cursor is advanced
      // once and must then be exhausted.
      if (!nodes.ok() && bends.ok()) {
        // no node but a bend
        hoveredEdge = bends.bend();
        bends.next();
        if (bends.ok()) {
          hoveredEdge = null; // more than one bend
        }
      } else {
        hoveredEdge = null;
      }
      if (hoveredEdge != null) {
        currentCandidate = createCandidate(hoveredEdge);
        if (currentCandidate != null)
          this.view.addDrawable(currentCandidate);
        else
          hoveredEdge = null;
      }
    } else if (hoveredEdge != null) {
      // updateCandidate builds a new group each time, so this normally swaps the drawable on every
      // move; a null result just removes it.
      CandidateSet updated = updateCandidate(currentCandidate, hoveredEdge);
      if (updated != currentCandidate) {
        if (currentCandidate != null) {
          view.removeDrawable(currentCandidate);
        }
        currentCandidate = updated;
        if (currentCandidate != null) {
          view.addDrawable(currentCandidate);
        }
      }
    }
    super.onMoved(dx, dy, x, y);
  }

  /**
   * Compares by identity with bend 0 of the edge's realizer; the bend must belong to that edge.
   */
  protected boolean isFirstAtSource(Bend b) {
    return getModel().getRealizer(b.getEdge()).getBend(0) == b;
  }

  protected boolean isLastAtTarget(Bend b) {
    EdgeRealizer r = getModel().getRealizer(b.getEdge());
    return r.getBend(r.getBendCount() - 1) == b;
  }

  protected CandidateSet createCandidate(Bend b) {
    return updateCandidate(null, b);
  }

  protected void onCandidateRemoved(CandidateSet candidate) {
  }

  /**
   * Example: a 100x50 node centred at (0,0) gives ratio 2; a bend at (60,40) has scaled deltaX 30
   * against deltaY 40, so it is vertical, and its gap 40 - 25 = 15 is under snapDistance, giving
   * south.
   */
  protected NumericValue computePortSide(Bend b, boolean source) {
    AbstractNodeView nv = getModel().getRealizer(source ? b.getEdge().source() : b.getEdge().target());

    // compute a distance, divide it by w/h ratio
    double ratio = Math.max(20, nv.getWidth()) / Math.max(20, nv.getHeight());
    // Bends within 20 of the centre or inside the node give no side, because the direction would
    // be unreliable there.
    if (Point2.distance(nv.getCenterX(), nv.getCenterY(), b.getX(), b.getY()) < 20 || nv.containsPoint(b.getX(), b.getY())) {
      // no side
      return NumericValue.of((byte) 0);
    }
    // Only the x difference is divided by the width/height ratio, so wide nodes need a larger
    // horizontal offset before east or west wins.
    double deltaX = (b.getX() - nv.getCenterX()) / ratio;
    double deltaY = b.getY() - nv.getCenterY();
    if (Math.abs(deltaX) > Math.abs(deltaY)) {
      // determine east/west
      if (deltaX > 0) {
        // The value is the distance from the node's east border to the bend, and the same test is
        // used for the other three sides.
        return NumericValue.of(
            b.getX() - nv.getCenterX() - nv.getWidth() * 0.5 < snapDistance
                ? (byte) 4
                : (byte) 0);
      } else {
        return NumericValue.of(
            nv.getCenterX() - nv.getWidth() * 0.5 - b.getX() < snapDistance
                ? (byte) 8
                : (byte) 0);
      }
    } else {
      // determine north/south
      if (deltaY > 0) {
        return NumericValue.of(
            b.getY() - nv.getCenterY() - nv.getHeight() * 0.5 < snapDistance
                ? (byte) 2
                : (byte) 0);
      } else {
        return NumericValue.of(
            nv.getCenterY() - nv.getHeight() * 0.5 - b.getY() < snapDistance
                ? (byte) 1
                : (byte) 0);
      }
    }
  }

  /**
   * Returns null when neither end can take a side. For each end that can, every offered side is
   * drawn as a reachable arrow until the bend points at one; then only that side is shown, as an
   * arrow if it is offered or as a crossed arrow if it is not.
   */
  protected CandidateSet updateCandidate(CandidateSet candidate, Bend b) {
    NumericValue[] sourcePorts = null;
    NumericValue[] candidateSourcePorts = null;
    if (isFirstAtSource(b) && hasConstraints(b.getEdge(), true)) {
      sourcePorts = getPortSides(b.getEdge(), true);
      NumericValue candidateSourcePort = computePortSide(b, true);
      // With no side under the bend, sourcePorts keeps the full list, so all offered sides are
      // shown.
      if (candidateSourcePort != null && !candidateSourcePort.isNone()) {
        boolean isNewSourcePort = true;
        for (int i = 0; i < sourcePorts.length; ++i) {
          if (sourcePorts[i].equals(candidateSourcePort)) {
            isNewSourcePort = false;
            break;
          }
        }
        // With the default getPortSides every computed side is in the list, so this branch needs
        // an override that offers fewer sides.
        if (isNewSourcePort) {
          candidateSourcePorts = new NumericValue[] { candidateSourcePort };
          sourcePorts = null;
        } else {
          sourcePorts = new NumericValue[] { candidateSourcePort };
        }
      }
    }
    NumericValue[] targetPorts = null;
    NumericValue[] candidateTargetPorts = null;
    if (isLastAtTarget(b) && hasConstraints(b.getEdge(), false)) {
      targetPorts = getPortSides(b.getEdge(), false);
      NumericValue candidateTargetPort = computePortSide(b, false);
      if (candidateTargetPort != null && !candidateTargetPort.isNone()) {
        boolean isNewTargetPort = true;
        for (int i = 0; i < targetPorts.length; ++i) {
          if (targetPorts[i].equals(candidateTargetPort)) {
            isNewTargetPort = false;
            break;
          }
        }
        if (isNewTargetPort) {
          candidateTargetPorts = new NumericValue[] { candidateTargetPort };
          targetPorts = null;
        } else {
          targetPorts = new NumericValue[] { candidateTargetPort };
        }
      }
    }

    if (sourcePorts == null && targetPorts == null && candidateTargetPorts == null && candidateSourcePorts == null) {
      return null;
    }
    CandidateGroup newCandidate = new CandidateGroup();
    Edge e = b.getEdge();
    Node n = e.source();
    if (sourcePorts != null) {
      for (int i = 0; i < sourcePorts.length; ++i) {
        newCandidate.addChild(createPortShape(sourcePorts[i], n, e, true, true));
      }
    }
    if (candidateSourcePorts != null) {
      for (int i = 0; i < candidateSourcePorts.length; ++i) {
        newCandidate.addChild(createPortShape(candidateSourcePorts[i], n, e, true, false));
      }
    }
    n = e.target();
    if (targetPorts != null) {
      for (int i = 0; i < targetPorts.length; ++i) {
        newCandidate.addChild(createPortShape(targetPorts[i], n, e, false, true));
      }
    }
    if (candidateTargetPorts != null) {
      for (int i = 0; i < candidateTargetPorts.length; ++i) {
        newCandidate.addChild(createPortShape(candidateTargetPorts[i], n, e, false, false));
      }
    }
    return newCandidate;
  }



  /**
   * Returns the shared static array itself, so callers must replace it, as updateCandidate does,
   * and never write into it.
   */
  protected NumericValue[] getPortSides(Edge e, boolean source) {
    return PORT_SIDES;
  }

  /**
   * Builds the marker in a local frame and maps each point (a,b) to (centerX + mx*a + px*b,
   * centerY + my*a + py*b); for a source north side on a 100x50 node at (0,0) the centre is y =
   * -37.5 and the tip lands at y = -45, pointing away from the node.
   */
  protected CandidateSet createPortShape(NumericValue t, Node n, Edge e, boolean source, boolean isReachable) {
    if (t == null || t.isNone())
      return null;

    AbstractNodeView nv = getModel().getRealizer(n);
    GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 14);

    float centerX = (float) nv.getCenterX();
    float centerY = (float) nv.getCenterY();
    float mx, my, px, py, offsetX, offsetY;
    offsetX = PORT_OFFSET + PORT_INSET;
    offsetY = PORT_OFFSET + PORT_INSET;

    // orientation of the shape and its position beside the chosen node side
    if (!source && active) {
      // With identity axes the tip points toward negative y, so a target south marker points back
      // into the node; each branch here rotates so target arrows point inward.
      if (t.isSouth()) {
        my = 0;
        mx = 1;
        px = 0;
        py = 1;
        centerY += (float) nv.getHeight() * 0.5f + offsetY;
      } else if (t.isWest()) {
        my = 1;
        mx = 0;
        px = -1;
        py = 0;
        centerX -= (float) nv.getWidth() * 0.5f + offsetX;
      } else if (t.isNorth()) {
        my = 0;
        mx = -1;
        px = 0;
        py = -1;
        centerY -= (float) nv.getHeight() * 0.5f + offsetY;
      } else {
        my = -1;
        mx = 0;
        px = 1;
        py = 0;
        centerX += (float) nv.getWidth() * 0.5f + offsetX;
      }

    } else {
      // Source sides, and target sides when inactive, point outward; any value not matched above
      // falls through to west.
      if (t.isNorth()) {
        my = 0;
        mx = 1;
        px = 0;
        py = 1;
        centerY -= (float) nv.getHeight() * 0.5f + offsetY;
      } else if (t.isEast()) {
        my = 1;
        mx = 0;
        px = -1;
        py = 0;
        centerX += (float) nv.getWidth() * 0.5f + offsetX;
      } else if (t.isSouth()) {
        my = 0;
        mx = -1;
        px = 0;
        py = -1;
        centerY += (float) nv.getHeight() * 0.5f + offsetY;
      } else {
        my = -1;
        mx = 0;
        px = 1;
        py = 0;
        centerX -= (float) nv.getWidth() * 0.5f + offsetX;
      }
    }

    // Each array holds x,y pairs, so the loop below steps by two.
    float[] array = isReachable ? ARROW_POINTS : CROSS_POINTS;
    p.moveTo(centerX + mx * array[0] + px * array[1], centerY + my * array[0] + py * array[1]);
    for (int i = 2; i < array.length; i+=2) {
      p.lineTo(centerX + mx * array[i] + px * array[i + 1], centerY + my * array[i] + py * array[i + 1]);
    }
    p.closePath();
    if (isReachable) {
      return new PortShape(p, Color.green, Color.black);
    }
    else {
      // A side outside the list is drawn as the green arrow with a red cross added after it, so
      // the cross paints on top.
      CandidateGroup g = new CandidateGroup();
      g.addChild(createPortShape(t, n, e, source, true));
      g.addChild(new PortShape(p, Color.red, Color.black));
      return g;
    }
  }

  /**
   * The edge is not consulted; the answer depends only on whether the map for that end is set.
   */
  protected boolean hasConstraints(Edge e, boolean s) {
    return s ? this.sourceConstraints != null : this.targetConstraints != null;
  }

  /**
   * @return Returns the sourceConstraints.
   */
  public Bends getSourceConstraints() {
    return sourceConstraints;
  }

  /**
   * @param sourceConstraints The sourceConstraints to set.
   */
  public void setSourceConstraints(Bends sourceConstraints) {
    this.sourceConstraints = sourceConstraints;
  }

  /**
   * @return Returns the targetConstraints.
   */
  public Bends getTargetConstraints() {
    return targetConstraints;
  }
  /**
   * @param targetConstraints The targetConstraints to set.
   */
  public void setTargetConstraints(Bends targetConstraints) {
    this.targetConstraints = targetConstraints;
  }

  /**
   * @return the snapDistance
   */
  public float getSnapDistance() {
    return snapDistance;
  }

  /**
   * @param snapDistance the snapDistance to set
   */
  public void setSnapDistance(float snapDistance) {
    // Compared in computePortSide with the distance from the node border, not from the centre.
    this.snapDistance = snapDistance;
  }
  /**
   * @return Returns the active.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * @param active The active to set.
   */
  public void setActive(boolean active) {
    // Read only by createPortShape, so it affects how target-end markers are drawn and not which
    // side is stored.
    this.active = active;
  }
}
