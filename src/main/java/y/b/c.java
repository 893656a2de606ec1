package y.b;

import app.layout.LayouterChain;
import ui.option.OptionHandler;

/**
 * Layout module that removes overlaps between nodes.
 */

public class c extends g {

  private static final String ak = "SHUFFLELAYOUT";

  private static final String aj = "NODE_CENTER";

  private static final String am = "INTERSECTION_BOX";

  private static final String ag = "HORIZONTAL_OVERLAP_CRITERIUM";

  private static final String af = "SHORTEST_MOVE";

  private static final String ai = "MINIMAL_NODE_DISTANCE";

  private static final String ah = "MOVE_BENDS";

  /**
   * values for overlap criterium
   */
  final String[] al = { af, am, aj };

  /**
   * Constructor.
   */
  public c() {
    // The name, author and description strings are only stored by the base class and returned
    // through its getters.
    super(ak, "Jane Doe, John Roe", "Removes Node Overlaps");
  }

  /**
   * Defines three options : MINIMAL_NODE_DISTANCE, HORIZONTAL_OVERLAP_CRITERIUM
   * and MOVE_BENDS.
   * 
   * MINIMAL_NODE_DISTANCE : minimum distance between nodes
   * 
   * HORIZONTAL_OVERLAP_CRITERIUM : SHORTEST_MOVE, INTERSECTION_BOX or NODE_CENTER
   * 
   * MOVE_BENDS : moves bend points of edges as well
   * 
   * @return a OptionHandler Object with specific options to layout the graph
   */
  public OptionHandler createOptionHandler() {
    y.f.organic.ShuffleLayouter shuffle = new y.f.organic.ShuffleLayouter();
    // init options
    OptionHandler handler = new OptionHandler(getName2());
    handler.addInt(ai, (int) shuffle.getMinimalDistance(), 0, 200);
    handler.addEnum(ag, al, shuffle.getDirection());
    handler.addBool(ah, true);
    return handler;
  }

  /**
   * The per-node minimum distance is handed to the algorithm through a data provider registered
   * under y.f.organic.ShuffleLayouter.MINIMAL_DISTANCE_DPKEY, not through a setter.
   */
  protected void runAlgorithm() {
    OptionHandler handler = getOptions();
    y.f.organic.ShuffleLayouter shuffle = new y.f.organic.ShuffleLayouter();

    // set options to shuffle algorithm
    y.slotmap.Graph2 g = getView();
    y.slotmap.NodeMap nodemap = g.createNodeMap();
    // The map is registered before it is filled; it is read only when the layout runs further
    // down.
    g.addDataProvider(y.f.organic.ShuffleLayouter.MINIMAL_DISTANCE_DPKEY, nodemap);
    double minimalDistance = handler.getInt(ai);
    y.slotmap.NodeCursor nc = g.nodes();
    while (nc.ok()) {
      nodemap.setDouble(nc.node(), minimalDistance);
      nc.next();
    }
    shuffle.setMinimalDistance(0d);
    shuffle.setCompact(false);
    shuffle.setSwapAxes(true);

    // Option index 1 maps to mode 0 and index 2 to mode 1; every other value, including
    // SHORTEST_MOVE, falls back to mode 2.
    if (handler.get(ag).equals(al[1]))
      shuffle.setDirection((byte) 0);
    else if (handler.get(ag).equals(al[2]))
      shuffle.setDirection((byte) 1);
    else
      shuffle.setDirection((byte) 2);

    graph.view.hierarchy.AutoBoundsInstaller autobounds = new graph.view.hierarchy.AutoBoundsInstaller(getView());
    try {
      // Everything from here on sits inside the try so that the finally block always undoes the
      // bounds helper and removes the registered provider, even if the layout throws.
      autobounds.install();

      if (handler.getBool(ah)) {
        app.layout.BendConverter bendkeeper = new app.layout.BendConverter(1.0);
        LayouterChain seq = new LayouterChain(bendkeeper, shuffle);
        a(new y.f.organic.DelegatingLayouter(seq), true);
      } else {
        a(new y.f.organic.DelegatingLayouter(shuffle), true);
      }
    } finally {
      autobounds.uninstall();
      // The provider key is removed before the map is handed back to the view.
      g.removeDataProvider(y.f.organic.ShuffleLayouter.MINIMAL_DISTANCE_DPKEY);
      g.disposeNodeMap(nodemap);
    }
  }

}
