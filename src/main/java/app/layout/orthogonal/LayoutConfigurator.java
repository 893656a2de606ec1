package app.layout.orthogonal;

import app.layout.AbstractLayouter;
import app.layout.LayoutGraphAdapter;

/**
 * The <code>LayoutConfigurator</code> sets up a layouter from its settings
 * and runs it. The result of the last run is available via
 * <code>getResult</code>.
 */
public class LayoutConfigurator extends aj implements LayoutConstants {

  protected short connectionType;
  protected short portStyle;
  protected short layoutStyle;
  protected short routeStyle;
  private int spacing;
  private int gridSize;
  private y.f.b.e.h result;
  private boolean compact;

  /*
  * ------ Public Constructors ------
  */

  /**
   * Creates a configurator with the default settings.
   */
  public LayoutConfigurator() {
    super();

    // initialize default values
    connectionType = EDGE_STYLE_STRAIGHT;
    portStyle = NODE_ALIGN_TOP;
    layoutStyle = EDGE_STYLE_STRAIGHT;
    routeStyle = ROUTE_FIXED;
    // Default spacing is three units.
    spacing = SPACING_LARGE;
    // Default grid size; it is given to both the layouter and the options.
    gridSize = 25;
    result = null;
    compact = false;

    // Inherited setup call; it runs after all fields have their defaults.
    aq();
  }

  /*
   * ------ grid size method  ------
   */
  public int getGridSize() {
    return gridSize;
  }

  public void setGridSize(int gridSize) {
    this.gridSize = gridSize;
  }


  /*
  * ------ Accessor methods ------
  */
  /**
   * Sets the connection type to use, e.g. <code>EDGE_STYLE_STRAIGHT</code>
   * or <code>EDGE_STYLE_ORTHOGONAL</code>
   */
  public void setConnectionType(short connectionType) {
    this.connectionType = connectionType;
  }

  /**
   * Returns the connection type to use, e.g. <code>EDGE_STYLE_STRAIGHT</code>
   * or <code>EDGE_STYLE_ORTHOGONAL</code>
   */
  public short getConnectionType() {
    return this.connectionType;
  }

  /**
   * Returns the port style passed to the options.
   */
  public short getPortStyle() {
    return this.portStyle;
  }

  /**
   * Sets the port style passed to the options.
   */
  public void setPortStyle(short portStyle) {
    this.portStyle = portStyle;
  }

  /**
   * Returns the layout style used, e.g. <code>NODE_ALIGN_TOP</code> or
   * <code>NODE_ALIGN_RIGHT</code>.
   */
  public short getLayoutStyle() {
    return this.layoutStyle;
  }

  /**
   * Sets the layout style to use, e.g. <code>NODE_ALIGN_TOP</code> or
   * <code>NODE_ALIGN_RIGHT</code>.
   */
  public void setLayoutStyle(short layoutStyle) {
    this.layoutStyle = layoutStyle;
  }

  /**
   * Sets the route style to use, either <code>ROUTE_FIXED</code> or
   * <code>ROUTE_FREE</code>.
   */
  public void setRouteStyle(short routeStyle) {
    this.routeStyle = routeStyle;
  }

  /**
   * Returns the route style used, either <code>ROUTE_FIXED</code> or
   * <code>ROUTE_FREE</code>.
   */
  public short getRouteStyle() {
    return this.routeStyle;
  }

  /**
   * Sets the spacing used for this layout.
   */
  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns the spacing used for this layout.
   */
  public int getSpacing() {
    return this.spacing;
  }

  /**
   * Sets the compact flag passed to the options.
   */
  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  /**
   * Returns the result of the layouting process. Will be
   * <code>null</code> if <code>int__2</code> has not been called
   * yet.
   */
  public y.f.b.e.h getResult() {
    return this.result;
  }

  /*
   * ------  public overridden methods  -------------
   */

  /**
   * Checks if this class can actually perform the layout process.
   */
  public boolean new__2(j_2 graph) {
    return true;
  }

  /**
   * Creates and sets up the layouter and performs the layout task.
   * The result is available via <code>getResult</code>.
   */
  public void int__2(j_2 graph) {
    // create layouter and set it up
    y.f.b.e.d layouter = new y.f.b.e.d();

    //Set GridSize
    layouter.h(gridSize);

    // Either template may be null for an unknown style or connection type, and null is passed on
    // to the layouter unchecked.
    y.f.h.w styleTemplate = createNodeStyle();
    y.f.b.e.c edgeTemplate = createEdgeStyle();
    LayoutOptions optionsTemplate = createOptions();

    //  finish options setup
    optionsTemplate.setCompact(compact);
    // the options get the grid size as well
    optionsTemplate.setGridSize(getGridSize());
    optionsTemplate.setPortStyle(this.portStyle);
    optionsTemplate.setRouteStyle(this.routeStyle);
    optionsTemplate.setSpacing(this.spacing);

    // finish layouter setup and run it
    layouter.a(styleTemplate);
    layouter.a(edgeTemplate);
    layouter.a(optionsTemplate);

    // All templates and options must be set on the layouter before this call.
    layouter.doLayout(graph);

    // Replaces the result of any earlier run; getResult stays null until the first run.
    this.result = layouter.bP();
  }


  /*
   * ------  protected interface  ----------------
   */

  /**
   * Creates the node style for the current layout style, or
   * <code>null</code> if the layout style is unknown.
   */
  protected y.f.h.w createNodeStyle() {
    y.f.h.w result;
    // Same values as the NODE_ALIGN constants, each mapped to a style built from three boolean
    // flags and, for TOP and BOTTOM, a value of -1.
    switch (getLayoutStyle())
    {
      case NODE_ALIGN_TOP:
        y.f.h.v nodeStyle = new y.f.h.v();
        nodeStyle.a(true);
        nodeStyle.if__2(true);
        nodeStyle.do_(true);
        nodeStyle.a(-1);
        result = nodeStyle;
        break;

      case NODE_ALIGN_CENTER:
        y.f.h.v nodeStyleTemp = new y.f.h.v();
        nodeStyleTemp.a(true);
        nodeStyleTemp.if__2(true);
        nodeStyleTemp.do_(false);
        result = nodeStyleTemp;
        break;

      case NODE_ALIGN_BOTTOM:
        y.f.h.v polyline = new y.f.h.v();
        polyline.a(true);
        polyline.if__2(false);
        polyline.do_(true);
        polyline.a(-1);
        result = polyline;
        break;

      case NODE_ALIGN_LEFT:
        y.f.h.v simpleStyle = new y.f.h.v();
        simpleStyle.a(true);
        simpleStyle.if__2(false);
        simpleStyle.do_(false);
        result = simpleStyle;
        break;

      case NODE_ALIGN_RIGHT:
        // The only case that uses a different style class.
        result = new y.f.h.x();
        break;
      default:
        // Unknown layout styles yield null instead of throwing.
        result = null;
    }

    return result;
  }

  /**
   * Creates the edge style for the current connection type, or
   * <code>null</code> if the connection type is unknown.
   */
  protected y.f.b.e.c createEdgeStyle() {
    y.f.b.e.c result;
    // POLYLINE, CURVED and ROUNDED fall to the default and yield null.
    switch (getConnectionType()) {
      case EDGE_STYLE_STRAIGHT:
        EdgeStyle edgeTemplate = new EdgeStyle();
        edgeTemplate.setEdgeSide(new DefaultEdgeSide());
        result = edgeTemplate;
        break;
      case EDGE_STYLE_ORTHOGONAL:
        EdgeStyle orthogonalTemplate = new EdgeStyle();
        orthogonalTemplate.setEdgeSide(new OrthogonalEdgeSide());
        result = orthogonalTemplate;
        break;
      default:
        result = null;
    }

    return result;
  }

  /**
   * Creates the options that <code>int__2</code> fills in and passes
   * to the layouter.
   */
  protected LayoutOptions createOptions() {
    return new LayoutOptions();
  }

}
