/*
 * Keeps pending nodes in one list for the NodeQueue interface. pop returns null when the list is
 * empty, and both insert and add ignore their index.
 */
package qualevio;

import y.slotmap.Node;
import y.slotmap.NodeList2;

class SimpleNodeQueue
  implements NodeQueue
{
  private NodeList2 pending = new NodeList2();
  
  public SimpleNodeQueue() {}
  
  public Node pop()
  {
    if (!pending.isEmpty()) {
      return pending.popNode();
    }
    return null;
  }
  
  public void insert(Node x, int index)
  {
    pending.add(x);
  }
  
  public void add(Node x, int index)
  {
    pending.add(x);
  }
  
  public boolean isEmpty()
  {
    return pending.isEmpty();
  }
  
  public void clear()
  {
    pending.clear();
  }
}
