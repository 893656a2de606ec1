/*
 * Selects write mode and a y.g.c handler, which the base runAlgorithm uses to write the view's
 * graph.
 */
package app.io.format;

/**
 * Implements the YGF graph export.
 */
public class YgfOutputFormat extends BaseGraphFormat
{
  public YgfOutputFormat()
  {
    super("YGFOutput","[AB]","YGF IO");
    setMode(modeWrite);

    a(false);
  }


  protected y.g.e createGraph()
  {
    return new y.g.c();
  }
}
