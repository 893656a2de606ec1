/*
 * Declares access to an edge list and its cell, per-index point generators, coordinates, weight
 * and rank, and a per-edge visit callback.
 */
package app.layout.sequence;

import y.slotmap.EdgeList;
import y.slotmap.Edge;
import y.slotmap.ListCell;

interface NodeProfile {
  EdgeList getGraph();

  ListCell getEdges();

  PointGenerator getLeft(int index);

  PointGenerator getTop(int index);

  PointGenerator getRight(int index);

  double getXCoord(int index);

  double getYCoord(int index);

  double getWeight(int index);

  int getRank(int index);

  void visitEdge(Edge edge);
}
