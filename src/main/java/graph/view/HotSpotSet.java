package graph.view;

import java.awt.Graphics2D;

/**
 * Paints and hit-tests up to eight resize handles around a node, choosing them by bits of a mask.
 */
public abstract class HotSpotSet implements GenericNodeRealizer.HotSpotPainter, GenericNodeRealizer.HotSpotHitTest
{
    /**
     * Bits 1, 2 and 4 select the top left, middle and right handles; 8 and 16 the middle left and
     * right; 32, 64 and 128 the bottom left, middle and right. Zero disables all handles.
     */
    private final int mask;

    /**
     * Convenience constructor that initializes this object with the
     * binary mask 0xFF which specifies that eight handles should be
     * drawn.
     */
    public HotSpotSet()
    {
        this(0xFF);
    }

    /**
     * Constructs a new hotspot set with the specified binary mask.
     * @param mask a binary mask whose single bits determine the location
     * of the handles to display.
     */
    public HotSpotSet(int mask)
    {
        this.mask = mask;
    }

    /**
     * Paints the specified hotspot at the specified world coordinates.
     */
    protected abstract void paintHandle(byte hotSpotType, double x, double y, Graphics2D gfx);

    /**
     * Returns true if the specified hotspot is located at the specified world coordinates.
     */
    protected abstract boolean hitHandle(byte hotSpotType, double x, double y, double mx, double my);

    /**
     * Called by {@link #paintHotSpot} to prepare the graphics object before
     * the handles are drawn. This implementation sets the handle color.
     */
    protected void prepareGraphics(AbstractNodeView realizer, Graphics2D gfx)
    {
        gfx.setColor(AbstractNodeView.getHandleColor());
    }

    public void paintHotSpot(AbstractNodeView realizer, Graphics2D gfx)
    {
        if(mask != 0)
        {
            prepareGraphics(realizer, gfx);

            double w = realizer.getWidth();
            double h = realizer.getHeight();
            double w2 = w * 0.5d;
            double h2 = h * 0.5d;
            double x = realizer.getX();
            double y = realizer.getY();

            // Corner and side handles sit 6 units outside the node bounds; middle handles sit at
            // half the width or height.
            if((mask & 1) != 0)
            {
                paintHandle((byte) 0, x - 6d, y - 6d, gfx);
            }
            if((mask & 2) != 0)
            {
                paintHandle((byte) 1, x + w2, y - 6d, gfx);
            }
            if((mask & 4) != 0)
            {
                paintHandle((byte) 2, x + w + 6d, y - 6d, gfx);
            }
            if((mask & 8) != 0)
            {
                paintHandle((byte) 6, x - 6d, y + h2, gfx);
            }
            if((mask & 16) != 0)
            {
                paintHandle((byte) 7, x + w + 6d, y + h2, gfx);
            }
            if((mask & 32) != 0)
            {
                paintHandle((byte) 3, x - 6d, y + h + 6d, gfx);
            }
            if((mask & 64) != 0)
            {
                paintHandle((byte) 4, x + w2, y + h + 6d, gfx);
            }
            if((mask & 128) != 0)
            {
                paintHandle((byte) 5, x + w + 6d, y + h + 6d, gfx);
            }
        }
    }

    /**
     * Handles are checked in the same order as painted and the first hit wins, so overlapping
     * handles on small nodes resolve to the earlier one.
     */
    public byte hotSpotAt(AbstractNodeView realizer, double mx, double my)
    {
        if(mask != 0)
        {
            double w = realizer.getWidth();
            double h = realizer.getHeight();
            double w2 = w * 0.5d;
            double h2 = h * 0.5d;
            double x = realizer.getX();
            double y = realizer.getY();

            // The returned byte is the same type code passed to hitHandle for that position, so
            // bit order and returned code differ from bit 8 on.
            if((mask & 1) != 0)
            {
                if(hitHandle((byte) 0, x - 6d, y - 6d, mx, my))
                {
                    return 0;
                }
            }
            if((mask & 2) != 0)
            {
                if(hitHandle((byte) 1, x + w2, y - 6d, mx, my))
                {
                    return 1;
                }
            }
            if((mask & 4) != 0)
            {
                if(hitHandle((byte) 2, x + w + 6d, y - 6d, mx, my))
                {
                    return 2;
                }
            }
            if((mask & 8) != 0)
            {
                if(hitHandle((byte) 6, x - 6d, y + h2, mx, my))
                {
                    return 6;
                }
            }
            if((mask & 16) != 0)
            {
                if(hitHandle((byte) 7, x + w + 6d, y + h2, mx, my))
                {
                    return 7;
                }
            }
            if((mask & 32) != 0)
            {
                if(hitHandle((byte) 3, x - 6d, y + h + 6d, mx, my))
                {
                    return 3;
                }
            }
            if((mask & 64) != 0)
            {
                if(hitHandle((byte) 4, x + w2, y + h + 6d, mx, my))
                {
                    return 4;
                }
            }
            if((mask & 128) != 0)
            {
                if(hitHandle((byte) 5, x + w + 6d, y + h + 6d, mx, my))
                {
                    return 5;
                }
            }
        }
        // no handle hit
        return 8;
    }
}
