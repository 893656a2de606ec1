package app.io.format;

import graphml.io.ai;
import y.g.q;

/**
 * Implements the GML over XML graph import.
 */
public class XgmlInputFormat extends BaseGraphFormat
{
  /**
   * Create new import format handler.
   */
  public XgmlInputFormat()
  {
    super("XGMLInput","[CD]","GML over XML IO");

    setMode(modeRead);

    // The instance is not kept; only running its constructor has an effect here.
    new ai();
  }

  protected y.g.e createGraph()
  {
    return new q();
  }
}
