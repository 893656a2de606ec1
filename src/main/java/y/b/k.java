package y.b;

/**
 * Layout module that routes edges orthogonally with its edge router (by default a new
 * y.f.j.w; set another one with for__3).
 */
public class k extends g {

  /**
   * Made with the module, so runAlgorithm works without for__3; the same router is used on every
   * run.
   */
  private y.f.j.w router = new y.f.j.w();

  public k() {
    super("ORTHOGONAL_EDGE_ROUTER", "", "Routes edges orthogonally");
  }

  /**
   * Sets the edge router the module runs.
   */
  public void for__3(y.f.j.w router) {
    this.router = router;
  }

  protected void runAlgorithm() {
    startLayout(router);
  }
}
