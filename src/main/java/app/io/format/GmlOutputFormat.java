/*
 * Selects write mode and a y.g.f handler, which the base runAlgorithm uses to write the view's
 * graph.
 */
package app.io.format;

/**
 * Implements the GML graph export.
 */
public class GmlOutputFormat extends BaseGraphFormat
{
  public GmlOutputFormat()
  {
    super("GMLOutput","ExampleVendor","GML IO");
    setMode(modeWrite);

    a(false);
  }


  protected y.g.e createGraph()
  {
    return new y.g.f();
  }
}
