/*
 * Lays out a Graph2DView like a scroll pane. The canvas fills the area inside the insets. A
 * vertical scroll bar on the right and a horizontal one at the bottom take space when their policy
 * demands it, or when the view rectangle reaches beyond the visible world area at the current
 * zoom. A corner component fills the gap when both bars show. Components are registered by
 * constraint string through addLayoutComponent. The parent must be a Graph2DView, whose scroll
 * policies overwrite the stored ones on each sizing, layout or state check. scrollBarStateChanged
 * repeats the decision with a simpler test and reports whether bar visibility would change.
 */
package graph.view;

import app.graph.util.Log;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;

class ScrollPanelLayout implements LayoutManager, ScrollPaneConstants{

    protected ViewCanvas         canvas = null;
    protected JScrollBar               verticalScrollBar = null;
    protected JScrollBar               horizontalScrollBar = null;
    protected JComponent               cornerComponent = null;
    /**
     * Policies default to AS_NEEDED but are reloaded from the graph whenever the layout sizes,
     * lays out or checks state.
     */
    protected int verticalPolicy = VERTICAL_SCROLLBAR_AS_NEEDED;
    protected int horizontalPolicy = HORIZONTAL_SCROLLBAR_AS_NEEDED;
    /**
     * Parent size at the previous layout; it starts at -1 by -1, so the first layout always counts
     * as a size change.
     */
    Dimension lastSize = new Dimension(-1, -1);


    /**
     * Detaches a slot's previous component from its parent, so each slot keeps one component, and
     * returns the new one for the caller to store. Adding the same component again leaves it
     * attached.
     */
    protected Component replaceComponent(Component old, Component newC)
    {
        // remove the old component from its parent
        if (old != null && old != newC)
        {
					old.getParent().remove(old);
        }

        return newC;
    }

    public void addLayoutComponent(String s, Component c)
    {
        // Unknown constraint strings are ignored; a null string throws NullPointerException.
        if (s.equals("CANVAS"))
        {
            // The casts throw ClassCastException when a component of the wrong type is added under
            // a slot's key.
            canvas = (ViewCanvas)replaceComponent(canvas, c);
        }
        else if (s.equals(VERTICAL_SCROLLBAR))
        {
            verticalScrollBar = (JScrollBar)replaceComponent(verticalScrollBar, c);
        }
        else if (s.equals(HORIZONTAL_SCROLLBAR))
        {
            horizontalScrollBar = (JScrollBar)replaceComponent(horizontalScrollBar, c);
        }
        else if (s.equals("CORNER_COMPONENT"))
        {
            cornerComponent = (JComponent)replaceComponent(cornerComponent, c);
        }
    }


    /**
     * Only clears the matching slot field; the container itself removes the component.
     */
    public void removeLayoutComponent(Component c)
    {
        if (c == canvas)
        {
            canvas = null;
        }
        else if (c == verticalScrollBar)
        {
            verticalScrollBar = null;
        }
        else if (c == horizontalScrollBar)
        {
            horizontalScrollBar = null;
        }
        else if (c == cornerComponent)
        {
            cornerComponent = null;
        }
    }


    /**
     * Accepts only the three vertical policy constants; the value lasts until the next sizing or
     * layout call reloads it from the graph.
     */
    public void setVerticalScrollBarPolicy(int x)
    {
        switch (x)
        {
					case VERTICAL_SCROLLBAR_AS_NEEDED:
					case VERTICAL_SCROLLBAR_NEVER:
					case VERTICAL_SCROLLBAR_ALWAYS:
						verticalPolicy = x;
						break;
					default:
						throw new IllegalArgumentException("invalid verticalScrollBarPolicy");
        }
    }

    public int getHorizontalScrollBarPolicy()
    {
        return horizontalPolicy;
    }

    public void setHorizontalScrollBarPolicy(int x)
    {
        switch (x)
        {
					case HORIZONTAL_SCROLLBAR_AS_NEEDED:
					case HORIZONTAL_SCROLLBAR_NEVER:
					case HORIZONTAL_SCROLLBAR_ALWAYS:
						horizontalPolicy = x;
						break;
					default:
						throw new IllegalArgumentException("invalid horizontalScrollBarPolicy");
        }
    }



    // preferred size: insets plus the canvas's preferred size, plus the scroll bars
    // where the view rectangle exceeds the zoomed canvas size

    public Dimension preferredLayoutSize(Container parent)
    {
			// Reload the policies from the graph, so the view's settings override the setters.
			Graph2DView graph = (Graph2DView)parent;
			verticalPolicy = graph.getVerticalScrollPolicy();
			horizontalPolicy = graph.getHorizontalScrollPolicy();

			Insets insets = graph.getInsets();
			int preferredWidth = insets.left + insets.right;
			int preferredHeight = insets.top + insets.bottom;

			// plus canvas size
			Rectangle wr = null;
			Dimension extent = null;
			// Without a canvas, only the insets and scroll bars with the ALWAYS policy count.
			if (canvas != null)
			{
				wr = graph.getViewRect();
				extent = canvas.getPreferredSize();
			}
			if (extent != null)
			{
					preferredWidth += extent.width;
					preferredHeight += extent.height;
			}

			// plus vertical scrollbar width
			if ((verticalScrollBar != null) && (verticalPolicy != VERTICAL_SCROLLBAR_NEVER))
			{
				if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS)
				{
					preferredWidth += verticalScrollBar.getPreferredSize().width;
				}
				else if ((extent != null) && (wr != null))
				{
					// AS_NEEDED reserves the bar when the view rectangle's height exceeds the
					// canvas's preferred height in world units (pixels divided by zoom). E.g. 400
					// px at zoom 2 is 200 world units, so a view rectangle 250 high adds the bar.
					if ((wr.height  > extent.height / graph.getZoom()) )
					{
						preferredWidth += verticalScrollBar.getPreferredSize().width;
					}
				}
			}

			// plus horizontal scrollbar height
			if ((horizontalScrollBar != null) && (horizontalPolicy != HORIZONTAL_SCROLLBAR_NEVER))
			{
				if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS)
				{
					preferredHeight += horizontalScrollBar.getPreferredSize().height;
				}
				else if ((extent != null) && (wr != null) )
				{
					// The same test in x decides whether to add the horizontal bar's height.
					if ((wr.width > extent.width / graph.getZoom()) )
					{
						preferredHeight += horizontalScrollBar.getPreferredSize().height;
					}
				}
			}
        return new Dimension(preferredWidth, preferredHeight);
    }




    //
    // The LayoutManager interface
    //

    public Dimension minimumLayoutSize(Container parent)
    {
        // The minimum size adds a bar whenever its policy is not NEVER, without testing whether it
        // is needed. Each bar's length only raises the other dimension to at least the bar's
        // minimum.
        Graph2DView graph = (Graph2DView)parent;
        verticalPolicy = graph.getVerticalScrollPolicy();
        horizontalPolicy = graph.getHorizontalScrollPolicy();

        Insets insets = graph.getInsets();
        int minWidth = insets.left + insets.right;
        int minHeight = insets.top + insets.bottom;

        if (canvas != null)
        {
            Dimension size = canvas.getMinimumSize();
            minWidth += size.width;
            minHeight += size.height;
        }

        if ((verticalScrollBar != null) && (verticalPolicy != VERTICAL_SCROLLBAR_NEVER))
        {
            Dimension size = verticalScrollBar.getMinimumSize();
            minWidth += size.width;
            minHeight = Math.max(minHeight, size.height);
        }

        if ((horizontalScrollBar != null) && (horizontalPolicy != HORIZONTAL_SCROLLBAR_NEVER))
        {
            Dimension size = horizontalScrollBar.getMinimumSize();
            minWidth = Math.max(minWidth, size.width);
            minHeight += size.height;
        }
        return new Dimension(minWidth, minHeight);
    }



    /*
     * Sets the bounds of the canvas, the scroll bars and the corner component
     * according to the view rectangle and zoom of the graph.
     */
    public void layoutContainer(Container parent) {
		Log.debug(this, "layout container");
		Graph2DView graph = (Graph2DView)parent;
		Rectangle vbRect;
		Rectangle hbRect;

		Rectangle wr;
		Dimension viewSize;

		boolean vsbNeeded;
		boolean hsbNeeded;

		// newBounds becomes maxBounds below and shrinks in place, so the canvas gets what remains
		// after the insets and bars.
		Rectangle newBounds = new Rectangle(graph.getSize());
		boolean sizeChanged = false;
		// Tracking the parent size separates a resize from a layout caused by other changes.
		if (lastSize.width != newBounds.width || lastSize.height != newBounds.height) {
		    sizeChanged = true;
		    lastSize.setSize(newBounds.width, newBounds.height);
		}
		// On a resize with hiding requested, the canvas takes the whole parent area, ignoring
		// insets, and both bars are hidden. This branch uses the canvas and both bars without null
		// checks. A later layout at an unchanged size runs the full computation below.
		if (sizeChanged && graph.shouldHideScrollBars()) {
		    canvas.setBounds(newBounds);
		    canvas.updateCanvas();
		    horizontalScrollBar.setVisible(false);
		    verticalScrollBar.setVisible(false);
		}
		else {
		    verticalPolicy = graph.getVerticalScrollPolicy();
		    horizontalPolicy = graph.getHorizontalScrollPolicy();

		    //
		    // Information for the canvas
		    //

		    // first determine, the maximal area that can be used
		    Rectangle maxBounds = newBounds;

		    Insets insets = graph.getInsets();
		    maxBounds.x = insets.left;
		    maxBounds.y = insets.top;
		    maxBounds.width -= (insets.left + insets.right);
		    maxBounds.height -= (insets.top + insets.bottom);


		    wr = graph.getViewRect();
		    viewSize = graph.getSize();

		    double zoom = graph.getZoom();
		    // With epsilon, the view rectangle may reach up to one world unit past the visible
		    // area on a side before a bar is shown.
		    double epsilon = 1.0;

		    //
		    // determine the display properties of the vertical scroll bar
		    //
		    vbRect = new Rectangle(0, maxBounds.y, 0, 0);
		    Point2D viewPoint = graph.getViewPoint();

		    if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS) {
			vsbNeeded = true;
		    } else if (verticalPolicy == VERTICAL_SCROLLBAR_NEVER) {
			vsbNeeded = false;
		    } else {
			// AS_NEEDED needs the bar when the view rectangle starts above the view point or ends
			// below the visible bottom, viewPoint.y + height / zoom. E.g. view point y 0, height
			// 600 px and zoom 2 show world y 0 to 300, so a view rectangle from 0 to 350 needs the
			// bar.
			vsbNeeded = (wr.y + epsilon < viewPoint.getY()) || (wr.y + wr.height - epsilon > viewPoint.getY() + viewSize.height / zoom);
		    }

		    // Take the bar's width off the right edge of the canvas area.
		    if ((verticalScrollBar != null) && vsbNeeded) {
			int width = verticalScrollBar.getPreferredSize().width;
			maxBounds.width -= width;
			vbRect.x = maxBounds.x + maxBounds.width;
			vbRect.width = width;
		    }

		    //
		    // determine the display properties of the horizontal scroll bar
		    //
		    hbRect = new Rectangle(maxBounds.x, 0, 0, 0);
		    if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS) {
			hsbNeeded = true;
		    } else if (horizontalPolicy == HORIZONTAL_SCROLLBAR_NEVER) {
			hsbNeeded = false;
		    } else if (vsbNeeded) {
			// With a vertical bar, the visible width shrinks by the bar's width before the
			// horizontal test.
			hsbNeeded = (wr.x + epsilon < viewPoint.getX()) || (wr.x + wr.width - epsilon > viewPoint.getX() + (viewSize.width - vbRect.width) / zoom);
		    } else {
			hsbNeeded = (wr.x + epsilon < viewPoint.getX()) || (wr.x + wr.width - epsilon > viewPoint.getX() + viewSize.width / zoom);
		    }

		    if ((horizontalScrollBar != null) && hsbNeeded) {
			int height = horizontalScrollBar.getPreferredSize().height;
			maxBounds.height -= height;
			hbRect.y = maxBounds.y + maxBounds.height;
			hbRect.height = height;

			// The horizontal bar reduces the visible height, so an AS_NEEDED vertical bar that was
			// not needed is tested again against the smaller height. This second test does not go
			// back to the horizontal bar.
			if ((verticalScrollBar != null) && (!vsbNeeded) && (verticalPolicy != VERTICAL_SCROLLBAR_NEVER)) {
			    vsbNeeded = (wr.y + epsilon < viewPoint.getY()) || (wr.y + wr.height - epsilon > viewPoint.getY() + maxBounds.height / zoom);
			    if (vsbNeeded) {
				int width = verticalScrollBar.getPreferredSize().width;
				maxBounds.width -= width;
				vbRect.x = maxBounds.x + maxBounds.width;
				vbRect.width = width;
			    }
			}
		    }

		    // Bars span only the final canvas area, so they stop short of the corner square.
		    vbRect.height = maxBounds.height;
		    hbRect.width = maxBounds.width;


		    //
		    // determine optimal size of the canvas
		    //
		    if (canvas != null) {
			canvas.setBounds(maxBounds);
		    }

		    // The bottom-right corner square gets bounds only when both bars show.
		    if ((cornerComponent != null) && (verticalScrollBar != null) && vsbNeeded && (horizontalScrollBar != null) && hsbNeeded) {
			cornerComponent.setBounds(maxBounds.x + maxBounds.width, maxBounds.y + maxBounds.height, vbRect.width, hbRect.height);
		    }

		    // The scroll state is refreshed after the canvas has its new bounds and before the
		    // bars get their bounds and visibility.
		    graph.refreshScrollState();

		    if (verticalScrollBar != null)
		    {
			if (vsbNeeded)
			{
			    verticalScrollBar.setBounds(vbRect);
			    verticalScrollBar.setVisible(true);
			}
			else
			{
			    verticalScrollBar.setVisible(false);
			}
		    }

		    if (horizontalScrollBar != null)
		    {
			if (hsbNeeded)
			{
			    horizontalScrollBar.setBounds(hbRect);
			    horizontalScrollBar.setVisible(true);
			}
			else
			{
			    horizontalScrollBar.setVisible(false);
			}
		    }
		}
    }

		// Checks whether the scroll bars needed for the current view rectangle and zoom
		// differ from the scroll bars currently visible.
    public boolean scrollBarStateChanged(Container p)
    {
        // Works like layoutContainer but changes no bounds or visibility.
        Log.debug(this, "doesChangeScrollBarState");
        Graph2DView graph = (Graph2DView)p;

        verticalPolicy = graph.getVerticalScrollPolicy();
        horizontalPolicy = graph.getHorizontalScrollPolicy();


        //first determine, the maximal area that can be used
        Rectangle maxBounds = new Rectangle(graph.getSize());
        Insets insets = graph.getInsets();
        maxBounds.x = insets.left;
        maxBounds.y = insets.top;
        maxBounds.width -= (insets.left + insets.right);
        maxBounds.height -= (insets.top + insets.bottom);

        Rectangle wr = graph.getViewRect();
        Dimension viewSize = graph.getSize();
        double zoom = graph.getZoom();
        // determine the display properties of the vertical scroll bar
        boolean vsbNeeded;
        Rectangle vbRect = new Rectangle(0, maxBounds.y, 0, 0);

        if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS)
        {
            vsbNeeded = true;
        }
        else if (verticalPolicy == VERTICAL_SCROLLBAR_NEVER)
        {
              vsbNeeded = false;
        }
        else
        {
            // Unlike layoutContainer, this compares only the view rectangle's size with the
            // visible extent, not its position relative to the view point, and uses no epsilon.
            vsbNeeded =(wr.height > viewSize.height / zoom);
        }

        if ((verticalScrollBar != null) && vsbNeeded)
        {
						int width = verticalScrollBar.getPreferredSize().width;
						vbRect.x = maxBounds.x + maxBounds.width - width;
						maxBounds.width -= width;

						vbRect.width = width;
        }
        Log.debug(this, "wr = " + wr + " viewSize " + viewSize + "  zoom " + zoom);

// determine the display properties of the horizontal scroll bar
        Rectangle hbRect = new Rectangle(maxBounds.x, 0, 0, 0);

        boolean hsbNeeded;
        Log.debug(this, "A: vsbNeeded: " + vsbNeeded + "  hsbNeeded: " + false);
        if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS)
        {
          hsbNeeded = true;
        }
        else if (horizontalPolicy == HORIZONTAL_SCROLLBAR_NEVER)
        {
              hsbNeeded = false;
        }
        else if (vsbNeeded)
        {
           // The vertical bar's width is taken off the visible width before the horizontal test.
           hsbNeeded =(wr.width > ((viewSize.width - vbRect.width) / zoom));
        }
        else
        {
            hsbNeeded =(wr.width > viewSize.width / zoom);
        }
        Log.debug(this, "B: vsbNeeded: " + vsbNeeded + "  hsbNeeded: " + hsbNeeded);

// now, everything for the possible insertion of horizontal scrollbar has been determined
        if ((horizontalScrollBar != null) && hsbNeeded)
        {
            int height = horizontalScrollBar.getPreferredSize().height;
            hbRect.y = maxBounds.y + maxBounds.height - height;

            maxBounds.height -= height;
            hbRect.height = height;

// if not needed up to this point the maximal area could have changed, so we have to
// recheck the vertical scrollbar's demands

            if ((verticalScrollBar != null) && (!vsbNeeded) && (verticalPolicy != VERTICAL_SCROLLBAR_NEVER))
            {
              // Recheck the vertical bar against the height left after the horizontal bar.
              vsbNeeded = (wr.height > (maxBounds.height / graph.getZoom()));
            }
        }
        Log.debug(this, "C: vsbNeeded: " + vsbNeeded + "  hsbNeeded: " + hsbNeeded);
        // Reads both bars' visibility directly, so both must be registered. Returns true when
        // either bar's needed state differs from whether it is visible now.
        return ((vsbNeeded != verticalScrollBar.isVisible()) || (hsbNeeded != horizontalScrollBar.isVisible()));
    }

}
