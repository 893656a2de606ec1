package ui.option;

import java.util.Iterator;

/**
 * An editor made of other editors, which it hands out in order.
 */
public interface OptionIterable {
  /**
   * index counts from 0, in the order iterator() hands the editors out.
   */
  public OptionItem getChild(int index);

  public Iterator iterator();
}
