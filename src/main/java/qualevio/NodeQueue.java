package qualevio;

// A priority queue of nodes.
interface NodeQueue {
  /**
   * Node queue keyed by an integer priority p.
   */
  y.a.x pop();
  boolean isEmpty();
  void clear();
  void insert(y.a.x e, int p);
  void add(y.a.x e, int p);
};
