/*
 * Selects read mode and a y.g.f handler, which the base runAlgorithm fills from the URL.
 */
package app.io.format;

/**
 * Implements the GML graph import.
 */
public class GmlInputFormat extends BaseGraphFormat
{
  public GmlInputFormat()
  {
    super("GMLInput","[AB]","GML IO");
    setMode(modeRead);
  }


  protected y.g.e createGraph()
  {
    return new y.g.f();
  }
}
