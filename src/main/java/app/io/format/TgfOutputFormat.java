/*
 * Sets up the write path with a y.g.j handler, and lets the user tell that handler to ignore node
 * labels, edge labels or both when writing.
 */
package app.io.format;

import ui.option.OptionHandler;

/**
 * Handles the TGF export.
 */
public class TgfOutputFormat extends BaseGraphFormat
{
  static final String ignoreNodeLabelsKey = "IGNORE_NODE_LABELS";
  static final String ignoreEdgeLabelsKey = "IGNORE_EDGE_LABELS";


  public TgfOutputFormat()
  {
    super("TGF_OUTPUT","[AB]","TGF Export");

    setMode(modeWrite);
    a(false);
  }


  protected OptionHandler createOptionHandler()
  {
    OptionHandler oh = new OptionHandler(getName2());

    oh.addBool(ignoreNodeLabelsKey,false);
    oh.addBool(ignoreEdgeLabelsKey,false);

    return oh;
  }


  protected void prepare()
  {
    // Copies both label flags from the options onto the object that getGraph returns, creating it
    // on first use, so the flags reach the handler that runAlgorithm later uses.
    OptionHandler oh = getOptions();
    y.g.j gs = (y.g.j)getGraph();

    gs.for__2(oh.getBool(ignoreNodeLabelsKey));
    gs.int__2(oh.getBool(ignoreEdgeLabelsKey));
  }


  protected y.g.e createGraph()
  {
    return new y.g.j();
  }
}
