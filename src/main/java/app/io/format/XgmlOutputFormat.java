package app.io.format;

import y.g.q;

/**
 * Implements the GML over XML graph export.
 */
public class XgmlOutputFormat extends BaseGraphFormat
{
  /**
   * Create new export format handler.
   */
  public XgmlOutputFormat()
  {
    // Shares the name "GMLOutput" with GmlOutputFormat.
    super("GMLOutput","ExampleVendor","XGML IO");
    setMode(modeWrite);

    a(false);
  }


  protected y.g.e createGraph()
  {
    return new q();
  }
}
