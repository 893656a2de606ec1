package y.b;

import app.graph.util.LayoutUtils;
import app.layout.NumericValue;
import app.layout.PortConstraintConfigurator;
import app.layout.PortDataKeys;
import app.layout.LayoutGraphAdapter;
import ui.option.OptionHandler;
import graph.view.SelectionUtils;

/**
 * An algorithm which allows the user to configure port constraints
 * on graphs.
 *  
 */
public class e extends g {

  /** View we are operating on. */
  private graph.view.Graph2D aN;

  /** Map for configuring constraints at source ports. */
  private y.slotmap.EdgeMap aR;

  /** Map for configuring constraints at target ports. */
  private y.slotmap.EdgeMap aF;

  /** Name of this algorithm. */
  final static String aT = "PORT_CONSTRAINTS";

  final static String aQ = "CONFIGURATION_METHOD";

  final static String aH = "FROM_SKETCH";

  final static String aS = "ENTER_MANUALLY";

  final static String aW = "NORTH";

  final static String aE = "SOUTH";

  final static String aI = "WEST";

  final static String aJ = "EAST";

  final static String aY = "ANYSIDE";

  final static String aO = "ALL";

  final static String aK = "SELECTED_EDGES";

  final static String aG = "SELECTED_NODES";

  final static String aV = "SIDE_AT_SOURCE";

  final static String aX = "SIDE_AT_TARGET";

  final static String aL = "SOURCE_PORT_FIXED";

  final static String aP = "TARGET_PORT_FIXED";

  final static String aU = "SPHERE_OF_ACTION";

  final static String a1 = "REMOVE_ALL";

  final static String[] aM = new String[] { aH, aS, };

  final static String[] a0 = new String[] { aW, aE, aJ, aI, aY, };

  final static String[] aZ = new String[] { aO, aK, aG, };

  /**
   * Creates a new instance.
   */
  public e() {
    super(aT, "Example Software Ltd", "Configures port constraints.");
  }

  /**
   * @see f#createOptionHandler()
   */
  protected OptionHandler createOptionHandler() {
    // Each option key constant also serves as the key read back in runAlgorithm(); the index arguments
    // pick the first entry of each value array.
    OptionHandler options = new OptionHandler(getName2());

    options.addEnum(aQ, aM, 0); // from sketch
    options.addEnum(aV, a0, 0); // NORTH
    options.addEnum(aX, a0, 0); // NORTH
    options.addBool(aL, false);
    options.addBool(aP, false);
    options.addEnum(aU, aZ, 0); // all
    options.addBool(a1, false);

    return options;
  }

  /**
   * Runs the algorithm.
   */
  protected void runAlgorithm() {
    // The constraint maps must exist before REMOVE_ALL is checked, so i() has maps to hand back.
    j();

    OptionHandler options = getOptions();

    if (options.getBool(a1)) {
      i();
      return;
    }

    // These stay null unless the selected-nodes branch swaps in filtered maps; a non-null
    // sourceCopy is the signal to restore both fields at the end.
    y.slotmap.EdgeMap sourceCopy = null;
    y.slotmap.EdgeMap targetCopy = null;
    y.slotmap.EdgeCursor edges;

    String sphereOfAction = options.getString(aU);

    if (sphereOfAction.equals(aO)) {
      edges = aN.edges();
    } else if (sphereOfAction.equals(aK)) {
      edges = aN.selectedEdges();
    } else {
      sourceCopy = aR;
      targetCopy = aF;
      // The wrappers write only for edges the given boolean maps accept, and forward the write to
      // the real map stored in sourceCopy and targetCopy.
      aR = new a_2(aR, LayoutUtils
          .atSource(SelectionUtils.createNodeAdapter(aN)));
      aF = new a_2(aF, LayoutUtils
          .atTarget(SelectionUtils.createNodeAdapter(aN)));
      // All edges are still visited here; the filtering wrappers decide which edges actually
      // receive constraints.
      edges = aN.edges();
    }

    String configurationMethod = options.getString(aQ);
    boolean sourcePortFixed = options.getBool(aL);
    boolean targetPortFixed = options.getBool(aP);

    if (configurationMethod.equals(aH)) {
      a(aN, edges, aR, sourcePortFixed, aF, targetPortFixed);
    } else {
      byte[] side = new byte[2];
      String[] sideOption = new String[] { aV, aX };

      for (int i = 0; i < side.length; i++) {
        String s = options.getString(sideOption[i]);

        // Sides map to bit values 1, 2, 4 and 8; ANYSIDE and any value not listed become 0.
        if (s.equals(aW)) {
          side[i] = 1;
        } else if (s.equals(aE)) {
          side[i] = 2;
        } else if (s.equals(aJ)) {
          side[i] = 4;
        } else if (s.equals(aI)) {
          side[i] = 8;
        } else {
          side[i] = 0;
        }
      }

      a(aN, edges, aR, side[0], sourcePortFixed, aF, side[1],
          targetPortFixed);
    }

    // Without this restore the filtering wrappers would stay in the fields and filter every later
    // run as well.
    if (sourceCopy != null) {
      aR = sourceCopy;
      sourceCopy = null;
      aF = targetCopy;
      targetCopy = null;
    }
  }

  /**
   * Initializes the constraint maps.
   */
  private void j() {
    // The existing map is reused if one is already registered under the key, so constraints set
    // earlier are kept rather than replaced.
    aN = getView();

    if (aR == null) {
      y.slotmap.DataMap sourcePortConstraints = aN.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);

      // A provider of another type under the key is replaced by a new map of the needed type.
      if (sourcePortConstraints != null && sourcePortConstraints instanceof y.slotmap.EdgeMap) {
        aR = (y.slotmap.EdgeMap) sourcePortConstraints;
      } else {
        aR = aN.createEdgeMap();
        aN.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, aR);
      }
    }

    if (aF == null) {
      y.slotmap.DataMap targetPortConstraints = aN.getDataProvider(PortDataKeys.TARGET_PORT_KEY);

      if (targetPortConstraints != null && targetPortConstraints instanceof y.slotmap.EdgeMap) {
        aF = (y.slotmap.EdgeMap) targetPortConstraints;
      } else {
        aF = aN.createEdgeMap();
        aN.addDataProvider(PortDataKeys.TARGET_PORT_KEY, aF);
      }
    }
  }

  /**
   * Removes the constraint maps.
   */
  private void i() {
    aN = getView();
    // The data provider keys are removed before the maps are handed back to the view; the fields
    // are then nulled so j() builds fresh maps on the next run.
    aN.removeDataProvider(PortDataKeys.SOURCE_PORT_KEY);
    aN.removeDataProvider(PortDataKeys.TARGET_PORT_KEY);

    if (aR != null) {
      aN.disposeEdgeMap(aR);
      aR = null;
    }

    if (aF != null) {
      aN.disposeEdgeMap(aF);
      aF = null;
    }
  }

  /**
   * Computes port constraints from sketch.
   * 
   * @param g
   *          the graph
   * @param edges
   *          the edges to consider
   * @param outConstraints
   *          record out port constraints
   * @param fixedSource
   *          constraint is fix
   * @param inConstraints
   *          record in port constraints
   * @param fixedTarget
   *          constraint is fix
   */
  private void a(LayoutGraphAdapter g, y.slotmap.EdgeCursor edges, y.slotmap.EdgeMap outConstraints,
      boolean fixedSource, y.slotmap.EdgeMap inConstraints, boolean fixedTarget) {
    new PortConstraintConfigurator().createFromSketch(g, edges, outConstraints, fixedSource, inConstraints, fixedTarget);
  }

  /**
   * Applies port constraints.
   * 
   * @param g
   *          the graph
   * @param edges
   *          the edges to consider
   * @param outConstraints
   *          record out port constraints
   * @param outSide
   *          the side to constraint
   * @param fixedSource
   *          constraint is fixed
   * @param inConstraints
   *          record in port constraints
   * @param inSide
   *          the side to constraint
   * @param fixedTarget
   *          constraint is fixed
   */
  private void a(LayoutGraphAdapter g, y.slotmap.EdgeCursor edges, y.slotmap.EdgeMap outConstraints, byte outSide,
      boolean fixedSource, y.slotmap.EdgeMap inConstraints, byte inSide, boolean fixedTarget) {

    // The cursor is advanced to its end and is not reset afterwards.
    for (; edges.ok(); edges.next()) {
      y.slotmap.Edge e = edges.edge();
      outConstraints.setObject(e, NumericValue.create(outSide, fixedSource));
      inConstraints.setObject(e, NumericValue.create(inSide, fixedTarget));
    }
  }

  /**
   * An edge map that filters on a boolean map on edges.
   */
  class a_2 extends y.util.EdgeMapAdapter {

    /** Map the values are written to. */
    y.slotmap.EdgeMap null_;

    /** Boolean map deciding which elements are written. */
    y.slotmap.DataMap void_;

    /**
     * Creates a new instance.
     * 
     * @param delegate
     *          the map to store on
     * @param filter
     *          boolean map that determines which elements are written
     */
    a_2(y.slotmap.EdgeMap delegate, y.slotmap.DataMap filter) {
      this.null_ = delegate;
      this.void_ = filter;
    };

    public void setObject(Object element, Object value) {
      // Elements the filter rejects are ignored silently, so the underlying map keeps any earlier
      // value for them.
      if (void_.getBoolean(element)) {
        null_.setObject(element, value);
      }
    }
  } // class a_2

}
