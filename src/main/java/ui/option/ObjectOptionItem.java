package ui.option;

/**
 * An item holding a value of any class.
 */
public abstract class ObjectOptionItem extends AbstractOptionItem {
  /**
   * name is passed on as the item's label.
   */
  protected ObjectOptionItem(String name, Object value) {
    super(name, value);
  }
}
