/*
 * Writes the current graph as a GIF by rendering through a temporary view. runAlgorithm gets that
 * view from the y.g.b handler, makes it current, configures the viewport from the options and
 * writes through the base class. It then removes the temporary view and makes the original view
 * current again. The options cover the viewport, a transparent background and tiling.
 */
package app.io.format;

import y.g.l;
import ui.option.OptionHandler;
import graph.view.ArrowPainter;
import graph.view.BaseRealizer;
import graph.view.Graph2DView;

/**
 * Implements the graph Export in the GIF format.
 */
public class GifExportFormat extends BaseGraphFormat
{
  private static final String gifOutputKey = "GIF_OUTPUT";
  private static final String gifKey = "GIF";
  private static final String transparentBackgroundKey = "TRANSPARENT_BACKGROUND";

  public GifExportFormat()
  {
    super(gifOutputKey,"[AB]","GIF Export");

    setMode(modeWrite);
    a(false);
  }

  protected OptionHandler createOptionHandler()
  {
    OptionHandler oh = new OptionHandler(gifOutputKey);

    oh.useSection(viewportKey);
    addViewportOptions(oh);

    oh.useSection(gifKey);
    oh.addBool(transparentBackgroundKey,false);

    oh.useSection(tilingKey);
    addTilingOptions(oh);

    return oh;
  }

  protected y.g.e createGraph()
  {
    return new y.g.b();
  }
  
  protected void runAlgorithm()
  {
    y.g.b gr = (y.g.b)getGraph();

    graph.view.Graph2D view = getView();
    Graph2DView g = gr.do__3(view);
    Graph2DView targetGraph = getBridgeOrNull();

    view.setCurrentView(g);
    configureViewport(g,targetGraph);
    g.setPaintDetailThreshold(targetGraph.getPaintDetailThreshold());

    OptionHandler oh = getOptions();

    if(oh.getBool(tilingActiveKey))
    {
      // With tiling on, an l built around the handler replaces it for this write only; the handler
      // is put back after writing.
      l to = new l(getGraph());
      to.do_(oh.getInt(tileColumnCountKey));
      to.if__5(oh.getInt(tileRowCountKey));
      to.new_(oh.getBool(generateHtmlTableKey));

      setGraph(to);
    }

    if(!oh.getBool(transparentBackgroundKey))
    {
      // For an opaque background, the original view's background renderer is reused on the
      // temporary view and pointed back at the original view after writing; any other renderer
      // type is left as it is.
      ArrowPainter realizer = targetGraph.getBackgroundRenderer();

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
    }
    else
      super.runAlgorithm();

    setGraph(gr);

    view.removeView(view.getCurrentView());
    view.setCurrentView(targetGraph);
  }
}
