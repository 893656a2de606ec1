/*
 * Writes the current graph as a JPEG through a temporary view, in the same way as the GIF
 * exporter, and adds quality and antialiasing settings; it carries over the original view's
 * background renderer whether or not tiling is on.
 */
package app.io.format;

import y.g.l;
import y.g.p;
import ui.option.OptionHandler;
import graph.view.ArrowPainter;
import graph.view.BaseRealizer;
import graph.view.Graph2DView;

/**
 * Implements the graph Export in the JPG format.
 */
public class JpgExportFormat extends BaseGraphFormat
{
  private static final String jpgOutputKey = "JPG_OUTPUT";
  private static final String jpgKey = "JPG";
  private static final String qualityKey = "QUALITY";
  private static final String antialiasingKey = "ANTIALIASING";


  private y.g.a_2 settings = new y.g.a_2();


  public JpgExportFormat()
  {
    super(jpgOutputKey,"[AB]","JPG Export");

    setMode(modeWrite);
    a(false);
  }


  protected OptionHandler createOptionHandler()
  {
    OptionHandler oh = new OptionHandler(jpgOutputKey);

    oh.useSection(viewportKey);
    addViewportOptions(oh);

    oh.useSection(jpgKey);
    oh.addInt(qualityKey,75,1,100);
    oh.addBool(antialiasingKey,true);

    oh.useSection(tilingKey);
    addTilingOptions(oh);

    return oh;
  }


  protected y.g.e createGraph()
  {
    return new p();
  }
  
  
  protected void runAlgorithm()
  {
    p el = (p)getGraph();

    graph.view.Graph2D view = getView();
    Graph2DView g = el.do__3(view);
    Graph2DView targetGraph = getBridgeOrNull();

    view.setCurrentView(g);
    configureViewport(g,targetGraph);
    g.setPaintDetailThreshold(targetGraph.getPaintDetailThreshold());

    OptionHandler oh = getOptions();

    // Maps the 1 to 100 quality option to a fraction, so the default 75 becomes 0.75.
    el.a(0.01f*oh.getInt(qualityKey));
    el.do_(oh.getBool(antialiasingKey));

    if(oh.getBool(tilingActiveKey))
    {
      // With tiling on, an l built around the handler replaces it for this write only; the handler
      // is restored afterwards.
      l to = new l(getGraph());
      to.do_(oh.getInt(tileColumnCountKey));
      to.if__5(oh.getInt(tileRowCountKey));
      to.new_(oh.getBool(generateHtmlTableKey));

      setGraph(to);
    }

    ArrowPainter realizer = targetGraph.getBackgroundRenderer();

    // The background renderer is pointed at the temporary view for the write and back at the
    // original view afterwards, so the original view keeps painting its background.
    if(realizer instanceof BaseRealizer)
    {
      BaseRealizer r = (BaseRealizer)realizer;

      r.setView(g);
      g.setBackgroundRenderer(r);

      super.runAlgorithm();

      r.setView(targetGraph);
    }
    else
      super.runAlgorithm();

    setGraph(el);

    view.removeView(view.getCurrentView());
    view.setCurrentView(targetGraph);
  }

}
