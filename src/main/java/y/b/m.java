package y.b;

/**
 * Layout module that routes edges with the organic edge router y.f.j.y_2.
 */
public class m extends g {

  public m() {
    super("ORGANIC_EDGE_ROUTER", "", "Routes edges organically");
  }

  protected void runAlgorithm() {
    // A new router on every run, so no state carries over between runs.
    startLayout(new y.f.j.y_2());
  }
}
