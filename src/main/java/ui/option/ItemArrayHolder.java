package ui.option;

/**
 * Holds the array of values a choice can take.
 */
interface ItemArrayHolder {
  public Object[] getItems();
}
