/*
 * Shared base for graph import and export handlers. It creates a format-specific y.g.e lazily
 * through createGraph, and runAlgorithm hands that object the current view and a URL, writing to
 * the URL's file path or reading from the URL according to the mode. Image exporters build their
 * option handler with addViewportOptions and addTilingOptions, then call configureViewport to copy
 * the chosen options into renderSettings and bind the views to it.
 */
package app.io.format;

import java.io.IOException;
import java.net.URL;

import app.graph.util.Log;
import ui.option.OptionHandler;
import graph.view.Graph2DView;

/**
 * Handles the export and import of graph data.
 * This class serves as a base class for all export and import handlers.
 */
public abstract class BaseGraphFormat extends y.b.f
{
  private y.g.e graph;
  
  /**
   * Its current values seed the viewport option defaults, and applyOptionsToSettings writes the
   * user's choices back into it, so one instance carries settings from one export to the next.
   */
  protected y.g.a_2 renderSettings = new y.g.a_2();


  /**
   * Write is the default until a subclass calls setMode.
   */
  private byte mode = modeWrite;
  private URL url;

  public static final byte modeWrite = 0;
  public static final byte modeRead = 1;

  // option handler keys
  protected static final String viewportKey = "VIEWPORT";
  protected static final String sizeKey = "SIZE";
  protected static final String useOriginalSizeKey = "USE_ORIGINAL_SIZE";
  protected static final String useCustomWidthKey = "USE_CUSTOM_WIDTH";
  protected static final String useCustomHeightKey = "USE_CUSTOM_HEIGHT";
  protected static final String customWidthKey = "CUSTOM_WIDTH";
  protected static final String customHeightKey = "CUSTOM_HEIGHT";
  protected static final String marginKey = "MARGIN";
  protected static final String scalingFactorKey = "SCALING_FACTOR";
  protected static final String clipRegionKey = "CLIP_REGION";
  protected static final String clipViewKey = "CLIP_VIEW";
  protected static final String clipGraphKey = "CLIP_GRAPH";
  protected static final String tilingKey = "TILING";
  protected static final String tilingActiveKey = "TILING_ACTIVE";
  protected static final String tileColumnCountKey = "TILE_COLUMN_COUNT";
  protected static final String tileRowCountKey = "TILE_ROW_COUNT";
  protected static final String generateHtmlTableKey = "GENERATE_HTML_TABLE";


  protected BaseGraphFormat(String name,String description,String icon)
  {
    super(name,description,icon);
  }


  /**
   * Sets whether this instance opens the associated file for
   * reading or writing.
   * @param mode being one of <code>modeWrite</code> or <code>modeRead</code> which
   * handle writing and reading respectively.
   */
  protected void setMode(byte mode)
  {
    this.mode = mode;
  }


  /** @return the current render settings. */
  private y.g.a_2 getRenderSettings()
  {
    return renderSettings;
  }


  /** Applies the viewport options and binds both graphs to the render settings. */
  protected void configureViewport(Graph2DView g,Graph2DView targetGraph)
  {
    // The options are copied first, so the size, margin, scaling and clip choices are in place
    // before the graph and the views are bound.
    applyOptionsToSettings();

    renderSettings.a(g.getGraph2D());
    renderSettings.if__4(targetGraph);
    renderSettings.a(g);
  }


  /**
   * Add options which can be used to define various viewport settings.
   * @see #configureViewport(ab,ab)
   */
  protected void addViewportOptions(OptionHandler oh)
  {
    // Defaults come from renderSettings, so a later export starts from the values the previous one
    // applied.
    oh.addEnum(sizeKey,
               new String[]{useOriginalSizeKey,useCustomWidthKey,useCustomHeightKey},
               renderSettings.try_());
    oh.addInt(customWidthKey,renderSettings.a());
    oh.addInt(customHeightKey,renderSettings.int_());
    oh.addInt(marginKey,renderSettings.for_());
    oh.addEnum(clipRegionKey,
               new String[]{clipGraphKey,clipViewKey},
               renderSettings.byte_());
    oh.addDouble(scalingFactorKey,renderSettings.if_());
  }


  protected void addTilingOptions(OptionHandler oh)
  {
    // Tiling is off by default, with a 2 by 2 grid and no HTML table.
    oh.addBool(tilingActiveKey,false);
    oh.addInt(tileColumnCountKey,2);
    oh.addInt(tileRowCountKey,2);
    oh.addBool(generateHtmlTableKey,false);
  }


  private void applyOptionsToSettings()
  {
    OptionHandler oh = getOptions();

    // A size value matching none of the three keys leaves the earlier size mode in place; the clip
    // region below behaves the same way.
    if(oh.get(sizeKey).equals(useOriginalSizeKey))
      renderSettings.a(y.g.a_2.int_);
    else if(oh.get(sizeKey).equals(useCustomWidthKey))
      renderSettings.a(y.g.a_2.try_);
    else if(oh.get(sizeKey).equals(useCustomHeightKey))
      renderSettings.a(y.g.a_2.a);

    renderSettings.do_(oh.getInt(customWidthKey));
    renderSettings.if__3(oh.getInt(customHeightKey));
    renderSettings.a(oh.getInt(marginKey));
    renderSettings.a(oh.getDouble(scalingFactorKey));

    if(oh.get(clipRegionKey).equals(clipGraphKey))
      renderSettings.if__2(y.g.a_2.do_);
    else if(oh.get(clipRegionKey).equals(clipViewKey))
      renderSettings.if__2(y.g.a_2.long_);
  }


  public byte getMode()
  {
    return mode;
  }


  public void setUrl(URL url)
  {
    this.url = url;
  }


  public URL getUrl()
  {
    return url;
  }


  protected abstract y.g.e createGraph();


  public y.g.e getGraph()
  {
    // Created on first use; later calls return the same object until setGraph replaces it.
    if(graph == null)
      graph = createGraph();

    return graph;
  }


  protected void setGraph(y.g.e cursor)
  {
    this.graph = cursor;
  }


  /** Writes to or reads from the URL, depending on the mode. */
  protected void runAlgorithm()
  {
    try
    {
      graph.view.Graph2D view = getView();
      URL url = getUrl();

      // Falls back to the URL of the view's graph; if neither exists, the IllegalStateException
      // leaves the method, because only IOException is caught.
      if(url == null)
        url = view.getURL();

      if(url == null)
        throw new IllegalStateException("No URL given");

      switch(getMode())
      {
        case modeWrite:
          // Writing passes the URL's file path string, while reading passes the URL itself, and
          // the views are refreshed only after writing.
          getGraph().a(getView(),url.getFile());
          getView().updateViews();

          break;

        case modeRead:
          getGraph().a(getView(),url);

          break;
      }
    }
    catch(IOException e)
    {
      // I/O failures are logged and not rethrown, so the caller sees a normal return.
      Log.error(e);
    }
  }

}
