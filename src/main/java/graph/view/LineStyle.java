/*
 * Defines a fixed set of stroke presets (solid, dashed and dotted, each in several widths) and
 * interns custom strokes, so callers can share LineStyle instances. Each instance carries a kind
 * tag alongside the BasicStroke settings, and the kind takes part in equality and hashing. Presets
 * are reached through a table indexed by kind and width, and custom strokes through a map keyed by
 * the strokes themselves. writeStyle and readStyle share a byte layout in which presets are stored
 * by kind and width only. On reading, presets come back as the shared constants and custom strokes
 * come back through the intern map.
 */
package graph.view;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** LineStyle is a derived BasicStroke that describes very widely used line styles.
  * A line style consists of a line width and an optional dash pattern which specifies how the line is drawn.
  */
public class LineStyle extends BasicStroke {
	/**
	 * Row index is the kind (0 solid, 1 dashed, 2 dotted) and column index is width minus one;
	 * filled by the static block below.
	 */
	private static LineStyle[][] presetTable;
	/**
	 * One of the *_KIND constants; the private constructors set it, and getInstance always passes
	 * CUSTOM_KIND.
	 */
	private byte kind;

	/**
	 * Intern map whose key and value are the same instance, so lookups depend on equals and
	 * hashCode below.
	 */
	private static Map instances = new HashMap(11);

	public static final LineStyle SOLID_WIDTH_1 = new LineStyle(1f);
	public static final LineStyle SOLID_WIDTH_2 = new LineStyle(2f);
	public static final LineStyle SOLID_WIDTH_3 = new LineStyle(3f);
	public static final LineStyle SOLID_WIDTH_4 = new LineStyle(4f);
	public static final LineStyle SOLID_WIDTH_5 = new LineStyle(5f);
	public static final LineStyle SOLID_WIDTH_6 = new LineStyle(6f);
	public static final LineStyle SOLID_WIDTH_7 = new LineStyle(7f);

	public static final LineStyle DASH_1 = new LineStyle(1f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{6f, 2f}, 0f, LineStyle.DASHED_KIND);
	public static final LineStyle DASH_2 = new LineStyle(2f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{12f, 4f}, 0f, LineStyle.DASHED_KIND);
	public static final LineStyle DASH_3 = new LineStyle(3f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{18f, 6f}, 0f, LineStyle.DASHED_KIND);
	public static final LineStyle DASH_4 = new LineStyle(4f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{24f, 8f}, 0f, LineStyle.DASHED_KIND);
	public static final LineStyle DASH_5 = new LineStyle(5f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{30f, 10f}, 0f, LineStyle.DASHED_KIND);

	public static final LineStyle DOT_1 = new LineStyle(1f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{1f, 1f}, 0f, LineStyle.DOTTED_KIND);
	public static final LineStyle DOT_2 = new LineStyle(2f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{2f, 2f}, 0f, LineStyle.DOTTED_KIND);
	public static final LineStyle DOT_3 = new LineStyle(3f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{3f, 3f}, 0f, LineStyle.DOTTED_KIND);
	public static final LineStyle DOT_4 = new LineStyle(4f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{4f, 4f}, 0f, LineStyle.DOTTED_KIND);
	public static final LineStyle DOT_5 = new LineStyle(5f, CAP_BUTT, JOIN_MITER, 1.45f, new float[]{5f, 5f}, 0f, LineStyle.DOTTED_KIND);

	public static final byte SOLID_KIND = 0;
	public static final byte DASHED_KIND = 1;
	public static final byte DOTTED_KIND = 2;
	public static final byte CUSTOM_KIND = 127;

	private static final float MITER_LIMIT = 1.45f;

	static {
		// Solid rows hold seven widths, while the dashed and dotted rows hold five, which sets the
		// clamp limit used by getPreset.
		presetTable = new LineStyle[3][];
		presetTable[0] = new LineStyle[7];
		presetTable[1] = new LineStyle[5];
		presetTable[2] = new LineStyle[5];

		presetTable[0][0] = SOLID_WIDTH_1;
		presetTable[0][1] = SOLID_WIDTH_2;
		presetTable[0][2] = SOLID_WIDTH_3;
		presetTable[0][3] = SOLID_WIDTH_4;
		presetTable[0][4] = SOLID_WIDTH_5;
		presetTable[0][5] = SOLID_WIDTH_6;
		presetTable[0][6] = SOLID_WIDTH_7;

		presetTable[1][0] = DASH_1;
		presetTable[1][1] = DASH_2;
		presetTable[1][2] = DASH_3;
		presetTable[1][3] = DASH_4;
		presetTable[1][4] = DASH_5;

		presetTable[2][0] = DOT_1;
		presetTable[2][1] = DOT_2;
		presetTable[2][2] = DOT_3;
		presetTable[2][3] = DOT_4;
		presetTable[2][4] = DOT_5;
	}

	private LineStyle(final float lineWidth) {
		super(lineWidth, CAP_BUTT, JOIN_MITER, MITER_LIMIT);
		this.kind = SOLID_KIND;
	}

	private LineStyle(final float lineWidth,
	                  final int endCap,
	                  final int lineJoin,
	                  final float miterLimit,
	                  final float[] dashArray,
	                  final float dashPhase,
	                  final byte kind) {
		super(lineWidth, endCap, lineJoin, miterLimit, dashArray, dashPhase);
		this.kind = kind;
	}

	/**
	 * Returns an interned instance of LineStyle that has the values specified
	 * by the corresponding parameters.
	 * @param lineWidth The line width
	 * @param endCap The cap
	 * @param lineJoin The join style
	 * @param miterLimit The miter limit
	 * @param dashArray The an array depicting a pattern for line segments and gaps
	 * @param dashPhase The dash phase
	 *
	 */
	public static LineStyle getInstance(final float lineWidth,
	                                    final int endCap,
	                                    final int lineJoin,
	                                    final float miterLimit,
	                                    final float[] dashArray,
	                                    final float dashPhase) {
		LineStyle lineStyle = new LineStyle(lineWidth, endCap, lineJoin, miterLimit, dashArray, dashPhase, CUSTOM_KIND);
		// The candidate is used only as a lookup key; if an equal style is already stored, that
		// stored instance is returned and the candidate is discarded.
		LineStyle interned = (LineStyle) instances.get(lineStyle);

		if (interned == null) {
			instances.put(lineStyle, lineStyle);
			interned = lineStyle;
		}

		return interned;
	}

	public int hashCode() {
		// Combines only the kind and the width, which equal styles always share, so it agrees with
		// equals; e.g. a custom style of width 2 hashes to (5+127)*2 = 264.
		return (int) ((5 + kind) * getLineWidth());
	}

	/**
	 * Compares this object to the given {@link LineStyle} for equality.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof LineStyle)) {
			return false;
		}

		LineStyle style = (LineStyle) obj;

		float[] da1 = style.getDashArray();
		float[] da2 = getDashArray();

		// XOR is true when exactly one dash array is null, and then the styles differ.
		if (da1 == null ^ da2 == null) {
			return false;
		}

		if (da2 != null) {
			if (da1.length != da2.length) {
				return false;
			}

			for (int i = 0; i < da2.length; ++i) {
				if (da1[i] != da2[i]) {
					return false;
				}
			}
		}

		// The kind is compared too, so a custom style built with DASH_1's exact settings is not
		// equal to DASH_1 and is interned separately.
		return style.getDashPhase() == getDashPhase()
			&& style.getEndCap() == getEndCap()
			&& style.getLineJoin() == getLineJoin()
			&& style.getLineWidth() == getLineWidth()
			&& style.getMiterLimit() == getMiterLimit()
			&& style.getKind() == getKind();
	}

	public static LineStyle getPreset(int width, final byte kind) {
		// Clamps the width into 1..row length; e.g. width 9 for kind 0 becomes 7 and yields
		// SOLID_WIDTH_7, and width 0 or below becomes 1. The kind must be 0, 1 or 2 to index a
		// row.
		if (width <= 0) {
			width = 1;
		} else if (width > presetTable[kind].length) {
			width = presetTable[kind].length;
		}

		return presetTable[kind][width - 1];
	}

	public byte getKind() {
		return this.kind;
	}

	public static Vector getAllPresets() {
		// Lists 15 styles: solid widths 1 to 5, then the five dashed and five dotted presets.
		Vector vec = new Vector();
		vec.add(SOLID_WIDTH_1);
		vec.add(SOLID_WIDTH_2);
		vec.add(SOLID_WIDTH_3);
		vec.add(SOLID_WIDTH_4);
		vec.add(SOLID_WIDTH_5);

		vec.add(DASH_1);
		vec.add(DASH_2);
		vec.add(DASH_3);
		vec.add(DASH_4);
		vec.add(DASH_5);

		vec.add(DOT_1);
		vec.add(DOT_2);
		vec.add(DOT_3);
		vec.add(DOT_4);
		vec.add(DOT_5);

		return vec;
	}

	public static void writeStyle(ObjectOutputStream out, LineStyle style) throws IOException {
		// Leading version byte; readStyle reads it and ignores its value.
		out.writeByte(0);
		final byte kind = style.getKind();

		out.writeByte(kind);

		if (kind != CUSTOM_KIND) {
			// Presets are stored as kind plus a one-byte width, which getPreset maps back to the
			// shared constant.
			out.writeByte((byte) style.getLineWidth());
		} else {
			float[] dashArray = style.getDashArray();

			if (dashArray == null) {
				// A null dash array is written as length 0; readStyle turns length 0 back into
				// null, so an empty array also reads back as null.
				out.writeInt(0);
			} else {
				out.writeInt(dashArray.length);
				for (int i = 0; i < dashArray.length; ++i) {
					out.writeFloat(dashArray[i]);
				}
			}

			out.writeFloat(style.getLineWidth());
			out.writeInt(style.getEndCap());
			out.writeInt(style.getLineJoin());
			out.writeFloat(style.getMiterLimit());
			out.writeFloat(style.getDashPhase());
		}
	}

	public static LineStyle readStyle(ObjectInputStream in) throws IOException {
		in.readByte(); // version

		final byte kind = in.readByte();
		LineStyle style;

		if (kind != CUSTOM_KIND) {
			// The kind byte read here selects the preset row directly.
			style = LineStyle.getPreset(in.readByte(), kind);
		} else {
			int length = in.readInt();
			float[] da = null;

			// A length of zero or less leaves the dash array null, which gives a solid stroke.
			if (length > 0) {
				da = new float[length];
				for (int i = 0; i < length; ++i) {
					da[i] = in.readFloat();
				}
			}

			float lineWidth = in.readFloat();
			int endCap = in.readInt();
			int lineJoin = in.readInt();
			float miterLimit = in.readFloat();
			float dashPhase = in.readFloat();

			// Routing through getInstance makes equal custom styles read from a stream share one
			// instance.
			style = LineStyle.getInstance(lineWidth, endCap, lineJoin, miterLimit, da, dashPhase);
		}

		return style;
	}
}
