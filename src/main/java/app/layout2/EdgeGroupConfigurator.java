/*
 * Writes source and target edge group ids into edge maps registered on the view's graph under the
 * PortDataKeys group keys, or removes those maps. Each run starts with initGroupMaps, which reuses
 * the registered EdgeMaps or creates and registers new ones. runAlgorithm then picks the edges to
 * visit, and either derives groups from shared bend points or writes the ids typed into the
 * options. In selected-nodes mode, the two map fields are swapped for ConditionalStore wrappers
 * for the duration of the run and restored afterwards.
 */
package app.layout2;

import java.util.HashMap;
import java.util.Map;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.layout.LayoutGraphAdapter;
import app.layout.PortDataKeys;
import ui.option.OptionHandler;
import app.path.Point2;
import app.graph.util.DataMaps;
import y.util.EdgeMapAdapter;
import app.graph.util.LayoutUtils;
import y.util.Port;
import graph.view.Graph2D;
import graph.view.SelectionUtils;

/**
 *  Configures edge group constraints, either from the current sketch
 *  or from manually entered group ids.
 */
public class EdgeGroupConfigurator extends y.b.g {

  static final String MODULE_NAME = "EDGE_GROUPS";

  static final String CONFIGURATION_METHOD_OPTION = "CONFIGURATION_METHOD";
  static final String FROM_SKETCH_VALUE = "FROM_SKETCH";
  static final String ENTER_MANUALLY_VALUE = "ENTER_MANUALLY";
  /**
   * Index 0 of this array, FROM_SKETCH, is the default chosen in createOptionHandler.
   */
  static final String[] METHOD_CHOICES = new String[] {FROM_SKETCH_VALUE, ENTER_MANUALLY_VALUE};

  static final String ALL_VALUE = "ALL";
  static final String SELECTED_EDGES_VALUE = "SELECTED_EDGES";
  static final String SELECTED_NODES_VALUE = "SELECTED_NODES";

  static final String GROUP_AT_SOURCE_OPTION = "GROUP_AT_SOURCE";
  static final String GROUP_AT_TARGET_OPTION = "GROUP_AT_TARGET";
  static final String SPHERE_OF_ACTION_OPTION = "SPHERE_OF_ACTION";
  /**
   * Index 0, ALL, is the default sphere of action.
   */
  static final String[] SPHERE_CHOICES = new String[] {ALL_VALUE, SELECTED_EDGES_VALUE, SELECTED_NODES_VALUE};
  static final String REMOVE_ALL_OPTION = "REMOVE_ALL";

  /**
   * These fields are reassigned by initGroupMaps on every run. In selected-nodes mode they briefly
   * hold ConditionalStore wrappers around the registered maps.
   */
  private EdgeMap sourceGroups, targetGroups;
  private Graph2D graph;


  public EdgeGroupConfigurator() {
    super(MODULE_NAME, "Example Software",
      "Configures edge group constraints.");
  }

  protected OptionHandler createOptionHandler() {
    OptionHandler ia = new OptionHandler(getName2());
    ia.addEnum(CONFIGURATION_METHOD_OPTION, METHOD_CHOICES, 0);
    ia.addString(GROUP_AT_SOURCE_OPTION, "");
    ia.addString(GROUP_AT_TARGET_OPTION, "");
    ia.addEnum(SPHERE_OF_ACTION_OPTION, SPHERE_CHOICES, 0);
    ia.addBool(REMOVE_ALL_OPTION, false);
    return ia;
  }

  protected void runAlgorithm() {
    initGroupMaps();
    OptionHandler options = getOptions();
    // initGroupMaps runs first, so the release step always finds the maps in the fields. If none
    // were registered, it disposes maps that were just created.
    if(options.getBool(REMOVE_ALL_OPTION)) {
      releaseGroupMaps();
      return;
    }

    EdgeMap gwSource = null, gwTarget = null;
    EdgeCursor edges;
    String sphereOfAction = options.getString(SPHERE_OF_ACTION_OPTION);
    if(sphereOfAction.equals(ALL_VALUE)) {
      edges = graph.edges();
    }
    else if(sphereOfAction.equals(SELECTED_EDGES_VALUE)) {
      edges = graph.selectedEdges();
    }
    else { // SELECTED_NODES_VALUE: only store groups at selected end nodes
      // Keep the registered maps so they can be put back after the wrapped writes.
      gwSource = sourceGroups;
      gwTarget = targetGroups;
      // Writes through these wrappers reach the real maps only for edges whose condition from
      // LayoutUtils.atSource or LayoutUtils.atTarget on the selection adapter is true. Other edges
      // keep their old values.
      sourceGroups = new ConditionalStore(sourceGroups,
          LayoutUtils.atSource(SelectionUtils.createAdapter(graph)));
      targetGroups = new ConditionalStore(targetGroups,
          LayoutUtils.atTarget(SelectionUtils.createAdapter(graph)));
      edges = graph.edges();
    }

    if(options.getString(CONFIGURATION_METHOD_OPTION).equals(FROM_SKETCH_VALUE)) {
      assignFromSketch(graph, edges, sourceGroups, targetGroups);
    }
    else {
      String sourceGroup = options.getString(GROUP_AT_SOURCE_OPTION);
      // An empty text field becomes null, so null rather than "" is written for that end.
      if(sourceGroup != null && sourceGroup.length() < 1) sourceGroup = null;
      String targetGroup = options.getString(GROUP_AT_TARGET_OPTION);
      if(targetGroup != null && targetGroup.length() < 1) targetGroup = null;
      assignManually(graph, edges, sourceGroups, sourceGroup,
                     targetGroups, targetGroup);
    }

    // gwSource is non-null only in selected-nodes mode, so this restores the unwrapped maps into
    // the fields.
    if(gwSource != null) {
      sourceGroups = gwSource;
      gwSource = null;
      targetGroups = gwTarget;
      gwTarget = null;
    }
  }


  /**
   * Clearing the fields first means both lookups always consult the graph. A provider under the
   * key that is not an EdgeMap is replaced by a new EdgeMap.
   */
  private void initGroupMaps() {
    graph = getView();
    sourceGroups = null;
    targetGroups = null;
    if(sourceGroups == null) {
      DataMap G = graph.getDataProvider(PortDataKeys.SOURCE_GROUP_KEY);
      if(G == null || !(G instanceof EdgeMap)) {
        sourceGroups = graph.createEdgeMap();
        graph.addDataProvider(PortDataKeys.SOURCE_GROUP_KEY, sourceGroups);
      }
      else sourceGroups = (EdgeMap)G;
    }

    if(targetGroups == null) {
      DataMap G = graph.getDataProvider(PortDataKeys.TARGET_GROUP_KEY);
      if(G == null || !(G instanceof EdgeMap)) {
        targetGroups = graph.createEdgeMap();
        graph.addDataProvider(PortDataKeys.TARGET_GROUP_KEY, targetGroups);
      }
      else targetGroups = (EdgeMap)G;
    }
  }

  private void releaseGroupMaps() {
    graph = getView();
    graph.removeDataProvider(PortDataKeys.SOURCE_GROUP_KEY);
    graph.removeDataProvider(PortDataKeys.TARGET_GROUP_KEY);
    if(sourceGroups != null) {
      graph.disposeEdgeMap(sourceGroups);
      sourceGroups = null;
    }
    if(targetGroups != null) {
      graph.disposeEdgeMap(targetGroups);
      targetGroups = null;
    }
  }

  private void assignFromSketch(LayoutGraphAdapter graph, EdgeCursor ec, EdgeMap sourceGroups, EdgeMap targetGroups) {
    // Flags exactly the edges delivered by the cursor. Every other edge stays false and is ignored
    // below.
    EdgeMap ebm = DataMaps.edgeBooleans(new boolean[graph.edgeCount()]);
    while(ec.ok()) {
      ebm.setBoolean(ec.getData(), true);
      ec.next();
    }

    // edges of a node that share the same end point form one group
    Map map = new HashMap();
    // The map is cleared per node and per direction, so bend points are matched only among
    // out-edges, or only among in-edges, of the same node. Example: two out-edges of n whose first
    // bend is (10,20). The first is stored in the map, and the second finds it, so both get
    // Port.createId(n, (10,20)). Edges whose first bend equals Point2.origin are skipped.
    NodeCursor nc = graph.nodes();
    while(nc.ok()) {
      Node n = nc.node();
      map.clear();
      for(EdgeCursor ec2 = n.outEdges(); ec2.ok(); ec2.next()) {
        Edge e = ec2.getData();
        Point2 p = graph.getFirstBend(e);
        if(ebm.getBoolean(e) && !p.equals(Point2.origin)) {
          Edge e2 = (Edge)map.get(p);
          if(e2 != null) {
            Object obj = Port.createId(n, p);
            // Writes through the field, not the parameter, so in selected-nodes mode the
            // ConditionalStore filter applies.
            this.sourceGroups.setObject(e2, obj);
            this.sourceGroups.setObject(e, obj);
          }
          // The latest edge replaces the earlier one, so a third edge at the same point is paired
          // with the second.
          map.put(p, e);
        }
      }
      map.clear();
      // Same matching for in-edges, using the last bend and filling the target groups.
      for(EdgeCursor ec2 = n.inEdges(); ec2.ok(); ec2.next()) {
        Edge e = ec2.getData();
        Point2 p = graph.getLastBend(e);
        if(ebm.getBoolean(e) && !p.equals(Point2.origin)) {
          Edge e2 = (Edge)map.get(p);
          if(e2 != null) {
            Object obj = Port.createId(n, p);
            this.targetGroups.setObject(e2, obj);
            this.targetGroups.setObject(e, obj);
          }
          map.put(p, e);
        }
      }
      nc.next();
    }
  }

  /**
   * Every edge from the cursor gets the same two ids, including null, which overwrites any earlier
   * value.
   */
  private void assignManually(LayoutGraphAdapter graph, EdgeCursor ec, EdgeMap sourceGroups,
                              Object sourcePort, EdgeMap targetGroups, Object targetPort) {
    while(ec.ok()) {
      Edge e = ec.getData();
      sourceGroups.setObject(e, sourcePort);
      targetGroups.setObject(e, targetPort);
      ec.next();
    }
  }


  /**
   * Stores a value in the target map only for keys accepted by the condition.
   */
  class ConditionalStore extends EdgeMapAdapter {
    EdgeMap target;
    DataMap condition;

    ConditionalStore(EdgeMap target, DataMap condition) {
      this.target = target;
      this.condition = condition;
    }

    /**
     * When the condition is false, the write is dropped without notice.
     */
    public void setObject(Object key, Object obj) {
      if(condition.getBoolean(key)) {
        target.setObject(key, obj);
      }
    }
  }

}
