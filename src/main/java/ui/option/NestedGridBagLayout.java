/*
 * A LayoutManager2 wrapping a GridBagLayout so that column 0 of an outer container and column 0 of
 * its registered nested containers share one width. A nested container is registered when it is
 * added with a GridBagSpec and its layout is a ConstrainedGridBagLayout from createLayout. Each
 * size query or layout first clears the pinned widths and then measures the widest column-0 cell
 * in the outer and nested containers. It then pins column 0 to that width in every one of them.
 * Layout runs twice, because current widths exist only after a first pass.
 */
package ui.option;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class NestedGridBagLayout implements LayoutManager2
{
  /**
   * Containers registered in addLayoutComponent; their GridBagLayout.columnWidths are rewritten on
   * every measure or layout.
   */
  private final Collection nestedContainers = new ArrayList();
  private final GridBagLayout gridLayout = new GridBagLayout();

  private final WidthMeasure currentWidth = new CurrentWidthMeasure();
  private final WidthMeasure minWidth = new MinimumWidthMeasure();
  private final WidthMeasure preferredWidth = new PreferredWidthMeasure();


  public NestedGridBagLayout()
  {
  }


  public LayoutManager createLayout()
  {
    return new ConstrainedGridBagLayout();
  }


  public void addLayoutComponent(String name, Component c)
  {
    gridLayout.addLayoutComponent(name, c);
  }


  public void layoutContainer(final Container parent)
  {
    // A registered nested container is not laid out through this entry point; layoutNested lays it
    // out while handling the outer parent.
    if (nestedContainers.contains(parent)) {
      return;
    }

    // The order matters. Clearing widths lets the grid size freely, the first pass gives
    // components real widths, measuring pins column 0, and the second pass applies the pin.
    resetColumnWidths();
    layoutNested(parent);
    computeColumnWidths(parent, currentWidth);
    layoutNested(parent);
  }


  public Dimension minimumLayoutSize(final Container parent)
  {
    resetColumnWidths();
    // The first call's result is discarded. The returned size is computed after column 0 has been
    // pinned to the widest minimum width.
    gridLayout.minimumLayoutSize(parent);
    computeColumnWidths(parent, minWidth);
    return gridLayout.minimumLayoutSize(parent);
  }


  public Dimension preferredLayoutSize(final Container parent)
  {
    resetColumnWidths();
    gridLayout.preferredLayoutSize(parent);
    computeColumnWidths(parent, preferredWidth);
    return gridLayout.preferredLayoutSize(parent);
  }


  public void removeLayoutComponent(Component comp)
  {
    gridLayout.removeLayoutComponent(comp);
  }


  public void addLayoutComponent(Component c, Object constrObj)
  {
    // Only GridBagSpec constraints are converted and registered. A null constraint adds nothing
    // here, so GridBagLayout falls back to default constraints for that component.
    if (constrObj instanceof GridBagSpec) {

      gridLayout.addLayoutComponent(
          c,
          ((GridBagSpec) constrObj).toGridBagConstraints());

      if (c instanceof Container) {

        final Container cnt = (Container) c;

        if (cnt.getLayout() instanceof ConstrainedGridBagLayout) {

          nestedContainers.add(cnt);
        }
      }

    } else if (constrObj != null) {

      throw new IllegalArgumentException(
          "cannot add to layout: constraints must be a ContainerConstraint");
    }
  }


  public float getLayoutAlignmentX(Container container)
  {
    return gridLayout.getLayoutAlignmentX(container);
  }


  public float getLayoutAlignmentY(Container container)
  {
    return gridLayout.getLayoutAlignmentY(container);
  }


  public void invalidateLayout(Container container)
  {
    gridLayout.invalidateLayout(container);
  }


  public Dimension maximumLayoutSize(Container container)
  {
    return gridLayout.maximumLayoutSize(container);
  }


  private void layoutNested(Container parent)
  {
    // The outer grid is laid out first so that nested containers have their bounds before laying
    // out their own children.
    gridLayout.layoutContainer(parent);

    final Iterator iter = nestedContainers.iterator();
    while (iter.hasNext()) {
      final Container cnt = (Container) iter.next();
      final LayoutManager layout = cnt.getLayout();
      layout.layoutContainer(cnt);
    }
  }


  private void resetColumnWidths()
  {
    // A null columnWidths lets GridBagLayout derive column widths from the components again.
    gridLayout.columnWidths = null;

    final Iterator iter = nestedContainers.iterator();
    while (iter.hasNext()) {
      final Container nestedContainer = (Container) iter.next();
      final GridBagLayout layout = (GridBagLayout) nestedContainer.getLayout();
      layout.columnWidths = null;
    }
  }


  private void computeColumnWidths(Container parent, WidthMeasure m)
  {
    int colspace = 0;
    int maxw0 = 0;

    Iterator iter = nestedContainers.iterator();
    while (iter.hasNext()) {

      final Container c = (Container) iter.next();
      final GridBagLayout layout = (GridBagLayout) c.getLayout();

      // Only nested containers in outer column 0 contribute. The largest left inset among them
      // becomes colspace, the indent that the outer column must also cover.
      if (gridLayout.getConstraints(c).gridx == 0) {

        final Insets i = c.getInsets();
        colspace = Math.max(colspace, i.left);

        final int c1n = c.getComponentCount();
        for (int i1 = 0; i1 < c1n; ++ i1) {

          final Component ci = c.getComponent(i1);
          final GridBagConstraints cgi = layout.getConstraints(ci);

          // Only cells in column 0 spanning a single column count, since a spanning cell does not
          // fix column 0's width.
          if ((cgi.gridx == 0) && (cgi.gridwidth == 1)) {

            final int w1 = m.measure(ci);
            maxw0 = Math.max(maxw0, w1);
          }
        }
      }
    }

    final Component[] comps = parent.getComponents();
    for (int i = 0; i < comps.length; ++ i) {

      final Component c = comps[i];

      if (!nestedContainers.contains(c)) {

        final GridBagConstraints cgbc = gridLayout.getConstraints(c);
        if ((cgbc.gridx == 0) && (cgbc.gridwidth == 1)) {

          final Insets cgbcInsets = cgbc.insets;
          // Outer cells include their GridBag insets in the width. Nested cells are measured
          // without them.
          final int w1 = m.measure(c)
                       + cgbcInsets.left
                       + cgbcInsets.right;

          maxw0 = Math.max(maxw0, w1);
        }
      }
    }

    iter = nestedContainers.iterator();
    while (iter.hasNext()) {
      final Container cnt = (Container) iter.next();
      final GridBagLayout layout = (GridBagLayout) cnt.getLayout();
      // With colspace 10 and maxw0 80, a nested container with left inset 4 gets column 0 = 86 and
      // the outer grid gets 90. Both columns then end 90 pixels from the outer column's left edge.
      layout.columnWidths = new int[] {
          colspace - cnt.getInsets().left + maxw0
      };
    }
    gridLayout.columnWidths = new int[] {
        colspace + maxw0
    };
  }


  private static interface WidthMeasure
  {
    public int measure(Component c);
  }


  private static final class CurrentWidthMeasure implements WidthMeasure
  {
    public int measure(Component c)
    {
      return c.getWidth();
    }
  }


  private static final class MinimumWidthMeasure implements WidthMeasure
  {
    public int measure(Component c)
    {
      return c.getMinimumSize().width;
    }
  }


  private static final class PreferredWidthMeasure implements WidthMeasure
  {
    public int measure(Component c)
    {
      return c.getPreferredSize().width;
    }
  }


  /**
   * Converts GridBagSpec the same way. Its class also marks a container as nested when that
   * container is added to the outer layout.
   */
  private static final class ConstrainedGridBagLayout extends GridBagLayout
  {
    public void addLayoutComponent(Component c, Object constrObj)
    {
      if (constrObj instanceof GridBagSpec) {

        super.addLayoutComponent(c, ((GridBagSpec) constrObj).toGridBagConstraints());

      } else if (constrObj != null) {

        throw new IllegalArgumentException("cannot add to layout: constraints must be a ContainerConstraint");
      }
    }
  }
}
