/*
 * Measures, positions, paints and serializes a text label that may carry an icon, several lines, a
 * background, a border, an underline and a rotation. Setters that change what the label looks like
 * set the size-stale flag, and setters that change its anchoring set the location-stale flag;
 * getWidth, getHeight, getX and getY then recompute lazily through calculateSize and the
 * subclass's calculateLocation. calculateSize splits the text into per-line metrics in z, and
 * paint, getLineSize and the offset methods reuse those metrics, so the size must be computed
 * before painting plain text. HTML text is measured and drawn through one shared JLabel instead.
 * write and read keep a versioned field order.
 */
package graph.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;

import app.path.LabelInfo;
import app.path.Point2;

public abstract class AbstractLabel {
	
    /**
     * Text alignment value.
     */
    public final static byte ALIGN_CENTER = 1;
    
    /**
     * Text alignment value.
     */
    public final static byte ALIGN_RIGHT = 2;
    
    
    /**
     * When set, each line keeps its TextLayout and paint draws through it instead of drawString;
     * it only affects lines measured after it changes.
     */
    private static boolean q = false;
    private static boolean y_3 = true;
    
    /**
     * Identity transform without antialiasing or fractional metrics; used by calculateSize() so measured sizes
     * do not depend on any screen transform.
     */
    private static final FontRenderContext j = new FontRenderContext(new AffineTransform() /* identity */,
                                                                     false, false);
    
    /**
     * Single JLabel shared by every label to measure and paint HTML text; configure overwrites its
     * text, font and colours on each use.
     */
    static JLabel f = new JLabel();

    /**
     * Container handed to SwingUtilities.paintComponent when the shared JLabel is painted.
     */
    static JPanel E = new JPanel();
    
    /**
     * Global switch: when false, HTML strings are measured and drawn as plain lines.
     */
    private static boolean N = true;
    
    /**
     * Text alignment value.
     */
    public static final byte ALIGN_LEFT = 0;
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte BOTTOM = 1;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte CENTER = 2;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte TOP = 4;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte RIGHT = 8;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte LEFT = 16;
    
    
    /**
     * Icon position relative to the text; CENTER places it above or below, LEFT and RIGHT place it beside.
     */
    private byte x = CENTER;
    /**
     * Icon vertical alignment; TOP and BOTTOM stack icon and text when the icon is above or below, ALIGN_RIGHT
     * centres them.
     */
    private byte J = TOP;
    /**
     * Used both beside and between icon and text, so it adds to width or height depending on the
     * icon position.
     */
    private byte H = 4; //the distance in pixels between the icon and the text
    /**
     * Underline flag; paint draws a line under each text line when set.
     */
    private boolean s = false;
	
    /**
     * Label location; getX() and getY() recompute it through calculateLocation() while l is set.
     */
    protected double w;
    protected double v;
    
    /**
     * Cached size, including insets and widened to the rotated bounding box when the angle is not
     * zero.
     */
    protected double e;
    protected double g;

	/**
	 * The text; setText turns null into the empty string, and it is compared by equals to skip
	 * redundant invalidation.
	 */
	private String M;
    /**
     * Visibility; paint returns at once when false.
     */
    private boolean C = true;

    /**
     * Background colour; null means no background is filled.
     */
    private Color O = null;
    /**
     * Border colour; null means no border is drawn.
     */
    private Color k = null;
    
    /**
     * Per-line metrics (a_2) filled by calculateSize for plain text, in text order from top to
     * bottom.
     */
    private ArrayList z;
    
    private Font R;

    /**
     * Horizontal text alignment, one of ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT; other values
     * leave each line left aligned.
     */
    private byte P;
    
    /**
     * Model and position bytes are only stored here; the location they produce comes from the
     * subclass's calculateLocation.
     */
    protected byte h;
    protected byte D;
    /**
     * Size-stale and location-stale flags; both start true so the first size or location query
     * computes it.
     */
    protected boolean I;
    protected boolean l;
    
    
    private Icon L;
    private Color t;
    
    /**
     * Metrics of one text line: its width from the font's string bounds, its ascent and descent
     * from a TextLayout, and the layout itself when keeping layouts is on.
     */
    static class a_2 {
    	
    	double int_;
        float do_;
        float a;
        String if_;
        TextLayout for_;
        
        a_2(String text, Font font, FontRenderContext fc) {
            this.if_ = text;
            // TextLayout rejects an empty string, which is why calculateSize replaces empty lines
            // with a space.
            TextLayout layout = new TextLayout(this.if_, font, fc);
            this.int_ = font.getStringBounds(this.if_, fc).getWidth();
            this.do_ = layout.getAscent();
            this.a = layout.getDescent();

            if (q) {
                this.for_ = layout;
            }
        }
    }
    
    /** Scratch pair for the line and offset computations. */
    private static final double[] scratch = new double[2];

    /**
     * Default font for new labels: plain Dialog at size 12.
     */
    private static final Font u = new Font("Dialog", Font.PLAIN, 12);
    
    /**
     * Custom insets; null means the default insets are used.
     */
    private Insets B = null;

    /**
     * The standard Insets used for labels.
     */
    public final static Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);

    /**
     * Rotation angle in degrees, kept in 0 to 359 by setRotationAngle; zero means no rotation in
     * paint or size.
     */
    short K;
    
    public AbstractLabel() {
    	R = u;
    	P = ALIGN_CENTER;
    	z = new ArrayList(1);
    	t = Color.black;
    	I = true;
    	l = true;
	}
	
    /**
	 * Paints the label to specified Graphics2D context.
	 * 
	 * @param gr the context to paint to
	 */
    public void paint(final Graphics2D gr) {
    	if (!C) {
    		return;
    	}
    	// The box comes from the subclass and holds the rotated bounding box; the code below
    	// recovers the unrotated rectangle centred in it.
    	final LabelInfo info = getBox();
        double x, y, w = 0.0, h = 0.0;
        x = info.getX();
        y = info.getY();
        w = info.getWidth();
        h = info.getHeight();
        double rx = 0.0, ry = 0.0;
        
        if(K != 0) {
                // rotate coordinates around center of label
                rx = x + 0.5*w;
                ry = y + 0.5*h;

                // At 90 or 270 degrees the bounding box is the unrotated rectangle turned
                // sideways, e.g. a box 20 wide and 100 high was a 100 by 20 label.
                if(K == 90 || K == 270) {
                    double tmp = w;
                    w = h;
                    h = tmp;
                } else if(K == 180) {
                	// nothing to do since w and h don't change
                } else {
                    // w and h may be out of date, so they are recomputed
                    // from the lines (without insets).
                    double actualWidth = 0.0;
                    double actualHeight = 0.0;

                    // Any other angle gives a larger bounding box, so the unrotated size is
                    // rebuilt from line metrics and icon the same way calculateSize does, leaving
                    // out the insets.
                    for(int i = z.size() - 1; i >= 0; --i) {
                        a_2 line = (a_2)z.get(i);
                        if(line.int_ > actualWidth)
                            actualWidth = line.int_;
                        actualHeight += line.do_ + line.a;
                    }
                    if(L != null) {
                        if(this.x == CENTER) {
                            actualWidth = Math.max(actualWidth, L.getIconWidth());
                            if(J != ALIGN_RIGHT)
                                actualHeight += L.getIconHeight() + H;
                            else
                                actualHeight = Math.max(actualHeight, L.getIconHeight());
                        } else {
                            actualHeight = Math.max(actualHeight, L.getIconHeight());
                            actualWidth += L.getIconWidth() + H;
                        }
                    }

                    w = actualWidth;
                    h = actualHeight;
                }

                // Centres the unrotated rectangle on the box centre, then rotates the context
                // about that centre so everything after draws in label coordinates.
                x = rx - 0.5*w;
                y = ry - 0.5*h;
                gr.rotate(Math.toRadians(K), rx, ry);
        }

        if (this.O != null) {
            gr.setColor(this.O);

            gr.fillRect((int) x, (int) y, (int) w, (int) h);
        }

        if (this.k != null) {
            gr.setColor(this.k);

            gr.drawRect((int) x, (int) y, (int) w, (int) h);
        }
        
        // Without an icon the alignment width is the painted width w; with an icon it becomes the
        // widest line from getLineSize, so lines align among themselves and not across the icon.
        double actualWidth = w, actualHeight = h;

        if (this.L != null) {
            // The returned array is scratch itself, so its values are consumed before getLineSize
            // overwrites scratch.
            double[] offs = getIconOffset(scratch);
            L.paintIcon(null, gr, (int)(x + offs[0]), (int)(y + offs[1]));

            // update actualWidth and actualHeight
            getLineSize(scratch);
            actualWidth = scratch[0];
            actualHeight = scratch[1];
        }
        
        if (this.M.length() > 0) {
            final Color c = gr.getColor();
            gr.setColor(this.t);
            gr.setFont(this.R);

            // check for HTML
            if(BasicHTML.isHTMLString(this.M) && N) {
                // HTML is painted at the box coordinates rather than the unrotated ones, through
                // the shared JLabel sized to its preferred size.
                configure(f);
                // paint the HTML label into the label bounds
                SwingUtilities.paintComponent(gr, f, E, (int)info.x, (int)info.y, (int)info.width, (int)info.height);
            } else {
                    // draw text
                    double[] offs = getTextOffset(scratch);
                    // Distance from the text top to the bottom of the last drawn line; each
                    // baseline sits one ascent below it.
                    double currentHeight = 0.0;
                    double ax, ay;

                    ax = x + offs[0];
                    ay = y + offs[1];

                    for (int i = 0; i < z.size(); i++) {
                        final a_2 line = (a_2) z.get(i);
                        double rowX = ax;
                        double rowY = ay + currentHeight + line.do_;

                        switch (this.P) {
                            case ALIGN_LEFT:
                                break;

                            case ALIGN_CENTER:
                                rowX += (actualWidth - line.int_) / 2;
                                break;

                            case ALIGN_RIGHT:
                                rowX += actualWidth - line.int_;
                                break;

                            default:
                                break;
                        }

                        if (q && line.for_ != null) {
                            line.for_.draw(gr, (float) rowX, (float) rowY);
                        } else {
                            gr.drawString(line.if_, (float) rowX, (float) rowY);
                        }
                        
                        // For two lines of ascent 10 and descent 3, the first baseline is at ay+10
                        // and this becomes 13, the second baseline at ay+23 and this becomes 26.
                        currentHeight = rowY + line.a - ay;

                        if (this.s) {
                            // The underline runs at the bottom of the line's descent across the
                            // full alignment width, not just the line's own width.
                            F.setLine(ax, ay + currentHeight, ax + actualWidth, ay + currentHeight);

                            gr.draw(F);
                        }
                    }
                }

            // Restores the colour the caller had before the text colour was set.
            gr.setColor(c);
        }
        // Undoes the rotation about the same centre so the caller's transform is left as it was,
        // apart from the colour and font set above.
        if(K != 0) {
            gr.rotate(Math.toRadians(-K), rx, ry);
        }
    }
    
    /**
     * Loads text, font and colours into the given JLabel and resizes it to its preferred size, so
     * its width and height then give the HTML content size.
     */
    void configure(JLabel l) {
        l.setText(M);
        l.setFont(R);
        l.setBackground(O);
        l.setForeground(t);
        // size the label to its preferred size
        Dimension d = l.getPreferredSize();
        l.setSize(d.width, d.height);
    }
    
    public static void setTextLayoutKept(final boolean keep) {
        q = keep;
    }
    
    public static void setHTMLRenderingEnabled(boolean f) {
        N = f;
    }
    
    public boolean isSizeDirty() {
        return I;
    }
    
    public boolean isLocationDirty() {
    	return l;
    }

    /**
     * Marks both size and location stale, since a size change can move a label anchored by its
     * model.
     */
    public void invalidate() {
        I = true;
        l = true;
    }
    
    public void invalidateLocation() {
    	l = true;
    }
    
    public abstract void calculateLocation();

    /**
     * Measures with the identity context j so the result does not depend on any device transform.
     */
    public void calculateSize() {
        calculateSize(j);
        
    }
    
    /**
     * Returns input itself when no backslash-u escape with four more characters appears; once one
     * does, a buffer starts from the text before it, and each such escape is replaced by the char
     * whose code Integer.decode reads from those four characters in hex.
     */
    private String do_(String input) {
        StringBuffer result = null;

        for(int i = 0; i < input.length() - 1; ++i) {
            if(input.charAt(i) == '\\') {
                // A doubled backslash skips the second one, so it cannot begin an escape.
                if(input.charAt(i + 1) == '\\') {
                    ++i;
                } else if(input.charAt(i + 1) == 'u' && i + 5 < input.length()) {
                    if(result == null) {
                        result = new StringBuffer(input.length());
                        result.append(input.substring(0, i));
                    }
                    result.append((char)Integer.decode("0x" + input.substring(i + 2, i + 6)).intValue());
                    i += 5;
                } else {
                    if(result != null) {
                        result.append(input.charAt(i));
                    }
                }
            } else {
                if(result != null) {
                    result.append(input.charAt(i));
                }
            }
        }

        if(result != null) {
            return result.toString();
        } else {
            return input;
        }
    }
    
    /**
     * Computes the unrotated content size plus insets, widens it to the bounding box of the
     * rotated rectangle when the angle is not zero, stores the result in e and g and clears the
     * size-stale flag.
     */
    public void calculateSize(final FontRenderContext fc) {
        double mw = 0.0, mh = 0.0;

        if (BasicHTML.isHTMLString(this.M) && N) {
            // measure the configured HTML label
            configure(f);

            Insets in = B == null ? DEFAULT_INSETS : B;
            mw = f.getWidth() + in.left + in.right;
            mh = f.getHeight() + in.top + in.bottom;
        } else {
            // Lines are rebuilt from scratch on every call; paint and the offset methods read
            // whatever this leaves.
            this.z.clear();

            int oldIdx = 0;
            int idx;
            String currentLine = this.M;

            // Splits on newline: "a\n\nb" gives lines "a", " " and "b", while a trailing newline
            // adds no extra line and empty text gives no lines at all.
            do {
                idx = currentLine.indexOf("\n");

                if (idx >= 0) {
                    String temp = currentLine.substring(0, idx);

                    // An empty line becomes a space so it keeps a line's height and TextLayout
                    // gets a non-empty string.
                    if(temp.length() == 0)
                        temp = " ";

                    currentLine = currentLine.substring(idx + 1);
                    this.z.add(new a_2(temp, this.R, fc));
                }
            } while (idx >= 0);

            if (currentLine.length() > 0) {
                this.z.add(new a_2(currentLine, this.R, fc));
            }

            // Calculate dimensions from line info objects
            double actualHeight = 0.0;
            double actualWidth = 0.0;

            // Width is the widest line; height sums ascent plus descent of every line, with no
            // extra leading.
            for (int i = this.z.size() - 1; i >= 0; --i) {
                final a_2 line = (a_2) this.z.get(i);

                if (line.int_ > actualWidth)
                    actualWidth = line.int_;

                actualHeight += line.do_ + line.a;
            }    

            // An icon above or below widens to the icon and adds its height plus the gap; beside
            // the text it adds its width plus the gap and the height becomes the larger of the
            // two; vertical alignment ALIGN_RIGHT overlaps icon and text so only the larger height
            // counts.
            if(L != null) {
                if(x == CENTER) {
                    actualWidth = Math.max(actualWidth, L.getIconWidth());
                    if(J != ALIGN_RIGHT)
                        actualHeight += L.getIconHeight() + H;
                    else
                        actualHeight = Math.max(actualHeight, L.getIconHeight());
                } else {
                    actualHeight = Math.max(actualHeight, L.getIconHeight());
                    actualWidth += L.getIconWidth() + H;
                }
            }
            // With default insets an empty label without icon measures 4 by 4.
            Insets in = B == null ? DEFAULT_INSETS : B;
            mw = actualWidth + in.left + in.right;
            mh = actualHeight + in.top + in.bottom;
        }
        I = false;
        if(K != 0) {
            // compute absolute bounds
            double minx = 0.0d;
            double miny = 0.0d;
            double maxx = 0.0d;
            double maxy = 0.0d;
            Point2D.Double p = new Point2D.Double();
            AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(K));

            // north west
            p.x = -0.5d * mw;
            p.y = -0.5d * mh;
            at.transform(p, p);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);

            // south east
            p.x = 0.5d * mw;
            p.y = 0.5d * mh;
            at.transform(p, p);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);

            // south west
            p.x = -0.5d * mw;
            p.y = 0.5d * mh;
            at.transform(p, p);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);

            // north east
            p.x = 0.5d * mw;
            p.y = -0.5d * mh;
            at.transform(p, p);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);

            // E.g. 100 by 20 at 90 degrees: corner (-50,-10) maps to (10,-50) and (50,10) to
            // (-10,50), giving a bounding box 20 wide and 100 high.
            mw = maxx - minx;
            mh = maxy - miny;
        }

        e = mw;
        g = mh;
    }
    
    public abstract LabelInfo getBox();
    
    public void setIconVerticalAlignment(byte b) {
        J = b;
        invalidate();
    }

    public byte getIconVerticalAlignment() {
        return J;
    }

    public void setIconPosition(byte x) {
        this.x = x;
        invalidate();
    }

    public byte getIconPosition() {
        return x;
    }

    public void setIconTextGap(byte gap) {
        H = gap;
        invalidate();
    }

    public byte getIconTextGap() {
        return H;
    }
    
    public void setUnderlinedTextEnabled(boolean v) {
        s = v;
    }
    
    public boolean isUnderlinedTextEnabled() {
        return s;
    }
    
    /**
     * Normalises any angle into 0 to 359, e.g. -90 becomes 270 and 450 becomes 90, and invalidates
     * only if the angle changes.
     */
    public void setRotationAngle(int angle) {
        int a = angle % 360;

        if(a < 0)
            a += 360;

        if(a != K) {
            K = (short)a;
            invalidate();
        }    
    }

    public int getRotationAngle() {
        return K;
    }
    
    public void setInsets(Insets insets) {
        this.B = insets;
        invalidate();
    }

    public Insets getInsets() {
        return B;
    }
    
    public void setIcon(Icon icon) {
        this.L = icon;
        invalidate();
    }

    public Icon getIcon() {
        return L;
    }
    
    public void setTextColor(Color t) {
        this.t = t;
    }

    public Color getTextColor() {
        return t;
    }
    
    public boolean isVisible() {
        return this.C;
    }

    public void setVisible(final boolean visible) {
        this.C = visible;
    }
    
    public byte getPosition() {
        return this.D;
    }

    public void setPosition(final byte alignment) {
        this.D = alignment;
        invalidateLocation();
    }

    public byte getModel() {
        return this.h;
    }

    public void setModel(final byte anchor) {
        this.h = anchor;
        invalidateLocation();
    }

    /**
     * Enabling keeps an existing colour and only falls back to white when none is set; disabling
     * drops the colour.
     */
    public void setBackgroundEnabled(boolean b) {
        if (O == null && b) {
            this.O = Color.white;
        } else if (!b) {
            this.O = null;
        }
    }
    

    public boolean isBackgroundEnabled() {
        return this.O != null;
    }
    
    public void setBackgroundColor(Color paint) {
        this.O = paint;
    }

    public Color getBackgroundColor() {
        return this.O;
    }
    
    public void setLineColor(Color paint) {
        this.k = paint;
    }

    public Color getLineColor() {
        return this.k;
    }

    /**
     * Null is stored as the empty string; equal text returns early without invalidating.
     */
    public void setText(String text) {
        if(text == null) {
            this.M = "";
        } else if(text.equals(this.M)) {
            return;
        } else {
            this.M = text;
        }
        invalidate();
    }
    
    public String getText() {
        return this.M;
    }
    
    /**
     * Setting the location clears the location-stale flag so getX() and getY() return it unchanged.
     */
    public void setLocation(final double x, final double y) {
        // Setting the location clears the location-stale flag, so a later getX or getY does not
        // call calculateLocation until something invalidates it again.
        this.w = x;
        this.v = y;
        l = false;
    }
    
    public void setX(double x) {
        setLocation(x, v);
    }

    public void setY(double y) {
        setLocation(w, y);
    }
    
    /**
     * Lazily recomputes through the subclass before returning, so a stale location never leaks
     * out.
     */
    public double getX() {
        if (isLocationDirty()) {
            calculateLocation();
        }

        return w;
    }

    /** The upper-left corner of the label. */
    public Point2 getLocation() {
        return new Point2(getX(), getY());
    }

    public double getY() {
        if (isLocationDirty()) {
            calculateLocation();
        }

        return v;
    }
    
    public void setAlignment(byte alignment) {
        this.P = alignment;
        invalidateLocation();
    }
    
    public byte getAlignment() {
        return this.P;
    }

    
    /**
     * Sums line heights and takes the widest line, without icon or insets; result must hold at
     * least two values.
     */
    void getLineSize(double[] result) {
        double actualWidth = 0.0;
        double actualHeight = 0.0;

        for(int i = z.size() - 1; i >= 0; --i) {
            a_2 line = (a_2)z.get(i);
            if(line.int_ > actualWidth)
                actualWidth = line.int_;
            actualHeight += line.do_ + line.a;
        }

        result[0] = actualWidth;
        result[1] = actualHeight;
    }
    
    public Point2 getTextLocation() {
        // Uses the shared scratch array, so the offset is read into the point before any other
        // call can overwrite it.
        double[] xy = getTextOffset(scratch);
        LabelInfo bounds = getBox();
        return new Point2(bounds.x + xy[0], bounds.y + xy[1]);
    }
    
    double[] getTextOffset(double[] result) {
        Insets in = B == null ? DEFAULT_INSETS : B;
        double ax = in.left;
        double ay = in.top;

        if (L != null) {
            // w and h are pure lines dimensions
            getLineSize(scratch);

            double w = scratch[0];
            double h = scratch[1];

            double iw = L.getIconWidth();
            double ih = L.getIconHeight();

            // A centred icon wider than the text pushes the text in by half the difference; an
            // icon on the LEFT pushes it past the icon and gap.
            if (x == CENTER && iw > w) {
                ax += 0.5 * (iw - w);
            } else if (x == LEFT) {
                ax += iw + H;
            }

            if (J == ALIGN_RIGHT && ih > h) {
                ay += 0.5 * (ih - h);
            } else if (J == TOP) {
                // With the icon above, the text starts below icon and gap; beside it, TOP
                // alignment lowers shorter text to line up bottoms.
                if (x == CENTER) {
                    ay += ih + H;
                } else {
                    if (ih > h) {
                        ay += ih - h;
                    }
                }
            }
        }

        result[0] = ax;
        result[1] = ay;

        return result;
    }
    
    public Point2 getIconLocation() {
        double[] xy = getIconOffset(scratch);
        
        LabelInfo bounds = getBox();
        return new Point2(bounds.x + xy[0], bounds.y + xy[1]);
    }
    
    public double[] getIconOffset(double[] result) {
        if(L == null) {
            return null;
        }
        Insets in = B == null ? DEFAULT_INSETS : B;
        double ax = in.left;
        double ay = in.top;

        // w and h are pure lines dimensions
        getLineSize(scratch);
        double w = scratch[0];
        double h = scratch[1];

        double iw = L.getIconWidth();
        double ih = L.getIconHeight();

        if(x == CENTER && w > iw) {
            ax += 0.5 * (w - iw);
        } else if(x == RIGHT) {
            ax += w + H;
        }

        if(J == ALIGN_RIGHT && h > ih) {
            ay += 0.5 * (h - ih);
        } else if(J == BOTTOM) {
            if(x == CENTER) {
                ay += h + H;
            } else {
                if(h > ih) {
                    ay += h - ih;
                }
            }
        }

        result[0] = ax;
        result[1] = ay;

        return result;
    }
    
    public boolean intersects(final double x, final double y, final double w, final double h) {
        LabelInfo b = getBox();

        // Edges are inclusive, so rectangles that only touch the box count as intersecting.
        return (b.x + b.width >= x) &&
               (b.x <= x + w) &&
               (b.y + b.height >= y) &&
               (b.y <= y + h);
    }
    
    /**
     * Grows the rectangle in place to the smallest one covering both itself and the label box.
     */
    public void unionBounds(final Rectangle2D rect) {
        LabelInfo info = getBox();
        rect.setFrameFromDiagonal(Math.min(info.x, rect.getX()),
                                  Math.min(info.y, rect.getY()),
                                  Math.max(info.x + info.width, rect.getX() + rect.getWidth()),
                                  Math.max(info.y + info.height, rect.getY() + rect.getHeight()));
    }
    
    public abstract void setValue(final Object v);

    public abstract Object getValue();
    
    /**
     * Shared line reused for every underline to avoid allocating one per line.
     */
    private static Line2D.Double F = new Line2D.Double();
    
    /**
     * If the size is stale, calculateSize runs first so the line metrics exist for painting; the
     * given width and height then replace the measured size either way.
     */
    public void setContentSize(double width, double height) {
        if (this.I) {
            this.I = false;
            calculateSize();
        } else {
            this.I = false;
        }

        this.e = width;
        this.g = height;
    }
    
    public double getWidth() {
        if (isSizeDirty()) {
            calculateSize();
        }

        return e;
    }
    

    public double getHeight() {
        if (isSizeDirty()) {
            calculateSize();
        }

        return g;
    }
    
    public String toString() {
        return this.M;
    }
    
    public Font getFont() {
        return this.R;
    }

    public void setFont(final Font font) {
        // Equal fonts are ignored so an unchanged font does not force remeasuring.
        if (!font.equals(this.R)) {
            this.R = font;
            invalidate();
        }
    }

    public void setFontName(final String name) {
        setFont(new Font(name, this.R.getStyle(), this.R.getSize()));
    }

    public String getFontName() {
        return this.R.getName();
    }

    public int getFontSize() {
        return this.R.getSize();
    }

    public void setFontSize(final int size) {
        // deriveFont with a float changes the size; the int overload used by setFontStyle changes
        // the style.
        setFont(this.R.deriveFont((float) size));
    }

    public int getFontStyle() {
        return this.R.getStyle();
    }

    public void setFontStyle(final int style) {
        setFont(this.R.deriveFont(style));
    }
    
    /**
     * Copies appearance through the setters so invalidation follows, then copies location fields
     * raw; setModel and setPosition leave the location flag set, so getX later recomputes from the
     * model. The size is copied last, after the source computes it.
     */
    public void adoptValues(final AbstractLabel label) {
        setText(label.getText());
        setModel(label.getModel());
        setVisible(label.isVisible());
        setPosition(label.getPosition());
        setBackgroundEnabled(label.isBackgroundEnabled());
        setBackgroundColor(label.getBackgroundColor());
        setTextColor(label.getTextColor());
        setAlignment(label.getAlignment());
        setFont(label.getFont());
        this.w = label.w;
        this.v = label.v;
        setLineColor(label.getLineColor());
        setIcon(label.getIcon());
        setIconPosition(label.getIconPosition());
        setIconVerticalAlignment(label.getIconVerticalAlignment());
        setIconTextGap(label.getIconTextGap());
        setInsets(label.getInsets());
        setRotationAngle(label.getRotationAngle());
        setUnderlinedTextEnabled(label.isUnderlinedTextEnabled());
        setContentSize(label.getWidth(), label.getHeight());
    }
    

    public void write(final ObjectOutputStream o) throws IOException {
          // Format version; read must handle this number with the same field order that follows.
          o.writeByte(7);
        // Location and size are narrowed to float, so values beyond float precision come back
        // rounded.
        o.writeFloat((float) w);
        o.writeFloat((float) v);
        o.writeFloat((float) e);
        o.writeFloat((float) g);
        o.writeShort(K);
        o.writeObject(getText());
        o.writeByte(getModel());
        o.writeByte(getPosition());
        o.writeBoolean(C);
        o.writeByte(P);
        o.writeObject(R);
        o.writeBoolean(isBackgroundEnabled());
        o.writeObject(t);
        o.writeObject(getIcon());
        o.writeObject(O);
        o.writeObject(k);
        o.writeObject(B);
        o.writeByte(J);
        o.writeByte(x);
        o.writeByte(H);
    }

    

    /**
     * Reads the version byte and then that version's field order; fields a version lacks keep
     * their current values, and an unknown version throws GraphException.
     */
    public void read(final ObjectInputStream i) throws IOException, ClassNotFoundException {
        final byte version = i.readByte();
        switch (version) {
            case 0x00:
                // Version 0 stores a byte and an object before the font that are read and
                // discarded.
                i.readByte();
                i.readObject();
                R = (Font) i.readObject();
                P = i.readByte();
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                break;
            case 0x01:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                // Versions 1 to 3 store only whether a background exists, restored as white; from
                // version 4 the actual colour read later overwrites it.
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                break;
            case 0x02:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                t = (Color) i.readObject();
                break;
            case 0x03:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                t = (Color) i.readObject();
                setIcon((Icon) i.readObject());
                break;
            case 0x04:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                break;
            case 0x05:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                B = (Insets) i.readObject();
                break;
            case 0x06:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                // The angle is assigned directly, so it is not normalised; invalidation comes only
                // from setText when the text differs.
                K = i.readShort();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                B = (Insets) i.readObject();
                break;
            case 0x07:
                setLocation(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                K = i.readShort();
                setText((String) i.readObject());
                setModel(i.readByte());
                setPosition(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    setBackgroundColor(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                B = (Insets) i.readObject();
                J = i.readByte();
                x = i.readByte();
                H = i.readByte();
                break;
            default:
                throw new GraphException();
        }
    }
}
