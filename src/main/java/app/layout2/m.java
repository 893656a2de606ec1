package app.layout2;

/**
 * Layout module that runs the organic layouter y.f.organic.ForceDirectedLayouter on the view's graph.
 */
public class m extends y.b.g {

  public m() {
    super("ORGANIC", "", "Organic layout");
  }

  protected void runAlgorithm() {
    // Each run passes a newly created layouter to startLayout.
    startLayout(new y.f.organic.ForceDirectedLayouter());
  }
}
