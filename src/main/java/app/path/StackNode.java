package app.path;

/** 
 * a node of the NodeStack.
 */
class StackNode {

  /** 
   * the next Node in the stack.
   */
  protected StackNode next = null;

  /** 
   * the status.
   */
  protected SweepStatus status;

  /** 
   * Creates a new instance of StackNode.
   */
  public StackNode() 
  {
    // A node made here holds no status until one is assigned.
    status = null;
  }

  /** 
   * Creates a new instance of StackNode.
   */
  public StackNode(SweepStatus elem) 
  {
    status = elem;
  }

}
