/*
 * Builds an option dialog for one of four operations (mirror on the X axis, mirror on the Y axis,
 * rotate or scale) and runs the layout with the chosen values. The rotate and scale option groups
 * are bound to the OPERATION selector. runAlgorithm copies every option into the shared settings
 * object. When best-fit rotation is requested, it replaces the angle with one computed from the
 * view and the bridge size. The layout then runs with an AutoBoundsInstaller installed, and a
 * finally block uninstalls it.
 */
package app.layout2;

import java.awt.Dimension;

import ui.option.PropertyBinder;
import ui.option.OptionGroup;
import ui.option.OptionHandler;
import graph.view.hierarchy.AutoBoundsInstaller;

public class GraphTransformer extends y.b.g {
   /**
    * Records whether best-fit rotation was applied on the last run; createOptionHandler uses it as
    * the checkbox default, so the choice carries over to the next dialog.
    */
   private boolean bestFitRotation = false;
   private static final String SCALE_FACTOR_KEY = "SCALE_FACTOR";
   private static final String ACT_ON_SELECTION_ONLY_KEY = "ACT_ON_SELECTION_ONLY";
   private static final String SCALE_NODE_SIZE_KEY = "SCALE_NODE_SIZE";
   private static final String APPLY_BEST_FIT_ROTATION_KEY = "APPLY_BEST_FIT_ROTATION";
   private static final String ROTATION_ANGLE_KEY = "ROTATION_ANGLE";
   private static final String OPERATION_KEY = "OPERATION";
   private static final String GRAPH_TRANSFORMER_KEY = "GRAPH_TRANSFORMER";
   private static final String SCALE_KEY = "SCALE";
   private static final String ROTATE_KEY = "ROTATE";
   private static final String MIRROR_ON_Y_AXIS_KEY = "MIRROR_ON_Y-AXIS";
   private static final String MIRROR_ON_X_AXIS_KEY = "MIRROR_ON_X-AXIS";
   /**
    * Persists between runs: its getters supply the dialog defaults, runAlgorithm overwrites its
    * values from the options, and it is passed to startLayout.
    */
   private app.layout.GraphTransformer settings = new app.layout.GraphTransformer();
   /**
    * These strings are also the option values: runAlgorithm compares the selected OPERATION
    * against "ROTATE".
    */
   private static String[] OPERATIONS = new String[]{"MIRROR_ON_X-AXIS", "MIRROR_ON_Y-AXIS", "ROTATE", "SCALE"};

   public GraphTransformer() {
      super("GRAPH_TRANSFORMER", "Alex Example", "Mirrors or rotates a (sub-)graph");
   }

   public OptionHandler createOptionHandler() {
      OptionHandler handler = new OptionHandler(this.getName2());
      handler.addEnum("OPERATION", OPERATIONS, this.settings.getOperation());
      PropertyBinder constraints = new PropertyBinder(handler);
      OptionGroup rotateGroup = new OptionGroup();
      // Ties the rotate group to the ROTATE value of OPERATION; the scale group is bound the same
      // way to SCALE below.
      constraints.bind("OPERATION", "ROTATE", rotateGroup);
      rotateGroup.setValue("OptionGroup.title", "ROTATE");
      // The integer option is limited to -360..360, and the stored angle is cast to int to seed
      // it.
      rotateGroup.addOption(handler.addInt("ROTATION_ANGLE", (int)this.settings.getRotationAngle(), -360, 360));
      rotateGroup.addOption(handler.addBool("APPLY_BEST_FIT_ROTATION", this.bestFitRotation));
      OptionGroup scaleGroup = new OptionGroup();
      constraints.bind("OPERATION", "SCALE", scaleGroup);
      scaleGroup.setValue("OptionGroup.title", "SCALE");
      // The scale factor is limited to the range 0.1 to 10.
      scaleGroup.addOption(handler.addDouble("SCALE_FACTOR", this.settings.getScaleFactor(), 0.1D, 10.0D));
      scaleGroup.addOption(handler.addBool("SCALE_NODE_SIZE", this.settings.isScaleNodeSize()));
      // Always starts unchecked rather than read from settings; runAlgorithm maps it to subgraph
      // layout.
      handler.addBool("ACT_ON_SELECTION_ONLY", false);
      return handler;
   }

   public void runAlgorithm() {
      OptionHandler handler = this.getOptions();
      // Every option is written back before the run, so values from the previous run are fully
      // replaced.
      this.settings.setOperation(handler.getEnum("OPERATION"));
      this.settings.setRotationAngle(handler.getInt("ROTATION_ANGLE"));
      this.settings.setScaleFactor(handler.getDouble("SCALE_FACTOR"));
      this.settings.setScaleNodeSize(handler.getBool("SCALE_NODE_SIZE"));
      this.settings.setSubgraphLayoutEnabled(handler.getBool("ACT_ON_SELECTION_ONLY"));
      // Both the checkbox and the ROTATE operation are required; the computed angle then overrides
      // the one set from ROTATION_ANGLE above, and in every other case the flag is cleared.
      if (handler.getBool("APPLY_BEST_FIT_ROTATION") && handler.get("OPERATION").equals("ROTATE")) {
         this.bestFitRotation = true;
         Dimension size = this.getBridgeOrNull().getSize();
         this.settings.setRotationAngle(app.layout.GraphTransformer.findBestFitRotationAngle(this.getView(), size.width, size.height));
      } else {
         this.bestFitRotation = false;
      }

      // The installer is active only while the layout runs; the finally block uninstalls it even
      // if startLayout throws.
      AutoBoundsInstaller configurator = new AutoBoundsInstaller(this.getView());

      try {
         configurator.install();
         this.startLayout(this.settings);
      } finally {
         configurator.uninstall();
      }

   }
}
