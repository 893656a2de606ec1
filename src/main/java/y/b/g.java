package y.b;

import java.awt.Dimension;

import app.layout.a1;
import app.layout.ai;
import app.layout.aj;
import app.layout.ap;
import app.layout.az;
import app.layout.g_2;
import graph.view.bl;
import graph.view.bv;

/**
 * Layout algorithms built on this class run through a(ap, boolean), which adds optional smart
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

  /** Provider added under ai.a for smart routing. */
  private y.a.q long_;

  /** Provider added under ai.if_ for smart routing. */
  private y.a.q void_;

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
   * Calls {@link #a(ap,boolean)} with goto_ as second argument.
   */
  protected void a(ap layouter) {
    a(layouter, goto_);
  }

  /**
   * The providers are added only when none is registered yet, and the fields record only the ones
   * added here so e() removes just those.
   */
  private ap if__3(ap layouter) {
    if (b_3) {
      y.view.f g = else_();
      az hack = new az();

      if (g.byte_(ai.a) == null) {
        long_ = new y.view.ai(g, true);
        g.a(ai.a, long_);
      }

      if (g.byte_(ai.if_) == null) {
        void_ = new y.view.ai(g, false);
        g.a(ai.if_, void_);
      }

      hack.a(layouter);
      return hack;
    } else {
      return layouter;
    }
  }

  private void e() {
    y.view.f g = else_();

    if (long_ != null) {
      g.else_(ai.a);
      long_ = null;
    }

    if (void_ != null) {
      g.else_(ai.if_);
      void_ = null;
    }
  }

  /**
   * Executes the provided layouter and performs the layout.
   * @param layouter
   * @param _composeLayout
   */
  protected void a(ap layouter, boolean _composeLayout) {
    y.view.f view = else_();

    try {
      // Without a bt that is an ab, the layout runs directly on the view, without label sizing,
      // composition or animation.
      if (int_() == null) {
        do__3(if__3(layouter));
      } else {
        view.a(ap.do_, bv.for_(view));
        view.a(ap.if_, bv.a(view));

        /*
         * Passes the view size and the H() value to the label layouter if it is an a1.
         */
        if (layouter instanceof aj) {
          aj aLayouter = (aj) layouter;
          Dimension s = int_().getSize();

          if (aLayouter.ag() instanceof a1) {
            a1 elLayouter = (a1) aLayouter
                .ag();

            elLayouter.int_(s.getWidth(), s.getHeight());

            double sliderAngle = 0;
            if (int_().L()) {
              sliderAngle = int_().H();
            }
            elLayouter.M(0.0);
            // An angle of 0 or less, including the case where L() is false, falls back to 45
            // degrees.
            if (sliderAngle > 0) {
              elLayouter.L(sliderAngle);
            } else {
              elLayouter.L(45.0);
            }
          }
        }

        ap withRouters = if__3(layouter);

        try {
          if (_composeLayout) {
            if (d()) {
              g_2 targetGraphAdapter = new y.f.s(withRouters)
                  .F(view);
              new bl(int_(), targetGraphAdapter).a();
            } else {
              new y.f.s(withRouters).doLayout(view);
              view.at();
            }
          } else {
            withRouters.doLayout(view);
          }
        } catch (y.a.v e) {
          y.d.o.a(e);
        } catch (y.e.w nfe) {
          throw nfe;
        } catch (Exception e) {
          y.d.o.a(e);
        }
        else_().aA();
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
  private void do__3(ap layouter) {
    y.view.f view = else_();
    view.a(ap.do_, bv.for_(view));
    view.a(ap.if_, bv.a(view));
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
