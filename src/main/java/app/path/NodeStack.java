package app.path;

/**
 * A simple stack implementation.
 */
class NodeStack {

  private int size = 0;
  private StackNode top = null;

  public NodeStack() 
  {
  }

  /**
   * pushes an element (SweepStatus) on the stack.
   */
  public void push(SweepStatus elem) 
  {
    // The new node links to the old top, giving last-in first-out order.
    StackNode oldTop = top; // save old top
    top = new StackNode(elem); // create a new Node
    top.next = oldTop;
    size++;
  }

  /**
   * pops the first element (SweepStatus) off the stack.
   */
  public SweepStatus pop() 
  {
    // Popping an empty stack throws NullPointerException; check isEmpty first.
    StackNode oldTop = top; //save old top
    top = oldTop.next; 
    size--;
    return oldTop.status;
  }
  
  /** 
   * returns true if the stack is empty.
   */
  public boolean isEmpty()
  {
    if ( size > 0 ) 
    {
      return false;
    } 
    else 
    {
      return true;
    }
  }


}
