package app.layout.orthogonal;

import y.slotmap.Node;

/**
  The bookkeeping structure for a node during shortest paths search
*/
class SearchEntry {
  SearchEntry(Node e, int i) { edge=e; index=i; }
  /**
   * Despite its name, this field holds a node.
   */
  Node      edge;       // the node
  int       index;      // its index
  int       distance;
  /**
   * Slot inside the PriorityHeap.
   */
  int       heapSlot;
}
