/*
 * Runs a force-directed layout with user-set options. createOptionHandler builds the options,
 * taking each starting value from the engine's current settings. runAlgorithm writes the chosen
 * values back onto that same engine and then starts it. Because the engine is kept between runs,
 * an option handler created after a run starts from the last values used.
 */
package app.layout2;

import y.f.organic.ForceDirectedLayouter;
import graph.view.hierarchy.AutoBoundsInstaller;
import ui.option.OptionHandler;

/**
 * Spring embedder based layout (GRIP) with its options.
 */
public class SpringEmbedderLayouter extends y.b.g {

  private static final String LAYOUT_NAME_KEY = "GRIP";
  private static final String DETERMINISTIC_MODE_KEY = "DETERMINISTIC_MODE";
  private static final String SMART_INITIAL_PLACEMENT_KEY = "SMART_INITIAL_PLACEMENT";
  private static final String USE_NODE_SIZES_KEY = "USE_NODE_SIZES";
  private static final String INITIAL_TEMPERATURE_KEY = "INITIAL_TEMPERATURE";
  private static final String FINAL_ROUNDS_KEY = "FINAL_ROUNDS";
  private static final String INITIAL_ROUNDS_KEY = "INITIAL_ROUNDS";
  private static final String PREFERRED_EDGE_LENGTH_KEY = "PREFERRED_EDGE_LENGTH";

  /**
   * A single engine for this layouter, reused by every run.
   */
  private ForceDirectedLayouter engine;

  public SpringEmbedderLayouter() {
    super(LAYOUT_NAME_KEY, "Alex Doe, Sam Roe, Jamie Poe", "Springembedder based layout");
    engine = new ForceDirectedLayouter();
  }

  @Override
  public OptionHandler createOptionHandler() {
    OptionHandler result = new OptionHandler(getName2());
    // Each integer option starts at the engine's current value, and the last two arguments appear
    // to give its allowed range.
    result.addInt(PREFERRED_EDGE_LENGTH_KEY, engine.getSpacing(), 5, 300);
    result.addInt(INITIAL_ROUNDS_KEY, engine.getIterations(), 5, 50);
    result.addInt(FINAL_ROUNDS_KEY, engine.getInnerIterations(), 0, 100);
    result.addInt(INITIAL_TEMPERATURE_KEY, engine.getInitialTemp(), 5, 30);
    result.addBool(USE_NODE_SIZES_KEY, engine.isSizeAware());
    result.addBool(DETERMINISTIC_MODE_KEY, engine.isDeterministic());
    return result;
  }

  @Override
  public void runAlgorithm() {
    OptionHandler options = getOptions();
    // The keys must match those registered in createOptionHandler.
    engine.setSpacing(options.getInt(PREFERRED_EDGE_LENGTH_KEY));
    engine.setIterations(options.getInt(INITIAL_ROUNDS_KEY));
    // FINAL_ROUNDS is applied as the engine's inner iterations.
    engine.setInnerIterations(options.getInt(FINAL_ROUNDS_KEY));
    engine.setInitialTemp(options.getInt(INITIAL_TEMPERATURE_KEY));
    // smart initial placement is always enabled, it has no option
    engine.setUseTriangulation(true);
    engine.setSizeAware(options.getBool(USE_NODE_SIZES_KEY));
    engine.setDeterministic(options.getBool(DETERMINISTIC_MODE_KEY));
    AutoBoundsInstaller autoBounds = new AutoBoundsInstaller(getView());
    // The finally block uninstalls the auto bounds even if startLayout throws, so they never stay
    // on the view.
    try {
      autoBounds.install();
      startLayout(engine);
    } finally {
      autoBounds.uninstall();
    }
  }
}
