package app.io.format;

import y.g.l;
import y.g.p;
import ui.option.OptionHandler;
import graph.view.ab;
import graph.view.ag;
import graph.view.bg;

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


  protected OptionHandler c()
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
  
  
  protected void void_()
  {
    // Kept so the codec can be put back once tiling has replaced it.
    p el = (p)getGraph();

    y.view.f view = else_();
    ab g = el.do__3(view);
    ab targetGraph = int_();

    view.a(g);
    configureViewport(g,targetGraph);
    g.if__8(targetGraph.ad());

    OptionHandler oh = do__2();

    // Maps the option range 1..100 to 0.01..1.0; the default 75 gives 0.75.
    el.a(0.01f*oh.getInt(qualityKey));
    el.do_(oh.getBool(antialiasingKey));

    if(oh.getBool(tilingActiveKey))
    {
      // Tiling wraps the JPG codec, so getGraph returns the wrapper until it is restored.
      l to = new l(getGraph());
      to.do_(oh.getInt(tileColumnCountKey));
      to.if__5(oh.getInt(tileRowCountKey));
      to.new_(oh.getBool(generateHtmlTableKey));

      setGraph(to);
    }

    ag realizer = targetGraph.F();

    if(realizer instanceof bg)
    {
      bg r = (bg)realizer;

      // Binds the realizer to the export view for the write, then back to the target view.
      r.a(g);
      g.if__9(r);

      super.void_();

      r.a(targetGraph);
    }
    else
      super.void_();

    // Restores the unwrapped codec, so the next export does not wrap a wrapper again.
    setGraph(el);

    view.do__8(view.ai());
    view.a(targetGraph);
  }

}
