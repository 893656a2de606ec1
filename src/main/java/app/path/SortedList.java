package app.path;

import java.util.Comparator;

/**
 * A list whose elements will be sorted according to their {@link
 * Comparable natural order} or a given Comparator upon insertion into the SortedList
 */
class SortedList extends java.util.ArrayList
{

  /** 
   * the initial capacity we will assume for the ArrayList.
   */
  private final static int INITIAL_CAPACITY = 1;

  /** 
   * the Comparator to use for comparing elements instead of using their Comparable natural order.
   */
  private Comparator comparator;

  /**
   * Create a new instance.
   */
  public SortedList()
  {
    super(INITIAL_CAPACITY);
    this.comparator = null;
  } // SortedList()


  /**
   * Create a new instance.
   */
  public SortedList(Comparator c)
  {
    super(INITIAL_CAPACITY);
    this.comparator = c;
  } // SortedList()


  /**
   * Adds the object {@code o} to the SortedList unless it is already contained in the list.
   */
  public boolean addUnique(Object o)
  {
    // A negative result encodes the insertion point as -(point + 1). In [1,3], searching 2 gives
    // -2, so 2 goes to index 1 and order is kept.
    int i = binarySearch(o);

    if (i < 0)
    {
      // Only this and remove keep the list sorted; inherited add and set do not, and binarySearch
      // relies on sorted order.
      add(-(i + 1), o);
      return true;
    }
    else
    {
      return false;
    }
  } // addUnique(Object)


  /**
   * Attempts to remove an occurrence of {@code o} from the SortedList.
   */
  public boolean remove(Object o)
  {
    // Matches by comparator or compareTo, not equals, so the removed element may be a different
    // object that compares equal.
    int i = binarySearch(o);

    if (i > -1)
    {
      // i is an int, so this calls ArrayList.remove(int) by index, not this method again.
      remove(i);
      return true;
    }
    else
    {
      return false;
    }
  } // remove(Object)


  /** 
   * Searches the sortedList for an occurrence of {@code o} by means
   * of a binary search.
   */
  public int binarySearch(Object o)
  {
    // An empty list returns -1, meaning insert at index 0.
    int high = size() - 1;
    int low = 0;
    int result;

    while (low <= high)
    {
      int i = ((high + low) / 2); 
      Object obj = get(i);

      if (comparator != null)
      {
        result = comparator.compare(obj, o);
      }
      else 
      { 
        // Without a comparator, the stored elements must be Comparable or this cast throws
        // ClassCastException.
        result = ((Comparable) obj).compareTo(o);
      }

      if (result < 0)
      {
        low = i + 1;
      }
      else if (result > 0)
      {
        high = i - 1;
      }
      else
      {
        return i;
      }
    } // while

    return -(low + 1);
  } // binarySearch(Object)

} // SortedList
