package app.layout2;

/**
 * Layout module that runs the orthogonal layouter y.f.b.a_2 on the view's graph.
 */
public class k extends y.b.g {

  public k() {
    super("ORTHOGONAL", "", "Orthogonal layout");
  }

  protected void runAlgorithm() {
    // Each run passes a newly created layouter to startLayout.
    startLayout(new y.f.b.a_2());
  }
}
