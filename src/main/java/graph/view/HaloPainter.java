/*
 * Draws concentric rings around the current center of one chosen node, on top of whatever the
 * inherited drawArrow paints. The node's realizer is looked up through the view's graph on each
 * call. With no radii, a fixed series of outline circles is drawn. With radii and both colors set,
 * filled discs are drawn whose color blends from the inner to the outer color. With radii but a
 * missing color, black outlines are drawn.
 */
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

import y.slotmap.Node;

public class HaloPainter extends BaseRealizer
{
    Node   node;
    Vector radii;
    Color  innerColor;
    Color  outerColor;
    Color  color;

    public HaloPainter(Graph2DView graph)
    {
        this(graph, Color.white);
    }

    public HaloPainter(Graph2DView graph, Color color)
    {
        super(graph);
        setColor(color);
        // Each element must be a Double, since drawArrow casts every entry when painting.
        radii = new Vector(10);
    }

    public void addRadius(double radius)
    {
        radii.add(new Double(radius));
    }

    public void setRadii(Vector r)
    {
        // The vector is stored as given, without copying.
        radii = r;
    }

    public void addRadii(int num, int delta)
    {
        // Adds num + 1 radii at multiples of delta: num = 2 and delta = 10 add 10, 20 and 30.
        for(int i = 0; i <= num; i++)
        {
            addRadius((i + 1) * delta);
        }
    }

    public void setColors(Color c1, Color c2)
    {
        innerColor = c1;
        outerColor = c2;
    }

    public void setNode(Node n)
    {
        node = n;
    }

    public void drawArrow(Graphics2D gfx, int x, int y, int w, int h)
    {
        super.drawArrow(gfx, x, y, w, h);
        // Only the inherited drawing happens until a node is set and it still belongs to a graph.
        if(node != null && node.getGraph() != null)
        {
            gfx.setColor(Color.black);
            AbstractNodeView r   = view.getGraph2D().getRealizer(node);
            int              cx  = (int) r.getCenterX();
            int              cy  = (int) r.getCenterY();
            int              rad = 0;
            if(radii.size() == 0)
            {
                // no radii given: draw a default set of concentric circles
                for(rad = 100; rad < 1000; rad = rad + 100)
                {
                    // Here rad is a diameter, so rad = 100 is a circle of radius 50, and the
                    // series runs from radius 50 to 450.
                    gfx.drawOval(cx - rad / 2, cy - rad / 2, rad, rad);
                }
            }
            else
            {
                // outermost first, so inner rings are painted on top
                for(int i = radii.size() - 1; i >= 0; i--)
                {
                    rad = (int) ((Double) radii.get(i)).doubleValue();
                    if(innerColor != null && outerColor != null)
                    {
                        double scale = 0;
                        if(radii.size() != 1)
                        {
                            // Index 0 gets scale 0 (pure inner color) and the last index scale 1
                            // (pure outer color). With three radii, index 1 gets 0.5, so each
                            // channel is the midpoint; a single radius keeps scale 0.
                            scale = i / (double) (radii.size() - 1);
                        }
                        int r1 = (int) ((scale) * outerColor.getRed() + (1.0000 - scale) * innerColor.getRed());
                        int g1 = (int) ((scale) * outerColor.getGreen() + (1.0000 - scale) * innerColor.getGreen());
                        int b1 = (int) ((scale) * outerColor.getBlue() + (1.0000 - scale) * innerColor.getBlue());
                        gfx.setColor(new Color(r1, g1, b1));
                        // Unlike the default series, rad is a radius here, so the disc spans 2 *
                        // rad.
                        gfx.fillOval(cx - rad, cy - rad, 2 * rad, 2 * rad);
                    }
                    else
                    {
                        gfx.setColor(Color.black);
                        gfx.drawOval(cx - rad, cy - rad, 2 * rad, 2 * rad);
                    }
                }
            }
        }
    }
}
