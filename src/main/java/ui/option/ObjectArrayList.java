package ui.option;

class ObjectArrayList implements ItemArrayHolder {
  private Object[] items;
  
  public ObjectArrayList() {
    items = null;
  }
  
  public ObjectArrayList(final Object[] arr) {
    items = arr;
  }
  
  public Object[] getItems() {
    return items;
  }
  
  public void setItems(final Object[] items) {
    this.items = items;
  }

  /**
   * Returns the index of the first occurrence of the specified element
   * in this list, or -1 if this list does not contain the element.
   * More formally, returns the lowest index <tt>i</tt> such that
   * <tt>(elem==null ? get(i)==null : elem.equals(get(i)))</tt>,
   * or -1 if there is no such index.
   * 
   * @param elem element to search for.
   * @return the index in this list of the first occurrence of the specified
   *         element, or -1 if this list does not contain this element
   */
  public int indexOf(final Object elem) {
  	// A list with no array behaves as empty.
  	if (items == null) {
  		return -1;
  	}
    int i;
    for(i = 0; i < items.length; i++) {
        // Null entries match only a null element; other entries decide through their own equals.
        if(items[i] == null ? (elem == null) : items[i].equals(elem)) {
            return i;
        }
    }
    return -1;
  }

  /**
   * Returns the element at the specified position in this list, or
   * <code>null</code> if there is no such position.
   *
   * @param idx index of element to return.
   * @return the element at the specified position in this list.
   */
  public Object getItemAt(final int idx) {
		// Out-of-range indexes, negative ones included, and a missing array give null rather than
		// an exception.
		return (items != null && idx > -1 && idx < items.length ? items[idx] : null);
  }

}
