/*
 * Its constructor takes a graph adapter and a view and keeps neither.
 */
package app.layout.sequence;

import app.layout.LayoutGraphAdapter;
import y.layout.grouping.GraphView;

class RouterHook {

  public RouterHook(LayoutGraphAdapter startNode, GraphView renderHints) {
  }
}
