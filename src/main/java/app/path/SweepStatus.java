package app.path;

/** 
 * the status of the sweep algorithm at one sweep line
 */
class SweepStatus {

  /** 
   * the sweep value.
   */
  protected double sweepValue = 0.0;

  /** 
   * the left SortedList intervals (LTR endpoints).
   */
  protected SortedList leftIntervals = null;

  /** 
   * the right SortedList intervals (UTR endpoints).
   */
  protected SortedList rightIntervals = null;

  /** 
   * sweep value preceding this one.
   */
  protected SweepStatus prev = null;

  /**
   *  sweep value succeeding this one.
   */
  protected SweepStatus next = null;

  /** 
   * Creates a new instance of SweepStatus.
   */
  public SweepStatus() 
  {
  }

  /** 
   * Creates a new instance of SweepStatus.
   */
  public SweepStatus(double sweepValue, boolean dummy) 
  {
    this();
    this.sweepValue = sweepValue;
    // A dummy status leaves both lists null. addEndpoint and removeEndpoint then throw
    // NullPointerException, and toString prints empty.
    if (!dummy)
    {
      // The left list keeps intervals by ascending low endpoint, the right list by descending high
      // endpoint.
      leftIntervals = new SortedList(new EndpointComparator(EndpointComparator.ASCENDING));
      rightIntervals = new SortedList(new EndpointComparator(EndpointComparator.DESCENDING));
    }
  }
  
  /**
   * returns the sweepvalue.
   */
  public double getSweepValue()
  {
    return sweepValue;
  }

  /** 
   * sets the sweep value.
   */
  public void setSweepValue(double sweepValue)
  {
    this.sweepValue = sweepValue;
  }

  /** 
   * returns the previous SweepStatus (or null).
   */
  public SweepStatus getPrev()
  {
    return prev;
  }

  /** 
   * sets the previous SweepStatus.
   */
  public void setPrev(SweepStatus prev)
  {
    // Only this status's link is set; the neighbour's next is left unchanged.
    this.prev = prev;
  }

  /** 
   * returns the succeeding SweepStatus (or null).
   */
  public SweepStatus getNext()
  {
    return next;
  }

  /** 
   * sets the succeeding SweepStatus.
   */
  public void setNext(SweepStatus next)
  {
    this.next = next;
  }

  /** 
   * returns all LeftEndpoints (LTR) for this status.
   */
  public SortedList getLeftIntervals()
  {
    return leftIntervals;
  }

  /** 
   * sets the leftIntervals.
   */
  public void setLeftIntervals(SortedList list)
  {
    leftIntervals = list;
  }

  /** 
   * returns all RightEndpoints (UTR) for this status.
   */
  public SortedList getRightIntervals()
  {
    return rightIntervals;
  }

  /** 
   * sets the rightIntervals.
   */
  public void setRightIntervals(SortedList list)
  {
    rightIntervals = list;
  }

  /** 
   * adds an endpoint (left and right) to this SweepStatus.
   */
  public boolean addEndpoint(SweepLine.Interval interval)
  {
    boolean leftAddResult;
    boolean rightAddResult;
    boolean returnValue = true;
    // Both inserts always run. False means at least one list already held an interval comparing
    // equal, and the other list may still have gained the interval.
    leftAddResult = leftIntervals.addUnique(interval);
    rightAddResult = rightIntervals.addUnique(interval);
    if (!leftAddResult || !rightAddResult)
    {
      returnValue = false;
    }
    return returnValue;
  }

  /** 
   * removes an endpoint (left and right) from this SweepStatus.
   */
  public boolean removeEndpoint(SweepLine.Interval interval)
  {
    boolean leftRemoveResult;
    boolean rightRemoveResult;
    boolean returnValue = true;
    // Both removals always run too. Removal goes by comparator equality, so a different interval
    // that compares equal may be removed.
    leftRemoveResult = leftIntervals.remove(interval);
    rightRemoveResult = rightIntervals.remove(interval);
    if (!leftRemoveResult || !rightRemoveResult)
    {
      returnValue = false;
    }
    return returnValue;
  }


  /** 
   * returns a textual description of the sweep value and both interval lists.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    SortedList tmpLeftIntervals;
    SortedList tmpRightIntervals;
    SweepLine.Interval tmpInterval;

    buf.append("SV:  ").append(getSweepValue()).append("\n");
    buf.append("IL:  ");

    tmpLeftIntervals = getLeftIntervals();
    if (tmpLeftIntervals != null)
    {
      for (int i = 0; i < tmpLeftIntervals.size(); i++)
      {
        tmpInterval = (SweepLine.Interval) tmpLeftIntervals.get(i);
        buf.append("["+tmpInterval.getLow()+","+tmpInterval.getHigh()+"], ");
      }
      // Drops the trailing comma and space after the last entry.
      buf.setLength(buf.length() - 2);
      buf.append("\n");
    }
    else
    {
      buf.append("empty\n");
    }


    buf.append("IR:  ");
    
    tmpRightIntervals = getRightIntervals();
    if (tmpRightIntervals != null)
    {
      for (int i = 0; i < tmpRightIntervals.size(); i++)
      {
        tmpInterval = (SweepLine.Interval) tmpRightIntervals.get(i);
        buf.append("["+tmpInterval.getLow()+","+tmpInterval.getHigh()+"], ");
      }
      // Unlike the left part, the result ends without a newline.
      buf.setLength(buf.length() - 2);

    }
    else
    {
      buf.append("empty");
    }

    return (buf.toString());
  }

}
