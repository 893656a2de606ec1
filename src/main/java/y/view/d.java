package y.view;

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

/**
 * Base label: caches text lines and measured size, paints text and an optional icon inside bounds
 * supplied by subclasses, and can be rotated about its centre.
 */
public abstract class d {
	
    /**
     * Text alignment value.
     */
    public final static byte o = 1;
    
    /**
     * Text alignment value.
     */
    public final static byte Q = 2;
    
    
    /**
     * When true each line keeps its TextLayout and painting draws through it; otherwise drawString
     * is used and no layout is retained.
     */
    private static boolean q = false;
    private static boolean y_3 = true;
    
    /**
     * Identity transform without antialiasing or fractional metrics; used by f() so measured sizes
     * do not depend on any screen transform.
     */
    private static final FontRenderContext j = new FontRenderContext(new AffineTransform() /* identity */,
                                                                     false, false);
    
    /**
     * Shared by every label for HTML measuring and painting, so it holds only the last label
     * configured through a(JLabel).
     */
    static JLabel f = new JLabel();

    static JPanel E = new JPanel();
    
    /**
     * When false, HTML strings are measured and drawn as plain text lines.
     */
    private static boolean N = true;
    
    /**
     * Text alignment value.
     */
    public static final byte m = 0;
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte n = 1;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte p = 2;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte r = 4;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte A = 8;
    
    /**
     * Value for the icon position or the icon's vertical alignment.
     */
    public static final byte i = 16;
    
    
    /**
     * Icon position relative to the text; p places it above or below, i and A place it beside.
     */
    private byte x = p;
    /**
     * Icon vertical alignment; r and n stack icon and text when the icon is above or below, Q
     * centres them.
     */
    private byte J = r;
    private byte H = 4; //the distance in pixels between the icon and the text
    /**
     * When set, a line is drawn under every text row across the full text width.
     */
    private boolean s = false;
	
    /**
     * Label location; d() and g() recompute it through C() while l is set.
     */
    protected double w;
    protected double v;
    
    /**
     * Cached width and height, including insets and, if rotated, the rotated bounding box.
     */
    protected double e;
    protected double g;

	private String M;
    private boolean C = true;

    private Color O = null;
    private Color k = null;
    
    /**
     * Holds a_2 entries, one per text line, rebuilt on each measurement of non-HTML text.
     */
    private ArrayList z;
    
    private Font R;

    private byte P;
    
    protected byte h;
    protected byte D;
    protected boolean I;
    protected boolean l;
    
    
    private Icon L;
    private Color t;
    
    /**
     * One measured text line: int_ is the width, do_ the ascent, a the descent, if_ the text, for_
     * the layout kept only while q is set.
     */
    static class a_2 {
    	
    	double int_;
        float do_;
        float a;
        String if_;
        TextLayout for_;
        
        a_2(String text, Font font, FontRenderContext fc) {
            this.if_ = text;
            TextLayout layout = new TextLayout(this.if_, font, fc);
            this.int_ = font.getStringBounds(this.if_, fc).getWidth();
            this.do_ = layout.getAscent();
            this.a = layout.getDescent();

            if (q) {
                this.for_ = layout;
            }
        }
    }
    
    private static final Font u = new Font("Dialog", Font.PLAIN, 12);
    
    /**
     * Custom insets; null means the default insets are used.
     */
    private Insets B = null;

    /**
     * The standard Insets used for labels.
     */
    public final static Insets G = new Insets(2, 2, 2, 2);

    /**
     * Rotation in degrees, always kept in 0..359 by if__2.
     */
    short K;
    
    public d() {
    	R = u;
    	P = o;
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
    public void a(final Graphics2D gr) {
    	// Invisible labels paint nothing, including background and border.
    	if (!C) {
    		return;
    	}
    	final y.h.k info = a();
        double x, y, w = 0.0, h = 0.0;
        x = info.o();
        y = info.p();
        w = info.l();
        h = info.m();
        double rx = 0.0, ry = 0.0;
        
        // For a nonzero angle the box is resized to the unrotated content and centred on the same
        // point before the graphics are rotated.
        if(K != 0) {
                // rotate coordinates around center of label
                rx = x + 0.5*w;
                ry = y + 0.5*h;

                // A quarter turn swaps the stored rotated extents back, e.g. 40x10 stored becomes
                // 10x40 unrotated.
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

                    for(int i = z.size() - 1; i >= 0; --i) {
                        a_2 line = (a_2)z.get(i);
                        if(line.int_ > actualWidth)
                            actualWidth = line.int_;
                        actualHeight += line.do_ + line.a;
                    }
                    if(L != null) {
                        if(this.x == p) {
                            actualWidth = Math.max(actualWidth, L.getIconWidth());
                            if(J != Q)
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
        
        // Without an icon, row alignment uses the full box width; with one it uses only the
        // text-line extent.
        double actualWidth = w, actualHeight = h;

        if (this.L != null) {
            double[] offs = if__8(bw.case_);
            L.paintIcon(null, gr, (int)(x + offs[0]), (int)(y + offs[1]));

            // update actualWidth and actualHeight
            a(bw.case_);
            actualWidth = bw.case_[0];
            actualHeight = bw.case_[1];
        }
        
        // M is assumed non-null; if__6 turns null into an empty string.
        if (this.M.length() > 0) {
            final Color c = gr.getColor();
            gr.setColor(this.t);
            gr.setFont(this.R);

            // check for HTML
            if(BasicHTML.isHTMLString(this.M) && N) {
                a(f);
                // paint the HTML label into the label bounds
                SwingUtilities.paintComponent(gr, f, E, (int)info.e, (int)info.g, (int)info.d, (int)info.c);
            } else {
                    // draw text
                    double[] offs = do__5(bw.case_);
                    double currentHeight = 0.0;
                    double ax, ay;

                    ax = x + offs[0];
                    ay = y + offs[1];

                    for (int i = 0; i < z.size(); i++) {
                        final a_2 line = (a_2) z.get(i);
                        double rowX = ax;
                        // Rows are placed by baseline: the previous bottom plus this line's
                        // ascent.
                        double rowY = ay + currentHeight + line.do_;

                        switch (this.P) {
                            case m:
                                break;

                            case o:
                                rowX += (actualWidth - line.int_) / 2;
                                break;

                            case Q:
                                rowX += actualWidth - line.int_;
                                break;

                            default:
                                break;
                        }

                        if (q) {
                            line.for_.draw(gr, (float) rowX, (float) rowY);
                        } else {
                            gr.drawString(line.if_, (float) rowX, (float) rowY);
                        }
                        
                        // Running height now ends at this row's descent, so the next row starts
                        // just below it.
                        currentHeight = rowY + line.a - ay;

                        if (this.s) {
                            F.setLine(ax, ay + currentHeight, ax + actualWidth, ay + currentHeight);

                            gr.draw(F);
                        }
                    }
                }

            gr.setColor(c);
        }
        // Undo the rotation so later painting with the same context is unaffected.
        if(K != 0) {
            gr.rotate(Math.toRadians(-K), rx, ry);
        }
    }
    
    /**
     * Copies text, font and colours into the shared label and sizes it to its preferred size
     * before use.
     */
    void a(JLabel l) {
        l.setText(M);
        l.setFont(R);
        l.setBackground(O);
        l.setForeground(t);
        // size the label to its preferred size
        Dimension d = l.getPreferredSize();
        l.setSize(d.width, d.height);
    }
    
    public static void for_(final boolean keep) {
        q = keep;
    }
    
    public static void int_(boolean f) {
        N = f;
    }
    
    public boolean A() {
        return I;
    }
    
    public boolean w() {
    	return l;
    }

    public void u() {
        I = true;
        l = true;
    }
    
    public void E() {
    	l = true;
    }
    
    public abstract void C();

    /**
     * Remeasures with the fixed identity render context.
     */
    public void f() {
        a(j);
        
    }
    
    private String do_(String input) {
        StringBuffer result = null;

        // The final character is never appended to the copy, since the loop stops one short.
        for(int i = 0; i < input.length() - 1; ++i) {
            if(input.charAt(i) == '\\') {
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
     * Measures the label into e and g and clears the size-stale flag.
     */
    public void a(final FontRenderContext fc) {
        double mw = 0.0, mh = 0.0;

        if (BasicHTML.isHTMLString(this.M) && N) {
            // measure the configured HTML label
            a(f);

            Insets in = B == null ? G : B;
            mw = f.getWidth() + in.left + in.right;
            mh = f.getHeight() + in.top + in.bottom;
        } else {
            this.z.clear();

            int oldIdx = 0;
            int idx;
            String currentLine = this.M;

            // Splits on newlines; an empty line becomes a single space so it still has height.
            do {
                idx = currentLine.indexOf("\n");

                if (idx >= 0) {
                    String temp = currentLine.substring(0, idx);

                    if(temp.length() == 0)
                        temp = " ";

                    currentLine = currentLine.substring(idx + 1);
                    this.z.add(new a_2(temp, this.R, fc));
                }
            } while (idx >= 0);

            // A trailing newline adds no empty final row.
            if (currentLine.length() > 0) {
                this.z.add(new a_2(currentLine, this.R, fc));
            }

            // Calculate dimensions from line info objects
            double actualHeight = 0.0;
            double actualWidth = 0.0;

            for (int i = this.z.size() - 1; i >= 0; --i) {
                final a_2 line = (a_2) this.z.get(i);

                if (line.int_ > actualWidth)
                    actualWidth = line.int_;

                actualHeight += line.do_ + line.a;
            }    

            // Stacked icons add their height plus the gap unless centred; side icons add their
            // width plus the gap.
            if(L != null) {
                if(x == p) {
                    actualWidth = Math.max(actualWidth, L.getIconWidth());
                    if(J != Q)
                        actualHeight += L.getIconHeight() + H;
                    else
                        actualHeight = Math.max(actualHeight, L.getIconHeight());
                } else {
                    actualHeight = Math.max(actualHeight, L.getIconHeight());
                    actualWidth += L.getIconWidth() + H;
                }
            }
            Insets in = B == null ? G : B;
            mw = actualWidth + in.left + in.right;
            mh = actualHeight + in.top + in.bottom;
        }
        I = false;
        // Rotating corners about the centre gives the bounding box, e.g. 10x20 at 90 degrees gives
        // 20x10.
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

            mw = maxx - minx;
            mh = maxy - miny;
        }

        e = mw;
        g = mh;
    }
    
    /**
     * Returns the current bounds whose e, g, d and c fields give x, y, width and height.
     */
    public abstract y.h.k a();
    
    public void do__2(byte b) {
        J = b;
        u();
    }

    public byte q() {
        return J;
    }

    public void int__2(byte x) {
        this.x = x;
        u();
    }

    public byte b() {
        return x;
    }

    public void try_(byte gap) {
        H = gap;
        u();
    }

    public byte D() {
        return H;
    }
    
    public void new_(boolean v) {
        s = v;
    }
    
    public boolean j() {
        return s;
    }
    
    /**
     * Normalises any angle into 0..359, e.g. -90 becomes 270 and 450 becomes 90, invalidating only
     * on change.
     */
    public void if__2(int angle) {
        int a = angle % 360;

        if(a < 0)
            a += 360;

        if(a != K) {
            K = (short)a;
            u();
        }    
    }

    public int r() {
        return K;
    }
    
    public void a(Insets insets) {
        this.B = insets;
 
    }

    public Insets null_() {
        return B;
    }
    
    public void a(Icon icon) {
        this.L = icon;
        u();
    }

    public Icon s() {
        return L;
    }
    
    public void do__3(Color t) {
        this.t = t;
    }

    public Color e() {
        return t;
    }
    
    public boolean l() {
        return this.C;
    }

    public void do__4(final boolean visible) {
        this.C = visible;
    }
    
    public byte B() {
        return this.D;
    }

    public void new__2(final byte alignment) {
        this.D = alignment;
        E();
    }

    public byte v() {
        return this.h;
    }

    public void if__3(final byte anchor) {
        this.h = anchor;
        E();
    }

    /**
     * Turning on keeps an existing background colour and only sets white when none is set.
     */
    public void if__4(boolean b) {
        if (O == null && b) {
            this.O = Color.white;
        } else if (!b) {
            this.O = null;
        }
    }
    

    public void a(boolean b) {
        if (O == null && b) {
            this.O = Color.white;
        } else if (!b) {
            this.O = null;
        }
    }

    public boolean x() {
        return this.O != null;
    }
    
    public boolean y() {
        return this.O != null;
    }

    public void if__5(Color paint) {
        this.O = paint;
    }

    public Color long_() {
        return this.O;
    }
    
    public void a(Color paint) {
        this.k = paint;
    }

    public Color n() {
        return this.k;
    }

    /**
     * Null becomes an empty string; an unchanged text leaves the caches valid.
     */
    public void if__6(String text) {
        if(text == null) {
            this.M = "";
        } else if(text.equals(this.M)) {
            return;
        } else {
            this.M = text;
        }
        u();
    }
    
    public String o() {
        return this.M;
    }
    
    /**
     * Setting the location clears the location-stale flag so d() and g() return it unchanged.
     */
    public void for__2(final double x, final double y) {
        this.w = x;
        this.v = y;
        l = false;
    }
    
    public void a(double x) {
        for__2(x, v);
    }

    public void if__7(double y) {
        for__2(w, y);
    }
    
    public double d() {
        if (w()) {
            C();
        }

        return w;
    }

    public double g() {
        if (w()) {
            C();
        }

        return v;
    }
    
    public void for__3(byte alignment) {
        this.P = alignment;
        E();
    }
    
    public byte m() {
        return this.P;
    }

    public abstract y.h.s k();
    
    /**
     * Writes the width and height of the text lines alone into result[0] and result[1].
     */
    void a(double[] result) {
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
    
    public y.h.s c() {
        double[] xy = do__5(bw.case_);
        y.h.k bounds = a();
        return new y.h.s(bounds.e + xy[0], bounds.g + xy[1]);
    }
    
    /**
     * Text offset from the label corner: insets plus room for the icon depending on position and
     * alignment.
     */
    double[] do__5(double[] result) {
        Insets in = B == null ? G : B;
        double ax = in.left;
        double ay = in.top;

        if (L != null) {
            // w and h are pure lines dimensions
            a(bw.case_);

            double w = bw.case_[0];
            double h = bw.case_[1];

            double iw = L.getIconWidth();
            double ih = L.getIconHeight();

            if (x == p && iw > w) {
                ax += 0.5 * (iw - w);
            } else if (x == i) {
                ax += iw + H;
            }

            if (J == Q && ih > h) {
                ay += 0.5 * (ih - h);
            } else if (J == r) {
                if (x == p) {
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
    
    public y.h.s z() {
        double[] xy = if__8(bw.case_);
        
        y.h.k bounds = a();
        return new y.h.s(bounds.e + xy[0], bounds.g + xy[1]);
    }
    
    /**
     * Icon offset from the label corner; returns null when there is no icon.
     */
    public double[] if__8(double[] result) {
        if(L == null) {
            return null;
        }
        Insets in = B == null ? G : B;
        double ax = in.left;
        double ay = in.top;

        // w and h are pure lines dimensions
        a(bw.case_);
        double w = bw.case_[0];
        double h = bw.case_[1];

        double iw = L.getIconWidth();
        double ih = L.getIconHeight();

        if(x == p && w > iw) {
            ax += 0.5 * (w - iw);
        } else if(x == A) {
            ax += w + H;
        }

        if(J == Q && h > ih) {
            ay += 0.5 * (h - ih);
        } else if(J == n) {
            if(x == p) {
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
    
    /**
     * True when the bounds touch or overlap the given rectangle; shared edges count.
     */
    public boolean a(final double x, final double y, final double w, final double h) {
        y.h.k b = a();

        return (b.e + b.d >= x) &&
               (b.e <= x + w) &&
               (b.g + b.c >= y) &&
               (b.g <= y + h);
    }
    
    /**
     * Grows rect to also contain these bounds.
     */
    public void a(final Rectangle2D rect) {
        y.h.k info = a();
        rect.setFrameFromDiagonal(Math.min(info.e, rect.getX()),
                                  Math.min(info.g, rect.getY()),
                                  Math.max(info.e + info.d, rect.getX() + rect.getWidth()),
                                  Math.max(info.g + info.c, rect.getY() + rect.getHeight()));
    }
    
    public abstract void a(final Object v);
    
    private static Line2D.Double F = new Line2D.Double();
    
    /**
     * Takes the given size as cached; a stale cache is remeasured first, and that result is then
     * overwritten.
     */
    public void do__6(double width, double height) {
        if (this.I) {
            this.I = false;
            f();
        } else {
            this.I = false;
        }

        this.e = width;
        this.g = height;
    }
    
    public double p() {
        if (A()) {
            f();
        }

        return e;
    }
    

    public double h() {
        if (A()) {
            f();
        }

        return g;
    }
    
    public String toString() {
        return this.M;
    }
    
    public Font F() {
        return this.R;
    }

    public void a(final Font font) {
        if (!font.equals(this.R)) {
            this.R = font;
            u();
        }
    }

    public void a(final String name) {
        a(new Font(name, this.R.getStyle(), this.R.getSize()));
    }

    public String void_() {
        return this.R.getName();
    }

    public int i() {
        return this.R.getSize();
    }

    public void do__7(final int size) {
        a(this.R.deriveFont((float) size));
    }

    public int t() {
        return this.R.getStyle();
    }

    public void a(final int style) {
        a(this.R.deriveFont(style));
    }
    
    /**
     * Copies every setting of another label; the size is copied last so the invalidations from the
     * earlier setters do not discard it.
     */
    public void a(final d label) {
        if__6(label.o());
        if__3(label.v());
        do__4(label.l());
        new__2(label.B());
        if__4(label.x());
        if__5(label.long_());
        do__3(label.e());
        for__3(label.m());
        a(label.F());
        this.w = label.w;
        this.v = label.v;
        a(label.n());
        a(label.s());
        int__2(label.b());
        do__2(label.q());
        try_(label.D());
        a(label.null_());
        if__2(label.r());
        new_(label.j());
        do__6(label.p(), label.h());
    }
    

    /**
     * Writes the format 7 layout; a(ObjectInputStream) must read fields in this same order.
     */
    public void a(final ObjectOutputStream o) throws IOException {
          o.writeByte(7);
        o.writeFloat((float) w);
        o.writeFloat((float) v);
        o.writeFloat((float) e);
        o.writeFloat((float) g);
        o.writeShort(K);
        o.writeObject(o());
        o.writeByte(v());
        o.writeByte(B());
        o.writeBoolean(C);
        o.writeByte(P);
        o.writeObject(R);
        o.writeBoolean(y());
        o.writeObject(t);
        o.writeObject(s());
        o.writeObject(O);
        o.writeObject(k);
        o.writeObject(B);
        o.writeByte(J);
        o.writeByte(x);
        o.writeByte(H);
    }

    

    /**
     * Reads formats 0 to 7; fields absent in an older format keep their current values, and an
     * unknown format throws.
     */
    public void a(final ObjectInputStream i) throws IOException, ClassNotFoundException {
        final byte version = i.readByte();
        switch (version) {
            case 0x00:
                i.readByte();
                i.readObject();
                R = (Font) i.readObject();
                P = i.readByte();
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                break;
            case 0x01:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
                }
                break;
            case 0x02:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
                }
                t = (Color) i.readObject();
                break;
            case 0x03:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
                }
                t = (Color) i.readObject();
                a((Icon) i.readObject());
                break;
            case 0x04:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                break;
            case 0x05:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                B = (Insets) i.readObject();
                break;
            case 0x06:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                K = i.readShort();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
                }
                t = (Color) i.readObject();
                L = (Icon) i.readObject();
                O = (Color) i.readObject();
                k = (Color) i.readObject();
                B = (Insets) i.readObject();
                break;
            case 0x07:
                for__2(i.readFloat(), i.readFloat());
                e = i.readFloat();
                g = i.readFloat();
                K = i.readShort();
                if__6((String) i.readObject());
                if__3(i.readByte());
                new__2(i.readByte());
                C = i.readBoolean();
                P = i.readByte();
                R = (Font) i.readObject();
                if (i.readBoolean()) {
                    if__5(Color.white);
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
                throw new y.g.i();
        }
    }
}
