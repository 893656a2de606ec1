package qualevio;

// A priority queue of nodes.
interface NodeQueue {
  /**
   * Node queue keyed by an integer priority p.
   */
  y.slotmap.Node pop();
  boolean isEmpty();
  void clear();
  void insert(y.slotmap.Node e, int p);
  void add(y.slotmap.Node e, int p);
};
