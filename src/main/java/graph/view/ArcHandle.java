package graph.view;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import graph.view.GraphException;

/**
 * An EdgeRealizer that represents the underlying edge
 * as 3 point arc defined by control points.
 * It uses the parametric equations of a quadratic Bézier curve to paint the
 * edges.
 * <p/>
 * The geometry of the arc handle is attached to a single Bend instance.
 * The control point will be moved as the geometry changes. Geometry changes to this realizer must always be made
 * by moving the control point, which must be done via <code>setBendPosition(Bend,double,double)</code>.
 */

public class ArcHandle extends EdgeRealizer {
	/**
	 * inlined x-coord of start point.
	 */
	private float startX;
	/**
	 * inlined y-coord of start point.
	 */
	private float startY;
	/**
	 * inlined x-coord of end point.
	 */
	private float endX;
	/**
	 * inlined y-coord of end point.
	 */
	private float endY;
	/**
	 * Ratio of height and chord length.
	 */
	private float ratio;
	/**
	 * Height of the arc above the chord.
	 */
	private float height;
	/**
	 * inlined x-ccord of the middle point of the chord.
	 */
	private float midX;
	/**
	 * inlined y-ccord of the middle point of the chord.
	 */
	private float midY;
	/**
	 * inlined length of the path's chord in x-direction.
	 */
	private float deltaX;
	/**
	 * inlined length of the path's chord in y-direction.
	 */
	private float deltaY;
	/**
	 * inlined normal of the y component.
	 */
	private float normalY;
	/**
	 * inlined normal of the x component.
	 */
	private float normalX;
	/**
	 * inlined x-coord of the control point for the curve.
	 */
	private float ctrlX;
	/**
	 * inlined y-coord of the control point for the curve.
	 */
	private float ctrlY;

	/**
	 * The type of geometry for the arc.
	 */
	private byte mode;

	/**
	 * The current control point for the Bezier curve.
	 */
	Bend controlPoint;

	/**
	 * The arc's geometry is fixed in height above the chord between start
	 * and endpoint.
	 */
	public static final byte FIXED_HEIGHT = 0;



	/**
	 * The arc's geometry has a fixed ratio between chord and height.
	 */
	public static final byte FIXED_RATIO = 1;



	/**
	 * Creates a new instance of ArcHandle.
	 * The mode is set to <code>FIXED_RATIO</code> and the ratio is initially 1.0.
	 */
	public ArcHandle() {
		this(FIXED_RATIO);
	}

	/**
	 * Creates a new instance of ArcHandle.
	 *
	 * @param mode The mode sets how the geometry of the arc is determined via
	 *             the movable anchor.
	 */
	public ArcHandle(byte mode) {
		// initDefaults sets mode to FIXED_RATIO, so the given mode must be assigned afterwards.
		initDefaults();
		this.mode = mode;
	}

	/**
	 * Creates a new instance of ArcHandle
	 * as copy of the specified edge realizer.
	 *
	 * @param other the edge realizer to copy
	 */
	public ArcHandle(EdgeRealizer other) {
		super(other);
		if (other instanceof ArcHandle) {
			ArcHandle src = (ArcHandle) other;
			mode = src.getMode();
			ratio = src.getRatio();
			height = src.getHeight();
			// reuse the source geometry only if it has exactly one bend
			if (src.getBendCount() != 1) {
				controlPoint = new Bend(this, 0, 0);
			} else {
				controlPoint = new Bend(this, src.controlPoint.getX(), src.controlPoint.getY());
				startX = src.startX;
				endX = src.endX;
				startY = src.startY;
				endY = src.endY;
				midX = src.midX;
				midY = src.midY;
				deltaX = src.deltaX;
				deltaY = src.deltaY;
				normalX = src.normalX;
				normalY = src.normalY;
				ctrlX = src.ctrlX;
				ctrlY = src.ctrlY;
			}
			// Replaces the bends copied by the superclass, so there is always exactly one bend,
			// the control point.
			bends.clear();
			bends.add(controlPoint);
		} else {
			// Bends copied from a foreign realizer are dropped here in favor of a single control
			// point.
			initDefaults();
		}
	}

	/**
	 * Returns a copy of the given edge realizer.
	 * The copy will be an ArcHandle instance.
	 */
	public EdgeRealizer copyInto(EdgeRealizer newER) {
		return new ArcHandle(newER);
	}

	/**
	 * Initializes the default values for this.
	 */
	private void initDefaults() {

		ratio = 1.0f;
		height = 30.0f;

		controlPoint = new Bend(this, 0, 0);
		bends.clear();
		bends.add(controlPoint);
		mode = FIXED_RATIO;
	}

	/**
	 * Determines the geometry mode of the arc.
	 *
	 * @param mode the mode to use for new arc geometry.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Returns the geometry mode of the arc.
	 *
	 * @return one of the mode constants, e.g. <code>FIXED_HEIGHT</code>
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * Returns the ratio between the height of the handle and the curve's chord length.
	 *
	 * @return the ratio that is used for new geometry when <code>Mode</code>
	 *         is set to <code>FIXED_RATIO</code>
	 * @see #setRatio(float)
	 */
	public float getRatio() {
		return ratio;
	}

	/**
	 * Sets the ratio between the height of the handle and the curve's chord length
	 *
	 * @param ratio the ratio that will be used for new geometry when <code>Mode</code>
	 *              is set to <code>FIXED_RATIO</code>
	 * @see #getRatio()
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
		invalidate();
	}

	/**
	 * Sets the height of the handle above the curve's chord
	 *
	 * @param height the new layout height.
	 * @see #getHeight()
	 */
	public void setHeight(float height) {
		this.height = height;
		invalidate();
	}

	/**
	 * Returns the height of the handle above the curve's chord
	 *
	 * @return the height of the handle above the curve's chord.
	 * @see #setHeight(float)
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * Invalidated since this realizer has a fixed number of bends (1).
	 *
	 * @return null since this realizer cannot "have" additional bends.
	 */
	public Bend insertBend(double x, double y, Bend prevBend, int id) {
		// Returning null or doing nothing keeps the bend count at one.
		return null;
	}

	/**
	 * Invalidated since this realizer has a fixed number of bends (1).
	 */
	public void moveBend(Bend b, Bend nextBend, int id) {
	}

	/**
	 * Invalidated since this realizer has a fixed number of bends (1).
	 *
	 * @return null since this realizer cannot "have" additional bends.
	 */
	public Bend newBend(double x, double y) {
		return null;
	}

	/**
	 * Invalidated since this realizer has a fixed number of bends (1).
	 *
	 * @return null since this realizer cannot "have" additional bends.
	 */
	public Bend cloneBend(Bend b) {
		return null;
	}

	public int getHitOffset() {
		return 1;
	}

	/**
	 * Derives the ratio or the height from the current position of the
	 * control point relative to the chord and recomputes the geometry.
	 */
	public void setBendPosition(Bend b, double x, double y) {
		// Inactive bends leave the geometry unchanged.
		if (!b.isActive())
			return;
		// determine the distance from the line going through 
		// the position of the sourcePort and the targetPort, 
		// if below the baseline reverse values

		// distance of the control point from the straight line
		double distance = Line2D.ptLineDist(startX, startY, endX, endY, controlPoint.getX(), controlPoint.getY());
		// fall back to the distance from the start point if the chord is degenerate
		if (Double.isNaN(distance)) {
			distance = (float) Math.sqrt((startX - controlPoint.getX()) * (startX - controlPoint.getX()) + (startY - controlPoint.getY()) * (startY - controlPoint.getY()));
		}

		// Returns -1, 0 or 1; the sign marks the side of the chord, and 0 means the point lies on
		// it.
		int direction = Line2D.relativeCCW(startX, startY, endX, endY, controlPoint.getX(), controlPoint.getY());

		// Chord length from the cached deltas of the last recomputeGeometry.
		double m = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		// we compute the ratio based on the actual chord length
		switch (mode) {
			case FIXED_HEIGHT:
				if (direction != 0)
					height = direction * (float) distance;
				else
					height = (float) distance;
				break;
			case FIXED_RATIO:
				// the ratio keeps the sign of the direction, so it can be negative
				if (m > 0.0) {
					// The factor 4 matches recomputeGeometry. E.g. distance 25 on a chord of 100
					// gives ratio 1.0. A zero-length chord leaves the ratio unchanged.
					ratio = direction * (float) ((4 * distance) / m);
				}
				break;
		}
		recomputeGeometry();

	}

	private void recomputeGeometry() {
		AbstractNodeView sourceNode = getSourceRealizer();
		AbstractNodeView targetNode = getTargetRealizer();

		// determine important points
		Port sourcePort = getSourcePort();
		Port targetPort = getTargetPort();

		// Ends are read from the current port positions each time, so all cached fields follow the
		// nodes.
		startX = (float) sourcePort.getAbsoluteX(sourceNode);
		startY = (float) sourcePort.getAbsoluteY(sourceNode);
		endX = (float) targetPort.getAbsoluteX(targetNode);
		endY = (float) targetPort.getAbsoluteY(targetNode);

		deltaX = endX - startX;
		deltaY = endY - startY;
		midX = startX + deltaX / 2;
		midY = startY + deltaY / 2;

		double m;
		switch (mode) {
			case FIXED_HEIGHT:
				// compute ratio from heights
				m = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
				if (m > 0.0) {
					// E.g. height 30 on a chord of 120 gives 0.25, a normal of length 30 and a
					// stored ratio of 1.0. That is the same value FIXED_RATIO would derive.
					ratio = (float) (height / m);
					normalX = (deltaY * ratio);
					normalY = (-deltaX * ratio);
					// ratio compensation from unit normal to quad equation
					ratio = 4 * ratio;
				} else {
					// if the line has 0 length, the normal gets
					// indetermined.
					// just let main point of edge start point in 
					// this case
					normalX = 0;
					normalY = 0;
				}
				break;
			case FIXED_RATIO:
				// compute height from the ratio!
				normalX = (deltaY * ratio / 4);
				normalY = (-deltaX * ratio / 4);
				height = (float) Math.sqrt(normalX * normalX + normalY * normalY);
				break;
		}

		// A quadratic Bezier at t = 0.5 lies halfway between the chord midpoint and its control
		// point. So the bend placed at mid + normal lies on the curve.
		controlPoint.x = midX + normalX;
		controlPoint.y = midY + normalY;
		// The curve control lies twice as far from the midpoint as the bend, e.g. bend 25 away
		// means control 50 away.
		ctrlX = (float) (controlPoint.getX() + normalX);
		ctrlY = (float) (controlPoint.getY() + normalY);
	}

	protected void updatePath() {
		recomputeGeometry();

		GeneralPath localPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, 5);
		// generate edge line from parameters
		localPath.moveTo(startX, startY);
		localPath.quadTo(ctrlX, ctrlY, endX, endY);

		// flatten path
		PathIterator pathIterator = localPath.getPathIterator(null, 1.0);
		// Shared buffer; only the first two values are read because a flattened path yields just
		// move and line segments.
		float[] scratch = RenderHintManager.scratchFloats;
		// The first segment of the flattened path is the start point.
		pathIterator.currentSegment(scratch);
		pathIterator.next();
		path.reset();
		path.moveTo(scratch[0], scratch[1]);
		while (!pathIterator.isDone()) {
			pathIterator.currentSegment(scratch);
			pathIterator.next();
			path.lineTo(scratch[0], scratch[1]);
		}
		path = PathSmoother.clipEndpoints(this, path);
	}

	/**
	 * Returns a map of byte encoded modes and String descriptions of
	 * <code>ArcHandle</code> modes.
	 *
	 * @return A new map whose <code>key</code> objects are
	 *         <code>java.lang.Byte</code> instances of the mode constants
	 *         and the mapped <code>value</code> objects provide text which
	 *         describes the modes to the user.
	 */
	public static Map getModeNames() {
		Map modeNames = new HashMap(5);
		modeNames.put(new Byte(FIXED_RATIO), "Fixed Ratio");
		modeNames.put(new Byte(FIXED_HEIGHT), "Fixed Height");
		return modeNames;
	}

	private static final byte version = 0x01;

	public void write(ObjectOutputStream oos) throws IOException {
		// Write order is version, superclass data, mode, ratio, height; read must consume them in
		// the same order.
		oos.writeByte(version);
		super.write(oos);
		oos.writeByte(mode);
		oos.writeFloat(ratio);
		oos.writeFloat(height);
	}

	public void read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		byte foo = ois.readByte();
		switch (foo) {
			case 0x00: {
				// Version 0 data carries an extra byte ahead of the superclass data, which is read
				// and discarded.
				foo = ois.readByte();
				super.read(ois);
				setMode(ois.readByte());
				ratio = ois.readFloat();
				height = ois.readFloat();
			}
			break;
			case 0x01: {
				super.read(ois);
				setMode(ois.readByte());
				ratio = ois.readFloat();
				height = ois.readFloat();
			}
			break;

			default: {
				// Any version other than 0 or 1 is rejected.
				throw new GraphException();
			}
		}
	}
}
