package y.b;

import java.awt.Dimension;

import app.layout.AbstractLayouter;
import app.layout.DelegatingLayouter2;
import app.layout.GraphLayoutInterface;
import app.layout.Layouter;
import app.layout.SnapStrategy;
import app.graph.util.Log;
import graph.view.EdgeLayoutAnimator;
import graph.view.Graph2D;
import graph.view.PortSnapperProvider;
import graph.view.SelectionUtils;
import qualevio.CancelledException;
import y.slotmap.ArgumentError;

/**
 * Layout algorithms built on this class run through a(Layouter, boolean), which adds optional smart
 * routing and animation.
 */
public abstract class g extends f {
  /** True iff layouts should be combined. */
  private boolean goto_ = true;

  /** True iff changes should be animated. */
  private boolean null_ = true;

  /**
   * Smart routing is off by default and turned on only through for__2().
   */
  private boolean b_3 = false;

  /** Provider added under SnapStrategy.SOURCE_CALCULATOR_KEY for smart routing. */
  private y.slotmap.DataMap long_;

  /** Provider added under SnapStrategy.TARGET_CALCULATOR_KEY for smart routing. */
  private y.slotmap.DataMap void_;

  /**
   * Creates a new instance.
   * 
   * @param i_name of algorithm
   * @param i_author of algorithm
   * @param i_description of algorithm
   */
  public g(String i_name, String i_author, String i_description) {
    super(i_name, i_author, i_description);
  }

  /**
   * Calls {@link #a(Layouter,boolean)} with goto_ as second argument.
   */
  protected void startLayout(Layouter layouter) {
    a(layouter, goto_);
  }

  /**
   * The providers are added only when none is registered yet, and the fields record only the ones
   * added here so e() removes just those.
   */
  private Layouter if__3(Layouter layouter) {
    if (b_3) {
      Graph2D g = getView();

      if (g.getDataProvider(SnapStrategy.SOURCE_CALCULATOR_KEY) == null) {
        long_ = new PortSnapperProvider(g, true);
        g.addDataProvider(SnapStrategy.SOURCE_CALCULATOR_KEY, long_);
      }

      if (g.getDataProvider(SnapStrategy.TARGET_CALCULATOR_KEY) == null) {
        void_ = new PortSnapperProvider(g, false);
        g.addDataProvider(SnapStrategy.TARGET_CALCULATOR_KEY, void_);
      }

      // The smart routing stage that wraps the layouter and reads these providers (app.layout.az) is not in the
      // tree, so the layouter runs as given.
      return layouter;
    } else {
      return layouter;
    }
  }

  private void e() {
    Graph2D g = getView();

    if (long_ != null) {
      g.removeDataProvider(SnapStrategy.SOURCE_CALCULATOR_KEY);
      long_ = null;
    }

    if (void_ != null) {
      g.removeDataProvider(SnapStrategy.TARGET_CALCULATOR_KEY);
      void_ = null;
    }
  }

  /**
   * Executes the provided layouter and performs the layout.
   * @param layouter
   * @param _composeLayout
   */
  protected void a(Layouter layouter, boolean _composeLayout) {
    Graph2D view = getView();

    try {
      // Without a View that is a Graph2DView, the layout runs directly on the view, without label sizing,
      // composition or animation.
      if (getBridgeOrNull() == null) {
        do__3(if__3(layouter));
      } else {
        view.addDataProvider(Layouter.SELECTED_NODES, SelectionUtils.createNodeAdapter(view));
        view.addDataProvider(Layouter.SELECTED_EDGES, SelectionUtils.createEdgeAdapter(view));

        /*
         * Passes the view size and the H() value to the label layouter if it is an a1.
         */
        if (layouter instanceof AbstractLayouter) {
          AbstractLayouter aLayouter = (AbstractLayouter) layouter;
          Dimension s = getBridgeOrNull().getSize();

          // The label layouter a1 (taking the view size, M(0.0) and the angle L(H() or 45)) and the view's L()/H()
          // are not in the tree, so nothing is passed on.
        }

        Layouter withRouters = if__3(layouter);

        try {
          if (_composeLayout) {
            if (d()) {
              GraphLayoutInterface targetGraphAdapter = new DelegatingLayouter2(withRouters)
                  .layoutGraph(view);
              new EdgeLayoutAnimator(getBridgeOrNull(), targetGraphAdapter).execute();
            } else {
              new DelegatingLayouter2(withRouters).doLayout(view);
            }
          } else {
            withRouters.doLayout(view);
          }
        } catch (ArgumentError e) {
          Log.error(e);
        } catch (CancelledException nfe) {
          throw nfe;
        } catch (Exception e) {
          Log.error(e);
        }
        getView().updateViews();
      }
    } finally {
      // Routing providers added in if__3 are always removed, even after a failed layout.
      e();
    }
  }

  /**
   * Runs the layouter directly on the whole view.
   * @param layouter
   */
  private void do__3(Layouter layouter) {
    Graph2D view = getView();
    view.addDataProvider(Layouter.SELECTED_NODES, SelectionUtils.createNodeAdapter(view));
    view.addDataProvider(Layouter.SELECTED_EDGES, SelectionUtils.createEdgeAdapter(view));
    layouter.doLayout(view);
  }

  public boolean a() {
    return true;
  }

  /**
   * Sets if (or of not) layouts should be combined.
   * 
   * @param b
   *          The new value of goto_.
   */
  public void if__4(boolean b) {
    goto_ = b;
  }

  /**
   * Returns if (or of not) layouts should be combined.
   * 
   * @return True iff goto_.
   */
  public boolean g() {
    return goto_;
  }

  /**
   * @return Returns whether changes should be animated.
   */
  public boolean d() {
    return null_;
  }

  /**
   * @param smartRouting
   *          Whether changes should be animated.
   */
  public void do__4(boolean smartRouting) {
    this.null_ = smartRouting;
  }

  /**
   * @return Returns the smartRouting.
   */
  public boolean f() {
    return b_3;
  }

  /**
   * @param smartRouting
   *          The smartRouting to set.
   */
  public void for__2(boolean smartRouting) {
    this.b_3 = smartRouting;
  }

}
