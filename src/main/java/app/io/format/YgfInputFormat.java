/*
 * Selects read mode and a y.g.c handler, which the base runAlgorithm fills from the URL.
 */
package app.io.format;

/**
 * Implements the YGF graph import.
 */
public class YgfInputFormat extends BaseGraphFormat
{
  public YgfInputFormat()
  {
    super("YGFInput","[AB]","YGF Import");

    setMode(modeRead);
  }


  protected y.g.e createGraph()
  {
    return new y.g.c();
  }
}
