/*
 * Describes layout data for a node or edge: a kind code from the constants below, the node, target
 * node and edge, bends by index, depth, head, lane and chain grid.
 */
package app.layout.sequence;

import app.layout.NodeGeometry;
import app.path.Envelope;
import y.slotmap.Edge;
import y.slotmap.ListCell;
import y.slotmap.Node;

public interface EdgeInfo {

  /**
   * Kind codes returned by kind(); WeightCalculator walks through FIXED nodes and treats only
   * JOIN, SPLIT, FIXED and CROSS as compatible neighbours.
   */
  byte KIND_FREE = 0;
  byte KIND_FIXED = 1;
  byte KIND_BEND = 2;
  byte KIND_CROSS = 3;
  byte KIND_NODE = 4;
  byte KIND_PORT = 5;
  byte KIND_LABEL = 6;
  byte KIND_CHAIN = 7;
  byte KIND_JOIN = 8;
  byte KIND_SPLIT = 9;
  byte KIND_MERGE = 10;
  byte KIND_END = 11;

  int count();

  Envelope getBend(int index);

  Envelope getBendWith(int index, NodeGeometry info);

  ListCell getEdgeList();

  NodeCostData getHead();

  int getIndex();

  PortSettings getInfo();

  int getDepth();

  LayerGrid getChains();

  Node getNode();

  Node getTargetNode();

  Edge getEdge();

  byte kind();

  Object payload();

  Head getLane();
}
