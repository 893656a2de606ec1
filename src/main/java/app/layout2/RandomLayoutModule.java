package app.layout2;

import app.labeling.placement.RandomLabelPlacer;
import graph.view.hierarchy.AutoBoundsInstaller;

/**
 *  Module that produces a random node layout.
 */
public class RandomLayoutModule extends y.b.g {

  private RandomLabelPlacer layoutResult = new RandomLabelPlacer();

  public RandomLayoutModule() {
    super(
        "Random",                               // the menu item text to be initialized with
        "John Sample",                          // the algorithm's author
        "Produces a random node layout");      // the algorithm's description
  }


  /* Prepares the algorithm. In this implementation we just
   * update the value for the node bounds from the visible
   * area of the view.
   */
  public void prepare() {
    // Bounds are only refreshed when a bridge is present; otherwise the previous bounds are used.
    if (getGraphBridge() != null) {
      layoutResult.setBounds(getBridgeOrNull().getVisibleRect());
    }
  }

  public void cleanup() {
    // do nothing
  }

  public void runAlgorithm() {
    AutoBoundsInstaller installer = new AutoBoundsInstaller(getView());

    // uninstall runs in finally so the bounds installer is removed even when the layout throws.
    try {
      installer.install();
      startLayout(layoutResult);
    } finally {
      installer.uninstall();
    }
  }

}
